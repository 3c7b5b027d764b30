// Stand-in for the speech recognition server that com.elvetia.lib.net.CloudRecognizer posts to
// ("asr/offline", and "wyspeech" with use.weiyu). Reads the multipart upload (voice, codec),
// turns Speex into PCM with the elvetia_speexdec helper built from stubs/native/tools (found on
// java.library.path), and recognises the spoken digits with Debian's pocketsphinx (en-us model,
// a grammar of zero..nine). Answers {"result": "314"}; 400 when the upload is unusable.
package com.ixdario.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechStub {
    private static final List<String> DIGITS = Arrays.asList(
            "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine");

    public static void register(HttpServer server) {
        server.createContext("/asr/offline", SpeechStub::handle);
        server.createContext("/wyspeech", SpeechStub::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        int code = 400;
        String body = "{\"error\":\"unusable upload\"}";
        try {
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (!"POST".equals(ex.getRequestMethod())) {
                code = 405;
            } else if (b.find()) {
                Map<String, byte[]> parts = parts(ex.getRequestBody().readAllBytes(), b.group(1));
                byte[] voice = parts.get("voice");
                String codec = parts.containsKey("codec") ? new String(parts.get("codec"), StandardCharsets.UTF_8) : "";
                byte[] pcm = voice == null || voice.length == 0 ? null
                        : codec.equals("speex") ? run(voice, helper()) : voice;
                if (pcm != null && pcm.length >= 2) {
                    code = 200;
                    body = "{\"result\":\"" + recognise(pcm) + "\"}";
                }
            }
        } catch (IOException | InterruptedException e) {
            code = 500;
            body = "{\"error\":\"" + e.getMessage() + "\"}";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> parts(byte[] raw, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] body = new byte[raw.length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(raw, 0, body, 2, raw.length);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int next = indexOf(body, delim, start);
            if (next < 0 || body[start] == '-') {
                break;
            }
            String part = new String(body, start, next - start, StandardCharsets.ISO_8859_1);
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"?([^\";\r\n]+)").matcher(part);
            if (head >= 0 && name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, start + head + 4, next));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int k = 0; k < what.length; k++) {
                if (data[i + k] != what[k]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String helper() throws IOException {
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            File f = new File(dir, "elvetia_speexdec");
            if (f.canExecute()) {
                return f.getPath();
            }
        }
        throw new IOException("elvetia_speexdec not found on java.library.path");
    }

    /** Runs cmd with input on stdin; its stdout, or null when it fails. */
    private static byte[] run(byte[] input, String... cmd) throws IOException, InterruptedException {
        File in = File.createTempFile("speech", ".in");
        try {
            Files.write(in.toPath(), input);
            Process p = new ProcessBuilder(cmd).redirectInput(in)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            p.getInputStream().transferTo(out);
            if (!p.waitFor(30, TimeUnit.SECONDS)) {
                p.destroy();
                return null;
            }
            return p.exitValue() == 0 ? out.toByteArray() : null;
        } finally {
            in.delete();
        }
    }

    /** The digits pocketsphinx hears in 16 kHz 16-bit little-endian PCM. */
    private static String recognise(byte[] pcm) throws IOException, InterruptedException {
        File audio = File.createTempFile("speech", ".raw");
        File grammar = File.createTempFile("digits", ".jsgf");
        try {
            Files.write(audio.toPath(), pcm);
            Files.write(grammar.toPath(), ("#JSGF V1.0;\ngrammar digits;\npublic <digits> = ( "
                    + String.join(" | ", DIGITS) + " )+ ;\n").getBytes(StandardCharsets.US_ASCII));
            byte[] out = run(new byte[0], "pocketsphinx_continuous", "-infile", audio.getPath(),
                    "-jsgf", grammar.getPath(), "-samprate", "16000", "-input_endian", "little",
                    "-logfn", "/dev/null");
            StringBuilder digits = new StringBuilder();
            for (String word : new String(out == null ? new byte[0] : out, StandardCharsets.UTF_8).split("\\s+")) {
                if (DIGITS.contains(word)) {
                    digits.append(DIGITS.indexOf(word));
                }
            }
            return digits.toString();
        } finally {
            audio.delete();
            grammar.delete();
        }
    }
}
