/*
 * A small stand-in for the hosted chat service (test code, not the service): the state and HTTP API that the
 * app's QuickBlox SDK stand-in (stubs/java/com/quickblox) talks to.
 */
package charger.ufo.in.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * In-memory stand-in for the hosted chat service the app talks to through its (stand-in) chat SDK.
 * Mounted by the app-server stand-in under the path prefix {@code /chat/}.
 *
 * HTTP contract (all bodies JSON, UTF-8; the session token travels in the header {@code QB-Token}):
 * <pre>
 * POST   /chat/session                {"login","password"} -> 201 {"token","user":{user}}   (401 bad login)
 *                                     {} (no login)         -> 201 {"token","user":null}    (application session)
 * DELETE /chat/session                                       -> 200 {}
 * POST   /chat/users                  {"login","password","full_name"} -> 201 {user}         (422 login taken)
 * GET    /chat/users?ids=1,2,3                               -> 200 {"items":[{user}...]}
 * GET    /chat/dialogs                                       -> 200 {"items":[{dialog}...]} (the session user's dialogs)
 * POST   /chat/dialogs                {"type":"GROUP"|"PRIVATE","name","photo","occupants_ids":[..]}
 *                                                            -> 201 {dialog}  (PRIVATE: existing pair dialog returned;
 *                                                               the creator is always an occupant, GROUP owner)
 * GET    /chat/dialogs/{id}                                  -> 200 {dialog}                (404 / 403 not occupant)
 * PUT    /chat/dialogs/{id}           {"name","photo","push_all":{"occupants_ids":[..]},"pull_all":{"occupants_ids":[..]}}
 *                                                            -> 200 {dialog}  (only the owner may add/remove others;
 *                                                               any occupant may remove himself; 403 otherwise)
 * DELETE /chat/dialogs/{id}?force=1                          -> 200 {}  (force: owner deletes for everyone;
 *                                                               otherwise the caller leaves the dialog)
 * GET    /chat/dialogs/{id}/messages?after=N                 -> 200 {"items":[{message}...]}  (ids greater than N)
 * POST   /chat/dialogs/{id}/messages  {"message"}            -> 201 {message}
 *
 * user    = {"id","login","full_name"}
 * dialog  = {"_id","type","name","photo","user_id"(owner),"occupants_ids":[..]}
 * message = {"_id"(int),"chat_dialog_id","sender_id","message","date_sent"(seconds)}
 * errors  = {"errors":["text"]} with status 400/401/403/404/422.
 * </pre>
 */
public final class ChatApi {

    public static final String PREFIX = "/chat/";
    public static final String TOKEN_HEADER = "QB-Token";

    static final class User {
        int id;
        String login;
        String password;
        String fullName;
    }

    static final class Dialog {
        String id;
        String type;
        String name;
        String photo;
        int ownerId;
        List<Integer> occupants = new ArrayList<Integer>();
    }

    static final class Message {
        int id;
        String dialogId;
        int senderId;
        String text;
        long dateSent;
    }

    private static final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private static final Map<String, Integer> sessions = new LinkedHashMap<String, Integer>();
    private static final Map<String, Dialog> dialogs = new LinkedHashMap<String, Dialog>();
    private static final List<Message> messages = new ArrayList<Message>();
    private static int nextUserId = 1001;
    private static int nextMessageId = 1;
    private static long nextDialogSeq = 1;

    private ChatApi() {
    }

    // ------------------------------------------------------------------ static API for the stand-ins / tests

    /** Creates the chat account if missing and returns its chat user id. */
    public static synchronized int ensureUser(String login, String password, String fullName) {
        User u = byLogin(login);
        if (u == null) {
            u = new User();
            u.id = nextUserId++;
            u.login = login;
            u.password = password;
            u.fullName = fullName;
            users.put(u.id, u);
        } else if (fullName != null && fullName.length() > 0) {
            u.fullName = fullName;
        }
        return u.id;
    }

    /** Chat user id of a login, or 0. */
    public static synchronized int userId(String login) {
        User u = byLogin(login);
        return u == null ? 0 : u.id;
    }

    /** Returns the private dialog of two users, creating it if needed. */
    public static synchronized String ensurePrivateDialog(int userA, int userB) {
        Dialog d = findPrivate(userA, userB);
        if (d == null) {
            d = newDialog("PRIVATE", null, userA);
            d.occupants.add(userA);
            if (userB != userA) {
                d.occupants.add(userB);
            }
        }
        return d.id;
    }

    /** Creates a group dialog owned by ownerId (the owner is added to the occupants). */
    public static synchronized String createGroupDialog(int ownerId, String name, List<Integer> occupantIds) {
        Dialog d = newDialog("GROUP", name, ownerId);
        d.occupants.add(ownerId);
        for (Integer id : occupantIds) {
            if (!d.occupants.contains(id)) {
                d.occupants.add(id);
            }
        }
        return d.id;
    }

    /** Posts a text message as the given user (e.g. "the other side" in a test). Returns the message id. */
    public static synchronized int postMessage(int senderId, String dialogId, String text) {
        Dialog d = dialogs.get(dialogId);
        if (d == null) {
            throw new IllegalArgumentException("no dialog " + dialogId);
        }
        return addMessage(d, senderId, text).id;
    }

    /** Texts of a dialog's messages, oldest first. */
    public static synchronized List<String> messageTexts(String dialogId) {
        List<String> out = new ArrayList<String>();
        for (Message m : messages) {
            if (m.dialogId.equals(dialogId)) {
                out.add(m.text);
            }
        }
        return out;
    }

    /** Occupant ids of a dialog, or null when it does not exist. */
    public static synchronized List<Integer> occupants(String dialogId) {
        Dialog d = dialogs.get(dialogId);
        return d == null ? null : new ArrayList<Integer>(d.occupants);
    }

    /** Ids of the dialogs a user occupies (oldest first). */
    public static synchronized List<String> dialogIdsOf(int userId) {
        List<String> out = new ArrayList<String>();
        for (Dialog d : dialogs.values()) {
            if (d.occupants.contains(userId)) {
                out.add(d.id);
            }
        }
        return out;
    }

    /** Forgets everything (between tests). */
    public static synchronized void reset() {
        users.clear();
        sessions.clear();
        dialogs.clear();
        messages.clear();
        nextUserId = 1001;
        nextMessageId = 1;
        nextDialogSeq = 1;
    }

    // ------------------------------------------------------------------ HTTP

    /** Serves a request whose path starts with /chat/. */
    public static void handle(HttpExchange ex) throws IOException {
        int status;
        String body;
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String raw = readAll(ex.getRequestBody());
            JSONObject in = raw.trim().length() == 0 ? new JSONObject() : new JSONObject(raw);
            String token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
            Object[] r;
            synchronized (ChatApi.class) {
                r = route(method, path, query, in, token);
            }
            status = (Integer) r[0];
            body = r[1].toString();
        } catch (JSONException e) {
            status = 400;
            body = error("bad json: " + e.getMessage()).toString();
        } catch (RuntimeException e) {
            status = 500;
            body = error(String.valueOf(e)).toString();
        }
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // the port-80 front closes each connection: a client reusing it would lose its next (POST) request
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        try {
            os.write(bytes);
        } finally {
            os.close();
        }
    }

    private static Object[] route(String method, String path, Map<String, String> q, JSONObject in, String token)
            throws JSONException {
        String p = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        String[] seg = p.length() == 0 ? new String[0] : p.split("/");
        if (seg.length == 0) {
            return res(404, error("not found"));
        }
        if (seg[0].equals("session") && seg.length == 1) {
            if (method.equals("POST")) {
                return createSession(in);
            }
            if (method.equals("DELETE")) {
                if (token != null) {
                    sessions.remove(token);
                }
                return res(200, new JSONObject());
            }
        }
        if (seg[0].equals("users")) {
            if (seg.length == 1 && method.equals("POST")) {
                return signUp(in);
            }
            if (sessionUser(token) == null && !sessions.containsKey(token == null ? "" : token)) {
                return res(401, error("no session"));
            }
            if (seg.length == 1 && method.equals("GET")) {
                JSONArray items = new JSONArray();
                String ids = q.get("ids");
                if (ids != null) {
                    for (String s : ids.split(",")) {
                        try {
                            User u = users.get(Integer.parseInt(s.trim()));
                            if (u != null) {
                                items.put(userJson(u));
                            }
                        } catch (NumberFormatException ignore) {
                            // skipped
                        }
                    }
                }
                return res(200, new JSONObject().put("items", items));
            }
        }
        if (seg[0].equals("dialogs")) {
            User me = sessionUser(token);
            if (me == null) {
                return res(401, error("no user session"));
            }
            if (seg.length == 1) {
                if (method.equals("GET")) {
                    JSONArray items = new JSONArray();
                    for (Dialog d : dialogs.values()) {
                        if (d.occupants.contains(me.id)) {
                            items.put(dialogJson(d));
                        }
                    }
                    return res(200, new JSONObject().put("items", items));
                }
                if (method.equals("POST")) {
                    return createDialog(me, in);
                }
            }
            Dialog d = seg.length >= 2 ? dialogs.get(seg[1]) : null;
            if (d == null) {
                return res(404, error("no dialog"));
            }
            if (seg.length == 2) {
                if (method.equals("GET")) {
                    if (!d.occupants.contains(me.id)) {
                        return res(403, error("not an occupant"));
                    }
                    return res(200, dialogJson(d));
                }
                if (method.equals("PUT")) {
                    return updateDialog(me, d, in);
                }
                if (method.equals("DELETE")) {
                    if (!d.occupants.contains(me.id)) {
                        return res(403, error("not an occupant"));
                    }
                    boolean force = "1".equals(q.get("force")) || "true".equals(q.get("force"));
                    if (force) {
                        if (d.ownerId != me.id && "GROUP".equals(d.type)) {
                            return res(403, error("only the owner can delete for everyone"));
                        }
                        dialogs.remove(d.id);
                        for (int i = messages.size() - 1; i >= 0; i--) {
                            if (messages.get(i).dialogId.equals(d.id)) {
                                messages.remove(i);
                            }
                        }
                    } else {
                        d.occupants.remove(Integer.valueOf(me.id));
                    }
                    return res(200, new JSONObject());
                }
            }
            if (seg.length == 3 && seg[2].equals("messages")) {
                if (!d.occupants.contains(me.id)) {
                    return res(403, error("not an occupant"));
                }
                if (method.equals("GET")) {
                    int after = q.get("after") == null ? 0 : parseInt(q.get("after"));
                    JSONArray items = new JSONArray();
                    for (Message m : messages) {
                        if (m.dialogId.equals(d.id) && m.id > after) {
                            items.put(messageJson(m));
                        }
                    }
                    return res(200, new JSONObject().put("items", items));
                }
                if (method.equals("POST")) {
                    String text = in.optString("message", "");
                    if (text.length() == 0) {
                        return res(422, error("empty message"));
                    }
                    return res(201, messageJson(addMessage(d, me.id, text)));
                }
            }
        }
        return res(404, error("not found: " + method + " " + path));
    }

    /**
     * Any login with a matching password gets a session here, and a request with no login gets an
     * application session for user 0 with no other check, unlike the QuickBlox REST API, which
     * creates a session only for signed application credentials (application id, auth key,
     * timestamp, nonce and signature). A user whose stored password is null signs in with any
     * password.
     */
    private static Object[] createSession(JSONObject in) throws JSONException {
        String login = in.optString("login", "");
        String token = UUID.randomUUID().toString();
        if (login.length() == 0) {
            sessions.put(token, 0);
            return res(201, new JSONObject().put("token", token).put("user", JSONObject.NULL));
        }
        User u = byLogin(login);
        if (u == null || (u.password != null && !u.password.equals(in.optString("password", "")))) {
            return res(401, error("Unauthorized"));
        }
        sessions.put(token, u.id);
        return res(201, new JSONObject().put("token", token).put("user", userJson(u)));
    }

    private static Object[] signUp(JSONObject in) throws JSONException {
        String login = in.optString("login", "");
        if (login.length() == 0) {
            return res(422, error("login is missing"));
        }
        if (byLogin(login) != null) {
            return res(422, error("login has already been taken"));
        }
        int id = ensureUser(login, in.optString("password", ""), in.optString("full_name", ""));
        return res(201, userJson(users.get(id)));
    }

    private static Object[] createDialog(User me, JSONObject in) throws JSONException {
        // Dialog types are the words GROUP and PRIVATE in this stub, unlike the QuickBlox REST
        // API, which gives a dialog's type as a number. A missing type is taken as GROUP.
        String type = in.optString("type", "GROUP").toUpperCase();
        if (!type.equals("GROUP") && !type.equals("PRIVATE")) {
            return res(422, error("bad type"));
        }
        List<Integer> ids = idList(in.optJSONArray("occupants_ids"));
        for (Integer id : ids) {
            if (!users.containsKey(id)) {
                return res(422, error("no user " + id));
            }
        }
        if (type.equals("PRIVATE")) {
            ids.remove(Integer.valueOf(me.id));
            if (ids.size() != 1) {
                return res(422, error("a private dialog needs exactly one other occupant"));
            }
            return res(201, dialogJson(dialogs.get(ensurePrivateDialog(me.id, ids.get(0)))));
        }
        Dialog d = dialogs.get(createGroupDialog(me.id, in.optString("name", ""), ids));
        String photo = in.optString("photo", "");
        d.photo = photo.length() == 0 ? null : photo;
        return res(201, dialogJson(d));
    }

    private static Object[] updateDialog(User me, Dialog d, JSONObject in) throws JSONException {
        if (!d.occupants.contains(me.id)) {
            return res(403, error("not an occupant"));
        }
        List<Integer> add = in.optJSONObject("push_all") == null ? new ArrayList<Integer>()
                : idList(in.optJSONObject("push_all").optJSONArray("occupants_ids"));
        List<Integer> remove = in.optJSONObject("pull_all") == null ? new ArrayList<Integer>()
                : idList(in.optJSONObject("pull_all").optJSONArray("occupants_ids"));
        boolean owner = d.ownerId == me.id;
        if (!add.isEmpty() && !owner) {
            return res(403, error("only the owner can add occupants"));
        }
        for (Integer id : remove) {
            if (id != me.id && !owner) {
                return res(403, error("only the owner can remove other occupants"));
            }
        }
        for (Integer id : add) {
            if (!users.containsKey(id)) {
                return res(422, error("no user " + id));
            }
        }
        if ("PRIVATE".equals(d.type) && (!add.isEmpty() || !remove.isEmpty())) {
            return res(422, error("occupants of a private dialog cannot change"));
        }
        for (Integer id : add) {
            if (!d.occupants.contains(id)) {
                d.occupants.add(id);
            }
        }
        for (Integer id : remove) {
            d.occupants.remove(id);
        }
        if (in.has("name") && !in.isNull("name")) {
            d.name = in.getString("name");
        }
        if (in.has("photo") && !in.isNull("photo")) {
            d.photo = in.getString("photo");
        }
        return res(200, dialogJson(d));
    }

    // ------------------------------------------------------------------ helpers

    private static User byLogin(String login) {
        for (User u : users.values()) {
            if (u.login.equals(login)) {
                return u;
            }
        }
        return null;
    }

    private static User sessionUser(String token) {
        if (token == null) {
            return null;
        }
        Integer id = sessions.get(token);
        return id == null ? null : users.get(id);
    }

    private static Dialog findPrivate(int a, int b) {
        for (Dialog d : dialogs.values()) {
            if ("PRIVATE".equals(d.type) && d.occupants.contains(a) && d.occupants.contains(b)
                    && d.occupants.size() == (a == b ? 1 : 2)) {
                return d;
            }
        }
        return null;
    }

    private static Dialog newDialog(String type, String name, int owner) {
        Dialog d = new Dialog();
        d.id = String.format("5c%022x", nextDialogSeq++);
        d.type = type;
        d.name = name;
        d.ownerId = owner;
        dialogs.put(d.id, d);
        return d;
    }

    private static Message addMessage(Dialog d, int sender, String text) {
        Message m = new Message();
        // Message ids here are consecutive integers counted across all dialogs, starting at 1, and
        // GET messages filters them with after=N. QuickBlox gives each message a string id
        // instead.
        m.id = nextMessageId++;
        m.dialogId = d.id;
        m.senderId = sender;
        m.text = text;
        m.dateSent = System.currentTimeMillis() / 1000;
        messages.add(m);
        return m;
    }

    private static JSONObject userJson(User u) throws JSONException {
        return new JSONObject().put("id", u.id).put("login", u.login)
                .put("full_name", u.fullName == null ? "" : u.fullName);
    }

    private static JSONObject dialogJson(Dialog d) throws JSONException {
        JSONArray occ = new JSONArray();
        for (Integer id : d.occupants) {
            occ.put(id.intValue());
        }
        return new JSONObject().put("_id", d.id).put("type", d.type)
                .put("name", d.name == null ? JSONObject.NULL : d.name)
                .put("photo", d.photo == null ? JSONObject.NULL : d.photo)
                .put("user_id", d.ownerId).put("occupants_ids", occ);
    }

    private static JSONObject messageJson(Message m) throws JSONException {
        return new JSONObject().put("_id", m.id).put("chat_dialog_id", m.dialogId).put("sender_id", m.senderId)
                .put("message", m.text).put("date_sent", m.dateSent);
    }

    private static List<Integer> idList(JSONArray a) throws JSONException {
        List<Integer> out = new ArrayList<Integer>();
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                int id = a.getInt(i);
                if (!out.contains(id)) {
                    out.add(id);
                }
            }
        }
        return out;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject error(String text) {
        JSONObject o = new JSONObject();
        try {
            o.put("errors", new JSONArray().put(text));
        } catch (JSONException ignore) {
            // cannot happen
        }
        return o;
    }

    private static Object[] res(int status, JSONObject body) {
        return new Object[]{status, body};
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (raw == null || raw.length() == 0) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return out;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return new String(bos.toByteArray(), "UTF-8");
    }
}
