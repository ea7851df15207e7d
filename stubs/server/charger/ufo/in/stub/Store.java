/*
 * A small stand-in for the app's server (test code, not the server): the in-memory data the stand-in keeps,
 * seeded from stubs/server/seed.json, and the JSON shapes it answers with.
 */
package charger.ufo.in.stub;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** All state of the stand-in. Every access happens under the lock of {@code Store.class}. */
final class Store {

    static final String CHAT_PASSWORD = "CHAT_PASSWORD_PLACEHOLDER";
    static final String MANAGER_CHAT_PASSWORD = "<QB_USER_PASSWORD>";
    static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    /** The hour keys the app reads, spelled as it spells them: [day][0]=start, [day][1]=end. */
    static final String[][] HOUR_KEYS = {
        {"mondaystart", "monday_end_time"}, {"tuesdaystarttime", "tuesday_end_time"},
        {"wednesday_start_time", "wednesday_end_time"}, {"thursday_start_time", "thursday_end_time"},
        {"friday_start_time", "friday_end_time"}, {"saturday_start_time", "saturday_end_time"},
        {"sunday_start_time", "sunday_end_time"}};

    static final class User {
        String id, fullName, email, password, dob = "", phone = "", food = "", drink = "", category = "";
        String homeTown = "", location = "", description = "", latitude = "", longitude = "", profileImage = "";
        String created, token = "", activationCode;
        boolean activated;
        int chatId;
        String chatLogin() { return "UFO" + id; }
    }

    static final class Manager {
        String id, businessId, fullName, email, password, profileImage = "", token = "";
        String chatId = "", chatLogin = "";
    }

    static final class Business {
        String id, category, name, address = "", city = "", state = "", zip = "", latitude, longitude;
        String dining = "", phone = "", website = "", facebook = "", twitter = "", logo = "";
        int chargers;
        String[][] hours = new String[7][2];
    }

    static final class Review {
        String userId, businessId, rating, text, dateTime;
    }

    static final class Photo {
        String id, userId, businessId, image;
    }

    /** A friendship between from (who asked) and to; state "0" pending, "1" friends. */
    static final class Friendship {
        String from, to, state, chatDialogId = "";
    }

    /** A charger request; state "0" pending, "1" accepted (assigned by the business). */
    static final class ChargerRequest {
        String id, userId, businessId, state = "0";
    }

    static final class Group {
        String groupId, chatGroupId, name, icon = "", adminUserId, created;
        List<String> memberLogins = new ArrayList<String>();
    }

    static final Map<String, User> users = new LinkedHashMap<String, User>();
    static final Map<String, Manager> managers = new LinkedHashMap<String, Manager>();
    static final Map<String, Business> businesses = new LinkedHashMap<String, Business>();
    static final List<String> categories = new ArrayList<String>();
    static final List<Review> reviews = new ArrayList<Review>();
    static final List<Photo> photos = new ArrayList<Photo>();
    static final List<Friendship> friendships = new ArrayList<Friendship>();
    static final List<ChargerRequest> requests = new ArrayList<ChargerRequest>();
    static final List<Group> groups = new ArrayList<Group>();
    static final List<String> bookmarks = new ArrayList<String>(); // "userId/businessId"
    static final List<String> pushTokens = new ArrayList<String>();
    static final List<String> nearNotified = new ArrayList<String>(); // "userId/businessId"
    static int nextId = 1000;

    private Store() {
    }

    static String newId() {
        return String.valueOf(nextId++);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ------------------------------------------------------------------ seed

    static void clear() {
        users.clear();
        managers.clear();
        businesses.clear();
        categories.clear();
        reviews.clear();
        photos.clear();
        friendships.clear();
        requests.clear();
        groups.clear();
        bookmarks.clear();
        pushTokens.clear();
        nearNotified.clear();
        nextId = 1000;
    }

    static void seed(File file) throws Exception {
        JSONObject s = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        JSONArray cats = s.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            categories.add(cats.getJSONObject(i).getString("cat_name"));
        }
        JSONArray bs = s.getJSONArray("businesses");
        for (int i = 0; i < bs.length(); i++) {
            JSONObject o = bs.getJSONObject(i);
            Business b = new Business();
            b.id = o.getString("id");
            b.category = o.getString("category");
            b.name = o.getString("business_name");
            b.address = o.optString("address");
            b.city = o.optString("city");
            b.state = o.optString("state");
            b.zip = o.optString("zip_code");
            b.latitude = o.getString("latitude");
            b.longitude = o.getString("longitude");
            b.dining = o.optString("dinning");
            b.phone = o.optString("phone");
            b.website = o.optString("website");
            b.facebook = o.optString("facebook_link");
            b.twitter = o.optString("twitter_link");
            b.logo = o.optString("logo_image");
            b.chargers = o.optInt("chargers");
            JSONObject h = o.optJSONObject("hours");
            for (int d = 0; d < 7; d++) {
                JSONArray day = h == null ? null : h.optJSONArray(DAYS[d]);
                b.hours[d][0] = day == null ? "" : day.optString(0);
                b.hours[d][1] = day == null ? "" : day.optString(1);
            }
            businesses.put(b.id, b);
            JSONArray imgs = o.optJSONArray("images");
            for (int k = 0; imgs != null && k < imgs.length(); k++) {
                Photo p = new Photo();
                p.id = newId();
                p.userId = "";
                p.businessId = b.id;
                p.image = imgs.getString(k);
                photos.add(p);
            }
            JSONArray ms = o.optJSONArray("managers");
            for (int k = 0; ms != null && k < ms.length(); k++) {
                JSONObject mo = ms.getJSONObject(k);
                Manager m = new Manager();
                m.id = mo.getString("id");
                m.businessId = b.id;
                m.fullName = mo.getString("full_name");
                m.email = mo.getString("email");
                m.password = mo.getString("password");
                m.profileImage = mo.optString("profile_image");
                if (mo.optBoolean("chat")) {
                    m.chatLogin = "UFOM" + m.id;
                    m.chatId = String.valueOf(ChatApi.ensureUser(m.chatLogin, MANAGER_CHAT_PASSWORD, m.fullName));
                }
                managers.put(m.id, m);
            }
        }
        JSONArray us = s.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject o = us.getJSONObject(i);
            User u = new User();
            u.id = o.getString("id");
            u.fullName = o.getString("full_name");
            u.email = o.getString("email");
            u.password = o.getString("password");
            u.activated = o.optBoolean("activated", true);
            u.dob = o.optString("dob");
            u.phone = o.optString("phone_no");
            u.food = o.optString("food_preference");
            u.drink = o.optString("drink_preference");
            u.category = o.optString("category_preference");
            u.homeTown = o.optString("home_town");
            u.location = o.optString("location");
            u.description = o.optString("description");
            u.latitude = o.optString("latitude");
            u.longitude = o.optString("longitude");
            u.profileImage = o.optString("profile_image");
            u.created = o.optString("created", now());
            u.activationCode = u.activated ? null : "seed" + u.id;
            addUser(u);
        }
        JSONArray fs = s.optJSONArray("friendships");
        for (int i = 0; fs != null && i < fs.length(); i++) {
            JSONObject o = fs.getJSONObject(i);
            Friendship f = new Friendship();
            f.from = o.getString("user_id");
            f.to = o.getString("visitior_id");
            f.state = o.getString("state");
            friendships.add(f);
        }
        JSONArray rs = s.optJSONArray("reviews");
        for (int i = 0; rs != null && i < rs.length(); i++) {
            JSONObject o = rs.getJSONObject(i);
            Review r = new Review();
            r.userId = o.getString("user_id");
            r.businessId = o.getString("business_id");
            r.rating = o.getString("rating");
            r.text = o.optString("review");
            r.dateTime = o.optString("date_time", now());
            reviews.add(r);
        }
    }

    /** Stores a user and gives it its chat account ("UFO" + id). */
    static void addUser(User u) {
        u.chatId = ChatApi.ensureUser(u.chatLogin(), CHAT_PASSWORD, u.fullName);
        users.put(u.id, u);
    }

    // ------------------------------------------------------------------ look-ups

    static User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) {
                return u;
            }
        }
        return null;
    }

    static User userByLogin(String login) {
        for (User u : users.values()) {
            if (u.chatLogin().equalsIgnoreCase(login)) {
                return u;
            }
        }
        return null;
    }

    static Manager managerByEmail(String email) {
        for (Manager m : managers.values()) {
            if (m.email.equalsIgnoreCase(email == null ? "" : email.trim())) {
                return m;
            }
        }
        return null;
    }

    static Friendship friendship(String a, String b) {
        for (Friendship f : friendships) {
            if ((f.from.equals(a) && f.to.equals(b)) || (f.from.equals(b) && f.to.equals(a))) {
                return f;
            }
        }
        return null;
    }

    /** "0" pending (either way), "1" friends, "3" not connected. */
    static String connection(String a, String b) {
        Friendship f = friendship(a, b);
        return f == null ? "3" : f.state;
    }

    static List<User> friendsOf(String userId) {
        List<User> out = new ArrayList<User>();
        for (Friendship f : friendships) {
            if (f.state.equals("1") && (f.from.equals(userId) || f.to.equals(userId))) {
                User u = users.get(f.from.equals(userId) ? f.to : f.from);
                if (u != null) {
                    out.add(u);
                }
            }
        }
        return out;
    }

    static ChargerRequest openRequest(String userId, String businessId) {
        for (ChargerRequest r : requests) {
            if (r.userId.equals(userId) && (businessId == null || r.businessId.equals(businessId))) {
                return r;
            }
        }
        return null;
    }

    static Group group(String chatGroupId) {
        for (Group g : groups) {
            if (g.chatGroupId.equals(chatGroupId)) {
                return g;
            }
        }
        return null;
    }

    static int reviewCount(String userId) {
        int n = 0;
        for (Review r : reviews) {
            n += r.userId.equals(userId) ? 1 : 0;
        }
        return n;
    }

    // ------------------------------------------------------------------ JSON shapes

    /** A user as every user list of the app reads it (user_signin's all_info, friends, matches ...). */
    static JSONObject userJson(User u) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", u.id);
        o.put("full_name", u.fullName);
        o.put("email", u.email);
        o.put("dob", u.dob);
        o.put("phone_no", u.phone);
        o.put("food_preference", u.food);
        o.put("drink_preference", u.drink);
        o.put("category_preference", u.category);
        o.put("profile_image", u.profileImage);
        o.put("home_town", u.homeTown);
        o.put("location", u.location);
        o.put("latitude", u.latitude);
        o.put("longitude", u.longitude);
        o.put("created", u.created);
        o.put("is_activated", u.activated ? "1" : "0");
        o.put("quickblox_login", u.chatLogin());
        o.put("quickblox_id", String.valueOf(u.chatId));
        o.put("total_reviews", String.valueOf(reviewCount(u.id)));
        o.put("total_friends", String.valueOf(friendsOf(u.id).size()));
        return o;
    }

    static JSONObject managerJson(Manager m) throws JSONException {
        Business b = businesses.get(m.businessId);
        JSONObject o = new JSONObject();
        o.put("id", m.id);
        o.put("full_name", m.fullName);
        o.put("email", m.email);
        o.put("profile_image", m.profileImage);
        o.put("business_id", m.businessId);
        o.put("business_name", b == null ? "" : b.name);
        o.put("quick_blox_id", m.chatId);
        o.put("quick_blox_login", m.chatLogin);
        return o;
    }

    /** A business with every key the lists, profile and bookmarks read; userId decides bookmark/charger_request. */
    static JSONObject businessJson(Business b, String userId) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", b.id);
        o.put("logo_image", b.logo);
        o.put("business_name", b.name);
        o.put("address", b.address);
        o.put("city", b.city);
        o.put("state", b.state);
        o.put("zip_code", b.zip);
        o.put("dinning", b.dining);
        o.put("latitude", b.latitude);
        o.put("longitude", b.longitude);
        o.put("phone", b.phone);
        o.put("website", b.website);
        o.put("facebook_link", b.facebook);
        o.put("twitter_link", b.twitter);
        o.put("status", "1");
        o.put("is_charger_available", b.chargers > 0 ? "Yes" : "No");
        o.put("bookmark", bookmarks.contains(userId + "/" + b.id) ? "yes" : "no");
        o.put("charger_request", openRequest(userId, b.id) != null ? "yes" : "no");
        for (int d = 0; d < 7; d++) {
            o.put(HOUR_KEYS[d][0], b.hours[d][0]);
            o.put(HOUR_KEYS[d][1], b.hours[d][1]);
        }
        int n = 0;
        double sum = 0;
        for (Review r : reviews) {
            if (r.businessId.equals(b.id)) {
                n++;
                sum += parseDouble(r.rating);
            }
        }
        o.put("total_reviews", String.valueOf(n));
        JSONObject avg = new JSONObject();
        avg.put("avg(rating)", n == 0 ? JSONObject.NULL : String.format(Locale.US, "%.4f", sum / n));
        o.put("rating", new JSONArray().put(avg));
        JSONArray images = new JSONArray();
        for (Photo p : photos) {
            if (b.id.equals(p.businessId)) {
                images.put(new JSONObject().put("image", p.image));
            }
        }
        o.put("images", images);
        return o;
    }

    static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
