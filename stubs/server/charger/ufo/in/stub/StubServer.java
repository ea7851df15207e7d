/*
 * A small stand-in for the app's server (test code, not the server). It answers the app's URL literals on
 * 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS), whatever host and path prefix they name: index.php?task=...,
 * app_services/services.php, the uploaded and seeded images, Google's Directions API, and /chat/ (ChatApi).
 * Start it alone: java -cp target/test-classes:$(cat target/cp.txt) -Djdk.net.hosts.file=target/hosts \
 *   charger.ufo.in.stub.StubServer          (from the project root; needs root for ports 80 and 443)
 */
package charger.ufo.in.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer {

    /** A mail the server would have sent. */
    public static final class Mail {
        public final String to, subject, body, link;

        Mail(String to, String subject, String body, String link) {
            this.to = to;
            this.subject = subject;
            this.body = body;
            this.link = link;
        }

        @Override
        public String toString() {
            return "To: " + to + "\nSubject: " + subject + "\n\n" + body + "\n";
        }
    }

    /** A push message the server would have sent through the push service (data keys title and body). */
    public static final class Push {
        public final String token, to, title, body;

        Push(String token, String to, String title, String body) {
            this.token = token;
            this.to = to;
            this.title = title;
            this.body = body;
        }

        @Override
        public String toString() {
            return to + " [" + token + "] " + title + ": " + body;
        }
    }

    /** One uploaded file of a multipart post. */
    static final class Upload {
        String name;
        byte[] bytes;
    }

    /** A request: query, form and multipart fields merged (later ones win), plus the files. */
    static final class Req {
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final List<Upload> files = new ArrayList<Upload>();

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        /** The file (the app sends one, as adv_image), or null. */
        Upload file() {
            return files.isEmpty() ? null : files.get(0);
        }
    }

    static final String PING = "ufo-charger-stub";
    static final Map<String, String> RESETS = new HashMap<String, String>(); // code → "user/<id>" | "manager/<id>"
    private static final List<Mail> MAILS = new ArrayList<Mail>();
    private static final List<Push> PUSHES = new ArrayList<Push>();
    private static final Map<String, byte[]> UPLOADS = new HashMap<String, byte[]>();
    private static ServerSocket front;
    private static java.util.concurrent.ExecutorService relays;
    private static HttpServer http;
    private static HttpsServer https;
    private static boolean started;
    /** False when another copy (another process or class loader) holds the ports: the API then asks it over HTTP. */
    private static boolean owner;
    /** The loopback address the hosts file (build/stub-net.sh) sends the app's hosts to. */
    private static final String IP = System.getProperty("stub.ip", "127.0.0.1");
    /** While not empty, a request whose path and query hold it fails as a broken server would: HTTP 500 and no JSON
     *  (in-process only; reset() clears it). E.g. "task=write_review", or "/chat/" for the chat service. */
    public static volatile String failing = "";

    private StubServer() {
    }

    // ------------------------------------------------------------------ life cycle

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("app-server stand-in on http://" + IP + ":80 and https://" + IP + ":443 (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    /** Starts the stand-in once; does nothing if it runs already, here or in another process on the same ports. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        if (answersPing()) {
            started = true;
            owner = false;
            return;
        }
        try {
            reset();
            ThreadFactory daemons = new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }
            };
            HttpHandler h = new HttpHandler() {
                public void handle(HttpExchange ex) throws IOException {
                    serve(ex);
                }
            };
            // Port 80 is a small front that percent-encodes what the JVM sends raw in a request line (a device's
            // HttpURLConnection encodes e.g. the spaces of "&full_name=Ravi Kumar"), before the HttpServer sees it.
            front = new ServerSocket();
            front.bind(new InetSocketAddress(IP, port("stub.http.port", 80)), 50);
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
            http.createContext("/", h);
            http.setExecutor(Executors.newCachedThreadPool(daemons));
            https = HttpsServer.create(new InetSocketAddress(IP, port("stub.https.port", 443)), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", h);
            https.setExecutor(Executors.newCachedThreadPool(daemons));
            http.start();
            https.start();
            final ServerSocket ss = front;
            final int backend = http.getAddress().getPort();
            Thread t = daemons.newThread(new Runnable() {
                public void run() {
                    while (!ss.isClosed()) {
                        try {
                            final Socket client = ss.accept();
                            relays.execute(new Runnable() {
                                public void run() {
                                    relay(client, backend);
                                }
                            });
                        } catch (IOException e) {
                            // closed
                        }
                    }
                }
            });
            relays = Executors.newCachedThreadPool(daemons);
            t.start();
            started = true;
            owner = true;
        } catch (BindException e) {
            try {
                if (front != null) {
                    front.close();
                }
            } catch (IOException ignored) {
                // nothing to free
            }
            if (http != null) {
                http.stop(0);
            }
            if (!answersPing()) {
                throw new IllegalStateException("ports 80/443 are held by something that is not the stand-in", e);
            }
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the app-server stand-in", e);
        }
    }

    /** Forgets everything stored since the start and loads the seed again (also resets the chat stand-in). */
    public static void reset() {
        failing = "";
        if (remote()) {
            call("/admin/reset");
            return;
        }
        synchronized (Store.class) {
            try {
                ChatApi.reset();
                Store.clear();
                RESETS.clear();
                UPLOADS.clear();
                Store.seed(new File(System.getProperty("stub.seed", "stubs/server/seed.json")));
            } catch (Exception e) {
                throw new IllegalStateException("cannot read the seed data", e);
            }
        }
        synchronized (MAILS) {
            MAILS.clear();
            PUSHES.clear();
        }
    }

    private static int port(String property, int dflt) {
        return Integer.parseInt(System.getProperty(property, String.valueOf(dflt)));
    }

    private static boolean answersPing() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + IP + ":" + port("stub.http.port", 80)
                    + "/stub/ping").openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(2000);
            return c.getResponseCode() == 200 && new String(readAll(c.getInputStream()), "UTF-8").contains(PING);
        } catch (IOException e) {
            return false;
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub.p12"));
        try {
            ks.load(in, pass);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ------------------------------------------------------------------ test-facing API

    /** The mails sent so far (activation, password reset), oldest first. */
    public static List<Mail> mails() {
        if (remote()) {
            List<Mail> out = new ArrayList<Mail>();
            JSONArray a = call("/admin/mails").optJSONArray("mails");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject m = a.optJSONObject(i);
                out.add(new Mail(m.optString("to"), m.optString("subject"), m.optString("body"), m.optString("link")));
            }
            return Collections.unmodifiableList(out);
        }
        synchronized (MAILS) {
            return Collections.unmodifiableList(new ArrayList<Mail>(MAILS));
        }
    }

    /** The newest mail sent to an address, or null. */
    public static Mail lastMailTo(String email) {
        List<Mail> all = mails();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).to.equalsIgnoreCase(email)) {
                return all.get(i);
            }
        }
        return null;
    }

    /** The push messages the server would have sent so far, oldest first. */
    public static List<Push> pushes() {
        if (remote()) {
            List<Push> out = new ArrayList<Push>();
            JSONArray a = call("/admin/pushes").optJSONArray("pushes");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject m = a.optJSONObject(i);
                out.add(new Push(m.optString("token"), m.optString("to"), m.optString("title"), m.optString("body")));
            }
            return Collections.unmodifiableList(out);
        }
        synchronized (MAILS) {
            return Collections.unmodifiableList(new ArrayList<Push>(PUSHES));
        }
    }

    /** The push tokens posted to app_services/services.php. */
    public static List<String> pushTokens() {
        if (remote()) {
            List<String> out = new ArrayList<String>();
            JSONArray a = call("/admin/push_tokens").optJSONArray("tokens");
            for (int i = 0; a != null && i < a.length(); i++) {
                out.add(a.optString(i));
            }
            return out;
        }
        synchronized (Store.class) {
            return new ArrayList<String>(Store.pushTokens);
        }
    }

    /** Server admin side: the business accepts (assigns) a charger request; returns false if there is none. */
    private static boolean assignRequest(String requestId) {
        synchronized (Store.class) {
            for (Store.ChargerRequest cr : Store.requests) {
                if (cr.id.equals(requestId)) {
                    cr.state = "1";
                    Store.User u = Store.users.get(cr.userId);
                    Store.Business b = Store.businesses.get(cr.businessId);
                    if (u != null && b != null) {
                        push(u.token, "user:" + u.id, b.name + " Accepted your charger request");
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /** Server admin side: assigns the open charger request of a user at a business; returns its id or null. */
    public static String assignRequest(String userId, String businessId) {
        if (remote()) {
            String id = call("/admin/assign_request?user_id=" + enc(userId) + "&business_id=" + enc(businessId))
                    .optString("id");
            return id.length() == 0 ? null : id;
        }
        synchronized (Store.class) {
            Store.ChargerRequest cr = Store.openRequest(userId, businessId);
            if (cr == null || !assignRequest(cr.id)) {
                return null;
            }
            return cr.id;
        }
    }

    /** Follows an activation link's code (as opening the mailed link does). */
    private static boolean activate(String code) {
        synchronized (Store.class) {
            for (Store.User u : Store.users.values()) {
                if (code != null && code.equals(u.activationCode)) {
                    u.activated = true;
                    u.activationCode = null;
                    return true;
                }
            }
            return false;
        }
    }

    /** Chat user id of an app user ("UFO" + id), 0 if unknown. */
    public static int chatIdOfUser(String userId) {
        if (remote()) {
            return call("/admin/chat_id?user_id=" + enc(userId)).optInt("chat_id");
        }
        synchronized (Store.class) {
            Store.User u = Store.users.get(userId);
            return u == null ? 0 : u.chatId;
        }
    }

    private static boolean remote() {
        synchronized (StubServer.class) {
            return started && !owner;
        }
    }

    private static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** GET of an admin URL of the copy that holds the ports. */
    private static JSONObject call(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + IP + ":" + port("stub.http.port", 80)
                    + pathAndQuery).openConnection();
            return new JSONObject(new String(readAll(c.getInputStream()), "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException("the running stand-in did not answer " + pathAndQuery, e);
        }
    }

    // ------------------------------------------------------------------ used by the tasks

    static void mail(String to, String subject, String body, String link) {
        Mail m = new Mail(to, subject, body, link);
        synchronized (MAILS) {
            MAILS.add(m);
            try {
                File f = new File(System.getProperty("stub.mails", "target/stub-mails.txt"));
                if (f.getParentFile() != null) {
                    f.getParentFile().mkdirs();
                }
                FileOutputStream out = new FileOutputStream(f, true);
                try {
                    out.write((m + "----\n").getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            } catch (IOException ignored) {
                // the in-memory list still holds it
            }
        }
    }

    static void push(String token, String to, String body) {
        synchronized (MAILS) {
            PUSHES.add(new Push(token == null ? "" : token, to, "UFO Charger", body));
        }
    }

    /** Stores an uploaded image under a safe name and returns that name. */
    static String storeImage(String name, byte[] bytes) {
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        synchronized (UPLOADS) {
            UPLOADS.put(safe, bytes);
        }
        return safe;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ------------------------------------------------------------------ HTTP

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!failing.isEmpty() && (path + "?" + ex.getRequestURI().getRawQuery()).contains(failing)) {
                send(ex, 500, "text/html", "<html><body>Internal Server Error</body></html>");
                return;
            }
            if (path.startsWith(ChatApi.PREFIX)) {
                ChatApi.handle(ex);
                return;
            }
            Req r = parse(ex);
            if (path.endsWith("/index.php")) {
                JSONObject inner;
                Tasks.Handler h = Tasks.TABLE.get(r.get("task"));
                if (h == null) {
                    inner = Tasks.fail("Unknown task: " + r.get("task"));
                } else {
                    synchronized (Store.class) {
                        inner = h.handle(r);
                    }
                }
                send(ex, 200, "application/json", new JSONObject().put("response", inner).toString());
            } else if (path.endsWith("/services.php")) {
                synchronized (Store.class) {
                    if (r.get("regId").length() > 0 && !Store.pushTokens.contains(r.get("regId"))) {
                        Store.pushTokens.add(r.get("regId"));
                    }
                }
                send(ex, 200, "application/json", new JSONObject().put("response", Tasks.ok()).toString());
            } else if (path.endsWith("/maps/api/directions/json")) {
                send(ex, 200, "application/json", directions(r).toString());
            } else if (path.contains("/images/profile/") || path.contains("/SuperAdmin/uploads/")) {
                byte[] img = image(path.substring(path.lastIndexOf('/') + 1));
                if (img == null) {
                    send(ex, 404, "text/plain", "no such image");
                } else {
                    sendBytes(ex, 200, "image/" + (path.toLowerCase(Locale.US).endsWith(".png") ? "png" : "jpeg"), img);
                }
            } else if (path.equals("/activate")) {
                boolean done = activate(r.get("code"));
                send(ex, done ? 200 : 404, "text/html", "<html><body>" + (done
                        ? "Your account is activated. You can log in now." : "This activation link is not valid.")
                        + "</body></html>");
            } else if (path.equals("/reset_password")) {
                String pw = resetPassword(r.get("code"), r.get("password"));
                send(ex, pw == null ? 404 : 200, "text/html", "<html><body>" + (pw == null
                        ? "This link is not valid." : "Your new password is: <b id=\"password\">" + pw + "</b>")
                        + "</body></html>");
            } else if (path.equals("/stub/ping")) {
                send(ex, 200, "text/plain", PING);
            } else if (path.startsWith("/admin/")) {
                send(ex, 200, "application/json", admin(path.substring(7), r).toString());
            } else {
                send(ex, 404, "text/plain", "not served by the stand-in: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** GET /admin/assign_request?id=..|user_id=..&business_id=.., chat_id?user_id=.., push_tokens, reset, mails,
     *  pushes. */
    private static JSONObject admin(String what, Req r) throws Exception {
        JSONObject o = new JSONObject();
        if (what.equals("assign_request")) {
            String id = r.has("id") ? (assignRequest(r.get("id")) ? r.get("id") : null)
                    : assignRequest(r.get("user_id"), r.get("business_id"));
            o.put("success", id != null ? "true" : "false").put("id", id == null ? "" : id);
        } else if (what.equals("chat_id")) {
            o.put("chat_id", chatIdOfUser(r.get("user_id")));
        } else if (what.equals("push_tokens")) {
            o.put("tokens", new JSONArray(pushTokens()));
        } else if (what.equals("reset")) {
            reset();
            o.put("success", "true");
        } else if (what.equals("mails")) {
            JSONArray a = new JSONArray();
            for (Mail m : mails()) {
                a.put(new JSONObject().put("to", m.to).put("subject", m.subject).put("body", m.body).put("link", m.link));
            }
            o.put("mails", a);
        } else if (what.equals("pushes")) {
            JSONArray a = new JSONArray();
            for (Push p : pushes()) {
                a.put(new JSONObject().put("token", p.token).put("to", p.to).put("title", p.title).put("body", p.body));
            }
            o.put("pushes", a);
        } else {
            o.put("success", "false").put("message", "unknown admin call " + what);
        }
        return o;
    }

    private static String resetPassword(String code, String wanted) {
        synchronized (Store.class) {
            String who = RESETS.remove(code);
            if (who == null) {
                return null;
            }
            String pw = wanted.length() > 0 ? wanted : "new" + Integer.toString((int) (Math.random() * 900000) + 100000);
            String id = who.substring(who.indexOf('/') + 1);
            if (who.startsWith("user/") && Store.users.containsKey(id)) {
                Store.users.get(id).password = pw;
            } else if (who.startsWith("manager/") && Store.managers.containsKey(id)) {
                Store.managers.get(id).password = pw;
            } else {
                return null;
            }
            return pw;
        }
    }

    private static byte[] image(String name) throws IOException {
        synchronized (UPLOADS) {
            if (UPLOADS.containsKey(name)) {
                return UPLOADS.get(name);
            }
        }
        File f = new File(System.getProperty("stub.images", "stubs/server/images"), name);
        return name.length() > 0 && !name.contains("..") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    /** Google Directions: the first leg's distance and duration between origin and destination ("lat,lng"), by
     *  the haversine, at 40 km/h. */
    private static JSONObject directions(Req r) throws Exception {
        // Only "lat,lng" pairs are read here, unlike Google's Directions API, which also accepts
        // addresses and place names; any other origin or destination gives just an empty routes
        // array, with no status field.
        double[] o = latLng(r.get("origin")), d = latLng(r.get("destination"));
        if (o == null || d == null) {
            return new JSONObject().put("routes", new JSONArray());
        }
        double km = km(o[0], o[1], d[0], d[1]);
        int seconds = (int) Math.round(km / 40.0 * 3600);
        int mins = Math.max(1, (int) Math.round(seconds / 60.0));
        String duration = mins < 60 ? mins + (mins == 1 ? " min" : " mins")
                : (mins / 60) + (mins / 60 == 1 ? " hour " : " hours ") + (mins % 60) + " mins";
        JSONObject leg = new JSONObject()
                .put("distance", new JSONObject().put("text", String.format(Locale.US, "%.1f km", km)))
                .put("duration", new JSONObject().put("text", duration));
        return new JSONObject().put("routes", new JSONArray().put(new JSONObject().put("legs", new JSONArray().put(leg))));
    }

    private static double[] latLng(String s) {
        String[] p = s.split(",");
        try {
            return p.length == 2 ? new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Passes one request of a port-80 connection to the HttpServer, its request line made a valid URI. */
    private static void relay(Socket client, int backendPort) {
        Socket back = null;
        try {
            final InputStream cin = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int c, n = 0;
            while (n < 4 && (c = cin.read()) >= 0) {
                head.write(c);
                n = (c == '\r' || c == '\n') ? n + 1 : 0;
            }
            String h = new String(head.toByteArray(), "ISO-8859-1");
            int eol = h.indexOf("\r\n");
            if (eol < 0) {
                return;
            }
            String line = h.substring(0, eol);
            int a = line.indexOf(' '), b = line.lastIndexOf(' ');
            StringBuilder out = new StringBuilder();
            if (a > 0 && b > a) {
                out.append(line, 0, a + 1);
                for (char ch : line.substring(a + 1, b).toCharArray()) {
                    if (ch <= 0x20 || ch >= 0x7f || "\"<>{}|\\^`".indexOf(ch) >= 0) {
                        out.append('%').append(String.format("%02X", (int) ch & 0xff));
                    } else {
                        out.append(ch);
                    }
                }
                out.append(line.substring(b));
            } else {
                out.append(line);
            }
            out.append("\r\n");
            for (String hl : h.substring(eol + 2).split("\r\n")) {
                if (hl.length() > 0 && !hl.toLowerCase(Locale.US).startsWith("connection:")) {
                    out.append(hl).append("\r\n");
                }
            }
            out.append("Connection: close\r\n\r\n");
            back = new Socket("127.0.0.1", backendPort);
            final OutputStream bout = back.getOutputStream();
            bout.write(out.toString().getBytes("ISO-8859-1"));
            bout.flush();
            relays.execute(new Runnable() { // the request body, as it comes
                public void run() {
                    pump(cin, bout);
                }
            });
            pump(back.getInputStream(), client.getOutputStream());
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                if (back != null) {
                    back.close();
                }
                client.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
    }

    private static void pump(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // one side closed
        }
    }

    // ------------------------------------------------------------------ parsing

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String query = ex.getRequestURI().getRawQuery();
        form(query, r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase(Locale.US).startsWith("multipart/")) {
            multipart(body, type, r);
        } else if (body.length > 0) {
            form(new String(body, "UTF-8"), r.params);
        }
        return r;
    }

    private static void form(String raw, Map<String, String> out) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // a stray '%' in an unencoded value
        }
    }

    private static void multipart(byte[] body, String type, Req r) throws IOException {
        int bi = type.indexOf("boundary=");
        if (bi < 0) {
            return;
        }
        String boundary = type.substring(bi + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            part(body, start, next, r);
            pos = next;
        }
    }

    private static void part(byte[] b, int from, int to, Req r) throws IOException {
        while (from < to && (b[from] == '\r' || b[from] == '\n')) {
            from++;
        }
        int headEnd = indexOf(b, "\r\n\r\n".getBytes("ISO-8859-1"), from);
        int skip = 4;
        if (headEnd < 0 || headEnd > to) {
            headEnd = indexOf(b, "\n\n".getBytes("ISO-8859-1"), from);
            skip = 2;
        }
        if (headEnd < 0 || headEnd > to) {
            return;
        }
        String head = new String(b, from, headEnd - from, "UTF-8");
        int dataEnd = to;
        if (dataEnd >= 2 && b[dataEnd - 2] == '\r' && b[dataEnd - 1] == '\n') {
            dataEnd -= 2;
        } else if (dataEnd >= 1 && b[dataEnd - 1] == '\n') {
            dataEnd -= 1;
        }
        byte[] data = new byte[Math.max(0, dataEnd - (headEnd + skip))];
        System.arraycopy(b, headEnd + skip, data, 0, data.length);
        String name = headerParam(head, "name");
        String file = headerParam(head, "filename");
        if (file != null) {
            Upload u = new Upload();
            u.name = file.substring(Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')) + 1);
            u.bytes = data;
            r.files.add(u);
        } else if (name != null) {
            r.params.put(name, new String(data, "UTF-8"));
        }
    }

    private static String headerParam(String head, String key) {
        for (String line : head.split("\r?\n")) {
            if (!line.toLowerCase(Locale.US).startsWith("content-disposition")) {
                continue;
            }
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) {
                    String v = piece.substring(key.length() + 1).trim();
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        sendBytes(ex, status, type + "; charset=utf-8", body.getBytes("UTF-8"));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close"); // the port-80 front closes after one exchange
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        try {
            os.write(bytes);
        } finally {
            os.close();
        }
    }
}
