/*
 * Plain data holder for one review row, filled through setters and read through getters. All
 * values, the rating included, are Strings stored as given, with no checks, so unset fields read
 * back as null.
 */
package charger.ufo.in.ModelClass;

/**
 * A review written by a user, as the reviews tab of a profile shows it.
 */
public class ProfileReview_Model {

    /**
     * Id, city, state and date_time can be set but have no getters in this class. The spellings
     * dinning and bussiness_Name are part of the accessor names that callers use.
     */
    String id;
    String address;
    String city;
    String state;
    String dinning;
    String rating;
    String profileImage;
    String bussiness_Name;
    String review_message;
    String date_time;

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDinning() {
        return dinning;
    }

    public void setDinning(String dinning) {
        this.dinning = dinning;
    }

    /**
     * The rating stays text, so a caller that draws stars must parse it and handle null or
     * non-numeric values.
     */
    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getBussiness_Name() {
        return bussiness_Name;
    }

    public void setBussiness_Name(String bussiness_Name) {
        this.bussiness_Name = bussiness_Name;
    }

    public String getReview_message() {
        return review_message;
    }

    public void setReview_message(String review_message) {
        this.review_message = review_message;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }
}
