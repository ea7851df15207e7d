/*
 * Plain data holder for one bookmarked business. Every value is a String as received, apart from
 * two lists, and each accessor just reads or writes its field with no check or conversion.
 */
package charger.ufo.in.ModelClass;

import java.util.ArrayList;

/**
 * A business bookmarked by a user (the bookmarks of a profile); rating holds the "avg(rating)" values.
 */
public class Bookmarks_Model {

    /**
     * Kept as a string; no numeric form is derived or validated.
     */
    String id;
    /**
     * Longitude, city, state, zip_code, latitude, phone, website, the two links and status have
     * setters only in this class, so values stored through them cannot be read back here.
     */
    String longitude;
    String logo_image;
    String business_name;
    String address;
    /**
     * Raw flag string; nothing here maps it to a boolean, so callers decide how to compare it.
     */
    String is_charger_available;
    String city;
    String state;
    String zip_code;
    String dinning;
    String latitude;
    String phone;
    String website;
    String facebook_link;
    String twitter_link;
    String status;
    /**
     * Opening hours are one start and one end String per weekday, stored as given, with no check
     * that a start precedes its end or that both are present.
     */
    String mondaystart;
    String tuesdaystarttime;
    String wednesday_start_time;
    String thursday_start_time;
    String friday_start_time;
    String saturday_start_time;
    String sunday_start_time;
    String monday_end_time;
    String tuesday_end_time;
    String wednesday_end_time;
    String thursday_end_time;
    String friday_end_time;
    String saturday_end_time;
    String sunday_end_time;
    /**
     * The two list fields hold rating values and image names; the setters store the caller's list
     * itself, so later changes to that list show through the getter.
     */
    ArrayList<String> rating;
    ArrayList<String> images;

    /**
     * Returns null until setId is called, as every getter here does for a field never set.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLogo_image() {
        return logo_image;
    }

    public void setLogo_image(String logo_image) {
        this.logo_image = logo_image;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIs_charger_available() {
        return is_charger_available;
    }

    public void setIs_charger_available(String is_charger_available) {
        this.is_charger_available = is_charger_available;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip_code(String zip_code) {
        this.zip_code = zip_code;
    }

    public String getDinning() {
        return dinning;
    }

    public void setDinning(String dinning) {
        this.dinning = dinning;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setFacebook_link(String facebook_link) {
        this.facebook_link = facebook_link;
    }

    public void setTwitter_link(String twitter_link) {
        this.twitter_link = twitter_link;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The Monday and Tuesday start accessors are named mondaystart and tuesdaystarttime, unlike
     * the other days' *_start_time, so mapping code must use these exact names.
     */
    public String getMondaystart() {
        return mondaystart;
    }

    public void setMondaystart(String mondaystart) {
        this.mondaystart = mondaystart;
    }

    public String getTuesdaystarttime() {
        return tuesdaystarttime;
    }

    public void setTuesdaystarttime(String tuesdaystarttime) {
        this.tuesdaystarttime = tuesdaystarttime;
    }

    public String getWednesday_start_time() {
        return wednesday_start_time;
    }

    public void setWednesday_start_time(String wednesday_start_time) {
        this.wednesday_start_time = wednesday_start_time;
    }

    public String getThursday_start_time() {
        return thursday_start_time;
    }

    public void setThursday_start_time(String thursday_start_time) {
        this.thursday_start_time = thursday_start_time;
    }

    public String getFriday_start_time() {
        return friday_start_time;
    }

    public void setFriday_start_time(String friday_start_time) {
        this.friday_start_time = friday_start_time;
    }

    public String getSaturday_start_time() {
        return saturday_start_time;
    }

    public void setSaturday_start_time(String saturday_start_time) {
        this.saturday_start_time = saturday_start_time;
    }

    public String getSunday_start_time() {
        return sunday_start_time;
    }

    public void setSunday_start_time(String sunday_start_time) {
        this.sunday_start_time = sunday_start_time;
    }

    /**
     * End-time accessors pair with the start ones by weekday; Monday's start getter is
     * getMondaystart while its end getter is getMonday_end_time.
     */
    public String getMonday_end_time() {
        return monday_end_time;
    }

    public void setMonday_end_time(String monday_end_time) {
        this.monday_end_time = monday_end_time;
    }

    public String getTuesday_end_time() {
        return tuesday_end_time;
    }

    public void setTuesday_end_time(String tuesday_end_time) {
        this.tuesday_end_time = tuesday_end_time;
    }

    public String getWednesday_end_time() {
        return wednesday_end_time;
    }

    public void setWednesday_end_time(String wednesday_end_time) {
        this.wednesday_end_time = wednesday_end_time;
    }

    public String getThursday_end_time() {
        return thursday_end_time;
    }

    public void setThursday_end_time(String thursday_end_time) {
        this.thursday_end_time = thursday_end_time;
    }

    public String getFriday_end_time() {
        return friday_end_time;
    }

    public void setFriday_end_time(String friday_end_time) {
        this.friday_end_time = friday_end_time;
    }

    public String getSaturday_end_time() {
        return saturday_end_time;
    }

    public void setSaturday_end_time(String saturday_end_time) {
        this.saturday_end_time = saturday_end_time;
    }

    public String getSunday_end_time() {
        return sunday_end_time;
    }

    public void setSunday_end_time(String sunday_end_time) {
        this.sunday_end_time = sunday_end_time;
    }

    /**
     * Returns the stored list, not a copy, and null if setRating was never called.
     */
    public ArrayList<String> getRating() {
        return rating;
    }

    public void setRating(ArrayList<String> rating) {
        this.rating = rating;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    /**
     * Stores the reference as passed; null is accepted and later returned by getImages.
     */
    public void setImages(ArrayList<String> images) {
        this.images = images;
    }
}
