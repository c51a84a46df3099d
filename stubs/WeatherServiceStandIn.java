/*
 * WeatherServiceStandIn: a small stand-in for the weather service that the app's loader
 * (tw.obraro.acer.gson.ModelGSonLoader) calls at http://api.accuweather.com/... .
 *
 * It serves only the requests that loader makes, with only the fields the app's Gson classes
 * read (plus a few harmless extras), computed from the city data in stubs/cities.tsv and the
 * current date and time: a seasonal and daily temperature curve around each city's mean, a
 * slow "weather wave" for clouds and rain, sunrise and sunset from latitude and day of year,
 * the moon's age from a known new moon. Nothing is canned and nothing is random.
 *
 * Use: start(80) before the app loads weather (its URLs carry no port), with the JVM started
 * with -Djdk.net.hosts.file=stubs/hosts so the service's host name resolves to 127.0.0.1;
 * stop() when done. main() starts it on port 80 (or the port given) and waits.
 * JDK only; the city file is found through -Dweather.standin.cities=PATH, else stubs/cities.tsv
 * or cities.tsv in the working directory.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherServiceStandIn {

    /** One line of cities.tsv. */
    static final class City {
        String key, english, country, countryName, area;
        Map<String, String> names = new LinkedHashMap<>();
        double lat, lon, gmt, meanF, seasonF, humidity;

        ZoneOffset offset() { return ZoneOffset.ofTotalSeconds((int) Math.round(gmt * 3600)); }

        /** Name for the language the app sends ("zh-tw", "zh", "de", ...); English when none. */
        String name(String lang) {
            if (lang == null || lang.isEmpty()) return english;
            lang = lang.toLowerCase(Locale.ROOT);
            if (names.containsKey(lang)) return names.get(lang);
            String base = lang.split("-")[0];
            for (Map.Entry<String, String> e : names.entrySet())
                if (e.getKey().split("-")[0].equals(base)) return e.getValue();
            return english;
        }
    }

    /** One computed day of forecast. */
    static final class Day {
        LocalDate date;
        OffsetDateTime rise, set;
        double maxF, minF, dayWet, nightWet, wind;
        int dayIcon, nightIcon, moonAge, humidity;
    }

    private static final Map<Integer, WeatherServiceStandIn> RUNNING = new ConcurrentHashMap<>();
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    private static final String[] POINTS = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW" };
    private static final String LINK_HOST = "http://m.accuweather.com";

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<City> cities;
    private final int port;

    private WeatherServiceStandIn(int port, List<City> cities) throws IOException {
        this.cities = cities;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = server.getAddress().getPort();
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "weather-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1:port, or returns the instance already running on that port. */
    public static synchronized WeatherServiceStandIn start(int port) {
        WeatherServiceStandIn running = RUNNING.get(port);
        if (running != null) return running;
        try {
            WeatherServiceStandIn s = new WeatherServiceStandIn(port, loadCities(findCityFile()));
            RUNNING.put(s.port, s);
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException("weather stand-in: cannot start on port " + port, e);
        }
    }

    public synchronized void stop() {
        RUNNING.remove(port, this);
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() { return port; }

    public static void main(String[] args) throws Exception {
        WeatherServiceStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("weather stand-in on 127.0.0.1:" + s.port() + " with " + s.cities.size() + " cities");
        Thread.currentThread().join();
    }

    // ---- city data ----

    static Path findCityFile() {
        String p = System.getProperty("weather.standin.cities");
        if (p != null) return Paths.get(p);
        Path inStubs = Paths.get("stubs", "cities.tsv");
        return Files.exists(inStubs) ? inStubs : Paths.get("cities.tsv");
    }

    static List<City> loadCities(Path file) throws IOException {
        List<City> list = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            City c = new City();
            c.key = f[0].trim();
            c.english = f[1].trim();
            for (String pair : f[2].split("\\|")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) c.names.put(kv[0].trim().toLowerCase(Locale.ROOT), kv[1].trim());
            }
            c.country = f[3].trim();
            c.countryName = f[4].trim();
            c.area = f[5].trim();
            c.lat = Double.parseDouble(f[6]);
            c.lon = Double.parseDouble(f[7]);
            c.gmt = Double.parseDouble(f[8]);
            c.meanF = Double.parseDouble(f[9]);
            c.seasonF = Double.parseDouble(f[10]);
            c.humidity = Double.parseDouble(f[11]);
            list.add(c);
        }
        return list;
    }

    // ---- HTTP ----

    private static final Pattern KEYED = Pattern.compile(
            "/(locations/v1|currentconditions/v1|forecasts/v1/daily/5day|forecasts/v1/hourly/12hour|indices/v1/daily/1day)/([0-9]+)(\\.json)?");

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String lang = q.getOrDefault("language", "en");
            OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);
            if (!"GET".equals(ex.getRequestMethod())) { send(ex, 405, "{\"Message\":\"GET only\"}"); return; }
            // Any non-empty apikey is accepted here, whereas the real AccuWeather service checks
            // the key and refuses an unknown one with 401.
            if (q.getOrDefault("apikey", "").isEmpty()) { send(ex, 401, "{\"Message\":\"apikey missing\"}"); return; }
            String p = path.replaceFirst("\\.json$", "");
            Object body;
            if (p.equals("/locations/v1/cities/geoposition/search")) {
                City c = nearest(q.getOrDefault("q", ""));
                if (c == null) { send(ex, 400, "{\"Message\":\"q must be LAT,LON\"}"); return; }
                body = cityJson(c, lang);
            } else if (p.equals("/locations/v1/cities/autocomplete")) {
                List<Object> rows = new ArrayList<>();
                for (City c : matching(q.get("q"), lang))
                    rows.add(obj("Key", c.key, "LocalizedName", c.name(lang),
                            "Country", obj("ID", c.country, "LocalizedName", c.countryName),
                            "AdministrativeArea", obj("ID", areaId(c), "LocalizedName", c.area)));
                body = rows;
            } else if (p.equals("/locations/v1/search")) {
                List<Object> rows = new ArrayList<>();
                for (City c : matching(q.get("q"), lang)) rows.add(cityJson(c, lang));
                body = rows;
            } else {
                Matcher m = KEYED.matcher(path);
                City c = m.matches() ? byKey(m.group(2)) : null;
                if (c == null) { send(ex, 404, "{\"Message\":\"not found\"}"); return; }
                switch (m.group(1)) {
                    case "locations/v1": body = cityJson(c, lang); break;
                    case "currentconditions/v1": body = List.of(current(c, now)); break;
                    case "forecasts/v1/daily/5day": body = obj("DailyForecasts", daily(c, now)); break;
                    case "forecasts/v1/hourly/12hour": body = hourly(c, now); break;
                    default: body = indices(day(c, now.withOffsetSameInstant(c.offset()).toLocalDate())); break;
                }
            }
            send(ex, 200, json(body));
        } catch (RuntimeException e) {
            send(ex, 500, "{\"Message\":" + json(String.valueOf(e)) + "}");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            String[] kv = part.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private City byKey(String key) {
        for (City c : cities) if (c.key.equals(key)) return c;
        return null;
    }

    /** Cities whose localized (for lang) or English name starts with text, ignoring case. */
    private List<City> matching(String text, String lang) {
        List<City> out = new ArrayList<>();
        if (text == null || text.isBlank()) return out;
        String t = text.trim().toLowerCase(Locale.ROOT);
        for (City c : cities)
            if (c.name(lang).toLowerCase(Locale.ROOT).startsWith(t) || c.english.toLowerCase(Locale.ROOT).startsWith(t))
                out.add(c);
        return out;
    }

    /** Nearest city by great-circle distance to "LAT,LON"; null when q does not parse. */
    private City nearest(String q) {
        String[] f = q.split(",");
        double lat, lon;
        try {
            lat = Math.toRadians(Double.parseDouble(f[0].trim()));
            lon = Math.toRadians(Double.parseDouble(f[1].trim()));
        } catch (RuntimeException e) {
            return null;
        }
        City best = null;
        double bestD = Double.MAX_VALUE;
        for (City c : cities) {
            double la = Math.toRadians(c.lat), lo = Math.toRadians(c.lon);
            double h = Math.pow(Math.sin((la - lat) / 2), 2)
                    + Math.cos(lat) * Math.cos(la) * Math.pow(Math.sin((lo - lon) / 2), 2);
            if (h < bestD) { bestD = h; best = c; }
        }
        return best;
    }

    private static String areaId(City c) {
        StringBuilder id = new StringBuilder();
        for (String w : c.area.split(" ")) if (!w.isEmpty()) id.append(Character.toUpperCase(w.charAt(0)));
        return id.toString();
    }

    private static Map<String, Object> cityJson(City c, String lang) {
        return obj("Key", c.key, "EnglishName", c.english, "LocalizedName", c.name(lang),
                "Country", obj("ID", c.country, "LocalizedName", c.countryName),
                "AdministrativeArea", obj("ID", areaId(c), "LocalizedName", c.area),
                "TimeZone", obj("GmtOffset", c.gmt));
    }

    // ---- the weather model ----

    /** A city's own phase in days, so cities do not all have the same weather at once. */
    private static double phase(City c) { return Long.parseLong(c.key) % 53; }

    /** Time as fractional days since the epoch, for the slow waves. */
    private static double days(OffsetDateTime t) { return t.toEpochSecond() / 86400.0; }

    /** Moisture: around humidity/100, higher means clouds, then showers, then rain. */
    static double wetness(City c, OffsetDateTime t) {
        double x = days(t) + phase(c);
        return c.humidity / 100 * (1 + 0.35 * Math.sin(2 * Math.PI * x / 5.3) + 0.1 * Math.sin(2 * Math.PI * x / 1.7));
    }

    /** Temperature in F at a moment: mean + season + a weather spell + the day's curve (low 03:00, high 15:00). */
    static double tempF(City c, OffsetDateTime t) {
        OffsetDateTime local = t.withOffsetSameInstant(c.offset());
        int peakDay = c.lat >= 0 ? 200 : 17;
        double season = c.seasonF * Math.cos(2 * Math.PI * (local.getDayOfYear() - peakDay) / 365.25);
        double spell = 3 * Math.sin(2 * Math.PI * (days(t) + phase(c)) / 7.1);
        double hour = local.getHour() + local.getMinute() / 60.0;
        double range = 6 + (100 - c.humidity) * 0.25;
        double wet = Math.max(0, wetness(c, t.withOffsetSameInstant(c.offset()).withHour(14)) - 0.8);
        return c.meanF + season + spell + range / 2 * Math.cos(2 * Math.PI * (hour - 15) / 24) - 10 * wet;
    }

    static double windMph(City c, OffsetDateTime t) {
        double hour = t.withOffsetSameInstant(c.offset()).getHour();
        return 3 + 9 * (0.5 + 0.5 * Math.sin(2 * Math.PI * (days(t) + phase(c)) / 3.3))
                + 4 * (0.5 + 0.5 * Math.cos(2 * Math.PI * (hour - 14) / 24));
    }

    static int windDegrees(City c, OffsetDateTime t) {
        double d = phase(c) * 37 + 60 * Math.sin(2 * Math.PI * (days(t) + phase(c)) / 4.1);
        return (int) (((Math.round(d) % 360) + 360) % 360);
    }

    /**
     * Icon numbers as the app groups them (ModelUtils, ModelUtility): 1-4 sunny, 6/7 cloudy, 12/18 rain,
     * 15 thunder, 19/22/29 snow, 30 hot, 31 cold; at night 33-38 clear to cloudy, 40 showers, 42 thunder,
     * 43/44 snow. Night answers use only ids that ModelUtility can show at night (7, 18, 29, 31, 33-44).
     */
    static int icon(double wet, double tempF, boolean night) {
        if (wet >= 0.9) {
            if (tempF <= 32) return night ? 44 : 22;       // snow
            if (tempF <= 37) return 29;                    // rain and snow
            if (tempF >= 75) return night ? 42 : 15;       // thunderstorms
            return 18;                                     // rain
        }
        if (wet >= 0.82) {
            if (tempF <= 32) return night ? 43 : 19;       // flurries
            if (tempF <= 37) return 29;
            return night ? 40 : 12;                        // showers
        }
        if (wet >= 0.75) return 7;                         // cloudy
        if (wet >= 0.68) return night ? 38 : 6;            // mostly cloudy
        if (wet >= 0.60) return night ? 36 : 4;            // intermittent clouds
        if (wet >= 0.52) return night ? 35 : 3;            // partly sunny / partly cloudy
        if (wet >= 0.42) return night ? 34 : 2;            // mostly sunny / mostly clear
        if (tempF <= 15) return 31;                        // cold
        if (tempF >= 95 && !night) return 30;              // hot
        return night ? 33 : 1;                             // sunny / clear
    }

    /** Solar declination in degrees for a day of the year. */
    private static double declination(int dayOfYear) {
        return -23.44 * Math.cos(2 * Math.PI * (dayOfYear + 10) / 365.0);
    }

    /** Sunrise [0] and sunset [1] for a local date, as local clock hours (clamped to the day). */
    static double[] sunHours(City c, LocalDate date) {
        double phi = Math.toRadians(c.lat), dec = Math.toRadians(declination(date.getDayOfYear()));
        double cosW = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(dec)) / (Math.cos(phi) * Math.cos(dec));
        double half = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosW)))) / 15;
        double noon = 12 - (c.lon / 15 - c.gmt);
        return new double[] { Math.max(0, noon - half), Math.min(23.99, noon + half) };
    }

    private static OffsetDateTime at(City c, LocalDate date, double hours) {
        long minutes = Math.round(hours * 60);
        return date.atStartOfDay().atOffset(c.offset()).plusMinutes(Math.min(minutes, 24 * 60 - 1));
    }

    private static boolean isNight(City c, OffsetDateTime t) {
        OffsetDateTime local = t.withOffsetSameInstant(c.offset());
        double[] sun = sunHours(c, local.toLocalDate());
        double h = local.getHour() + local.getMinute() / 60.0;
        return h < sun[0] || h >= sun[1];
    }

    /** Moon age in whole days (0-29) from the new moon of 2000-01-06 18:14 UTC. */
    static int moonAge(Instant t) {
        double d = (t.getEpochSecond() - Instant.parse("2000-01-06T18:14:00Z").getEpochSecond()) / 86400.0;
        return (int) Math.floor(((d % 29.530588853) + 29.530588853) % 29.530588853);
    }

    static Day day(City c, LocalDate date) {
        Day d = new Day();
        d.date = date;
        OffsetDateTime base = date.atStartOfDay().atOffset(c.offset());
        d.maxF = tempF(c, base.withHour(15));
        d.minF = tempF(c, base.withHour(3));
        d.dayWet = wetness(c, base.withHour(14));
        d.nightWet = wetness(c, base.plusDays(1).withHour(2));
        d.dayIcon = icon(d.dayWet, d.maxF, false);
        d.nightIcon = icon(d.nightWet, tempF(c, base.plusDays(1).withHour(2)), true);
        d.wind = windMph(c, base.withHour(14));
        d.humidity = humidity(c, base.withHour(12));
        double[] sun = sunHours(c, date);
        d.rise = at(c, date, sun[0]);
        d.set = at(c, date, sun[1]);
        d.moonAge = moonAge(base.withHour(12).toInstant());
        return d;
    }

    static int humidity(City c, OffsetDateTime t) {
        double hour = t.withOffsetSameInstant(c.offset()).getHour();
        double rh = 90 * wetness(c, t) + 10 * Math.cos(2 * Math.PI * (hour - 4) / 24);
        return (int) Math.max(15, Math.min(100, Math.round(rh)));
    }

    private static double round1(double v) { return Math.round(v * 10) / 10.0; }

    private static String slug(City c) {
        return c.english.toLowerCase(Locale.ROOT).replace(' ', '-');
    }

    private static String link(City c, String page, String query) {
        return LINK_HOST + "/en/" + c.country.toLowerCase(Locale.ROOT) + "/" + slug(c) + "/" + c.key
                + "/" + page + "/" + c.key + "?" + query;
    }

    private static Map<String, Object> current(City c, OffsetDateTime now) {
        OffsetDateTime local = now.withOffsetSameInstant(c.offset()).truncatedTo(ChronoUnit.MINUTES);
        boolean night = isNight(c, local);
        double wet = wetness(c, local), temp = tempF(c, local);
        double dec = Math.toRadians(declination(local.getDayOfYear())), phi = Math.toRadians(c.lat);
        double solarHour = local.getHour() + local.getMinute() / 60.0 + c.lon / 15 - c.gmt;
        double sinEl = Math.sin(phi) * Math.sin(dec)
                + Math.cos(phi) * Math.cos(dec) * Math.cos(Math.toRadians(15 * (solarHour - 12)));
        double clouds = Math.max(0.25, Math.min(1, 1.4 - wet));
        int uv = night ? 0 : (int) Math.round(12.5 * Math.pow(Math.max(0, sinEl), 2) * clouds);
        String uvText = uv <= 2 ? "Low" : uv <= 5 ? "Moderate" : uv <= 7 ? "High" : uv <= 10 ? "Very High" : "Extreme";
        double wind = windMph(c, local);
        int deg = windDegrees(c, local);
        return obj("LocalObservationDateTime", ISO.format(local),
                "WeatherIcon", icon(wet, temp, night),
                "RelativeHumidity", humidity(c, local),
                "UVIndex", uv, "UVIndexText", uvText,
                "Temperature", obj("Imperial", obj("Value", round1(temp), "Unit", "F")),
                "Wind", obj("Direction", obj("Degrees", deg, "English", POINTS[(int) Math.round(deg / 22.5) % 16]),
                        "Speed", obj("Imperial", obj("Value", round1(wind), "Unit", "mi/h"))),
                "WindGust", obj("Speed", obj("Imperial", obj("Value", round1(wind * 1.5), "Unit", "mi/h"))));
    }

    private static List<Object> daily(City c, OffsetDateTime now) {
        LocalDate today = now.withOffsetSameInstant(c.offset()).toLocalDate();
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            Day d = day(c, today.plusDays(i));
            out.add(obj("Date", ISO.format(d.date.atTime(7, 0).atOffset(c.offset())),
                    "Sun", obj("Rise", ISO.format(d.rise), "Set", ISO.format(d.set)),
                    "Moon", obj("Age", d.moonAge),
                    "Temperature", obj("Minimum", obj("Value", round1(d.minF), "Unit", "F"),
                            "Maximum", obj("Value", round1(d.maxF), "Unit", "F")),
                    "Day", obj("Icon", d.dayIcon),
                    "Night", obj("Icon", d.nightIcon),
                    "MobileLink", link(c, "daily-weather-forecast", "day=" + (i + 1))));
        }
        return out;
    }

    private static List<Object> hourly(City c, OffsetDateTime now) {
        OffsetDateTime t = now.withOffsetSameInstant(c.offset()).truncatedTo(ChronoUnit.HOURS);
        List<Object> out = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            OffsetDateTime h = t.plusHours(i);
            double temp = tempF(c, h);
            out.add(obj("DateTime", ISO.format(h),
                    "WeatherIcon", icon(wetness(c, h), temp, isNight(c, h)),
                    "Temperature", obj("Value", round1(temp), "Unit", "F"),
                    "MobileLink", link(c, "hourly-weather-forecast", "hour=" + h.getHour())));
        }
        return out;
    }

    // ---- lifestyle indices (ids and category words as tw.obraro.acer.app.ModelLifeStyleUtils knows them) ----

    private static final String[] GOOD = { "Poor", "Fair", "Good", "Very Good", "Excellent" };
    private static final String[] LEVEL = { "Low", "Moderate", "High", "Very High", "Extreme" };
    private static final String[] RISK = { "Beneficial", "Neutral", "At Risk", "At High Risk", "At Extreme Risk" };

    private static final Object[][] INDICES = {
            { -2, "Indoor Activity" }, { -1, "Dog Walking" }, { 1, "Running" }, { 2, "Jogging" },
            { 3, "Hiking" }, { 4, "Bicycling" }, { 5, "Golf" }, { 6, "Tennis" }, { 7, "Skateboarding" },
            { 8, "Outdoor Concert" }, { 9, "Kite Flying" }, { 10, "Beach & Pool" }, { 11, "Sailing" },
            { 12, "Stargazing" }, { 13, "Fishing" }, { 14, "Construction" }, { 15, "Skiing" },
            { 17, "Mosquito Activity" }, { 18, "Dust & Dander" }, { 20, "Hunting" }, { 21, "Arthritis Pain" },
            { 23, "Asthma" }, { 24, "Outdoor Barbecue" }, { 25, "Common Cold" }, { 26, "Flu" },
            { 27, "Migraine Headache" }, { 28, "Lawn Mowing" }, { 29, "Outdoor Activity" },
            { 33, "Grass Growing" }, { 38, "Composting" }, { 39, "Shopping" }, { 40, "Driving Travel" } };

    private static int clamp(double v) { return (int) Math.max(0, Math.min(4, Math.round(v))); }

    private static List<Object> indices(Day d) {
        double avg = (d.maxF + d.minF) / 2;
        boolean snow = d.dayIcon == 19 || d.dayIcon == 22 || d.dayIcon == 29;
        double wetPenalty = d.dayWet >= 0.9 ? 3 : d.dayWet >= 0.82 ? 2 : d.dayWet >= 0.75 ? 0.5 : 0;
        double windPenalty = d.wind > 13 ? 1 : 0;
        double outdoor = 4 - Math.abs(avg - 66) / 9 - wetPenalty - windPenalty;
        List<Object> out = new ArrayList<>();
        for (Object[] idx : INDICES) {
            int id = (Integer) idx[0];
            String cat;
            switch (id) {
                case -2: cat = GOOD[clamp(4 - outdoor)]; break;
                case 9: cat = GOOD[clamp(4 - Math.abs(d.wind - 14) / 3 - wetPenalty)]; break;
                case 10: cat = GOOD[clamp(4 - Math.abs(d.maxF - 88) / 6 - wetPenalty)]; break;
                case 11: cat = GOOD[clamp(4 - Math.abs(d.wind - 11) / 3 - wetPenalty - Math.max(0, 55 - avg) / 10)]; break;
                case 12: cat = GOOD[clamp((0.9 - d.nightWet) * 10)]; break;
                case 15: cat = GOOD[clamp((snow ? 2 : 0) + (d.maxF <= 32 ? 2 : d.maxF <= 40 ? 1 : -2))]; break;
                case 33: case 38: cat = GOOD[clamp(4 - Math.abs(avg - 75) / 8 - (d.humidity < 40 ? 1 : 0))]; break;
                case 39: cat = GOOD[clamp(4 - wetPenalty / 1.5)]; break;
                case 40: cat = GOOD[clamp(4 - wetPenalty - (snow ? 1 : 0) - windPenalty)]; break;
                case 17: cat = LEVEL[clamp((avg - 55) / 7 * (d.humidity / 70.0))]; break;
                case 18: cat = LEVEL[clamp((60 - d.humidity) / 10 + d.wind / 8 - wetPenalty)]; break;
                case 21: cat = RISK[clamp((d.humidity - 55) / 12 + (50 - d.minF) / 15)]; break;
                case 23: cat = RISK[clamp(Math.abs(d.humidity - 50) / 15 + (40 - d.minF) / 20)]; break;
                case 25: case 26: cat = RISK[clamp((55 - d.minF) / 12 + (d.humidity < 40 ? 1 : 0))]; break;
                case 27: cat = RISK[clamp((d.maxF - d.minF) / 10 + wetPenalty / 2)]; break;
                default: cat = GOOD[clamp(outdoor)]; break;
            }
            out.add(obj("ID", id, "Name", idx[1], "Category", cat));
        }
        return out;
    }

    // ---- a tiny JSON writer (non-ASCII escaped, so the reader's charset does not matter) ----

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            List<?> list = (List<?>) v;
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) sb.append(',');
                write(sb, list.get(i));
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            sb.append('"');
            for (char ch : v.toString().toCharArray()) {
                if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
                else if (ch < 0x20 || ch > 0x7e) sb.append(String.format("\\u%04x", (int) ch));
                else sb.append(ch);
            }
            sb.append('"');
        }
    }
}
