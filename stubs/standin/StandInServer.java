// Stand-in for the maker's promotion server and the weather service, not the real servers: a small
// HTTP server (plain JDK, Gson) that answers from the data folder stubs/data (or the folder named by
// the system property standin.data).
//   GET /wadmin/api.php?app_latest=N                          newest N apps of api.json (by update_date)
//   GET /wadmin/api.php?ads_exchange=ID&limit=N               apps whose "exchanges" hold ID, at most N
//   GET /wadmin/api.php?app_package_vapp=PKG                  the app with that package
//   GET /wadmin/api.php?album_name=C&limit=N&key=K&packageName=PKG
//                                                             apps of category C except PKG, at most N
//       answered as {"hasError","messages","errors","items"}; no match gives hasError with a message.
//   GET /weather?lat=..&lon=..                                weather.json's nearest place, with the asked coord
//   GET /PATH                                                 the file files/PATH, else 404
// "${base}" in api.json and in served .json/.xml/.txt files becomes this server's address.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + port + "/");
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one) and returns its port. */
    public static synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static File dataDir() {
        return new File(System.getProperty("standin.data", "stubs/data"));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/wadmin/api.php")) {
                String apps = read(new File(dataDir(), "api.json")).replace("${base}", base);
                JsonArray all = new JsonParser().parse(apps).getAsJsonObject().getAsJsonArray("apps");
                send(exchange, 200, "application/json", api(all, query).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/weather")) {
                weather(exchange, query);
            } else {
                File file = new File(new File(dataDir(), "files"), path.substring(1)).getCanonicalFile();
                if (path.contains("..") || !file.isFile()) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else if (path.matches(".*\\.(json|xml|txt)$")) {
                    send(exchange, 200, contentType(path), read(file).replace("${base}", base).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, contentType(path), Files.readAllBytes(file.toPath()));
                }
            }
        } catch (IOException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Filters the apps for one api.php query into the ResponseServer shape. */
    private static JsonObject api(JsonArray all, Map<String, String> query) {
        List<JsonObject> found = new ArrayList<>();
        int limit;
        try {
            limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;
            if (query.containsKey("app_latest")) limit = Integer.parseInt(query.get("app_latest"));
        } catch (NumberFormatException e) {
            return error("Invalid number", "INVALID_PARAMETER");
        }
        String mode = null;
        for (String name : new String[]{"app_latest", "ads_exchange", "app_package_vapp", "album_name"}) {
            if (query.containsKey(name)) mode = name;
        }
        if (mode == null) return error("Unknown request", "UNKNOWN_REQUEST");
        String value = query.get(mode);
        for (JsonElement element : all) {
            JsonObject app = element.getAsJsonObject();
            boolean match;
            if (mode.equals("app_latest")) {
                match = true;
            } else if (mode.equals("ads_exchange")) {
                match = app.has("exchanges") && app.getAsJsonArray("exchanges").contains(new JsonPrimitive(value));
            } else if (mode.equals("app_package_vapp")) {
                match = value.equals(text(app, "app_packagename"));
            } else {
                match = value.equalsIgnoreCase(text(app, "category"))
                        && !text(app, "app_packagename").equals(query.get("packageName"));
            }
            if (match) found.add(app);
        }
        if (mode.equals("app_latest")) {
            Collections.sort(found, (a, b) -> text(b, "update_date").compareTo(text(a, "update_date")));
        }
        if (found.isEmpty() || limit <= 0) {
            return error("No app found", "NOT_FOUND");
        }
        JsonArray items = new JsonArray();
        for (JsonObject app : found.subList(0, Math.min(limit, found.size()))) items.add(app);
        JsonObject answer = new JsonObject();
        answer.addProperty("hasError", false);
        answer.add("messages", null);
        answer.add("errors", new JsonArray());
        answer.add("items", items);
        return answer;
    }

    private static JsonObject error(String message, String code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("hasError", true);
        answer.addProperty("messages", message);
        JsonArray errors = new JsonArray();
        errors.add(new JsonPrimitive(code));
        answer.add("errors", errors);
        answer.add("items", null);
        return answer;
    }

    /**
     * The record of weather.json's place nearest the asked lat/lon, with coord set to them; 400 like
     * the real service without them.
     */
    private static void weather(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonObject answer = null;
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            double nearest = Double.MAX_VALUE;
            for (JsonElement place : new JsonParser().parse(read(new File(dataDir(), "weather.json"))).getAsJsonArray()) {
                JsonObject at = place.getAsJsonObject().getAsJsonObject("coord");
                double dLat = lat - at.get("lat").getAsDouble();
                double dLon = (lon - at.get("lon").getAsDouble()) * Math.cos(Math.toRadians(lat));
                if (dLat * dLat + dLon * dLon < nearest) {
                    nearest = dLat * dLat + dLon * dLon;
                    answer = place.getAsJsonObject();
                }
            }
            JsonObject coord = new JsonObject();
            coord.addProperty("lon", lon);
            coord.addProperty("lat", lat);
            // Only coord follows the request; every other field is the stored record of the
            // nearest place in weather.json, so its readings stay the same between requests,
            // unlike a live weather service, which reports current conditions.
            answer.add("coord", coord);
        } catch (NullPointerException | NumberFormatException e) {
            answer = new JsonObject();
            answer.addProperty("cod", "400");
            answer.addProperty("message", "wrong latitude or longitude");
            send(exchange, 400, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String text(JsonObject app, String name) {
        return app.has(name) && !app.get(name).isJsonNull() ? app.get(name).getAsString() : "";
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String contentType(String path) {
        if (path.endsWith(".json")) return "application/json";
        if (path.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        return "text/plain; charset=utf-8";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
