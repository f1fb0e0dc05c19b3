/*
 * Stand-in for the upload server that FileUploadService's URL_PREFIX names, which can't be reached
 * from here. A single-file program:
 *
 *     java stubs/UploadServer.java PORT DIR TOKEN...
 *
 * It serves POST /rainbow/app/reserve/saveReserveFile on 127.0.0.1, reads the multipart form
 * (reqTag, token, gid, type, file) and answers JSON in the shape of FileUploadService.ResponseData:
 * for one of the given TOKENs it saves the file under DIR as GID_FILENAME and answers status 0; for
 * any other token it answers status 100 (token expired) and saves nothing.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UploadServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File dir = new File(args[1]);
        dir.mkdirs();
        Set<String> tokens = new HashSet<>(Arrays.asList(args).subList(2, args.length));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/rainbow/app/reserve/saveReserveFile", exchange -> handle(exchange, dir, tokens));
        server.start();
        System.out.println("UploadServer on http://127.0.0.1:" + port + "/rainbow, saving into " + dir.getAbsolutePath());
    }

    private static void handle(HttpExchange exchange, File dir, Set<String> tokens) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        // ISO-8859-1 maps each byte to one char, so the file bytes survive the string operations.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String[] parts = body.split(java.util.regex.Pattern.quote(boundary));
        for (int i = 1; i < parts.length - 1; i++) {
            String part = parts[i];
            int headersEnd = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, headersEnd);
            String name = between(headers, "name=\"");
            fields.put(name, part.substring(headersEnd + 4, part.length() - 2));
            if ("file".equals(name)) {
                fileName = between(headers, "filename=\"");
            }
        }

        int status;
        String content = "";
        if (!tokens.contains(fields.get("token"))) {
            status = 100;
        } else if (fileName == null) {
            status = 1;
        } else {
            File saved = new File(dir, (fields.get("gid") + "_" + new File(fileName).getName()).replaceAll("[^\\w.-]", "_"));
            Files.write(saved.toPath(), fields.get("file").getBytes(StandardCharsets.ISO_8859_1));
            content = saved.getName();
            status = 0;
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " reqTag=" + fields.get("reqTag")
                + " token=" + fields.get("token") + " gid=" + fields.get("gid") + " type=" + fields.get("type")
                + " file=" + fileName + " (" + (fileName == null ? 0 : fields.get("file").length()) + " bytes)"
                + " -> status " + status + (content.isEmpty() ? "" : ", saved " + content));

        String message = status == 0 ? "ok" : status == 100 ? "token expired" : "no file";
        byte[] response = ("{\"status\":" + status + ",\"message\":\"" + message + "\",\"content\":\"" + content + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    private static String between(String text, String start) {
        int from = text.indexOf(start);
        return from < 0 ? null : text.substring(from + start.length(), text.indexOf('"', from + start.length()));
    }
}
