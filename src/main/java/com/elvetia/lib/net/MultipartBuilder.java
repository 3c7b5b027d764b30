/*
 * Builds a multipart/form-data body in memory from a map, one part per entry in the map's
 * iteration order. It skips file_name and voice_len, which only describe the binary part. A byte[]
 * value becomes a file part named by file_name and cut to its first voice_len bytes, and any other
 * value is written as text through String.valueOf. The whole body is wrapped in a byte-array
 * entity whose content type carries the boundary.
 */
package com.elvetia.lib.net;

import com.elvetia.lib.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class MultipartBuilder {
    public static HttpEntity buildMultipart(Map data) {
        // Example: uuid abc gives boundary Boundary-abc, so parts are joined by CRLF,
        // --Boundary-abc, CRLF and the body is closed by CRLF, --Boundary-abc--, CRLF; a missing
        // or empty uuid gives Boundary-no-uuid.
        String boundary = "Boundary-" + Utils.getString(data, "uuid", "no-uuid");
        byte[] separatorBytes = ("\r\n--" + boundary + "\r\n").getBytes();
        byte[] endBytes = ("\r\n--" + boundary + "--\r\n").getBytes();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            for (String key : (Set<String>) data.keySet()) {
                if (key.equals("file_name") || key.equals("voice_len")) {
                    continue; // used for the binary part's header and length, not sent as fields
                }

                Object rawValue = data.get(key);
                if (rawValue instanceof byte[]) {
                    // The first part opens with the bare boundary line, and later ones start with
                    // separatorBytes, whose leading CRLF ends the previous part's content.
                    if (outputStream.size() == 0) {
                        outputStream.write(("--" + boundary + "\r\n").getBytes());
                    } else {
                        outputStream.write(separatorBytes);
                    }
                    String filename = Utils.getString(data, "file_name", "xxx.raw");
                    // voice_len defaults to 0, which writes an empty part; a value larger than the
                    // array makes write throw IndexOutOfBoundsException.
                    int size = Utils.getInt(data, "voice_len", 0);
                    String disposition = String.format(Locale.getDefault(),
                            "Content-Disposition: form-data; name=%s; filename=%s\r\n",
                            key, filename);
                    outputStream.write(disposition.getBytes("utf-8"));
                    outputStream.write("Content-Type: application/octet-stream\r\n\r\n".getBytes("utf-8"));
                    byte[] value = (byte[]) rawValue;
                    outputStream.write(value, 0, size);
                } else {
                    if (outputStream.size() == 0) {
                        outputStream.write(("--" + boundary + "\r\n").getBytes());
                    } else {
                        outputStream.write(separatorBytes);
                    }
                    String disposition = String.format(Locale.getDefault(),
                            "Content-Disposition: form-data; name=%s\r\n\r\n",
                            key);
                    outputStream.write(disposition.getBytes("utf-8"));
                    // A null value is written as the text null.
                    outputStream.write(String.valueOf(rawValue).getBytes("utf-8"));
                }
            }
            outputStream.write(endBytes);
        } catch (IOException e) {
            e.printStackTrace();
        }

        ByteArrayEntity multipartEntity = new ByteArrayEntity(outputStream.toByteArray());
        multipartEntity.setContentType("multipart/form-data; " + "boundary=" + boundary);
        multipartEntity.setContentEncoding("utf-8");
        return multipartEntity;
    }
}
