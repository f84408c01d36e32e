// Stand-in for the weather server (city search, forecast, city of a location), which cannot be had here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves /client/search.html?k=&lang=&license= (cities whose name starts with k),
 * /client/forecast.html?code=&lang=&license= (today and three more days for a city code, worked
 * out from the city's mean temperature, latitude and the date) and
 * /client/locate.html?lat=&lon=&lang=&license= (the nearest city). Data: weather_cities.csv.
 */
public class WeatherHandler implements HttpHandler {
    static final String[] CONDITIONS = {"sunny", "cloudy", "mostlycloudy", "fog", "rain", "shower", "snow", "thunderstorms"};
    static final String[] TEXTS = {"Sunny", "Cloudy", "Mostly cloudy", "Fog", "Rain", "Shower", "Snow", "Thunderstorms"};

    static class City {
        String id, name, state, country;
        double lat, lon;
        int mean;
    }

    private final List<City> cities = new ArrayList<>();

    public WeatherHandler(File dataDir) throws IOException {
        for (String line : Files.readAllLines(new File(dataDir, "weather_cities.csv").toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] f = line.split(",");
            City c = new City();
            c.id = f[0];
            c.name = f[1];
            c.state = f[2];
            c.country = f[3];
            c.lat = Double.parseDouble(f[4]);
            c.lon = Double.parseDouble(f[5]);
            c.mean = Integer.parseInt(f[6]);
            cities.add(c);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = StandInServer.params(ex);
        try {
            if (path.endsWith("/client/search.html")) {
                String k = q.getOrDefault("k", "").trim().toLowerCase(Locale.ROOT);
                List<City> found = new ArrayList<>();
                for (City c : cities)
                    if (k.length() > 0 && c.name.toLowerCase(Locale.ROOT).startsWith(k))
                        found.add(c);
                send(ex, 200, citiesJson(found));
            } else if (path.endsWith("/client/locate.html")) {
                double lat = Double.parseDouble(q.get("lat"));
                double lon = Double.parseDouble(q.get("lon"));
                City best = null;
                double bestD = Double.MAX_VALUE;
                for (City c : cities) {
                    double dx = (c.lon - lon) * Math.cos(Math.toRadians(lat));
                    double d = dx * dx + (c.lat - lat) * (c.lat - lat);
                    if (d < bestD) {
                        bestD = d;
                        best = c;
                    }
                }
                List<City> one = new ArrayList<>();
                if (best != null)
                    one.add(best);
                send(ex, 200, citiesJson(one));
            } else if (path.endsWith("/client/forecast.html")) {
                City city = null;
                for (City c : cities)
                    if (c.id.equals(q.get("code")))
                        city = c;
                if (city == null)
                    send(ex, 404, "{\"error\":\"unknown city\"}");
                else
                    send(ex, 200, forecastJson(city, LocalDate.now(ZoneOffset.UTC)));
            } else {
                send(ex, 404, "{\"error\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            send(ex, 400, "{\"error\":\"bad request\"}");
        }
    }

    static String forecastJson(City c, LocalDate today) {
        StringBuilder days = new StringBuilder();
        int curTemp = 0;
        String curCond = null;
        for (int i = 0; i < 4; i++) {
            LocalDate d = today.plusDays(i);
            int seed = Math.floorMod(c.id.hashCode() * 31 + (int) d.toEpochDay(), 1000003);
            // Coldest in January in the north, in July in the south.
            double season = -Math.cos((d.getDayOfYear() - 15) * 2 * Math.PI / 365.0) * Math.min(12, Math.abs(c.lat) / 4);
            int high = (int) Math.round(c.mean + 4 + (c.lat >= 0 ? season : -season)) + seed % 4;
            int low = high - 6 - seed % 3;
            int k = seed % CONDITIONS.length;
            if (CONDITIONS[k].equals("snow") && low > 2)
                k = 4;
            if (i == 0) {
                curTemp = (low + high) / 2;
                curCond = CONDITIONS[k];
            }
            if (i > 0)
                days.append(',');
            days.append("{\"date\":\"").append(d).append("\",\"low\":").append(low).append(",\"high\":").append(high)
                    .append(",\"condition\":\"").append(CONDITIONS[k]).append("\",\"text\":\"").append(TEXTS[k]).append("\"}");
        }
        return "{\"cityId\":\"" + esc(c.id) + "\",\"city\":\"" + esc(c.name) + "\",\"current\":{\"temp\":" + curTemp
                + ",\"condition\":\"" + curCond + "\",\"text\":\"" + TEXTS[indexOf(curCond)] + "\"},\"days\":[" + days + "]}";
    }

    static int indexOf(String cond) {
        for (int i = 0; i < CONDITIONS.length; i++)
            if (CONDITIONS[i].equals(cond))
                return i;
        return 0;
    }

    static String citiesJson(List<City> list) {
        StringBuilder sb = new StringBuilder("{\"cities\":[");
        for (int i = 0; i < list.size(); i++) {
            City c = list.get(i);
            if (i > 0)
                sb.append(',');
            sb.append("{\"cityId\":\"").append(esc(c.id)).append("\",\"city\":\"").append(esc(c.name))
                    .append("\",\"state\":\"").append(esc(c.state)).append("\",\"country\":\"").append(esc(c.country)).append("\"}");
        }
        return sb.append("]}").toString();
    }

    static String esc(String s) {
        String q = StandInServer.quote(s);
        return q.substring(1, q.length() - 1);
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        StandInServer.send(ex, status, "application/json", body);
    }
}
