/*
 * Opens HTTP and file streams and wraps them as UTF-8 readers. streamFromUrl sets timeouts and a
 * user agent, optionally sends a form body, then returns the response stream. The reader methods
 * pass their streams through fixBOM, and toString drains a stream or reader into one String.
 */
package com.galleza.mlearning.helper;

import com.galleza.mlearning.Const;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public final class InStream {

    private static final String UTF8 = "UTF-8";

    /** GET of <b>url</b>; a reply other than 2xx throws. */
    public static InputStream streamFromUrl(String url) throws IOException {
        return streamFromUrl(url, null);
    }

    /**
     * With <b>fields</b>, each pair is posted as a UTF-8 form field (the text of SubNoteW and
     * BoardSave); without, it is a GET. A reply other than 2xx throws.
     */
    public static InputStream streamFromUrl(String url, Map<String, String> fields) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(Const.NETWORK.CONNECTION_TIMEOUT);
        connection.setReadTimeout(Const.NETWORK.READ_TIMEOUT);
        connection.setRequestProperty("User-Agent", Const.NETWORK.USER_AGENT);
        connection.setUseCaches(false);

        if (fields != null) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // The separator goes only between pairs, so the body has no leading or trailing
                // '&'; a null value is sent as "key=" with nothing after it.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(field.getKey(), UTF8)).append('=');
                if (field.getValue() != null) {
                    body.append(URLEncoder.encode(field.getValue(), UTF8));
                }
            }
            // The body is encoded up front so that its exact byte count is known for fixed-length
            // streaming.
            byte[] data = body.toString().getBytes(UTF8);

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // With a fixed length the connection sends a Content-Length header and streams the
            // body instead of buffering it whole.
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream output = connection.getOutputStream();
            try {
                output.write(data);
                output.flush();
            } finally {
                // The output is closed even when the write fails; the response is then read by
                // getInputStream below.
                IOHelper.safeClose(output);
            }
        }

        return connection.getInputStream();
    }

    public static InputStream streamFromFile(File file) throws IOException {
        return new BufferedInputStream(new FileInputStream(file), Const.IO.BUFFER_READ);
    }

    /** UTF-8 reader over <b>in</b> that skips a leading byte order mark; null for null. */
    public static Reader fixBOM(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }

        // A pushback buffer of 3 lets up to three peeked bytes be put back when they are not a
        // byte order mark.
        PushbackInputStream stream = new PushbackInputStream(in, 3);
        byte[] bom = new byte[3];
        int length = 0;
        int read;
        // One read may return fewer bytes than asked, so the loop goes on until 3 bytes or end of
        // stream; a 2-byte input leaves length 2.
        while (length < bom.length && (read = stream.read(bom, length, bom.length - length)) != -1) {
            length += read;
        }
        // Only EF BB BF is dropped; input starting with "abc" is pushed back whole, so the reader
        // still sees it.
        boolean hasBom = length == 3
                && (bom[0] & 0xFF) == 0xEF && (bom[1] & 0xFF) == 0xBB && (bom[2] & 0xFF) == 0xBF;
        if (!hasBom && length > 0) {
            stream.unread(bom, 0, length);
        }

        return new BufferedReader(new InputStreamReader(stream, UTF8), Const.IO.BUFFER_READ);
    }

    public static Reader readerFromFile(File file) throws IOException {
        // The returned reader wraps the file stream, so closing the reader closes the file.
        return fixBOM(new FileInputStream(file));
    }

    public static Reader readerFromUrl(String url) throws IOException {
        return fixBOM(streamFromUrl(url));
    }

    /** Reads all of <b>in</b> as UTF-8; the caller closes it. */
    public static String toString(InputStream in) throws IOException {
        return toString(new InputStreamReader(in, UTF8));
    }

    /** Reads all of <b>reader</b>; the caller closes it. */
    public static String toString(Reader reader) throws IOException {
        StringBuilder result = new StringBuilder();
        // Reads chunks of Const.IO.BUFFER_READ chars until read returns -1; an empty source gives
        // an empty String.
        char[] buffer = new char[Const.IO.BUFFER_READ];
        int read;
        while ((read = reader.read(buffer)) != -1) {
            result.append(buffer, 0, read);
        }
        return result.toString();
    }
}
