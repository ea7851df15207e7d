/*
 * Collects the backend's base URLs as constants. The two task URLs end in "task=", so callers
 * append a task name and its parameters; the image URLs are folders that take a file name
 * appended.
 */
package charger.ufo.in;

public class WebserviceUrl {
    public static final String webUrl = "http://backend.example/app2/index.php?task=";
    /**
     * HTTPS form of webUrl; WriteReview appends "write_review&..." to this one when sending a
     * review.
     */
    public static final String web2url = "https://backend.example/app2/index.php?task=";
    public static final String profileImageUrl = "http://backend.example/app2/images/profile/";
    /**
     * Business logos are loaded by appending a Detail_Model's logo_image value to this folder.
     */
    public static final String businessImageUrl = "http://backend.example/app/SuperAdmin/uploads/logo/";
    public static final String businessMoreImage = "http://backend.example/app2/SuperAdmin/uploads/";
    public static final String listChargerRequest = "http://backend.example/app2/index.php?task=list_charger_request";
}
