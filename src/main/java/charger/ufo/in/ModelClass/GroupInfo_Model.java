/*
 * Holds one chat group's details as plain strings (group and chat ids, name, icon, creation value,
 * and the admin's name, image, login and id), plus a user id and two lists of
 * GroupVisitorInfo_Model entries. Each field has a getter and setter pair and nothing else: there
 * is no parsing or validation, so ids and the created value stay text exactly as they were set.
 */
package charger.ufo.in.ModelClass;

import java.util.ArrayList;

public class GroupInfo_Model {

    /**
     * Fields with no access modifier are package-private, so other classes in this package can
     * read or write them directly without the accessors.
     */
    String group_id;
    String chatGroupName;
    String chatGroupIcon;
    String chatGroupId;
    String created;
    String groupAdminName;
    String groupAdminImage;
    String groupAdminQuickBloxLogin;
    String groupAdminQuickBloxId;

    // Visitor Information
    String userId;
    String visitorQuickBloxIDName;
    /**
     * Both lists start empty rather than null, so a model whose list setters were never called can
     * still be iterated safely.
     */
    private ArrayList<GroupVisitorInfo_Model> visitorInfo = new ArrayList<>();
    private ArrayList<GroupVisitorInfo_Model> allVisitorInfo = new ArrayList<>();

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    /**
     * Returns the stored list itself, not a copy, so entries a caller adds or removes change this
     * model too.
     */
    public ArrayList<GroupVisitorInfo_Model> getAllVisitorInfo() {
        return allVisitorInfo;
    }

    /**
     * Keeps the caller's list reference, so both sides share later changes; passing null replaces
     * the empty default with null.
     */
    public void setAllVisitorInfo(ArrayList<GroupVisitorInfo_Model> allVisitorInfo) {
        this.allVisitorInfo = allVisitorInfo;
    }

    public ArrayList<GroupVisitorInfo_Model> getVisitorInfo() {
        return visitorInfo;
    }

    /**
     * Same sharing rule as setAllVisitorInfo; the two lists are independent fields and nothing
     * here keeps them in step.
     */
    public void setVisitorInfo(ArrayList<GroupVisitorInfo_Model> visitorInfo) {
        this.visitorInfo = visitorInfo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVisitorQuickBloxIDName() {
        return visitorQuickBloxIDName;
    }

    public void setVisitorQuickBloxIDName(String visitorQuickBloxIDName) {
        this.visitorQuickBloxIDName = visitorQuickBloxIDName;
    }

    public String getChatGroupName() {
        return chatGroupName;
    }

    public void setChatGroupName(String chatGroupName) {
        this.chatGroupName = chatGroupName;
    }

    public String getChatGroupIcon() {
        return chatGroupIcon;
    }

    public void setChatGroupIcon(String chatGroupIcon) {
        this.chatGroupIcon = chatGroupIcon;
    }

    public String getChatGroupId() {
        return chatGroupId;
    }

    public void setChatGroupId(String chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getGroupAdminName() {
        return groupAdminName;
    }

    public void setGroupAdminName(String groupAdminName) {
        this.groupAdminName = groupAdminName;
    }

    public String getGroupAdminImage() {
        return groupAdminImage;
    }

    public void setGroupAdminImage(String groupAdminImage) {
        this.groupAdminImage = groupAdminImage;
    }

    public String getGroupAdminQuickBloxLogin() {
        return groupAdminQuickBloxLogin;
    }

    public void setGroupAdminQuickBloxLogin(String groupAdminQuickBloxLogin) {
        this.groupAdminQuickBloxLogin = groupAdminQuickBloxLogin;
    }

    public String getGroupAdminQuickBloxId() {
        return groupAdminQuickBloxId;
    }

    public void setGroupAdminQuickBloxId(String groupAdminQuickBloxId) {
        this.groupAdminQuickBloxId = groupAdminQuickBloxId;
    }
}
