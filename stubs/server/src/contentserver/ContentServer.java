// Stand-in for the app's content servers: the *.example hosts named in the code and in
// src/main/res/values/servers.xml. It serves HTTPS (443) and HTTP (80) on a loopback address that
// target/content-server/hosts maps those hosts to (given to the JVM as jdk.net.hosts.file, with
// trust.p12 beside it as javax.net.ssl.trustStore); each answer is computed from the JSON files in
// stubs/server/data and the request's parameters.
// In tests: ContentServer.start(). Standalone: java stubs/server/src/contentserver/ContentServer.java
package contentserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.StringJoiner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ContentServer {
    static final String[] HOSTS = {"splash.example", "console.example", "content.example", "api.example",
            "drawings.example", "videos.example", "backend.example", "images.example", "wellness.example"};
    static final Path DIR = Paths.get("target", "content-server"), DATA = Paths.get("stubs", "server", "data");
    /** The category requests (SignupActivity's POST), appended one JSON line each. */
    public static final Path REQUESTS = DIR.resolve("category-requests.txt");
    static final String PASS = "content";
    private static boolean started;

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("prepare")) prepare();
        else start();
    }

    /** Starts the stand-in once per JVM; where the address is taken, the instance holding it serves. */
    public static synchronized void start() {
        if (started) return;
        try {
            InetAddress ip = InetAddress.getByName(prepare());
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(DIR.resolve("server.p12"))) {
                keys.load(in, PASS.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASS.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : new HttpServer[]{https, HttpServer.create(new InetSocketAddress(ip, 80), 0)}) {
                server.createContext("/", ContentServer::handle);
                server.start();
            }
            System.out.println("content server on " + ip.getHostAddress() + " (" + String.join(" ", HOSTS) + ")");
        } catch (BindException e) {
            System.out.println("content server: address in use, left to the instance there");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        started = true;
    }

    /** Makes, once per checkout, the hosts file (a loopback address of its own) and the key and trust stores. */
    static synchronized String prepare() throws Exception {
        Files.createDirectories(DIR);
        Path hosts = DIR.resolve("hosts");
        if (!Files.exists(hosts)) {
            Random r = new Random();
            String ip = "127." + (1 + r.nextInt(250)) + "." + r.nextInt(250) + "." + (1 + r.nextInt(250));
            StringBuilder b = new StringBuilder("127.0.0.1 localhost\n::1 localhost\n");
            for (String host : HOSTS) b.append(ip).append(' ').append(host).append('\n');
            Files.writeString(hosts, b);
        }
        if (!Files.exists(DIR.resolve("trust.p12"))) {
            keytool("-genkeypair", "-alias", "content", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=" + HOSTS[0],
                    "-ext", "SAN=dns:" + String.join(",dns:", HOSTS), "-keystore", "server.p12");
            keytool("-exportcert", "-rfc", "-alias", "content", "-file", "server.crt", "-keystore", "server.p12");
            keytool("-importcert", "-noprompt", "-alias", "content", "-file", "server.crt", "-keystore", "trust.p12");
        }
        List<String> lines = Files.readAllLines(hosts);
        return lines.get(lines.size() - 1).split(" ")[0];
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()));
        cmd.addAll(List.of(args));
        cmd.addAll(List.of("-storetype", "PKCS12", "-storepass", PASS));
        if (new ProcessBuilder(cmd).directory(DIR.toFile()).inheritIO().start().waitFor() != 0)
            throw new IOException("failed: " + cmd);
    }

    static void handle(HttpExchange x) throws IOException {
        try {
            Map<String, String> q = params(x.getRequestURI().getRawQuery());
            String path = x.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
            Object out;
            if (path.startsWith("/img/") && Files.isRegularFile(DATA.resolve("img").resolve(name))) {
                send(x, 200, "image/png", Files.readAllBytes(DATA.resolve("img").resolve(name)));
                return;
            } else if (path.startsWith("/wellness/") && name.matches("(terms|privacy)\\.php")) {
                String title = q.getOrDefault("apptitle", "").replace("&", "&amp;").replace("<", "&lt;");
                String page = (String) map(read("pages.json")).get(name.replace(".php", ""));
                send(x, 200, "text/html; charset=utf-8", page.replace("{apptitle}", title).getBytes(UTF_8));
                return;
            } else if (path.equals("/splash.php")) {
                Map<String, Object> splash = map(read("splash.json"));
                List<Object> shown = new ArrayList<>();
                for (Object s : list(splash.get("splashes")))
                    if (map(s).get("page").equals(q.getOrDefault("apppage", "home"))) shown.add(s);
                splash.put("splashes", shown);
                out = splash;
            } else if (path.startsWith("/app-console/languages/")) {
                out = Map.of("languages", map(read("languages.json")).getOrDefault(name, List.of()));
            } else if (path.equals("/app-console/get-learn-series-apps-list-api.php")) {
                List<Object> courses = new ArrayList<>();
                for (Object c : list(read("plans.json")))
                    courses.add(Map.of("name", map(c).get("name"), "package_name", map(c).get("package_name")));
                out = courses;
            } else if (path.equals("/app-console/get-learn-series-api.php")) {
                List<Object> courses = list(read("plans.json"));
                Object course = courses.get(0);
                for (Object c : courses) if (map(c).get("package_name").equals(q.get("appname"))) course = c;
                out = Map.of("home", Map.of("plans", map(course).get("plans")));
            } else if (path.equals("/app-console/get-articles-api.php")) {
                List<Object> all = list(read("articles.json"));
                int num = Integer.parseInt(q.getOrDefault("num", "10"));
                int from = Math.min(all.size(), (Integer.parseInt(q.getOrDefault("page", "1")) - 1) * num);
                out = all.subList(from, Math.min(all.size(), from + num));
            } else if (path.equals("/apps-grouping-console/get-apps-api.php")) {
                out = read("groups.json");
            } else if (path.equals("/sparkle-drawing.php")) {
                out = read("drawings.json");
            } else if (path.startsWith("/videos_api/cdn/")) {
                out = map(read("categories.json")).getOrDefault(name, List.of());
            } else if (path.equals("/otherapps/videoFeeds/makeup_json.php") && x.getRequestMethod().equals("POST")) {
                Map<String, String> form = params(new String(x.getRequestBody().readAllBytes(), UTF_8));
                long count;
                synchronized (ContentServer.class) {
                    Files.writeString(REQUESTS, json(form) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    count = Files.readAllLines(REQUESTS).stream()
                            .filter(l -> Objects.equals(map(new Json(l).value()).get("appname"), form.get("appname"))).count();
                }
                out = Map.of("status", "success", "action", form.getOrDefault("action", ""), "requests", count);
            } else {
                send(x, 404, "application/json", "{\"error\":\"not found\"}".getBytes(UTF_8));
                return;
            }
            send(x, 200, "application/json; charset=utf-8", json(out).getBytes(UTF_8));
        } catch (RuntimeException e) {
            send(x, 400, "application/json", json(Map.of("error", String.valueOf(e))).getBytes(UTF_8));
        }
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query or form parameters; as in PHP, the last of a repeated name wins. */
    static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int eq = p.indexOf('=');
            if (!p.isEmpty()) m.put(URLDecoder.decode(eq < 0 ? p : p.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(p.substring(eq + 1), UTF_8));
        }
        return m;
    }

    private static Object read(String file) throws IOException {
        return new Json(Files.readString(DATA.resolve(file))).value();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    static String json(Object o) {
        if (o instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.add(json(e.getKey()) + ":" + json(e.getValue()));
            return j.toString();
        }
        if (o instanceof List) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object v : (List<?>) o) j.add(json(v));
            return j.toString();
        }
        if (!(o instanceof String)) return String.valueOf(o);
        StringBuilder b = new StringBuilder("\"");
        for (char c : ((String) o).toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    /** A small JSON reader: objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            char c = ws();
            if (c == '{' || c == '[') {
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                if (ws() != (c == '{' ? '}' : ']')) do {
                    if (c == '[') l.add(value());
                    else {
                        String key = (String) value();
                        ws();
                        i++;
                        m.put(key, value());
                    }
                } while (ws() == ',' && ++i > 0);
                i++;
                return c == '{' ? m : l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; (c = s.charAt(i++)) != '"'; b.append(c))
                    if (c == '\\') {
                        c = s.charAt(i++);
                        c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'u' ? (char) Integer.parseInt(s.substring(i, i += 4), 16) : c;
                    }
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",]} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(start, i);
            return t.equals("true") || t.equals("false") ? (Object) Boolean.valueOf(t) : t.equals("null") ? null
                    : t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
        }

        private char ws() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i);
        }
    }
}
