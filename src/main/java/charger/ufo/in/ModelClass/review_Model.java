/*
 * Plain data holder whose six String fields each have one getter and one setter. Values are stored
 * as given and nothing is parsed or checked, so unset fields read back as null.
 */
package charger.ufo.in.ModelClass;

/**
 * A review of a business, with its writer's name and picture.
 */
public class review_Model {

    String id;
    String profile_Image;
    String profileName;
    /**
     * The writer's review total and the rating are kept as text, and callers parse them
     * themselves.
     */
    String totalReview;
    String rating;
    String review_message;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProfile_Image() {
        return profile_Image;
    }

    public void setProfile_Image(String profile_Image) {
        this.profile_Image = profile_Image;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getTotalReview() {
        return totalReview;
    }

    public void setTotalReview(String totalReview) {
        this.totalReview = totalReview;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getReview_message() {
        return review_message;
    }

    public void setReview_message(String review_message) {
        this.review_message = review_message;
    }
}
