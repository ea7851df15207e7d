/*
 * Plain data holder that list code fills field by field through its setters and reads back through
 * its getters. It has no logic and no checks, so any field left unset stays null. Every value,
 * counts and coordinates included, is held as a String exactly as given, and the visitor names are
 * kept as the very list passed in.
 */
package charger.ufo.in.ModelClass;

import java.util.ArrayList;

/**
 * A person as the lists of the app show one: a user, a friend, a chat contact, a chat group (its visitors)
 * or a charger request.
 */
public class NewMatches_Model {

    /**
     * Fields have package access, so classes in this package can also read or write them directly.
     * Email, date of birth, phone, cretead, the coordinates, business name, group id, visitor id,
     * table id and business logo have setters but no getters in this class.
     */
    String email;
    String id;
    String full_name;
    String dob;
    String phone_no;
    String cretead;
    String home_town;
    String profile_image;
    String location;
    /**
     * Latitude and longitude are kept as strings, with no range or format check.
     */
    String lattitude;
    String longitude;
    String quickblox_login;
    String quickblox_id;
    /**
     * Review and friend totals are text, so a caller that needs a number must parse them and
     * handle null or non-numeric values itself.
     */
    String totalReview;
    String totalFriend;
    String business_name;
    String group_id;
    String chatGroupId;
    String visitorId;
    /**
     * This is the only list field, and it is null until setVisitorName is called.
     */
    ArrayList<String> visitorName;
    String table_id;
    String business_logo;
    String is_connect;

    public void setEmail(String email) {
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    public void setCretead(String cretead) {
        this.cretead = cretead;
    }

    public String getHome_town() {
        return home_town;
    }

    public void setHome_town(String home_town) {
        this.home_town = home_town;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLattitude(String lattitude) {
        this.lattitude = lattitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getQuickblox_login() {
        return quickblox_login;
    }

    public void setQuickblox_login(String quickblox_login) {
        this.quickblox_login = quickblox_login;
    }

    public String getQuickblox_id() {
        return quickblox_id;
    }

    public void setQuickblox_id(String quickblox_id) {
        this.quickblox_id = quickblox_id;
    }

    public String getTotalReview() {
        return totalReview;
    }

    public void setTotalReview(String totalReview) {
        this.totalReview = totalReview;
    }

    public String getTotalFriend() {
        return totalFriend;
    }

    public void setTotalFriend(String totalFriend) {
        this.totalFriend = totalFriend;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getChatGroupId() {
        return chatGroupId;
    }

    public void setChatGroupId(String chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it also shows in this model.
     */
    public ArrayList<String> getVisitorName() {
        return visitorName;
    }

    /**
     * Keeps the given reference rather than a copy, so later changes to the caller's list are seen
     * here.
     */
    public void setVisitorName(ArrayList<String> visitorName) {
        this.visitorName = visitorName;
    }

    public void setTable_id(String table_id) {
        this.table_id = table_id;
    }

    public void setBusiness_logo(String business_logo) {
        this.business_logo = business_logo;
    }

    /**
     * Returns the raw string passed to setIs_connect, or null if it was never set, and the class
     * gives it no meaning of its own.
     */
    public String getIs_connect() {
        return is_connect;
    }

    public void setIs_connect(String is_connect) {
        this.is_connect = is_connect;
    }
}
