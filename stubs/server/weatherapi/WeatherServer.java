// Stand-in for the OpenWeatherMap API: a small server on this machine answering "weather" and
// "forecast" by q=City[,CC] or lat/lon (nearest known city), computed from cities.csv and the
// current time. Run alone: java stubs/server/weatherapi/WeatherServer.java [port [cities.csv]]
package weatherapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {
    private final List<String[]> cities = new ArrayList<>();

    WeatherServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8))
            if (!line.isEmpty() && !line.startsWith("#"))
                cities.add(line.split(","));
    }

    public static HttpServer start(int port, Path data) throws IOException {
        WeatherServer api = new WeatherServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", api::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/cities.csv"));
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        // Only q, lat and lon are read. The OpenWeatherMap API also requires an appid key and
        // honours units and lang, all of which this stub ignores.
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String path = exchange.getRequestURI().getPath();
        String[] city = find(query);
        int status = 200;
        String body;
        if (city == null) {
            status = 404;
            body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
        } else if (path.endsWith("/weather")) {
            body = weather(city, System.currentTimeMillis() / 1000);
        } else if (path.endsWith("/forecast")) {
            body = forecast(city, System.currentTimeMillis() / 1000);
        } else {
            status = 404;
            body = "{\"cod\":\"404\",\"message\":\"Internal error\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * q is "Name" or "Name,CC", matched without case; lat/lon picks the nearest city.
     */
    private String[] find(Map<String, String> query) {
        String q = query.get("q");
        if (q != null) {
            String[] parts = q.split(",");
            for (String[] city : cities)
                if (city[0].equalsIgnoreCase(parts[0].trim())
                        && (parts.length < 2 || city[1].equalsIgnoreCase(parts[1].trim())))
                    return city;
            return null;
        }
        try {
            double lat = Double.parseDouble(query.get("lat")), lon = Double.parseDouble(query.get("lon"));
            String[] nearest = null;
            double best = Double.MAX_VALUE;
            for (String[] city : cities) {
                double d = Math.pow(lat - num(city, 2), 2) + Math.pow(lon - num(city, 3), 2);
                if (d < best) {
                    best = d;
                    nearest = city;
                }
            }
            return nearest;
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    private static double num(String[] city, int column) {
        return Double.parseDouble(city[column]);
    }

    /**
     * The mean temperature swings 4 K over the city's solar day, warmest at 15:00.
     */
    private static double temperature(String[] city, long time) {
        double solarHour = (time / 3600.0 + num(city, 3) / 15) % 24;
        return num(city, 4) + 4 * Math.sin(2 * Math.PI * (solarHour - 9) / 24);
    }

    private static String reading(String[] city, long time, String precipitationPeriod) {
        int id = Integer.parseInt(city[5]);
        // Rain or snow appears only for condition ids 5xx or 6xx, always as 0.8. The real API
        // reports measured amounts and adds fields such as clouds and feels_like, which are left
        // out here.
        String precipitation = id / 100 == 5 ? "rain" : id / 100 == 6 ? "snow" : null;
        return String.format(Locale.ROOT, "\"dt\":%d,\"main\":{\"temp\":%.2f,\"pressure\":%s,\"humidity\":%s},"
                        + "\"weather\":[{\"id\":%d,\"description\":\"%s\"}],\"wind\":{\"speed\":%s,\"deg\":%s}%s",
                time, temperature(city, time), city[9], city[10], id, city[6], city[7], city[8],
                precipitation == null ? "" : ",\"" + precipitation + "\":{\"" + precipitationPeriod + "\":0.8}");
    }

    private static String weather(String[] city, long now) {
        // Solar noon falls at 12:00 less the longitude's hours; day and night are 12 hours each.
        long noon = now - now % 86400 + Math.round((12 - num(city, 3) / 15) * 3600);
        return String.format(Locale.ROOT, "{\"coord\":{\"lon\":%s,\"lat\":%s},%s,\"sys\":{\"country\":\"%s\","
                        + "\"sunrise\":%d,\"sunset\":%d},\"name\":\"%s\",\"cod\":200}",
                city[3], city[2], reading(city, now, "1h"), city[1], noon - 6 * 3600, noon + 6 * 3600, city[0]);
    }

    /**
     * 40 readings 3 hours apart, from the next 3-hour step of UTC on.
     */
    private static String forecast(String[] city, long now) {
        StringBuilder list = new StringBuilder();
        long first = now - now % 10800 + 10800;
        for (int i = 0; i < 40; i++)
            list.append(i == 0 ? "" : ",").append('{').append(reading(city, first + i * 10800L, "3h")).append('}');
        return String.format(Locale.ROOT, "{\"cod\":\"200\",\"cnt\":40,\"list\":[%s],\"city\":{\"name\":\"%s\","
                + "\"country\":\"%s\",\"coord\":{\"lat\":%s,\"lon\":%s}}}", list, city[0], city[1], city[2], city[3]);
    }
}
