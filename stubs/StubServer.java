// Stand-in for the app's outside services, which can't be had here: the update server (the update
// manifest and the APK it names, served from files in the data folder). Run with the JDK alone from
// the project's root:  java stubs/StubServer.java [port, default 8089] [data folder, default stubs]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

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
        server.start();
        System.out.println("StubServer listening on 127.0.0.1:" + port + ", data in " + data);
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
