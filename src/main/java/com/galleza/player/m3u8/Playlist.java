package com.galleza.player.m3u8;

import com.galleza.mlearning.helper.InStream;
import com.galleza.mlearning.helper.PathHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An m3u8 (HLS) playlist. The lines are kept as read, so that toString can write the playlist
 * back with only its media and key URIs replaced. Program dates and the attributes of
 * #EXT-X-STREAM-INF are not read, as no caller asks for them.
 */
public final class Playlist {

    private static final String EXTM3U = "#EXTM3U";
    private static final String EXTINF = "#EXTINF:";
    private static final String EXT_X_KEY = "#EXT-X-KEY:";
    private static final String EXT_X_STREAM_INF = "#EXT-X-STREAM-INF:";

    /** One NAME=value of an attribute list; a quoted value keeps its quotes. */
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    /** The lines of the playlist; an entry is a String, an ElementImpl or a KeyLine. */
    private final List<Object> lines = new ArrayList<Object>();
    private final List<Element> elements = new ArrayList<Element>();
    private EncryptionInfo encryptionInfo;
    private double playTime;

    private Playlist() {
    }

    /** Reads <b>in</b> as UTF-8; the caller closes it. */
    public static Playlist parse(InputStream in) throws IOException, ParseException {
        return parse(InStream.toString(in));
    }

    public static Playlist parse(String text) throws ParseException {
        Playlist playlist = new Playlist();
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }

        boolean headerFound = false;
        double duration = 0;
        String title = null;
        boolean playList = false;
        KeyLine key = null;

        for (String row : text.split("\r\n|\r|\n")) {
            String line = row.trim();
            if (line.length() == 0) {
                continue;
            }

            if (!headerFound) {
                if (!line.startsWith(EXTM3U)) {
                    throw new ParseException("The playlist does not start with " + EXTM3U);
                }
                headerFound = true;
                playlist.lines.add(line);
            } else if (line.startsWith(EXTINF)) {
                String value = line.substring(EXTINF.length());
                int comma = value.indexOf(',');
                duration = Double.parseDouble((comma < 0 ? value : value.substring(0, comma)).trim());
                title = comma < 0 ? "" : value.substring(comma + 1).trim();
                playlist.lines.add(line);
            } else if (line.startsWith(EXT_X_KEY)) {
                key = new KeyLine(line.substring(EXT_X_KEY.length()));
                if (key.isEncrypted() && playlist.encryptionInfo == null) {
                    playlist.encryptionInfo = key;
                }
                playlist.lines.add(key);
            } else if (line.startsWith(EXT_X_STREAM_INF)) {
                // the next URI is a variant playlist, not media
                playList = true;
                playlist.lines.add(line);
            } else if (line.startsWith("#")) {
                // other tags and comments are kept as they are
                playlist.lines.add(line);
            } else {
                ElementImpl element = new ElementImpl(toURI(line), title, duration,
                        key != null && key.isEncrypted() ? key : null, playList);
                if (element.isMedia()) {
                    playlist.playTime += duration;
                }
                playlist.elements.add(element);
                playlist.lines.add(element);

                duration = 0;
                title = null;
                playList = false;
            }
        }

        if (!headerFound) {
            throw new ParseException("The playlist is empty");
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
                    result.append(element.uri);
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

    private static URI toURI(String text) throws ParseException {
        try {
            return new URI(text);
        } catch (URISyntaxException e) {
            throw new ParseException("Bad URI " + text, e);
        }
    }

    private static final class KeyLine implements EncryptionInfo {
        private final Map<String, String> attributes = new LinkedHashMap<String, String>();
        private final String method;
        private final URI uri;

        KeyLine(String attributeList) throws ParseException {
            Matcher matcher = ATTRIBUTE.matcher(attributeList);
            while (matcher.find()) {
                attributes.put(matcher.group(1), matcher.group(2));
            }
            method = attributes.get("METHOD");
            String uriText = attributes.get("URI");
            uri = uriText == null ? null : toURI(uriText.replace("\"", ""));
        }

        boolean isEncrypted() {
            return !"NONE".equals(method);
        }

        /** The tag line, with its URI replaced by <b>keyUri</b>. */
        String toLine(String keyUri) {
            StringBuilder line = new StringBuilder(EXT_X_KEY);
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                if (line.length() > EXT_X_KEY.length()) {
                    line.append(',');
                }
                line.append(attribute.getKey()).append('=')
                        .append(attribute.getKey().equals("URI") ? "\"" + keyUri + "\"" : attribute.getValue());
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

    private static final class ElementImpl implements Element {
        private final URI uri;
        private final String title;
        /** Seconds, 0 when the entry has no #EXTINF. */
        private final double duration;
        private final EncryptionInfo encryptionInfo;
        private final boolean playList;

        ElementImpl(URI uri, String title, double duration, EncryptionInfo encryptionInfo, boolean playList) {
            this.uri = uri;
            this.title = title;
            this.duration = duration;
            this.encryptionInfo = encryptionInfo;
            this.playList = playList;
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

        /** Not read from the playlist: no caller asks for it. */
        @Override
        public long getProgramDate() {
            throw new UnsupportedOperationException("#EXT-X-PROGRAM-DATE-TIME is not read");
        }

        @Override
        public boolean isMedia() {
            return !playList;
        }

        @Override
        public boolean isPlayList() {
            return playList;
        }

        @Override
        public boolean isEncrypted() {
            return encryptionInfo != null;
        }

        @Override
        public EncryptionInfo getEncryptionInfo() {
            return encryptionInfo;
        }

        /** Not read from the playlist: no caller asks for it. */
        @Override
        public PlaylistInfo getPlayListInfo() {
            throw new UnsupportedOperationException("#EXT-X-STREAM-INF attributes are not read");
        }
    }
}
