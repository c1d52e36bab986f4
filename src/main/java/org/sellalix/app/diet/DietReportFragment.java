/*
 * Shows the food logs of one Persian calendar day in a list, with a button that shows the chosen
 * date and opens a Persian date picker. year, month and day hold the shown date, with month
 * counted from 1, and a year of 0 means no date is chosen yet. Each date pick updates these fields
 * and calls loadReport, which queries FoodLog.queryByDate through the Realm opened in onCreate and
 * attaches a new DietReportAdapter. Because the instance is retained, the chosen date survives
 * configuration changes and is shown again when the view is rebuilt.
 */
package org.sellalix.app.diet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import io.realm.Realm;
import io.realm.RealmResults;

import org.sellalix.app.R;
import org.sellalix.app.model.FoodLog;
import org.sellalix.app.util.AppUtils;

public class DietReportFragment extends Fragment {

    private Realm realm;

    /**
     * These are stored in the 1-based month form, and the picker is handed month minus 1.
     */
    public int year = 0;
    public int month = 0;
    public int day = 0;
    private String screenName = "DietReportActivity";

    public DietReportFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtils.trackScreen(getActivity(),screenName);

    }

    /**
     * Each call builds a new layout manager and adapter, replacing the earlier ones. The results
     * are live Realm results, so the list follows changes to that day's logs. rootView must
     * contain the list view.
     */
    public void loadReport(View rootView,int year,int month,int day) {
        Context context = rootView.getContext();

        RealmResults<FoodLog> foodLogs = FoodLog.queryByDate(realm,year,month,day);

        RecyclerView recyclerView = rootView.findViewById(R.id.diet_report_activity_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        DietReportAdapter adapter = new DietReportAdapter(realm,foodLogs);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment object is kept across configuration changes, so the date fields and the
        // Realm opened below persist while the view is recreated.
        setRetainInstance(true);

        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }

        // Opened here and closed in onDestroy. Every adapter built in loadReport reads through this
        // instance.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppUtils.trackScreen(getActivity(),screenName);

        View rootView = inflater.inflate(R.layout.fragment_diet_report_activity, container, false);

        // Date button
        final Button datePicker = rootView.findViewById(R.id.diet_report_activity_date_button);

        // If no date is chosen yet, start with today
        if (year == 0) {
            PersianCalendar persianCalendar = new PersianCalendar();
            this.year = persianCalendar.getPersianYear();
            // The +1 turns the calendar's zero-based month into the 1-based value kept in
            // this.month.
            this.month = persianCalendar.getPersianMonth() + 1;
            this.day = persianCalendar.getPersianDay();
        }

        // The numbers are not zero-padded, so a single-digit month or day shows as one digit
        // before toPersianDigits converts the digits.
        datePicker.setText(AppUtils.toPersianDigits(String.format("%s/%s/%s",String.valueOf(this.year),String.valueOf(this.month),String.valueOf(this.day))));

        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // The picker reports a zero-based month, so 1 is added for both the label and the
                // stored month.
                datePicker.setText(AppUtils.toPersianDigits(String.format("%s/%s/%s",String.valueOf(year),String.valueOf(monthOfYear + 1),String.valueOf(dayOfMonth))));

                DietReportFragment.this.year = year;
                DietReportFragment.this.month = monthOfYear + 1;
                DietReportFragment.this.day = dayOfMonth;

                // Reloads into the same root view captured by this listener.
                loadReport(rootView,year,monthOfYear+1,dayOfMonth);
            }
        };


        datePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(rootView.getContext());

                mFirebaseAnalytics.logEvent(  "user_want_to_view_history_diet", null);

                // Reads the current fields, so the picker opens on the last chosen date; month
                // minus 1 converts back to the picker's zero-based month.
                DatePickerDialog dpd = DatePickerDialog.newInstance(onDateSetListener,year,month-1,day)
                        ;

                dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        // The first load uses either today's date or the date kept from before the view was
        // recreated.
        loadReport(rootView,this.year,this.month,this.day);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in onCreate. Lists built from it must not be read after this.
        this.realm.close();

    }



    @Override
    public void onDetach() {
        super.onDetach();
    }

}
