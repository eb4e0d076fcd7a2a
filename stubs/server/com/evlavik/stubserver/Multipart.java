// Stand-in part of the app's own REST server: reads a multipart/form-data request body (as OkHttp's
// MultipartBody writes it for the app's @Multipart calls) into its text fields and its one file part.
package com.evlavik.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class Multipart {
    final Map<String, String> fields = new HashMap<>();
    byte[] file;
    String fileType;

    static Multipart parse(String contentType, byte[] body) {
        Multipart m = new Multipart();
        String boundary = param(contentType, "boundary");
        if (boundary == null) {
            return m;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int from = start + delimiter.length;
            if (from + 1 < body.length && body[from] == '-' && body[from + 1] == '-') {
                break; // closing delimiter
            }
            from += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, from);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, from, headerEnd - from, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
                String name = null, filename = null, type = null;
                for (String line : headers.split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        name = param(line, "name");
                        filename = param(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        type = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                // A part with a filename replaces any earlier one, so only the last file part of a
                // body survives here, though multipart/form-data may carry several file parts.
                if (filename != null) {
                    m.file = content;
                    // A file part without its own Content-Type gets application/octet-stream here,
                    // whereas the multipart/form-data standard takes such a part as text/plain.
                    m.fileType = type != null ? type : "application/octet-stream";
                } else if (name != null) {
                    m.fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
        return m;
    }

    // Value of key=value or key="value" in a header, the key matched as a whole word.
    private static String param(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.regionMatches(true, 0, key + "=", 0, key.length() + 1)) {
                String v = p.substring(key.length() + 1).trim();
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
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
