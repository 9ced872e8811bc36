/*
 * Stand-in for the document management server (DMS) that DMSService talks to over HTTP: this file
 * reads the multipart/form-data bodies the client posts (document, folder, rename and move calls).
 * Not part of the program; tests and the README's manual start use it in place of a real DMS.
 */
package stubs.dms;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The parts of one multipart/form-data body, in the order they were sent. */
final class MultipartForm {

    /** One part: its field name, the file name if it is a file part, and its bytes. */
    static final class Part {
        final String name;
        final String filename;
        final byte[] content;

        Part(String name, String filename, byte[] content) {
            this.name = name;
            this.filename = filename;
            this.content = content;
        }

        String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"([^\"]*)\"|[^;\\s]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern PARAM = Pattern.compile(";\\s*(name|filename)=\"((?:[^\"\\\\]|\\\\.)*)\"", Pattern.CASE_INSENSITIVE);

    final List<Part> parts = new ArrayList<>();

    /**
     * @throws IllegalArgumentException when the content type is not multipart/form-data with a
     *         boundary or the body is not well formed
     */
    static MultipartForm parse(String contentType, byte[] body) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            throw new IllegalArgumentException("multipart/form-data expected, got " + contentType);
        }
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) {
            throw new IllegalArgumentException("no boundary in " + contentType);
        }
        String boundary = m.group(2) != null ? m.group(2) : m.group(1);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        MultipartForm form = new MultipartForm();

        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            throw new IllegalArgumentException("boundary not found in body");
        }
        while (true) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                return form; // closing delimiter
            }
            pos = skipLineEnd(body, pos);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headersEnd < 0) {
                throw new IllegalArgumentException("part without header end");
            }
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int contentEnd = indexOf(body, next, contentStart);
            if (contentEnd < 0) {
                throw new IllegalArgumentException("part without closing boundary");
            }
            String name = null;
            String filename = null;
            for (String header : headers.split("\r\n")) {
                if (header.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    Matcher p = PARAM.matcher(header);
                    while (p.find()) {
                        String value = unescape(p.group(2));
                        if ("name".equalsIgnoreCase(p.group(1))) {
                            name = value;
                        } else {
                            filename = value;
                        }
                    }
                }
            }
            if (name == null) {
                throw new IllegalArgumentException("part without a name");
            }
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, contentStart, contentEnd - contentStart);
            form.parts.add(new Part(name, filename, content.toByteArray()));
            pos = contentEnd + 2;
        }
    }

    /** @return the first part of that name, or null */
    Part part(String name) {
        for (Part p : parts) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        return null;
    }

    /** @return the text of the first part of that name, or null */
    String value(String name) {
        Part p = part(name);
        return p == null ? null : p.text();
    }

    /** @return the texts of every part of that name (repeated keys such as "documents[]") */
    List<String> values(String name) {
        List<String> result = new ArrayList<>();
        for (Part p : parts) {
            if (p.name.equals(name)) {
                result.add(p.text());
            }
        }
        return result;
    }

    private static String unescape(String quoted) {
        return quoted.replace("\\\"", "\"").replace("%22", "\"").replace("%0D", "\r").replace("%0A", "\n");
    }

    private static int skipLineEnd(byte[] body, int pos) {
        if (pos < body.length && body[pos] == '\r') {
            pos++;
        }
        if (pos < body.length && body[pos] == '\n') {
            pos++;
        }
        return pos;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
