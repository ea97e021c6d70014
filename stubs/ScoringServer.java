// Stand-in for the scoring server that the app talks to; not the real service. Run from the
// project's root: java stubs/ScoringServer.java (as root, since it listens on 443 and 80).
// HTTPS on 443 answers the terminal/*.php calls and the APK download, HTTP on 80 the team logos.
// INI files come from stubs/data, chosen by the request's id; an unknown id gets 404, which the
// app's readers treat as "file not available". League, division and team files go only to a
// scorekeeper of the terminal file (luname, lpword). Posted games land in stubs/received.
// initialization.php is the licence check and always refuses.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ScoringServer {
    static final Path STUBS = Path.of("stubs");
    static final Path DATA = STUBS.resolve("data");
    static final Path RECEIVED = STUBS.resolve("received");
    static final AtomicInteger nextGameID = new AtomicInteger(40001);

    public static void main(String[] args) throws Exception {
        Files.createDirectories(RECEIVED);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(STUBS.resolve("server.p12").toFile())) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ScoringServer::handle);
        https.start();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", ScoringServer::handle);
        http.start();
        System.out.println("stand-in scoring server listening on 443 and 80");
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String page = path.substring(path.lastIndexOf('/') + 1);
            switch (page) {
                case "initialization.php":
                    // Every terminal is refused whatever its query, so the app can never pass its
                    // licence check against this stub, whereas the scoring server's licence check
                    // grants the terminals it has licensed.
                    reply(exchange, 200, "Error: This terminal is not licensed on this server.");
                    break;
                case "terminal.php":
                    serveFile(exchange, "terminal" + query.get("terminalid") + ".ini");
                    break;
                case "league.php":
                case "division.php":
                case "team.php":
                    if (!signedIn(query))
                        reply(exchange, 403, "Error: unknown scorekeeper");
                    else if (page.equals("league.php"))
                        serveFile(exchange, "league" + query.get("leagueid") + ".ini");
                    else if (page.equals("division.php"))
                        serveFile(exchange, "division" + stripPrefix(query.get("divisionid")) + ".ini");
                    else
                        serveFile(exchange, "team" + query.get("teamid") + ".ini");
                    break;
                case "firstrealtimepost2.php": {
                    int gameID = nextGameID.getAndIncrement();
                    keep("firstrealtime_" + gameID + ".ini", body);
                    reply(exchange, 200, "Result=OK\nGameID=" + gameID + "\nGamenumber=" + (gameID - 40000) + "\n");
                    break;
                }
                case "gameinipost2.php":
                    if (!new String(body, StandardCharsets.UTF_8).matches("(?s).*\\[General\\].*HomeID\\s*=\\s*\\w.*")) {
                        reply(exchange, 400, "Error: not a game file");
                    } else {
                        keep("game_" + query.get("GameID") + ".ini", body);
                        reply(exchange, 200, "Result=OK\n");
                    }
                    break;
                case "gamepbppost.php":
                    servePart(exchange, body, "gamepost", "pbp_" + query.get("GameID") + ".xml");
                    break;
                case "postgameclock.php":
                    servePart(exchange, body, "clockpost", "clock_" + query.get("gameid") + ".txt");
                    break;
                default:
                    if (path.startsWith("/logos/")) {
                        serveFile(exchange, "logos/" + page);
                    } else if (path.endsWith(".apk")) {
                        // The update's package: the version asked for, as the path names it.
                        reply(exchange, 200, "stand-in package for " + path);
                    } else {
                        reply(exchange, 404, "Error: unknown page");
                    }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "Error: " + e);
        }
    }

    /** True when luname and lpword (the password's MD5) are a user line of the terminal's file. */
    static boolean signedIn(Map<String, String> query) throws IOException {
        Path terminal = DATA.resolve("terminal" + query.get("terminalid") + ".ini").normalize();
        if (!terminal.startsWith(DATA) || !Files.isRegularFile(terminal))
            return false;
        for (String line : Files.readAllLines(terminal)) {
            String[] user = line.substring(line.indexOf('=') + 1).split(",");
            if (line.startsWith("Item") && user.length > 2 && user[1].equals(query.get("luname")) && user[2].equals(query.get("lpword")))
                return true;
        }
        return false;
    }

    static String stripPrefix(String id) {
        return id != null && id.startsWith("D") ? id.substring(1) : id;
    }

    static void serveFile(HttpExchange exchange, String name) throws IOException {
        Path file = DATA.resolve(name).normalize();
        if (!file.startsWith(DATA) || !Files.isRegularFile(file)) {
            reply(exchange, 404, "Error: unknown id");
            return;
        }
        send(exchange, 200, Files.readAllBytes(file));
    }

    /** Keeps the multipart form part named partName, or answers 400 when the post lacks it. */
    static void servePart(HttpExchange exchange, byte[] body, String partName, String keptName) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int nameAt = text.indexOf("name=\"" + partName + "\"");
        int start = text.indexOf("\r\n\r\n", Math.max(nameAt, 0));
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (nameAt < 0 || start < 0 || contentType == null || !contentType.contains("boundary=")) {
            reply(exchange, 400, "Error: missing " + partName);
            return;
        }
        String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        int end = text.indexOf(boundary, start);
        keep(keptName, text.substring(start + 4, end < 0 ? text.length() : end).getBytes(StandardCharsets.ISO_8859_1));
        reply(exchange, 200, "Result=OK\n");
    }

    static void keep(String name, byte[] data) throws IOException {
        Files.write(RECEIVED.resolve(name.replaceAll("[^A-Za-z0-9_.-]", "_")), data);
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null)
            return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    static void reply(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, byte[] data) throws IOException {
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
