/*
 * Stand-in for the content API, which cannot be had here: an HTTP server on 127.0.0.1 (a free
 * port) serving the endpoints of api.ApiService from stubs/catalogue.json, for tests and the
 * launcher. start() gives the base URL (ending in /api/v3/), stop() ends it.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class ContentApiStub {

    private static final String PREFIX = "/api/v3/";
    private static final String[] STUB_KEYS = {"password", "library", "subscribed", "plays", "artist_ids", "category_ids", "content_ids"};
    private static final int WAV_RATE = 8000, WAV_MAX_SECONDS = 3;

    private final JsonObject catalogue;
    private final List<JsonObject> tiles = new ArrayList<>();
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final List<JsonObject> streamLogs = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String base;

    public ContentApiStub() {
        catalogue = JsonParser.parseReader(new InputStreamReader(ContentApiStub.class.getResourceAsStream("/stub/catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : catalogue.getAsJsonArray("tiles")) tiles.add(e.getAsJsonObject());
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PREFIX, this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-api-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** Stream logs stored by POST stream-logs so far. */
    public int streamLogCount() {
        return streamLogs.size();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Content API stand-in at " + new ContentApiStub().start() + " (users: see stubs/catalogue.json)");
        Thread.currentThread().join();
    }

    private static final class Fail extends RuntimeException {
        final int code;
        final JsonObject body = new JsonObject();

        Fail(int code, String message) {
            this.code = code;
            body.addProperty("message", message);
        }

        Fail field(String key, String message) {
            JsonObject errors = body.has("errors") ? body.getAsJsonObject("errors") : new JsonObject();
            JsonArray list = new JsonArray();
            list.add(message);
            errors.add(key, list);
            body.add("errors", errors);
            return this;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(PREFIX.length());
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            boolean post = "POST".equals(ex.getRequestMethod());
            if (post && path.equals("login")) {
                json(ex, 200, login(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
            } else if (path.matches("images/\\d+\\.png")) {
                send(ex, 200, "image/png", png(path.replaceAll("\\D", "")));
            } else if (path.equals("control-center/page")) {
                JsonObject user = user(Long.parseLong(q.getOrDefault("user", "0")));
                send(ex, 200, "text/html", ("<html><body><h1>Control Center</h1><p>" + user.get("email").getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                JsonObject session = auth == null ? null : sessions.get(auth.replaceFirst("^Bearer ", ""));
                if (session == null) throw new Fail(401, "Unauthenticated.");
                JsonObject profile = session.getAsJsonObject("profile");
                String[] seg = path.split("/");
                if (post && path.equals("stream-logs")) {
                    json(ex, 200, storeLogs(JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject(), profile));
                } else if (seg.length == 3 && seg[0].equals("content") && seg[2].equals("play")) {
                    session.getAsJsonObject("user").add("last_device", session.get("device"));
                    send(ex, 200, "audio/wav", wav(tile(Long.parseLong(seg[1]), "content")));
                } else if (path.equals("profiles")) {
                    JsonObject user = session.getAsJsonObject("user"), r = limits(user);
                    JsonArray list = new JsonArray();
                    for (JsonElement p : user.getAsJsonArray("profiles")) list.add(strip(p.getAsJsonObject()));
                    r.add("profiles", list);
                    json(ex, 200, r);
                } else if (path.equals("control-center")) {
                    JsonObject r = new JsonObject();
                    r.addProperty("url", base + "control-center/page?user=" + session.getAsJsonObject("user").get("id").getAsLong());
                    json(ex, 200, r);
                } else if (path.equals("collections")) {
                    List<JsonObject> list = list(q, profile, session, t -> is(t, "collection") || is(t, "playlist"));
                    json(ex, 200, page(list, integer(q, "offset", 0), integer(q, "limit", 20), profile));
                } else if (path.equals("contents")) {
                    int limit = integer(q, "limit", 20);
                    List<JsonObject> list = list(q, profile, session, t -> is(t, "content"));
                    json(ex, 200, page(list, (integer(q, "page", 1) - 1) * limit, limit, profile));
                } else if (path.equals("dashboard")) {
                    JsonObject r = new JsonObject();
                    r.add("data", out(releases(null, profile), profile));
                    json(ex, 200, r);
                } else if (seg.length == 2 && seg[0].equals("dashboard") && seg[1].matches("music|video|podcast")) {
                    json(ex, 200, dashboard(seg[1], profile));
                } else if (seg.length == 2 && seg[0].equals("playlists")) {
                    JsonObject playlist = tile(Long.parseLong(seg[1]), "playlist"), r = new JsonObject(), o = out(playlist, profile);
                    o.add("contents", out(children(playlist), profile));
                    r.add("playlist", o);
                    json(ex, 200, r);
                } else if (path.equals("last-used-device")) {
                    JsonElement device = session.getAsJsonObject("user").get("last_device");
                    json(ex, 200, device == null ? new JsonObject() : device.getAsJsonObject());
                } else if (path.equals("library/counts")) {
                    json(ex, 200, counts(profile));
                } else {
                    throw new Fail(404, "Not found.");
                }
            }
        } catch (Fail f) {
            json(ex, f.code, f.body);
        } catch (RuntimeException e) {
            json(ex, 400, new Fail(400, String.valueOf(e.getMessage())).body);
        }
    }

    // --- session ---

    private JsonObject login(Map<String, String> form) {
        JsonObject user = null;
        for (JsonElement u : catalogue.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(form.getOrDefault("email", ""))) user = u.getAsJsonObject();
        }
        if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
            throw new Fail(422, "The given data was invalid.").field("email", "These credentials do not match our records.");
        }
        JsonObject profile = null;
        for (JsonElement p : user.getAsJsonArray("profiles")) {
            if (profile == null && !form.containsKey("profile_id") || form.getOrDefault("profile_id", "").equals(p.getAsJsonObject().get("id").getAsString())) {
                profile = p.getAsJsonObject();
            }
        }
        if (profile == null) throw new Fail(422, "The given data was invalid.").field("profile_id", "The selected profile is invalid.");
        String token = UUID.randomUUID().toString();
        JsonObject session = new JsonObject();
        session.add("user", user);
        session.add("profile", profile);
        // Each login is a device; playing through it makes it the user's last used device.
        JsonObject device = new JsonObject();
        device.addProperty("device_id", "device-" + UUID.randomUUID());
        device.addProperty("device_name", form.getOrDefault("device_name", "Device " + (sessions.size() + 1)));
        session.add("device", device);
        sessions.put(token, session);
        JsonObject r = limits(user);
        r.add("profile", strip(profile));
        r.add("device_id", device.get("device_id"));
        r.addProperty("token", token);
        return r;
    }

    private JsonObject limits(JsonObject user) {
        JsonObject r = new JsonObject();
        r.add("max_offline_days", user.get("max_offline_days"));
        r.add("max_profiles", user.get("max_profiles"));
        return r;
    }

    private JsonObject user(long id) {
        for (JsonElement u : catalogue.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsLong() == id) return u.getAsJsonObject();
        }
        throw new Fail(404, "Not found.");
    }

    // --- catalogue queries ---

    private static boolean is(JsonObject t, String type) {
        return type.equals(str(t, "type"));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static List<Long> ids(JsonObject o, String key) {
        List<Long> r = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) r.add(e.getAsLong());
        return r;
    }

    private static boolean idIs(JsonObject t, String key, String value) {
        return value == null || value.equals(str(t, key));
    }

    private JsonObject tile(long id, String type) {
        for (JsonObject t : tiles) {
            if (t.get("id").getAsLong() == id && is(t, type)) return t;
        }
        throw new Fail(404, "Not found.");
    }

    private boolean allowed(JsonObject profile, JsonObject t) {
        String type = str(t, "content_type");
        JsonObject allowed = profile.getAsJsonObject("allowed");
        return type == null || allowed == null || allowed.has(type) && allowed.get(type).getAsBoolean();
    }

    /** A playlist holds its listed items, any other collection the items that name it. */
    private boolean inCollection(JsonObject t, String id) {
        if (id == null) return true;
        for (JsonObject c : tiles) if (id.equals(str(c, "id")) && (is(c, "collection") || is(c, "playlist"))) return children(c).contains(t);
        return false;
    }

    private List<JsonObject> children(JsonObject t) {
        List<JsonObject> r = new ArrayList<>();
        if (is(t, "playlist")) {
            for (long id : ids(t, "content_ids")) r.add(tile(id, "content"));
        } else {
            for (JsonObject c : tiles) if (is(c, "content") && idIs(c, "collection_id", str(t, "id"))) r.add(c);
        }
        return r;
    }

    /** The latest stored position of each content item for this profile. */
    private Map<Long, JsonObject> positions(JsonObject profile) {
        Map<Long, JsonObject> r = new HashMap<>();
        synchronized (streamLogs) {
            for (JsonObject log : streamLogs) if (log.get("profile_id").getAsLong() == profile.get("id").getAsLong()) r.put(log.get("content_id").getAsLong(), log);
        }
        return r;
    }

    private boolean inProgress(JsonObject t, Map<Long, JsonObject> positions) {
        JsonObject log = positions.get(t.get("id").getAsLong());
        long current = log == null ? 0 : num(log, "current");
        return is(t, "content") && current > 0 && current < num(t, "length");
    }

    private long popularity(JsonObject t) {
        long plays = num(t, "plays");
        synchronized (streamLogs) {
            for (JsonObject log : streamLogs) if (log.get("content_id").getAsLong() == t.get("id").getAsLong()) plays++;
        }
        return plays;
    }

    private static String date(JsonObject t) {
        if (str(t, "release_date") != null) return str(t, "release_date");
        return t.has("created_at") ? Instant.ofEpochSecond(t.get("created_at").getAsLong()).atZone(ZoneOffset.UTC).toLocalDate().toString() : "";
    }

    private static String title(JsonObject t) {
        return String.valueOf(str(t, "title") != null ? str(t, "title") : str(t, "name"));
    }

    private Comparator<JsonObject> sort(String sort) {
        switch (sort) {
            case "alpha": return Comparator.comparing(t -> title(t).toLowerCase());
            case "popular": case "popul": return Comparator.comparingLong(this::popularity).reversed();
            case "release": case "newest": return Comparator.comparing(ContentApiStub::date).reversed();
            case "oldest": return Comparator.comparing(ContentApiStub::date);
            default: throw new Fail(422, "The given data was invalid.").field("sort", "The selected sort is invalid.");
        }
    }

    private List<JsonObject> list(Map<String, String> q, JsonObject profile, JsonObject session, Predicate<JsonObject> kind) {
        List<Long> library = ids(profile, "library");
        Map<Long, JsonObject> positions = positions(profile);
        String text = q.get("q"), category = q.get("category_id"), featured = q.get("featured_artist_id");
        List<JsonObject> r = tiles.stream().filter(kind).filter(t -> allowed(profile, t))
                .filter(t -> idIs(t, "content_type", q.get("content_type")) && idIs(t, "artist_id", q.get("artist_id")) && inCollection(t, q.get("collection_id")))
                .filter(t -> text == null || title(t).toLowerCase().contains(text.toLowerCase()))
                .filter(t -> category == null || ids(t, "category_ids").contains(Long.parseLong(category)))
                .filter(t -> featured == null || (is(t, "content") ? List.of(t) : children(t)).stream().anyMatch(c -> ids(c, "artist_ids").contains(Long.parseLong(featured))))
                .filter(t -> !"1".equals(q.get("library")) || library.contains(t.get("id").getAsLong()))
                .filter(t -> !"1".equals(q.get("in_progress")) || inProgress(t, positions))
                .filter(t -> !t.get("id").getAsString().equals(q.get("exclude_id")))
                .filter(t -> !t.has("profile_id") || t.get("profile_id").equals(profile.get("id")))
                .collect(Collectors.toList());
        if ("1".equals(q.get("random"))) Collections.shuffle(r, new Random(session.hashCode()));
        String sort = q.get("sort");
        if (sort == null && "1".equals(q.get("use_popularity_logic"))) sort = "popular";
        if (sort != null) r.sort(sort(sort));
        return r;
    }

    private JsonObject page(List<JsonObject> list, int offset, int limit, JsonObject profile) {
        if (offset < 0 || limit < 1) throw new Fail(422, "The given data was invalid.").field("limit", "The paging values are invalid.");
        JsonObject pagination = new JsonObject(), meta = new JsonObject(), r = new JsonObject();
        List<JsonObject> slice = list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size()));
        pagination.addProperty("total", list.size());
        pagination.addProperty("count", slice.size());
        pagination.addProperty("per_page", limit);
        pagination.addProperty("current_page", offset / limit + 1);
        pagination.addProperty("total_pages", (list.size() + limit - 1) / limit);
        meta.add("pagination", pagination);
        r.add("meta", meta);
        r.add("data", out(slice, profile));
        return r;
    }

    private List<JsonObject> of(String type, String contentType, JsonObject profile) {
        return tiles.stream().filter(t -> is(t, type) && allowed(profile, t) && (contentType == null || contentType.equals(str(t, "content_type"))))
                .filter(t -> !t.has("profile_id")).collect(Collectors.toList());
    }

    private List<JsonObject> releases(String contentType, JsonObject profile) {
        List<JsonObject> r = of("collection", contentType, profile);
        r.addAll(of("playlist", contentType, profile));
        r.sort(sort("release"));
        return r;
    }

    private static <T> List<T> top(List<T> list, int n) {
        return list.subList(0, Math.min(n, list.size()));
    }

    private JsonObject dashboard(String type, JsonObject profile) {
        JsonObject r = new JsonObject();
        List<JsonObject> content = of("content", type, profile);
        Map<Long, JsonObject> positions = positions(profile);
        List<JsonObject> recent = new ArrayList<>(content);
        recent.removeIf(t -> !positions.containsKey(t.get("id").getAsLong()));
        recent.sort(Comparator.comparingLong((JsonObject t) -> positions.get(t.get("id").getAsLong()).get("received").getAsLong()).reversed());
        r.add("recent", out(recent, profile));
        r.add("continue", out(content.stream().filter(t -> inProgress(t, positions)).collect(Collectors.toList()), profile));
        r.add("playlists", out(of("playlist", type, profile), profile));
        r.add("myPlaylists", out(tiles.stream().filter(t -> is(t, "playlist") && profile.get("id").equals(t.get("profile_id")) && type.equals(str(t, "content_type"))).collect(Collectors.toList()), profile));
        content.sort(sort("popular"));
        r.add("popular", out(top(content, 10), profile));
        content.sort(sort("newest"));
        r.add("newest", out(top(content, 10), profile));
        r.add("artists", out(of("artist", type, profile), profile));
        List<JsonObject> categories = of("category", type, profile);
        r.add("categories", out(categories, profile));
        List<JsonObject> albums = of("collection", type, profile);
        albums.sort(sort("newest"));
        r.add("newAlbums", out(top(albums, 10), profile));
        r.add("releases", out(top(releases(type, profile), 10), profile));
        JsonArray featured = new JsonArray();
        for (JsonObject c : categories) {
            JsonObject f = new JsonObject();
            f.add("category", out(c, profile));
            f.add("data", out(content.stream().filter(t -> ids(t, "category_ids").contains(c.get("id").getAsLong())).collect(Collectors.toList()), profile));
            featured.add(f);
        }
        r.add("featured", featured);
        JsonArray banners = new JsonArray();
        for (JsonElement b : catalogue.getAsJsonArray("banners")) {
            if (type.equals(str(b.getAsJsonObject(), "content_type"))) banners.add(absolute(b.getAsJsonObject().deepCopy(), "img", "mobile", "tablet", "desktop"));
        }
        r.add("banners", banners);
        return r;
    }

    private JsonObject counts(JsonObject profile) {
        List<Long> library = ids(profile, "library"), subscribed = ids(profile, "subscribed");
        Map<Long, JsonObject> positions = positions(profile);
        List<JsonObject> saved = tiles.stream().filter(t -> library.contains(t.get("id").getAsLong()) && allowed(profile, t)).collect(Collectors.toList());
        List<JsonObject> progress = tiles.stream().filter(t -> inProgress(t, positions) && allowed(profile, t)).collect(Collectors.toList());
        List<JsonObject> latest = new ArrayList<>();
        for (long id : subscribed) latest.addAll(children(tile(id, "collection")));
        latest.removeIf(t -> positions.containsKey(t.get("id").getAsLong()) || !allowed(profile, t));
        latest.sort(sort("newest"));
        JsonObject c = new JsonObject(), r = new JsonObject();
        c.addProperty("saved", saved.size());
        c.addProperty("subscribed", subscribed.size());
        c.addProperty("progress", progress.size());
        c.addProperty("latest", latest.size());
        for (String type : new String[]{"content", "artist", "collection", "playlist"}) {
            c.addProperty(type, saved.stream().filter(t -> is(t, type)).count());
        }
        r.add("counts", c);
        r.add("latest", out(top(latest, 10), profile));
        r.add("next", out(progress, profile));
        return r;
    }

    private JsonObject storeLogs(JsonObject body, JsonObject profile) {
        JsonArray items = body.getAsJsonArray("content_items");
        Fail invalid = new Fail(422, "The given data was invalid.");
        for (int i = 0; i < items.size(); i++) {
            JsonObject log = items.get(i).getAsJsonObject();
            if (!log.has("content_id") || tiles.stream().noneMatch(t -> is(t, "content") && t.get("id").equals(log.get("content_id")))) {
                invalid.field("content_items." + i + ".content_id", "The selected content id is invalid.");
            }
        }
        if (invalid.body.has("errors")) throw invalid;
        for (JsonElement e : items) {
            JsonObject log = e.getAsJsonObject().deepCopy();
            if (num(log, "profile_id") == 0) log.add("profile_id", profile.get("id"));
            log.addProperty("received", System.currentTimeMillis());
            streamLogs.add(log);
        }
        JsonObject r = new JsonObject();
        r.addProperty("message", "Stored " + items.size() + " stream logs.");
        return r;
    }

    // --- output ---

    private JsonObject strip(JsonObject o) {
        JsonObject r = o.deepCopy();
        for (String key : STUB_KEYS) r.remove(key);
        return absolute(r, "img");
    }

    private JsonObject absolute(JsonObject o, String... keys) {
        for (String key : keys) if (str(o, key) != null && !str(o, key).startsWith("http")) o.addProperty(key, base + str(o, key));
        return o;
    }

    private JsonObject ref(JsonObject t) {
        JsonObject r = new JsonObject();
        for (String key : new String[]{"id", "type", "content_type", "title", "name", "img", "color"}) if (t.has(key)) r.add(key, t.get(key));
        return absolute(r, "img");
    }

    private JsonObject out(JsonObject t, JsonObject profile) {
        JsonObject r = strip(t);
        JsonArray artists = new JsonArray(), categories = new JsonArray();
        if (t.has("artist_id")) artists.add(ref(tile(t.get("artist_id").getAsLong(), "artist")));
        for (long id : ids(t, "artist_ids")) artists.add(ref(tile(id, "artist")));
        for (long id : ids(t, "category_ids")) categories.add(ref(tile(id, "category")));
        if (artists.size() > 0) r.add("artists", artists);
        if (is(t, "content") && !r.has("subtitle") && t.has("artist_id")) r.addProperty("subtitle", str(tile(t.get("artist_id").getAsLong(), "artist"), "name"));
        if (categories.size() > 0) r.add("categories", categories);
        if (t.has("collection_id")) r.add("collection", ref(tile(t.get("collection_id").getAsLong(), "collection")));
        r.addProperty("in_library", ids(profile, "library").contains(t.get("id").getAsLong()));
        if (is(t, "collection") && "podcast".equals(str(t, "content_type"))) r.addProperty("is_subscribed", ids(profile, "subscribed").contains(t.get("id").getAsLong()));
        if (profile.get("id").equals(t.get("profile_id"))) r.addProperty("mine", true);
        JsonObject log = positions(profile).get(t.get("id").getAsLong());
        if (log != null && num(log, "current") > 0) {
            JsonObject history = new JsonObject();
            history.add("current", log.get("current"));
            history.add("timestamp", log.get("received"));
            r.add("history", history);
        }
        return r;
    }

    private JsonArray out(List<JsonObject> list, JsonObject profile) {
        JsonArray r = new JsonArray();
        for (JsonObject t : list) r.add(out(t, profile));
        return r;
    }

    /** 8-bit mono PCM WAV: a quiet 440 Hz tone as long as the item, capped at a few seconds. */
    private static byte[] wav(JsonObject t) {
        int seconds = (int) Math.max(1, Math.min(WAV_MAX_SECONDS, num(t, "length")));
        int n = seconds * WAV_RATE;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(WAV_RATE).putInt(WAV_RATE).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 20 * Math.sin(2 * Math.PI * 440 * i / WAV_RATE)));
        return b.array();
    }

    /** A small square in the colour of the tile or profile with that id. */
    private byte[] png(String id) throws IOException {
        String color = "#808080";
        for (JsonObject t : tiles) if (t.get("id").getAsString().equals(id) && str(t, "color") != null) color = str(t, "color");
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // --- http ---

    private static Map<String, String> params(String raw) {
        Map<String, String> r = new HashMap<>();
        if (raw == null || raw.isEmpty()) return r;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            r.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return r;
    }

    private static int integer(Map<String, String> q, String key, int fallback) {
        return q.containsKey(key) ? Integer.parseInt(q.get(key)) : fallback;
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
