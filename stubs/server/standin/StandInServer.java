package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's two outside servers, the online settings and the chat service, which
 * can't be had here. The app reaches it through the JVM's HTTP proxy setting (http.proxyHost,
 * http.proxyPort), keeping its own addresses. A form POST (appid, chlid, keys joined by "_") gets
 * a JSON array of {"Key", "Value"} for each requested key in the settings file; a JSON POST gets
 * {"text": reply}, the reply made from the text that it carries.
 * Run alone: java stubs/server/standin/StandInServer.java [settings file] [port]
 */
public class StandInServer {
    private static final Pattern TEXT = Pattern.compile("\"text\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private final HttpServer server;
    private final Properties settings = new Properties();

    private StandInServer(Path settingsFile, int port) throws IOException {
        try (Reader in = Files.newBufferedReader(settingsFile, StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Port 0 takes a free one; port() tells which.
     */
    public static StandInServer start(Path settingsFile, int port) throws IOException {
        return new StandInServer(settingsFile, port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            reply(exchange, 200, settingsFor(body));
        } else if (type.startsWith("application/json")) {
            Matcher text = TEXT.matcher(body);
            if (text.find()) {
                reply(exchange, 200, "{\"text\":\"" + chatReply(text.group(1)) + "\"}");
            } else {
                reply(exchange, 400, "{}");
            }
        } else {
            reply(exchange, 404, "");
        }
    }

    private String settingsFor(String form) {
        StringBuilder json = new StringBuilder("[");
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length < 2 || !nameValue[0].equals("keys")) continue;
            for (String key : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8).split("_")) {
                String value = settings.getProperty(key);
                if (value == null) continue;
                if (json.length() > 1) json.append(',');
                json.append("{\"Key\":\"").append(escape(key)).append("\",\"Value\":\"")
                        .append(escape(value)).append("\"}");
            }
        }
        return json.append(']').toString();
    }

    /**
     * The reply is built from the text, still JSON-escaped as it came: it repeats the text and
     * counts its characters.
     */
    private String chatReply(String escapedText) {
        int length = escapedText.replaceAll("\\\\u[0-9a-fA-F]{4}|\\\\.", "x").length();
        return "小熊猫听到你说「" + escapedText + "」，一共" + length + "个字。";
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        Path settingsFile = Paths.get(args.length > 0 ? args[0] : "stubs/settings.properties");
        StandInServer server = start(settingsFile, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("stand-in server on 127.0.0.1:" + server.port());
    }
}
