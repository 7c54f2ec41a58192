// Stand-in for the app's outside services, which can't be had here: the update server (the update
// manifest and the APK it names, served from files in the data folder) and the breach lookup service
// (GET /breach?email=..., answered from breaches.csv in the data folder). Run with the JDK alone from
// the project's root:  java stubs/StubServer.java [port, default 8089] [data folder, default stubs]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class StubServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Any file of the data folder by its name: update.json and the APK path it names.
        server.createContext("/", exchange -> {
            Path file = data.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(data) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                String type = file.toString().endsWith(".json") ? "application/json" : "application/vnd.android.package-archive";
                send(exchange, 200, type, Files.readAllBytes(file));
            }
        });
        server.createContext("/breach", exchange -> send(exchange, 200, "application/json",
            breachAnswer(data.resolve("breaches.csv"), exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8)));
        server.start();
        System.out.println("StubServer listening on 127.0.0.1:" + port + ", data in " + data);
    }

    // breaches.csv: one leaked record a line, "address,source,date,field;field;...", '#' for comments.
    static String breachAnswer(Path csv, String query) throws IOException {
        String email = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("email=")) email = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8).trim();
        }
        if (email == null || email.isEmpty()) return "{\"success\": false, \"error\": \"Missing email\"}";
        Set<String> fields = new LinkedHashSet<>();
        List<String> sources = new ArrayList<>();
        for (String line : Files.readAllLines(csv, StandardCharsets.UTF_8)) {
            String[] cols = line.split(",", 4);
            if (line.startsWith("#") || cols.length < 4 || !cols[0].trim().equalsIgnoreCase(email)) continue;
            sources.add("{\"name\": " + quote(cols[1].trim()) + ", \"date\": " + quote(cols[2].trim()) + "}");
            for (String field : cols[3].split(";")) if (!field.isBlank()) fields.add(quote(field.trim()));
        }
        if (sources.isEmpty()) return "{\"success\": false, \"error\": \"Not found\"}";
        return "{\"success\": true, \"found\": " + sources.size() + ", \"fields\": [" + String.join(", ", fields)
            + "], \"sources\": [" + String.join(", ", sources) + "]}";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
