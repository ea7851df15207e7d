/*
 * Holds one instance for the whole process, created eagerly when the class is initialized, with
 * public mutable lists, adapters, views, activity references and flags that different screens
 * share. One class writes a field and another reads it: the review task replaces
 * arrayReviewRestorant and ReviewAdapter displays it, while TabsPagerAdapter adds each page it
 * creates to array_fragment and reads tab titles from allCategoryarraylist. Most list fields are
 * null until some code assigns them; only array_fragment and array_mainAdapter are created up
 * front. The class has no locking, so any handoff between threads depends on the caller.
 */
package charger.ufo.in;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import charger.ufo.in.ModelClass.AllCategoryArrays;
import charger.ufo.in.ModelClass.AllCategoryList;
import charger.ufo.in.ModelClass.Bookmarks_Model;
import charger.ufo.in.ModelClass.Detail_Model;
import charger.ufo.in.ModelClass.GroupInfo_Model;
import charger.ufo.in.ModelClass.GroupVisitorInfo_Model;
import charger.ufo.in.ModelClass.NewMatches_Model;
import charger.ufo.in.ModelClass.ProfileReview_Model;
import charger.ufo.in.ModelClass.UserPhotos_Model;
import charger.ufo.in.ModelClass.review_Model;
import charger.ufo.in.businessAccount.BusinessMainActivity;

import com.quickblox.chat.model.QBDialog;

import java.util.ArrayList;

public class Singleton
{

    public RoundedImageView groupicon;

    public ArrayList<AllCategoryList> allCategoryarraylist;

    public ArrayList<AllCategoryArrays> allCategoryArrayses;

    public ArrayList<Detail_Model> arraysRestorant;

    public ArrayList<Detail_Model> arraysHotelResort;
    public ArrayList<Detail_Model> arraysBar;
    public ArrayList<Detail_Model> searchArraysRestorant;

    public ArrayList<Detail_Model> searchArraysHotelResort;
    public ArrayList<Detail_Model> searchArraysBar;

    public ArrayList<Detail_Model> BusinessArray;
    public ArrayList<Detail_Model> BusinessArraySearch;

    public ArrayList<Detail_Model> arrayfavourite;
    public ArrayList<Detail_Model> searchArrayfavourite;

    public ArrayList<Bookmarks_Model> arrayBookmarks;
    public ArrayList<Bookmarks_Model> arrayGuestBookmarks;

    public ArrayList<NewMatches_Model> arrayListFriends;
    public ArrayList<NewMatches_Model> arrayNewMatchesModel;
    public ArrayList<NewMatches_Model> arrayChatList;
    public ArrayList<NewMatches_Model> arrayChatContacts;
    public ArrayList<NewMatches_Model> arraynewuseradd;
    public ArrayList<NewMatches_Model> arrayGrouplist;

    public ArrayList<UserPhotos_Model> arrayPhotos_models;
    String className;

    public ArrayList<ProfileReview_Model> arrayProfileReview;

    /**
     * Starts at 1.
     */
    public int tab_number = 1;

    /**
     * Grows by one each time TabsPagerAdapter.getItem creates a page.
     */
    public ArrayList<Fragment> array_fragment = new ArrayList<>();
    public ArrayList<MainAdaptor> array_mainAdapter = new ArrayList<>();

    public ArrayList<GroupVisitorInfo_Model> arrayRemovememberGroup;

    public ArrayList<GroupInfo_Model> arrayGroupMemeberInfo;

    public ArrayList<QBDialog> newList;

    public MainAdaptor mainFavouriteAdaptor;
    public MainAdaptor mainRestorantAdaptor;
    public MainAdaptor mainHotelResortAdaptor;
    public MainAdaptor mainBarAdaptor;

    /**
     * Replaced with a new list at the start of each business review fetch and filled from that
     * task's background thread.
     */
    public ArrayList<review_Model> arrayReviewRestorant;
    public ArrayList<UserPhotos_Model> arrayGuestPhotos;
    public ArrayList<ProfileReview_Model> arrayGuestReview;
    public ArrayList<NewMatches_Model> arrayIsRequestCharger;
    public ArrayList<NewMatches_Model> arrayIsAssignedCharger;
    public ArrayList<NewMatches_Model> arrayGuestListFriends;
    public MainActivity mainActivity;
    public BusinessMainActivity businessMainActivity;

    public TextView txtGroupName;
    /**
     * The Boolean wrapper flags start as false rather than null, so unboxing them does not throw.
     */
    public Boolean creategroup=false;
    public Boolean leavegroup=false;
    public Boolean notify=false;
    public boolean accept_decline=false;
    public boolean noti=true;


    /**
     * Created when the class is first initialized; getInstance returns this same object on every
     * call.
     */
    static Singleton ourInstance = new Singleton();


    public static Singleton getInstance()
    {
        return ourInstance;
    }

}
