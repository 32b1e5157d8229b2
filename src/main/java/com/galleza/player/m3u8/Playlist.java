package com.galleza.player.m3u8;

import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.InStream;
import com.galleza.mlearning.helper.PathHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An m3u8 (HLS) playlist. The lines are kept as read, so that toString can write the playlist
 * back with only its media and key URIs replaced.
 */
public final class Playlist {

    private static final String EXTM3U = "#EXTM3U";
    private static final String EXTINF = "#EXTINF:";
    private static final String EXT_X_KEY = "#EXT-X-KEY:";
    private static final String EXT_X_STREAM_INF = "#EXT-X-STREAM-INF:";
    private static final String EXT_X_PROGRAM_DATE_TIME = "#EXT-X-PROGRAM-DATE-TIME:";
    private static final String METHOD_NONE = "NONE";

    private static final Pattern DATE_TIME = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d+))?(Z|[+-]\\d{2}:?\\d{2})?");

    /** The lines of the playlist; an entry is a String, an ElementImpl or a KeyLine. */
    private final List<Object> lines = new ArrayList<Object>();
    private final List<Element> elements = new ArrayList<Element>();
    private EncryptionInfo encryptionInfo;
    private double playTime;

    private Playlist() {
    }

    public static Playlist parse(InputStream in) throws IOException, ParseException {
        Reader reader = InStream.fixBOM(in);
        try {
            return parse(InStream.toString(reader));
        } finally {
            IOHelper.safeClose(reader);
        }
    }

    public static Playlist parse(String text) throws ParseException {
        Playlist playlist = new Playlist();
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }

        String[] rows = text.split("\r\n|\r|\n");
        boolean headerFound = false;
        double duration = -1;
        String title = null;
        long programDate = -1;
        PlaylistInfoImpl playlistInfo = null;
        KeyLine key = null;

        for (int i = 0; i < rows.length; i++) {
            String line = rows[i].trim();
            int lineNumber = i + 1;

            if (line.length() == 0) {
                continue;
            }

            if (!headerFound) {
                if (!line.startsWith(EXTM3U)) {
                    throw new ParseException("Line " + lineNumber + ": the playlist does not start with " + EXTM3U);
                }
                headerFound = true;
                playlist.lines.add(line);
            } else if (line.startsWith(EXTINF)) {
                String value = line.substring(EXTINF.length());
                int comma = value.indexOf(',');
                try {
                    duration = Double.parseDouble((comma < 0 ? value : value.substring(0, comma)).trim());
                } catch (NumberFormatException e) {
                    throw new ParseException("Line " + lineNumber + ": bad duration in " + line, e);
                }
                title = comma < 0 ? "" : value.substring(comma + 1).trim();
                playlist.lines.add(line);
            } else if (line.startsWith(EXT_X_KEY)) {
                key = new KeyLine(parseAttributes(line.substring(EXT_X_KEY.length()), lineNumber), lineNumber);
                if (key.isEncrypted() && playlist.encryptionInfo == null) {
                    playlist.encryptionInfo = key;
                }
                playlist.lines.add(key);
            } else if (line.startsWith(EXT_X_STREAM_INF)) {
                playlistInfo = new PlaylistInfoImpl(parseAttributes(line.substring(EXT_X_STREAM_INF.length()), lineNumber), lineNumber);
                playlist.lines.add(line);
            } else if (line.startsWith(EXT_X_PROGRAM_DATE_TIME)) {
                programDate = parseDateTime(line.substring(EXT_X_PROGRAM_DATE_TIME.length()).trim(), lineNumber);
                playlist.lines.add(line);
            } else if (line.startsWith("#")) {
                // other tags and comments are kept as they are
                playlist.lines.add(line);
            } else {
                ElementImpl element = new ElementImpl(toURI(line, lineNumber), title, duration, programDate,
                        key != null && key.isEncrypted() ? key : null, playlistInfo);
                if (element.isMedia()) {
                    playlist.playTime += element.duration;
                }
                playlist.elements.add(element);
                playlist.lines.add(element);

                duration = -1;
                title = null;
                programDate = -1;
                playlistInfo = null;
            }
        }

        if (!headerFound) {
            throw new ParseException("Line 1: the playlist is empty");
        }
        return playlist;
    }

    public List<Element> getElements() {
        return Collections.unmodifiableList(elements);
    }

    /** @return the first key in force, or null if the playlist is not encrypted */
    public EncryptionInfo getEncryptionInfo() {
        return encryptionInfo;
    }

    /** @return the sum of the segment durations in milliseconds */
    public long getPlayTime() {
        return Math.round(playTime * 1000);
    }

    /**
     * The playlist for offline playback: each media file is looked for in <b>saveDir</b>, and the
     * key is asked of the local key proxy as http://127.0.0.1/crsCode/secNo, which LspInfo
     * completes with the proxy's port.
     */
    public String toString(String saveDir, String crsCode, int secNo) {
        return write(saveDir, "http://127.0.0.1/" + crsCode + "/" + secNo);
    }

    /**
     * The playlist for the local key proxy: each media file is asked of it as prefix/file and the
     * key as http://127.0.0.1:port/crsCode/secNo.
     */
    public String toString(String prefix, String crsCode, String secNo, String port) {
        return write(prefix + "/", "http://127.0.0.1:" + port + "/" + crsCode + "/" + secNo);
    }

    /** Writes the lines back with the media URIs under <b>mediaPrefix</b> and the key at <b>keyUri</b>. */
    private String write(String mediaPrefix, String keyUri) {
        StringBuilder result = new StringBuilder();
        for (Object line : lines) {
            if (line instanceof ElementImpl) {
                ElementImpl element = (ElementImpl) line;
                if (element.isMedia()) {
                    result.append(mediaPrefix).append(PathHelper.getLastBitFromUrl(element.uri));
                } else {
                    result.append(element.uriText);
                }
            } else if (line instanceof KeyLine) {
                result.append(((KeyLine) line).toLine(keyUri));
            } else {
                result.append(line);
            }
            result.append('\n');
        }
        return result.toString();
    }

    private static URI toURI(String text, int lineNumber) throws ParseException {
        try {
            return new URI(text);
        } catch (URISyntaxException e) {
            throw new ParseException("Line " + lineNumber + ": bad URI " + text, e);
        }
    }

    /** Reads an attribute list such as METHOD=AES-128,URI="http://a/b",IV=0x01; quoted values keep their quotes. */
    private static Map<String, String> parseAttributes(String text, int lineNumber) throws ParseException {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        int i = 0;
        while (i < text.length()) {
            int equals = text.indexOf('=', i);
            if (equals < 0) {
                throw new ParseException("Line " + lineNumber + ": bad attribute list " + text);
            }
            String name = text.substring(i, equals).trim();
            int end;
            if (equals + 1 < text.length() && text.charAt(equals + 1) == '"') {
                int quote = text.indexOf('"', equals + 2);
                if (quote < 0) {
                    throw new ParseException("Line " + lineNumber + ": unclosed quote in " + text);
                }
                end = quote + 1;
            } else {
                end = text.indexOf(',', equals);
                if (end < 0) {
                    end = text.length();
                }
            }
            attributes.put(name, text.substring(equals + 1, end).trim());

            i = end;
            while (i < text.length() && (text.charAt(i) == ',' || text.charAt(i) == ' ')) {
                i++;
            }
        }
        return attributes;
    }

    private static String unquote(String value) {
        if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /** ISO 8601 date and time, e.g. 2010-02-19T14:54:23.031+08:00, as milliseconds since the epoch. */
    private static long parseDateTime(String text, int lineNumber) throws ParseException {
        Matcher matcher = DATE_TIME.matcher(text);
        if (!matcher.matches()) {
            throw new ParseException("Line " + lineNumber + ": bad date " + text);
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)) - 1,
                Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(4)),
                Integer.parseInt(matcher.group(5)), Integer.parseInt(matcher.group(6)));
        long time = calendar.getTimeInMillis();
        if (matcher.group(7) != null) {
            time += Math.round(Double.parseDouble("0." + matcher.group(7)) * 1000);
        }
        String zone = matcher.group(8);
        if (zone != null && !zone.equals("Z")) {
            String digits = zone.substring(1).replace(":", "");
            long offset = (Integer.parseInt(digits.substring(0, 2)) * 60 + Integer.parseInt(digits.substring(2))) * 60000L;
            time += zone.charAt(0) == '+' ? -offset : offset;
        }
        return time;
    }

    private static final class KeyLine implements EncryptionInfo {
        private final Map<String, String> attributes;
        private final String method;
        private final URI uri;

        KeyLine(Map<String, String> attributes, int lineNumber) throws ParseException {
            this.attributes = attributes;
            this.method = attributes.get("METHOD");
            if (method == null) {
                throw new ParseException("Line " + lineNumber + ": key without METHOD");
            }
            String uriText = unquote(attributes.get("URI"));
            if (uriText == null && isEncrypted()) {
                throw new ParseException("Line " + lineNumber + ": key without URI");
            }
            this.uri = uriText == null ? null : toURI(uriText, lineNumber);
        }

        boolean isEncrypted() {
            return !METHOD_NONE.equals(method);
        }

        /** The tag line, with its URI replaced by <b>keyUri</b>. */
        String toLine(String keyUri) {
            StringBuilder line = new StringBuilder(EXT_X_KEY);
            boolean first = true;
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                if (!first) {
                    line.append(',');
                }
                first = false;
                String value = attribute.getValue();
                if (attribute.getKey().equals("URI")) {
                    value = "\"" + keyUri + "\"";
                }
                line.append(attribute.getKey()).append('=').append(value);
            }
            return line.toString();
        }

        @Override
        public URI getURI() {
            return uri;
        }

        @Override
        public String getMethod() {
            return method;
        }
    }

    private static final class PlaylistInfoImpl implements PlaylistInfo {
        private final int programId;
        private final int bandwidth;
        private final String codecs;

        PlaylistInfoImpl(Map<String, String> attributes, int lineNumber) throws ParseException {
            try {
                programId = attributes.containsKey("PROGRAM-ID") ? Integer.parseInt(attributes.get("PROGRAM-ID")) : -1;
                bandwidth = attributes.containsKey("BANDWIDTH") ? Integer.parseInt(attributes.get("BANDWIDTH")) : -1;
            } catch (NumberFormatException e) {
                throw new ParseException("Line " + lineNumber + ": bad number in stream info", e);
            }
            codecs = unquote(attributes.get("CODECS"));
        }

        @Override
        public int getProgramId() {
            return programId;
        }

        @Override
        public int getBandWitdh() {
            return bandwidth;
        }

        @Override
        public String getCodecs() {
            return codecs;
        }
    }

    private static final class ElementImpl implements Element {
        private final URI uri;
        private final String uriText;
        private final String title;
        /** Seconds, -1 when the entry has no #EXTINF. */
        private final double duration;
        private final long programDate;
        private final EncryptionInfo encryptionInfo;
        private final PlaylistInfo playlistInfo;

        ElementImpl(URI uri, String title, double duration, long programDate, EncryptionInfo encryptionInfo, PlaylistInfo playlistInfo) {
            this.uri = uri;
            this.uriText = uri.toString();
            this.title = title;
            this.duration = playlistInfo == null ? Math.max(duration, 0) : duration;
            this.programDate = programDate;
            this.encryptionInfo = encryptionInfo;
            this.playlistInfo = playlistInfo;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public URI getURI() {
            return uri;
        }

        @Override
        public int getDuration() {
            return (int) Math.round(duration);
        }

        @Override
        public long getProgramDate() {
            return programDate;
        }

        @Override
        public boolean isMedia() {
            return playlistInfo == null;
        }

        @Override
        public boolean isPlayList() {
            return playlistInfo != null;
        }

        @Override
        public boolean isEncrypted() {
            return encryptionInfo != null;
        }

        @Override
        public EncryptionInfo getEncryptionInfo() {
            return encryptionInfo;
        }

        @Override
        public PlaylistInfo getPlayListInfo() {
            return playlistInfo;
        }
    }
}
