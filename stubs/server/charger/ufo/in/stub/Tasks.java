/*
 * A small stand-in for the app's server (test code, not the server): the table of index.php tasks and their
 * handlers. Each handler returns the object the app reads under "response".
 */
package charger.ufo.in.stub;

import charger.ufo.in.stub.Store.Business;
import charger.ufo.in.stub.Store.ChargerRequest;
import charger.ufo.in.stub.Store.Friendship;
import charger.ufo.in.stub.Store.Group;
import charger.ufo.in.stub.Store.Manager;
import charger.ufo.in.stub.Store.Photo;
import charger.ufo.in.stub.Store.Review;
import charger.ufo.in.stub.Store.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Tasks {

    interface Handler {
        JSONObject handle(StubServer.Req r) throws Exception;
    }

    /** task name → handler. */
    static final Map<String, Handler> TABLE = new LinkedHashMap<String, Handler>();

    private static void on(Handler h, String name) {
        TABLE.put(name, h);
    }

    static final String BASE = "http://service.example";
    static final String RADIUS_NEARBY_USERS_KM = "25";
    static final double NEAR_BUSINESS_KM = 1.0;

    private Tasks() {
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", "true");
    }

    static JSONObject fail(String message) throws JSONException {
        return fail("message", message);
    }

    /** UserEditProfile reads the text of its two tasks under "msg". */
    static JSONObject fail(String key, String message) throws JSONException {
        return new JSONObject().put("success", "false").put(key, message);
    }

    static {
        // ------------------------------------------------------------ accounts (J1–J7)
        on(new Handler() { // email, password, user_type=normal, latitude, longitude
            public JSONObject handle(StubServer.Req r) throws Exception {
                User u = Store.userByEmail(r.get("email"));
                if (u == null || !u.password.equals(r.get("password"))) {
                    return fail("Invalid email or password");
                }
                moveTo(u, r);
                return ok().put("all_info", Store.userJson(u));
            }
        }, "user_signin");
        on(new Handler() { // full_name, email, password, dob, phone_no, food/drink/category_preference, latitude, longitude
            public JSONObject handle(StubServer.Req r) throws Exception {
                String email = r.get("email").trim();
                if (email.length() == 0 || r.get("password").length() == 0 || r.get("full_name").trim().length() == 0) {
                    return fail("Please fill in name, email and password");
                }
                if (Store.userByEmail(email) != null) {
                    return fail("Email already exists");
                }
                User u = new User();
                u.id = Store.newId();
                u.fullName = r.get("full_name").trim();
                u.email = email;
                u.password = r.get("password");
                u.dob = r.get("dob");
                u.phone = r.get("phone_no");
                u.food = r.get("food_preference");
                u.drink = r.get("drink_preference");
                u.category = r.get("category_preference");
                u.created = Store.now();
                u.activated = false;
                u.activationCode = UUID.randomUUID().toString().replace("-", "");
                moveTo(u, r);
                Store.addUser(u);
                sendActivation(u);
                return ok().put("message", "Account created. Please check your mail to activate it")
                        .put("all_info", Store.userJson(u));
            }
        }, "user_signup");
        on(new Handler() {
            public JSONObject handle(StubServer.Req r) throws Exception {
                User u = Store.userByEmail(r.get("email"));
                if (u == null) {
                    return fail("This email address does not exist");
                }
                if (u.activated) {
                    return fail("Your account is already activated");
                }
                sendActivation(u);
                return ok();
            }
        }, "resend_email");
        on(new Handler() {
            public JSONObject handle(StubServer.Req r) throws Exception {
                User u = Store.userByEmail(r.get("email"));
                if (u == null) {
                    return fail("This email address does not exist");
                }
                sendReset(u.email, u.fullName, "user/" + u.id);
                return ok();
            }
        }, "user_forgot_password");
        on(new Handler() {
            public JSONObject handle(StubServer.Req r) throws Exception {
                Manager m = Store.managerByEmail(r.get("email"));
                if (m == null) {
                    return fail("This email address does not exist");
                }
                sendReset(m.email, m.fullName, "manager/" + m.id);
                return ok();
            }
        }, "manager_forgot_password");
        on(new Handler() { // user_id, old_password, new_password
            public JSONObject handle(StubServer.Req r) throws Exception {
                User u = Store.users.get(r.get("user_id"));
                if (u == null) {
                    return fail("msg", "User not found");
                }
                if (!u.password.equals(r.get("old_password"))) {
                    return fail("msg", "Old password is incorrect");
                }
                if (r.get("new_password").length() == 0) {
                    return fail("msg", "Please enter a new password");
                }
                u.password = r.get("new_password");
                return ok().put("msg", "Password changed successfully");
            }
        }, "user_changepassword");
        on(new Handler() { // user_id, full_name, email, dob, phone_no, food/drink/category_preference
            public JSONObject handle(StubServer.Req r) throws Exception {
                User u = Store.users.get(r.get("user_id"));
                if (u == null) {
                    return fail("msg", "User not found");
                }
                User other = Store.userByEmail(r.get("email"));
                if (other != null && other != u) {
                    return fail("msg", "Email already exists");
                }
                u.fullName = r.get("full_name");
                u.email = r.get("email").trim();
                u.dob = r.get("dob");
                u.phone = r.get("phone_no");
                u.food = r.get("food_preference");
                u.drink = r.get("drink_preference");
                u.category = r.get("category_preference");
                ChatApi.ensureUser(u.chatLogin(), Store.CHAT_PASSWORD, u.fullName);
                return ok().put("msg", "Profile updated successfully")
                        .put("all_info", new JSONArray().put(Store.userJson(u)));
            }
        }, "user_editeprofile");
        on(new Handler() { // multipart: user_id, adv_image (name) + file adv_image
            public JSONObject handle(StubServer.Req r) throws Exception {
                User u = Store.users.get(r.get("user_id"));
                StubServer.Upload up = r.file();
                if (u == null || up == null) {
                    return fail("No user or no image");
                }
                u.profileImage = StubServer.storeImage("profile_" + u.id + "_" + up.name, up.bytes);
                return ok().put("file_path", u.profileImage);
            }
        }, "user_update_profile");

        // ------------------------------------------------------------ businesses, photos, bookmarks, reviews
        on(new Handler() { // user_id, token_id, latitude, longitude, language_id
            public JSONObject handle(StubServer.Req r) throws Exception {
                String userId = r.get("user_id");
                User u = Store.users.get(userId);
                if (u != null) {
                    moveTo(u, r);
                    if (r.get("token_id").length() > 0) {
                        u.token = r.get("token_id");
                    }
                }
                JSONArray cats = new JSONArray();
                JSONObject byCat = new JSONObject();
                int n = 1;
                for (String c : Store.categories) {
                    cats.put(new JSONObject().put("id", String.valueOf(n++)).put("cat_name", c));
                    byCat.put(c, new JSONArray());
                }
                JSONArray fav = new JSONArray();
                for (Business b : Store.businesses.values()) {
                    JSONObject bj = Store.businessJson(b, userId);
                    if (!byCat.has(b.category)) {
                        byCat.put(b.category, new JSONArray());
                    }
                    byCat.getJSONArray(b.category).put(bj);
                    if (Store.bookmarks.contains(userId + "/" + b.id)) {
                        fav.put(Store.businessJson(b, userId));
                    }
                }
                byCat.put("Favourite", fav);
                return ok().put("categories_list", cats).put("all_info", new JSONArray().put(byCat));
            }
        }, "business_info_details");
        on(new Handler() { // multipart: user_id, business_id + file adv_image
            public JSONObject handle(StubServer.Req r) throws Exception {
                StubServer.Upload up = r.file();
                if (up == null || !Store.businesses.containsKey(r.get("business_id"))) {
                    return fail("No business or no image");
                }
                Photo p = new Photo();
                p.id = Store.newId();
                p.userId = r.get("user_id");
                p.businessId = r.get("business_id");
                p.image = StubServer.storeImage("photo_" + p.id + "_" + up.name, up.bytes);
                Store.photos.add(p);
                return ok();
            }
        }, "add_user_photo");
        on(new Handler() { // user_id → image_url[]{id, image}
            public JSONObject handle(StubServer.Req r) throws Exception {
                JSONArray a = new JSONArray();
                for (Photo p : Store.photos) {
                    if (p.userId.equals(r.get("user_id"))) {
                        a.put(new JSONObject().put("id", p.id).put("image", p.image));
                    }
                }
                return ok().put("image_url", a);
            }
        }, "get_user_photo");
        on(new Handler() {
            public JSONObject handle(StubServer.Req r) throws Exception {
                for (Iterator<Photo> it = Store.photos.iterator(); it.hasNext(); ) {
                    if (it.next().id.equals(r.get("image_id"))) {
                        it.remove();
                        return ok();
                    }
                }
                return fail("Photo not found");
            }
        }, "delete_user_photo");
        on(new Handler() { // user_id → all_info[] businesses
            public JSONObject handle(StubServer.Req r) throws Exception {
                JSONArray a = new JSONArray();
                for (Business b : Store.businesses.values()) {
                    if (Store.bookmarks.contains(r.get("user_id") + "/" + b.id)) {
                        a.put(Store.businessJson(b, r.get("user_id")));
                    }
                }
                return ok().put("all_info", a);
            }
        }, "get_bookmark_details");
        on(new Handler() {
            public JSONObject handle(StubServer.Req r) throws Exception {
                String key = r.get("user_id") + "/" + r.get("business_id");
                if (!Store.users.containsKey(r.get("user_id")) || !Store.businesses.containsKey(r.get("business_id"))) {
                    return fail("No such user or business");
                }
                if (Store.bookmarks.contains(key)) {
                    return fail("Already bookmarked");
                }
                Store.bookmarks.add(key);
                return ok();
            }
        }, "post_bookmark_details");
        on(new Handler() {
            public JSONObject handle(StubServer.Req r) throws Exception {
                boolean removed = Store.bookmarks.remove(r.get("user_id") + "/" + r.get("business_id"));
                return removed ? ok() : fail("No such bookmark");
            }
        }, "favorite_business_delete");
        on(new Handler() { // user_id, business_id → all_info{rating, review} (always an object)
            public JSONObject handle(StubServer.Req r) throws Exception {
                Review rv = review(r.get("user_id"), r.get("business_id"));
                if (rv == null) {
                    return fail("No review yet").put("all_info", new JSONObject());
                }
                return ok().put("all_info", new JSONObject().put("rating", rv.rating).put("review", rv.text));
            }
        }, "get_user_business_review_details");
        on(new Handler() { // user_id, business_id, rating, review
            public JSONObject handle(StubServer.Req r) throws Exception {
                if (!Store.users.containsKey(r.get("user_id")) || !Store.businesses.containsKey(r.get("business_id"))) {
                    return fail("No such user or business");
                }
                Review rv = review(r.get("user_id"), r.get("business_id"));
                if (rv == null) {
                    rv = new Review();
                    rv.userId = r.get("user_id");
                    rv.businessId = r.get("business_id");
                    Store.reviews.add(rv);
                }
                rv.rating = r.get("rating").length() == 0 ? "0" : r.get("rating");
                rv.text = r.get("review");
                rv.dateTime = Store.now();
                return ok();
            }
        }, "write_review");
        on(new Handler() { // business_id → all_info[]{id (reviewer), profile_image, name, total_reviews, rating, review_message}
            public JSONObject handle(StubServer.Req r) throws Exception {
                JSONArray a = new JSONArray();
                for (Review rv : Store.reviews) {
                    User u = Store.users.get(rv.userId);
                    if (rv.businessId.equals(r.get("business_id")) && u != null) {
                        a.put(new JSONObject().put("id", u.id).put("profile_image", u.profileImage).put("name", u.fullName)
                                .put("total_reviews", String.valueOf(Store.reviewCount(u.id))).put("rating", rv.rating)
                                .put("review_message", rv.text));
                    }
                }
                return ok().put("all_info", a);
            }
        }, "review_details");
        on(new Handler() { // user_id → all_info[]{id (business), logo, business_name, address, city, state, dinning, rating, review_message, date_time}
            public JSONObject handle(StubServer.Req r) throws Exception {
                JSONArray a = new JSONArray();
                for (Review rv : Store.reviews) {
                    Business b = Store.businesses.get(rv.businessId);
                    if (rv.userId.equals(r.get("user_id")) && b != null) {
                        a.put(new JSONObject().put("id", b.id).put("logo", b.logo).put("business_name", b.name)
                                .put("address", b.address).put("city", b.city).put("state", b.state).put("dinning", b.dining)
                                .put("rating", rv.rating).put("review_message", rv.text).put("date_time", rv.dateTime));
                    }
                }
                return ok().put("all_info", a);
            }
        }, "get_user_review_details");

        // ------------------------------------------------------------ charger requests
        on(new Handler() { // user_id, business_id
            public JSONObject handle(StubServer.Req r) throws Exception {
                Business b = Store.businesses.get(r.get("business_id"));
                if (b == null || !Store.users.containsKey(r.get("user_id"))) {
                    return fail("No such user or business");
                }
                if (b.chargers <= 0) {
                    return fail("No charger available in this business");
                }
                if (Store.openRequest(r.get("user_id"), null) != null) {
                    return fail("You have already sent a charger request");
                }
                ChargerRequest cr = new ChargerRequest();
                cr.id = Store.newId();
                cr.userId = r.get("user_id");
                cr.businessId = b.id;
                Store.requests.add(cr);
                return ok();
            }
        }, "charger_request");
        on(new Handler() { // user_id, business_id, decline=0 (the user cancels)
            public JSONObject handle(StubServer.Req r) throws Exception {
                ChargerRequest cr = Store.openRequest(r.get("user_id"), r.get("business_id"));
                if (cr == null) {
                    return fail("No charger request to cancel");
                }
                Store.requests.remove(cr);
                return ok();
            }
        }, "cancel_charger_request");
        on(new Handler() { // business_id, user_name → a push to the business's managers
            public JSONObject handle(StubServer.Req r) throws Exception {
                for (Manager m : Store.managers.values()) {
                    if (m.businessId.equals(r.get("business_id"))) {
                        StubServer.push(m.token, "manager:" + m.id, r.get("user_name") + " Charger Requested");
                    }
                }
                return ok();
            }
        }, "request_charger_user_to_manager_notification");
        on(new Handler() { // business_id → all_requests[] (WebserviceUrl.listChargerRequest)
            public JSONObject handle(StubServer.Req r) throws Exception {
                JSONArray a = new JSONArray();
                for (ChargerRequest cr : Store.requests) {
                    if (cr.businessId.equals(r.get("business_id"))) {
                        a.put(requestJson(cr));
                    }
                }
                return ok().put("all_requests", a);
            }
        }, "list_charger_request");
        on(new Handler() { // user_id → the user's requests a business has accepted (RequestMoreTimeFragment)
            public JSONObject handle(StubServer.Req r) throws Exception {
                JSONArray a = new JSONArray();
                for (ChargerRequest cr : Store.requests) {
                    Business b = Store.businesses.get(cr.businessId);
                    if (cr.userId.equals(r.get("user_id")) && cr.state.equals("1") && b != null) {
                        // the user's side: latitude/longitude are the business's position
                        a.put(requestJson(cr).put("latitude", b.latitude).put("longitude", b.longitude));
                    }
                }
                return ok().put("all_requests", a);
            }
        }, "user_accepted_charger_requests");

        // ------------------------------------------------------------ business side
        on(new Handler() { // email, password, token_id
            public JSONObject handle(StubServer.Req r) throws Exception {
                Manager m = Store.managerByEmail(r.get("email"));
                if (m == null || !m.password.equals(r.get("password"))) {
                    return fail("Invalid email or password");
                }
                if (r.get("token_id").length() > 0) {
                    m.token = r.get("token_id");
                }
                return ok().put("message", "Login successfully").put("all_info", Store.managerJson(m));
            }
        }, "business_manager_detail");
        on(new Handler() { // quickblox_id, quick_blox_login, manager_id
            public JSONObject handle(StubServer.Req r) throws Exception {
                Manager m = Store.managers.get(r.get("manager_id"));
                if (m == null) {
                    return fail("Manager not found");
                }
                m.chatId = r.get("quickblox_id");
                m.chatLogin = r.get("quick_blox_login");
                return ok();
            }
        }, "update_manager_quickblox_id");
        on(new Handler() { // multipart: manager_id + file adv_image (UploadPictureAccountActivity)
            public JSONObject handle(StubServer.Req r) throws Exception {
                Manager m = Store.managers.get(r.get("manager_id"));
                StubServer.Upload up = r.file();
                if (m == null || up == null) {
                    return fail("No manager or no image");
                }
                m.profileImage = StubServer.storeImage("manager_" + m.id + "_" + up.name, up.bytes);
                return ok().put("file_path", m.profileImage);
            }
        }, "manager_update_profile");
        on(new Handler() { // business_id → all_info[] managers (ManagerListActivity)
            public JSONObject handle(StubServer.Req r) throws Exception {
                JSONArray a = new JSONArray();
                for (Manager m : Store.managers.values()) {
                    if (m.businessId.equals(r.get("business_id"))) {
                        a.put(Store.managerJson(m));
                    }
                }
                return ok().put("all_info", a);
            }
        }, "business_manager_list");

        // ------------------------------------------------------------ people
        on(new Handler() { // user_id → the user's chat id (Manager_chat_request_Adapter)
            public JSONObject handle(StubServer.Req r) throws Exception {
                User u = Store.users.get(r.get("user_id"));
                if (u == null) {
                    return fail("User not found");
                }
                return ok().put("quickblox_id", String.valueOf(u.chatId));
            }
        }, "user_quickblox_details");
        on(new Handler() { // visitior_id (= me) → the requests others sent me
            public JSONObject handle(StubServer.Req r) throws Exception {
                JSONArray a = new JSONArray();
                for (Friendship f : Store.friendships) {
                    if (f.state.equals("0") && f.to.equals(r.get("visitior_id")) && Store.users.containsKey(f.from)) {
                        a.put(Store.userJson(Store.users.get(f.from)));
                    }
                }
                return ok().put("new_matches_all_users", a);
            }
        }, "new_match");
        on(new Handler() { // user_id (= me) → the requests I sent
            public JSONObject handle(StubServer.Req r) throws Exception {
                JSONArray a = new JSONArray();
                for (Friendship f : Store.friendships) {
                    if (f.state.equals("0") && f.from.equals(r.get("user_id")) && Store.users.containsKey(f.to)) {
                        a.put(Store.userJson(Store.users.get(f.to)));
                    }
                }
                return ok().put("pending_requestes_info", a);
            }
        }, "pending_request");
        on(new Handler() { // user_id (me) → visitior_id
            public JSONObject handle(StubServer.Req r) throws Exception {
                String me = r.get("user_id"), other = r.get("visitior_id");
                if (!Store.users.containsKey(me) || !Store.users.containsKey(other) || me.equals(other)) {
                    return fail("No such user");
                }
                if (Store.friendship(me, other) != null) {
                    return fail("Request already exists");
                }
                Friendship f = new Friendship();
                f.from = me;
                f.to = other;
                f.state = "0";
                Store.friendships.add(f);
                StubServer.push(Store.users.get(other).token, "user:" + other,
                        Store.users.get(me).fullName + " sent you request");
                return ok().put("message", "Friend request sent");
            }
        }, "send_request");
        on(new Handler() {
            public JSONObject handle(StubServer.Req r) throws Exception {
                Friendship f = Store.friendship(r.get("user_id"), r.get("visitior_id"));
                if (f == null || !f.state.equals("0")) {
                    return fail("No pending request");
                }
                Store.friendships.remove(f);
                return ok();
            }
        }, "delete_send_request");
        on(new Handler() { // user_id (me), visitior_id (who asked)
            public JSONObject handle(StubServer.Req r) throws Exception {
                Friendship f = Store.friendship(r.get("user_id"), r.get("visitior_id"));
                if (f == null) {
                    return fail("No pending request");
                }
                f.state = "1";
                return ok().put("message", "You have accepted the request");
            }
        }, "user_accept_request");
        on(new Handler() {
            public JSONObject handle(StubServer.Req r) throws Exception {
                Friendship f = Store.friendship(r.get("user_id"), r.get("visitior_id"));
                if (f != null && f.state.equals("0")) {
                    Store.friendships.remove(f);
                }
                return ok().put("message", "You have declined the request");
            }
        }, "user_decline_request");
        on(new Handler() {
            public JSONObject handle(StubServer.Req r) throws Exception {
                Friendship f = Store.friendship(r.get("user_id"), r.get("visitior_id"));
                if (f == null) {
                    return fail("Not friends");
                }
                Store.friendships.remove(f);
                return ok().put("message", "Unfriend successfully");
            }
        }, "user_unfriend");
        on(new Handler() { // user_id, visitior_id, chat_group_id (their private dialog)
            public JSONObject handle(StubServer.Req r) throws Exception {
                Friendship f = Store.friendship(r.get("user_id"), r.get("visitior_id"));
                if (f == null) {
                    return fail("Not connected");
                }
                f.chatDialogId = r.get("chat_group_id");
                return ok();
            }
        }, "update_quickblox_group_id");
        on(new Handler() { // user_id, visitior_id → user_request_confirm{confirmed_request "0"|"1"|"3"}
            public JSONObject handle(StubServer.Req r) throws Exception {
                return ok().put("user_request_confirm", new JSONObject()
                        .put("confirmed_request", Store.connection(r.get("user_id"), r.get("visitior_id"))));
            }
        }, "user_accept_request_confirm");
        on(new Handler() { // user_id → the user's friends
            public JSONObject handle(StubServer.Req r) throws Exception {
                JSONArray a = new JSONArray();
                for (User u : Store.friendsOf(r.get("user_id"))) {
                    Friendship f = Store.friendship(r.get("user_id"), u.id);
                    a.put(Store.userJson(u).put("chat_group_id", f.chatDialogId));
                }
                return ok().put("user_accept_request_list_details", a);
            }
        }, "user_accept_request_list_details");
        on(new Handler() { // user_id, latitude, longitude → all_info[]{id, full_name, profile_image, is_connect}
            public JSONObject handle(StubServer.Req r) throws Exception {
                String me = r.get("user_id");
                User self = Store.users.get(me);
                if (self != null) {
                    moveTo(self, r);
                }
                double lat = Store.parseDouble(r.get("latitude")), lng = Store.parseDouble(r.get("longitude"));
                double radius = Double.parseDouble(RADIUS_NEARBY_USERS_KM);
                JSONArray a = new JSONArray();
                for (User u : Store.users.values()) {
                    if (u.id.equals(me) || !u.activated || u.latitude.length() == 0) {
                        continue;
                    }
                    double km = StubServer.km(lat, lng, Store.parseDouble(u.latitude), Store.parseDouble(u.longitude));
                    if (km <= radius) {
                        a.put(Store.userJson(u).put("is_connect", Store.connection(me, u.id)));
                    }
                }
                return ok().put("all_info", a);
            }
        }, "nearbyuser_list");
        on(new Handler() { // user_id → data[]{id, description, home_town, location, date_time}
            public JSONObject handle(StubServer.Req r) throws Exception {
                User u = Store.users.get(r.get("user_id"));
                if (u == null) {
                    return fail("User not found");
                }
                return ok().put("data", new JSONArray().put(new JSONObject().put("id", u.id)
                        .put("description", u.description).put("home_town", u.homeTown).put("location", u.location)
                        .put("date_time", u.created)));
            }
        }, "about_details");

        // ------------------------------------------------------------ community groups
        on(new Handler() { // user_id, visitior_id (comma list of chat logins incl. own), chat_group_name, chat_group_icon, chat_group_id
            public JSONObject handle(StubServer.Req r) throws Exception {
                Group g = Store.group(r.get("chat_group_id"));
                if (g == null) {
                    g = new Group();
                    g.groupId = Store.newId();
                    g.chatGroupId = r.get("chat_group_id");
                    g.created = Store.now();
                    Store.groups.add(g);
                }
                g.adminUserId = r.get("user_id");
                g.name = r.get("chat_group_name");
                g.icon = r.get("chat_group_icon");
                g.memberLogins.clear();
                User admin = Store.users.get(g.adminUserId);
                if (admin != null) {
                    g.memberLogins.add(admin.chatLogin());
                }
                for (String login : r.get("visitior_id").split(",")) {
                    addMember(g, login);
                }
                return ok();
            }
        }, "community_create");
        on(new Handler() { // quickblox_login → all_info[] groups the login belongs to
            public JSONObject handle(StubServer.Req r) throws Exception {
                JSONArray a = new JSONArray();
                for (Group g : Store.groups) {
                    if (containsIgnoreCase(g.memberLogins, r.get("quickblox_login"))) {
                        a.put(groupJson(g));
                    }
                }
                return ok().put("all_info", a);
            }
        }, "community_list");
        on(new Handler() { // chat_group_id → all_info[group], all_visitor_info[]
            public JSONObject handle(StubServer.Req r) throws Exception {
                Group g = Store.group(r.get("chat_group_id"));
                if (g == null) {
                    return fail("No such group");
                }
                JSONObject gj = groupJson(g);
                return ok().put("all_info", new JSONArray().put(gj)).put("all_visitor_info", gj.getJSONArray("visitiorinfoArray"));
            }
        }, "community_group_member_list");
        on(new Handler() { // group_id, chat_group_id, visitor_id (the added member's chat login)
            public JSONObject handle(StubServer.Req r) throws Exception {
                Group g = Store.group(r.get("chat_group_id"));
                if (g == null) {
                    return fail("No such group");
                }
                addMember(g, r.get("visitor_id"));
                return ok();
            }
        }, "add_community_group_member");
        on(new Handler() { // group_id, chat_group_id, visitior_id (own login): leave; the admin's leave deletes the group
            public JSONObject handle(StubServer.Req r) throws Exception {
                Group g = Store.group(r.get("chat_group_id"));
                if (g == null) {
                    return fail("No such group");
                }
                User admin = Store.users.get(g.adminUserId);
                if (admin != null && admin.chatLogin().equalsIgnoreCase(r.get("visitior_id"))) {
                    Store.groups.remove(g);
                    return ok();
                }
                removeMember(g, r.get("visitior_id"));
                return ok();
            }
        }, "remove_person_from_group");
        on(new Handler() { // group_id, chat_group_id, visitior_id (removed member's login)
            public JSONObject handle(StubServer.Req r) throws Exception {
                Group g = Store.group(r.get("chat_group_id"));
                if (g == null) {
                    return fail("No such group");
                }
                removeMember(g, r.get("visitior_id"));
                return ok();
            }
        }, "admin_remove_person_from_group");
        on(new Handler() { // chat_group_id, chat_group_name, profile_image (+ multipart file adv_image)
            public JSONObject handle(StubServer.Req r) throws Exception {
                Group g = Store.group(r.get("chat_group_id"));
                if (g == null) {
                    return fail("No such group");
                }
                if (r.get("chat_group_name").length() > 0) {
                    g.name = r.get("chat_group_name");
                }
                StubServer.Upload up = r.file();
                if (up != null) {
                    g.icon = StubServer.storeImage(up.name, up.bytes);
                } else if (r.get("profile_image").length() > 0) {
                    g.icon = r.get("profile_image");
                }
                return ok().put("file_path", g.icon);
            }
        }, "community_create_group_info_update");

        // ------------------------------------------------------------ background
        on(new Handler() { // user_id, latitude, longitude, token_id (every minute from CheckingNearby)
            public JSONObject handle(StubServer.Req r) throws Exception {
                User u = Store.users.get(r.get("user_id"));
                if (u == null) {
                    return fail("User not found");
                }
                moveTo(u, r);
                if (r.get("token_id").length() > 0) {
                    u.token = r.get("token_id");
                }
                for (Business b : Store.businesses.values()) {
                    String key = u.id + "/" + b.id;
                    double km = StubServer.km(Store.parseDouble(u.latitude), Store.parseDouble(u.longitude),
                            Store.parseDouble(b.latitude), Store.parseDouble(b.longitude));
                    if (b.chargers > 0 && km <= NEAR_BUSINESS_KM && !Store.nearNotified.contains(key)) {
                        Store.nearNotified.add(key);
                        StubServer.push(u.token, "user:" + u.id, b.name + " is near to you");
                    }
                }
                return ok();
            }
        }, "send_notification_nearby");
    }

    // ------------------------------------------------------------------ helpers

    static void moveTo(User u, StubServer.Req r) {
        String lat = r.get("latitude"), lng = r.get("longitude");
        if (lat.length() > 0 && lng.length() > 0 && Store.parseDouble(lat) != 0 && Store.parseDouble(lng) != 0) {
            u.latitude = lat;
            u.longitude = lng;
        }
    }

    static void sendActivation(User u) {
        String link = BASE + "/activate?code=" + u.activationCode;
        StubServer.mail(u.email, "Activate your UFO Charger account",
                "Hello " + u.fullName + ",\nplease activate your account by opening this link:\n" + link, link);
    }

    static void sendReset(String email, String name, String who) {
        String code = UUID.randomUUID().toString().replace("-", "");
        StubServer.RESETS.put(code, who);
        String link = BASE + "/reset_password?code=" + code;
        StubServer.mail(email, "Reset your UFO Charger password",
                "Hello " + name + ",\nopen this link to get a new password:\n" + link, link);
    }

    static Review review(String userId, String businessId) {
        for (Review rv : Store.reviews) {
            if (rv.userId.equals(userId) && rv.businessId.equals(businessId)) {
                return rv;
            }
        }
        return null;
    }

    static JSONObject requestJson(ChargerRequest cr) throws JSONException {
        User u = Store.users.get(cr.userId);
        Business b = Store.businesses.get(cr.businessId);
        JSONObject o = new JSONObject();
        o.put("id", cr.id);
        o.put("user_id", cr.userId);
        o.put("business_id", cr.businessId);
        o.put("is_assigned", cr.state.equals("1") ? "1" : "0");
        o.put("full_name", u == null ? "" : u.fullName);
        o.put("profile_image", u == null ? "" : u.profileImage);
        o.put("business_name", b == null ? "" : b.name);
        o.put("logo", b == null ? "" : b.logo);
        o.put("address", b == null ? "" : b.address);
        boolean userPos = u != null && u.latitude.length() > 0;
        o.put("latitude", userPos ? u.latitude : b == null ? "" : b.latitude);
        o.put("longitude", userPos ? u.longitude : b == null ? "" : b.longitude);
        return o;
    }

    static boolean containsIgnoreCase(List<String> list, String s) {
        for (String x : list) {
            if (x.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    static void addMember(Group g, String login) {
        login = login == null ? "" : login.trim();
        if (login.length() > 0 && !containsIgnoreCase(g.memberLogins, login)) {
            g.memberLogins.add(login);
        }
    }

    static void removeMember(Group g, String login) {
        for (Iterator<String> it = g.memberLogins.iterator(); it.hasNext(); ) {
            if (it.next().equalsIgnoreCase(login)) {
                it.remove();
            }
        }
    }

    static JSONObject groupJson(Group g) throws JSONException {
        User admin = Store.users.get(g.adminUserId);
        JSONArray members = new JSONArray();
        List<String> names = new ArrayList<String>();
        for (String login : g.memberLogins) {
            User u = Store.userByLogin(login);
            boolean isAdmin = admin != null && admin.chatLogin().equalsIgnoreCase(login);
            members.put(new JSONObject().put("visitior_full_name", u == null ? login : u.fullName)
                    .put("visitior_profile_image", u == null ? "" : u.profileImage)
                    .put("visitior_quickblox_login", login)
                    .put("visitior_quickblox_id", u == null ? String.valueOf(ChatApi.userId(login)) : String.valueOf(u.chatId))
                    .put("is_group_admin", isAdmin ? "yes" : "no"));
            names.add(login);
        }
        JSONObject o = new JSONObject();
        o.put("user_id", g.adminUserId);
        o.put("group_id", g.groupId);
        o.put("visitior_id", join(names));
        o.put("visitior_quickblox_login_ids", join(names));
        o.put("chat_group_name", g.name);
        o.put("chat_group_icon", g.icon);
        o.put("chat_group_id", g.chatGroupId);
        o.put("created", g.created);
        o.put("GroupAdmin_full_name", admin == null ? "" : admin.fullName);
        o.put("GroupAdmin_profile_image", admin == null ? "" : admin.profileImage);
        o.put("GroupAdmin_quickblox_login", admin == null ? "" : admin.chatLogin());
        o.put("GroupAdmin_quickblox_id", admin == null ? "" : String.valueOf(admin.chatId));
        o.put("visitiorinfoArray", members);
        return o;
    }

    static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            sb.append(sb.length() == 0 ? "" : ",").append(p);
        }
        return sb.toString();
    }
}
