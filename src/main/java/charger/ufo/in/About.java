/*
 * Shows one business's dining text, phone, website and today's opening hours on a detail screen,
 * taking the business from the shared Singleton BusinessArray at the index passed as the
 * "position" extra of the host activity's intent. All data is read once in onCreateView; the only
 * later behaviour is the click on the phone row, which checks call permission again and dials the
 * stored number. The intent must carry extras and BusinessArray must already hold an entry at that
 * position, otherwise onCreateView fails before the view is returned.
 */
package charger.ufo.in;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import charger.ufo.in.ModelClass.Detail_Model;

import java.util.ArrayList;
import java.util.Calendar;

public class About extends Fragment{
    /**
     * Index into the singleton's BusinessArray, read from the intent extra "position"; getInt
     * yields 0 when the key is absent.
     */
    int position;

TextView dinning,phoneNumber,website,txtTimmimg,txtTimmimg2;
    /**
     * callNumber keeps the phone string so the click listener, which runs later, can build the
     * tel: URI without reading the model again.
     */
    String className="",callNumber = "";
    ArrayList<Detail_Model> detailmodel=new ArrayList<Detail_Model>();
    Singleton singleton = Singleton.getInstance();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { // Inflate the layout for this fragment
        View rootView =  inflater.inflate(R.layout.result_fragment, container, false);
         dinning=(TextView)rootView.findViewById(R.id.dinning);
         phoneNumber=(TextView)rootView.findViewById(R.id.phoneNumber);
        website=(TextView)rootView.findViewById(R.id.website);
        LinearLayout lnrPhoneNumber=(LinearLayout)rootView.findViewById(R.id.lnrPhoneNumber);
        txtTimmimg=(TextView)rootView.findViewById(R.id.txtTimmimg);
        // The result is ignored here; this call triggers the permission check early, and the click
        // handler calls it again and acts on its answer.
        Utility.checkPermissionCall(getActivity());
        // getExtras returns null when the launching intent has no extras, so the next line depends
        // on the caller always passing "position".
        Bundle extras = getActivity().getIntent().getExtras();
        position = extras.getInt("position");

        // Assigns the singleton's list itself, not a copy, so this fragment reads whatever that
        // list holds at this moment.
        detailmodel =singleton.BusinessArray;

        dinning.setText(detailmodel.get(position).getDinning());
        callNumber= detailmodel.get(position).getPhone();
        phoneNumber.setText(detailmodel.get(position).getPhone());
        website.setText(detailmodel.get(position).getWebsite());


        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7) in the device's time zone, and each of
        // the seven values has a case below, so exactly one branch sets the hours text.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        switch (day) {

            case Calendar.SUNDAY:
                // Current day is Sunday
                String sundayStartTime =detailmodel.get(position).getSunday_start_time();
                String sundayEndTime =detailmodel.get(position).getSunday_end_time();
                // For example, a start of "9:00 AM" and an end of "5:00 PM" give "9:00 AM to 5:00
                // PM".
                String SunTime=sundayStartTime+" to "+sundayEndTime;
                // If either bound is empty the day counts as having no hours, and the label is
                // cleared rather than showing a half string such as " to 5:00 PM". Every case
                // below follows the same rule.
                if(sundayStartTime.equals("")|| sundayEndTime.equals("")){
                    txtTimmimg.setText("");
                }
                else
                {
                    txtTimmimg.setText(SunTime);
                }

                break;
            case Calendar.MONDAY:
                // Current day is Monday
                String mondayStartTime=detailmodel.get(position).getMondaystart();
                 String mondatEndTime=detailmodel.get(position).getMonday_end_time();
                 String MonTime=mondayStartTime+" to "+mondatEndTime;
                if(mondayStartTime.equals("")|| mondatEndTime.equals("")){
                    txtTimmimg.setText("");
                }
                else
                {
                    txtTimmimg.setText(MonTime);
                }

                break;
            case Calendar.TUESDAY:
                // Current day is Tuesday
                String tuesdayStartTime=detailmodel.get(position).getTuesdaystarttime();
                 String tuesdatEndTime=detailmodel.get(position).getTuesday_end_time();
                String TusTime=tuesdayStartTime+" to "+tuesdatEndTime;
                if(tuesdayStartTime.equals("")|| tuesdatEndTime.equals("")){
                    txtTimmimg.setText("");
                }
                else
                {
                    txtTimmimg.setText(TusTime);
                }
                break;
            case Calendar.WEDNESDAY:
                // Current day is Wednesday
                String wednesdayStartTime=detailmodel.get(position).getWednesday_start_time();
                 String  wednesdayEndTime=detailmodel.get(position).getWednesday_end_time();
                String WedTime=wednesdayStartTime+" to "+wednesdayEndTime;
                if(wednesdayStartTime.equals("")|| wednesdayEndTime.equals("")){
                    txtTimmimg.setText("");
                }
                else
                {
                    txtTimmimg.setText(WedTime);
                }
                break;

            case Calendar.THURSDAY:

                String  thursdayStartTime=detailmodel.get(position).getThursday_start_time();
                String  thursdayEndTime=detailmodel.get(position).getThursday_end_time();
                String ThusTime=thursdayStartTime+" to "+thursdayEndTime;
                if(thursdayStartTime.equals("")|| thursdayEndTime.equals("")){
                    txtTimmimg.setText("");
                }
                else
                {
                    txtTimmimg.setText(ThusTime);
                }
                break;
            case Calendar.FRIDAY:
                // Current day is Friday
                String fridayStartTime=detailmodel.get(position).getFriday_start_time();
                 String fridayEndTime=detailmodel.get(position).getFriday_end_time();
                String  FriTime=fridayStartTime+" to "+fridayEndTime;
                if(fridayStartTime.equals("")|| fridayEndTime.equals("")){
                    txtTimmimg.setText("");
                }
                else
                {
                    txtTimmimg.setText(FriTime);
                }

                break;
            case Calendar.SATURDAY:
                // Current day is Saturday
                String saturdayStartTime=detailmodel.get(position).getSaturday_start_time();
                 String saturdayEndTime=detailmodel.get(position).getSaturday_end_time();
                String  SaturTime=saturdayStartTime+" to "+saturdayEndTime;
                if(saturdayStartTime.equals("")|| saturdayEndTime.equals("")){
                    txtTimmimg.setText("");
                }
                else
                {
                    txtTimmimg.setText(SaturTime);
                }
                break;
        }




        lnrPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    boolean callpermision= Utility.checkPermissionCall(getActivity());

                    // ACTION_CALL dials at once without a confirmation screen, so it is started
                    // only when the permission check reports true; otherwise the tap does nothing.
                    if(callpermision) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + callNumber));
                        startActivity(callIntent);
                    }

                } catch (ActivityNotFoundException activityException) {

                }
            }
        });

        return rootView;
    }
}
