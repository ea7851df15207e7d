/*
 * Holds one visitor's entry in a group as five strings: an admin marker, full name, profile image,
 * and login and id values. It has only getter and setter pairs, and its package-private fields
 * start null.
 */
package charger.ufo.in.ModelClass;

public class GroupVisitorInfo_Model {
    /**
     * Kept as text rather than a boolean and returned unchanged, so each caller decides which
     * values mean admin.
     */
    String isGroupAdmin;
    String visitorFullName;
    String visitorProfileImage;
    String visitorQuickBloxLogin;
    String visitorQuickBloxId;

    public String getIsGroupAdmin() {
        return isGroupAdmin;
    }

    public void setIsGroupAdmin(String isGroupAdmin) {
        this.isGroupAdmin = isGroupAdmin;
    }

    public String getVisitorFullName() {
        return visitorFullName;
    }

    public void setVisitorFullName(String visitorFullName) {
        this.visitorFullName = visitorFullName;
    }

    public String getVisitorProfileImage() {
        return visitorProfileImage;
    }

    public void setVisitorProfileImage(String visitorProfileImage) {
        this.visitorProfileImage = visitorProfileImage;
    }

    public String getVisitorQuickBloxLogin() {
        return visitorQuickBloxLogin;
    }

    public void setVisitorQuickBloxLogin(String visitorQuickBloxLogin) {
        this.visitorQuickBloxLogin = visitorQuickBloxLogin;
    }

    public String getVisitorQuickBloxId() {
        return visitorQuickBloxId;
    }

    public void setVisitorQuickBloxId(String visitorQuickBloxId) {
        this.visitorQuickBloxId = visitorQuickBloxId;
    }
}
