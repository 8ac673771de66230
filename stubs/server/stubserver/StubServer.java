// Stub server for tests and the start command. It stands in for the social network's API (users.get,
// groups.getById, utils.resolveScreenName and stories.get), its OAuth sign-in page and the app's config
// server. Every answer is computed from the request and the class-path resource data.json; the placeholder
// story files are served from the class-path folder files/.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Every request goes through handle on a pool thread and is answered from the Data read once at
 * start; nothing in it is changed after start, so concurrent requests only read it.
 */
public final class StubServer {
    /**
     * HTML escaping is off so characters such as '=' and '&' in the built file URLs appear
     * literally in the JSON.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Only these names are routed to the API; any other method gets error 3 before the token is
     * checked.
     */
    private static final Set<String> METHODS =
            Set.of("users.get", "groups.getById", "utils.resolveScreenName", "stories.get");
    /**
     * Each row is type letter, width, height for a photo size; the letter also goes into the URL,
     * e.g. ?s=m.
     */
    private static final Object[][] PHOTO_SIZES = {{"s", 75, 133}, {"m", 130, 231}, {"x", 604, 1074}};
    /**
     * Width and height of each video first frame; the width doubles as the s value in its URL,
     * e.g. ?s=320.
     */
    private static final int[][] FRAME_SIZES = {{130, 231}, {320, 569}, {720, 1280}};

    // The shape of data.json.
    static final class Data {
        /**
         * User id that the OAuth page signs in; authorize hands out the first token mapped to this
         * id.
         */
        int sign_in_user;
        /**
         * Access token to the user id it authenticates; api resolves the caller through this map.
         */
        Map<String, Integer> tokens = new LinkedHashMap<>();
        List<User> users = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        /**
         * Group stories are stored with the negated group id as owner_id, since stories asks
         * storiesOf for -group.
         */
        List<Story> stories = new ArrayList<>();
        /**
         * Screen name to application id, checked last by utils.resolveScreenName so it wins over a
         * user or group with the same name.
         */
        Map<String, Integer> applications = new LinkedHashMap<>();
        Ads ads_provider = new Ads();
    }

    static final class User {
        int id;
        String first_name, screen_name, avatar;
        @SerializedName("private") boolean isPrivate;
        List<Integer> friends = new ArrayList<>(), groups = new ArrayList<>();
    }

    static final class Group {
        int id;
        String name, screen_name, avatar;
    }

    static final class Story {
        int owner_id, id, media_id, duration;
        long age;
        boolean expired;
        String type, file, first_frame;
        List<String> files = new ArrayList<>();
    }

    static final class Ads {
        /**
         * Provider name used when the requested country has no entry in by_country; may be absent,
         * giving a null ads_provider.
         */
        @SerializedName("default") String fallback;
        /**
         * Keys are matched against the upper-cased country parameter.
         */
        Map<String, String> by_country = new LinkedHashMap<>();
    }

    private final Data data;
    private final HttpServer server;
    private final ExecutorService executor;

    private StubServer(Data data, HttpServer server, ExecutorService executor) {
        this.data = data;
        this.server = server;
        this.executor = executor;
    }

    /** Starts the server on the loopback address; port 0 picks any free port. */
    public static StubServer start(int port) {
        Data data;
        // The resource is looked up relative to this class, so it must sit in the stubserver
        // package folder.
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            if (in == null) throw new IllegalStateException("stubserver/data.json is not on the class path");
            data = GSON.fromJson(new InputStreamReader(in, UTF_8), Data.class);
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            // Four daemon threads, so these workers alone do not keep the JVM running.
            ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            StubServer stub = new StubServer(data, server, executor);
            // One context for all paths; handle does its own routing.
            server.createContext("/", stub::handle);
            server.setExecutor(executor);
            server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        // Reads the bound port, so with port 0 this gives the port that was actually picked.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        // Stops at once without waiting for open exchanges, then interrupts the worker threads.
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        // Without an argument the server listens on 8090; a non-numeric argument throws
        // NumberFormatException.
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println(stub.baseUrl());
    }

    // ---- routing ----

    private void handle(HttpExchange ex) throws IOException {
        // no kept-alive connections: a test that takes the network away sees it at once
        ex.getResponseHeaders().set("Connection", "close");
        try {
            // Drops the leading slash, so /method/users.get becomes method/users.get.
            String path = ex.getRequestURI().getPath().substring(1);
            Params p = new Params(ex.getRequestURI().getRawQuery());
            if (path.startsWith("method/")) {
                // API answers are always HTTP 200; API failures are carried in an error object in
                // the body.
                sendJson(ex, api(path.substring("method/".length()), p));
            } else if (path.equals("oauth/authorize")) {
                authorize(ex, p);
            } else if (path.equals("app-config/exampleapp/") || path.equals("app-config/exampleapp")) {
                JsonObject o = new JsonObject();
                String country = p.first("country");
                // The country is upper-cased, so country=ru finds an RU entry; a country without
                // an entry, or no country, gives the default provider.
                o.addProperty("ads_provider", data.ads_provider.by_country.getOrDefault(
                        country == null ? "" : country.toUpperCase(), data.ads_provider.fallback));
                sendJson(ex, o);
            } else if (path.startsWith("files/")) {
                serveFile(ex, path.substring("files/".length()));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", (e + "\n").getBytes(UTF_8));
        } finally {
            // Closing ends the exchange in every branch, including the 302 that writes no body.
            ex.close();
        }
    }

    private void authorize(HttpExchange ex, Params p) throws IOException {
        String redirect = p.first("redirect_uri");
        if (redirect == null || redirect.isEmpty()) {
            send(ex, 400, "text/plain; charset=utf-8", "redirect_uri is missing\n".getBytes(UTF_8));
            return;
        }
        // The first token in data.json order that maps to the sign-in user; if none does,
        // orElseThrow fails and handle answers 500.
        String token = data.tokens.entrySet().stream().filter(e -> e.getValue() == data.sign_in_user)
                .map(Map.Entry::getKey).findFirst().orElseThrow();
        // The token goes in the URL fragment, as in the implicit OAuth flow; expires_in=0 is sent
        // as is.
        ex.getResponseHeaders().set("Location",
                redirect + "#access_token=" + token + "&expires_in=0&user_id=" + data.sign_in_user);
        // Length -1 means the redirect has no body.
        ex.sendResponseHeaders(302, -1);
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        // The name must be one path segment of letters, digits, '_', '.' or '-'; anything else,
        // such as a name with '/', gets 404 without a resource lookup.
        InputStream in = name.matches("[A-Za-z0-9_.-]+") ? StubServer.class.getResourceAsStream("files/" + name) : null;
        if (in == null) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(UTF_8));
            return;
        }
        try (in) {
            // Content type comes only from the extension; other names are sent as
            // application/octet-stream.
            String type = name.endsWith(".png") ? "image/png"
                    : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
            send(ex, 200, type, in.readAllBytes());
        }
    }

    // ---- the social API ----

    private JsonElement api(String method, Params p) {
        // Method is checked before the token, so an unknown method with a bad token still gets
        // error 3.
        if (!METHODS.contains(method)) return error(3, "Unknown method passed.");
        String token = p.first("access_token");
        Integer me = token == null ? null : data.tokens.get(token);
        if (me == null) return error(5, "User authorization failed: invalid access_token.");
        // photo_50 is added to users and groups only when the fields list names it, e.g.
        // fields=first_name,photo_50.
        boolean photo = p.list("fields").contains("photo_50");
        JsonArray list = new JsonArray();
        switch (method) {
            case "users.get": {
                List<String> ids = p.list("user_ids");
                // Without user_ids the caller from the token is returned; ids that are not numbers
                // or not in the data are left out.
                for (int id : ids.isEmpty() ? List.of(me) : ints(ids)) {
                    User u = user(id);
                    if (u != null) list.add(userJson(u, photo));
                }
                return response(list);
            }
            case "groups.getById": {
                // Unlike users.get, no group_ids gives an empty list.
                for (int id : ints(p.list("group_ids"))) {
                    Group g = group(id);
                    if (g != null) list.add(groupJson(g, photo));
                }
                return response(list);
            }
            case "utils.resolveScreenName": {
                String name = p.first("screen_name");
                JsonObject o = new JsonObject();
                for (User u : data.users) {
                    // Later matches overwrite earlier ones in the same object, so an application
                    // beats a group, which beats a user.
                    if (u.screen_name.equals(name)) {
                        o.addProperty("type", "user");
                        o.addProperty("object_id", u.id);
                    }
                }
                for (Group g : data.groups) {
                    if (g.screen_name.equals(name)) {
                        o.addProperty("type", "group");
                        o.addProperty("object_id", g.id);
                    }
                }
                Integer application = data.applications.get(name);
                if (application != null) {
                    o.addProperty("type", "application");
                    o.addProperty("object_id", application);
                }
                // A name that matches nothing is answered with an empty array instead of an
                // object.
                return response(o.size() == 0 ? new JsonArray() : o);
            }
            default:
                // Only stories.get reaches here, since METHODS has been checked above.
                return stories(me, p, photo);
        }
    }

    private JsonElement stories(int me, Params p, boolean photo) {
        JsonArray items = new JsonArray();
        // Collects, in first-seen order and without repeats, the owners that had at least one
        // story; extended output uses it.
        Set<Integer> owners = new LinkedHashSet<>();
        String ownerParam = p.first("owner_id");
        // With owner_id only that owner's stories are listed; without it the caller's friends and
        // groups are used.
        if (ownerParam != null && !ownerParam.isEmpty()) {
            int owner;
            try {
                owner = Integer.parseInt(ownerParam.trim());
            } catch (NumberFormatException e) {
                return error(100, "One of the parameters specified was missing or invalid: owner_id not integer");
            }
            User u = user(owner);
            // An owner who is not in the users list is not refused; the answer is just empty.
            if (u != null && u.isPrivate) return error(15, "Access denied: user hid his stories");
            addItem(items, "stories", storiesOf(owner, owners));
        } else {
            User u = user(me);
            if (u == null) return error(5, "User authorization failed: user is deactivated.");
            // Each friend with stories becomes its own items entry; friends with none add nothing.
            for (int friend : u.friends) addItem(items, "stories", storiesOf(friend, owners));
            JsonArray grouped = new JsonArray();
            for (int group : u.groups) addItem(grouped, "stories", storiesOf(-group, owners));
            // All group stories go under one grouped entry, so count counts entries: two friends
            // with stories plus any group stories give count 3.
            addItem(items, "grouped", grouped);
        }
        JsonArray profiles = new JsonArray(), groups = new JsonArray();
        if (p.bool("extended")) {
            for (int owner : owners) {
                // Positive owners are users, negative ones groups; an owner missing from the data
                // is left out of profiles and groups.
                if (owner > 0 && user(owner) != null) profiles.add(userJson(user(owner), photo));
                if (owner < 0 && group(-owner) != null) groups.add(groupJson(group(-owner), photo));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", items.size());
        o.add("items", items);
        o.add("profiles", profiles);
        o.add("groups", groups);
        return response(o);
    }

    private static void addItem(JsonArray items, String key, JsonArray value) {
        // Empty arrays are not added, so owners without stories leave no entry.
        if (value.size() == 0) return;
        JsonObject item = new JsonObject();
        item.add(key, value);
        items.add(item);
    }

    private JsonArray storiesOf(int owner, Set<Integer> owners) {
        // Seconds since the epoch, read once per owner so every story of that owner is dated from
        // the same moment.
        long now = System.currentTimeMillis() / 1000;
        JsonArray list = new JsonArray();
        for (Story s : data.stories) {
            if (s.owner_id != owner) continue;
            owners.add(owner);
            list.add(storyJson(s, now));
        }
        return list;
    }

    private JsonObject storyJson(Story s, long now) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("owner_id", s.owner_id);
        // age is seconds before now: with now 1,000,000 and age 3600 the date is 996,400.
        o.addProperty("date", now - s.age);
        o.addProperty("is_expired", s.expired);
        // An expired story carries only id, owner, date and the expired flag, no media.
        if (s.expired) return o;
        o.addProperty("type", s.type);
        // The video file is shared by all video stories, so the story is part of every URL to keep them distinct.
        String tag = "&story=" + s.owner_id + "_" + s.id;
        JsonObject media = new JsonObject();
        media.addProperty("id", s.media_id);
        if (s.type.equals("photo")) {
            JsonArray sizes = new JsonArray();
            for (Object[] size : PHOTO_SIZES) {
                JsonObject z = new JsonObject();
                z.addProperty("type", (String) size[0]);
                z.addProperty("url", fileUrl(s.file) + "?s=" + size[0] + tag);
                z.addProperty("width", (Integer) size[1]);
                z.addProperty("height", (Integer) size[2]);
                sizes.add(z);
            }
            media.add("sizes", sizes);
        } else {
            media.addProperty("duration", s.duration);
            JsonArray frames = new JsonArray();
            for (int[] size : FRAME_SIZES) {
                JsonObject f = new JsonObject();
                f.addProperty("url", fileUrl(s.first_frame) + "?s=" + size[0] + tag);
                f.addProperty("width", size[0]);
                f.addProperty("height", size[1]);
                frames.add(f);
            }
            media.add("first_frame", frames);
            JsonObject files = new JsonObject();
            // Each listed key names one file variant; all point at the same file and differ only
            // in s, e.g. ?s=mp4_720&story=5_2.
            for (String key : s.files) files.addProperty(key, fileUrl(s.file) + "?s=" + key + tag);
            media.add("files", files);
        }
        // Media sits under a key equal to the story type, such as photo or video.
        o.add(s.type, media);
        return o;
    }

    private JsonObject userJson(User u, boolean photo) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("first_name", u.first_name);
        if (photo) o.addProperty("photo_50", fileUrl(u.avatar));
        return o;
    }

    private JsonObject groupJson(Group g, boolean photo) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("name", g.name);
        if (photo) o.addProperty("photo_50", fileUrl(g.avatar));
        return o;
    }

    private User user(int id) {
        return data.users.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    private Group group(int id) {
        return data.groups.stream().filter(g -> g.id == id).findFirst().orElse(null);
    }

    private String fileUrl(String name) {
        // Built from baseUrl on each call, so the URLs carry the port actually bound.
        return baseUrl() + "files/" + name;
    }

    private static List<Integer> ints(List<String> values) {
        List<Integer> out = new ArrayList<>();
        for (String v : values) {
            try {
                // Input "1,x,3" split by Params.list gives [1, 3].
                out.add(Integer.parseInt(v));
            } catch (NumberFormatException ignored) {
                // not an id: skipped like an unknown one
            }
        }
        return out;
    }

    private static JsonObject response(JsonElement value) {
        JsonObject o = new JsonObject();
        o.add("response", value);
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("error_code", code);
        e.addProperty("error_msg", message);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return o;
    }

    // ---- HTTP helpers ----

    private static void sendJson(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        // HEAD gets the same status and headers with length -1, so no body is written.
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Query parameters; a parameter may repeat, and list parameters may also hold comma-separated values. */
    static final class Params {
        /**
         * Insertion order is kept; each key's list holds its values in the order they appeared in
         * the query.
         */
        private final Map<String, List<String>> values = new LinkedHashMap<>();

        Params(String rawQuery) {
            if (rawQuery == null) return;
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                // A pair without '=' is kept as a key with an empty value; key and value are
                // URL-decoded separately after splitting, so an encoded & or = stays inside them.
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8);
                values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }

        String first(String name) {
            List<String> v = values.get(name);
            // Every stored list has at least one value, so get(0) is the first occurrence of the
            // parameter.
            return v == null ? null : v.get(0);
        }

        List<String> list(String name) {
            List<String> out = new ArrayList<>();
            for (String v : values.getOrDefault(name, List.of())) {
                // Repeated parameters and comma-separated values are flattened and trimmed, with
                // blanks dropped: user_ids=1,,2&user_ids= 3 gives [1, 2, 3].
                for (String part : v.split(",")) {
                    if (!part.trim().isEmpty()) out.add(part.trim());
                }
            }
            return out;
        }

        boolean bool(String name) {
            String v = first(name);
            // Only 1 or true in any case count as true; an absent parameter is false.
            return "1".equals(v) || "true".equalsIgnoreCase(v);
        }
    }
}
