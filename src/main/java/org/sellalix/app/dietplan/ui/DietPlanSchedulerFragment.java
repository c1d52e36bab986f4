/*
 * Shows one diet plan's header and a seven-day grid for a chosen week, with a seek bar that
 * switches between weeks. The plan and starting week come from a sticky DaySelectedEvent, which
 * arrives when onCreateView registers with EventBus; the day in that event is ignored. Moving the
 * seek bar updates currentWeek and redraws the grid through the week adapter. A tap on a day posts
 * a new DaySelectedEvent and turns the activity's meal pager to its first page. A long press on a
 * day that has entries opens the day action mode. One Realm, open from onCreate to onDetach, is
 * shared with the adapter and the callbacks.
 */
package org.sellalix.app.dietplan.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.realm.Realm;
import io.realm.RealmResults;

import org.sellalix.app.R;
import org.sellalix.app.data.plan.DietPlan;
import org.sellalix.app.data.plan.MealSchedule;
import org.sellalix.app.util.AppUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

    public class DietPlanSchedulerFragment extends Fragment implements
            SeekBar.OnSeekBarChangeListener,
            AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener {

    private static final String TAG = DietPlanSchedulerFragment.class.getSimpleName();

    private String dietPlanUid;

    /**
     * Week numbers start at 1, while seek bar progress starts at 0, so progress equals week minus
     * 1.
     */
    private Integer currentWeek = 1;

    private TextView weekLabel;

    private String screenName = "DietPlanSchedule";

    private DietPlanWeekAdapter weekAdapter;

    private DietPlan dietPlan;

    private Realm realm;

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackScreen(getActivity(), screenName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened here and closed in onDetach. It is shared with the week adapter and the day action
        // callbacks.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, android.view.View v, int position, long id) {
        // Grid positions 0 to 6 map to days 1 to 7, so the third cell is day 3.
        Integer currentDay = position + 1;

        final AppCompatActivity activity = (AppCompatActivity) v.getContext();

        Log.i(TAG, "currentDay: " + currentDay);

        // This fragment is subscribed too, so it receives this event and sets dietPlanUid and
        // currentWeek to the values they already hold. The sticky copy is what later subscribers
        // get.
        EventBus
                .getDefault()
                .postSticky(new DaySelectedEvent(dietPlanUid, currentWeek, currentDay));

        ViewPager viewPager = activity.findViewById(R.id.meal_viewpager);
        TabLayout tabLayout = activity.findViewById(R.id.meal_tabs);

        // The meal pager and tabs are looked up in the activity, not in this fragment's view, so
        // they must exist in the host activity's layout.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setCurrentItem(0);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        Integer currentDay = position + 1;

        Log.i(TAG, "day: " + currentDay + "currentWeek: " + currentWeek);

        // Only days with schedule entries in this week get the delete action. A long press on an
        // empty day shows nothing.
        RealmResults<MealSchedule> schedules = MealSchedule.queryWeekSchedules(realm, dietPlan.getUid(), currentWeek, currentDay);

        if (!schedules.isEmpty()) {
            getActivity().startActionMode(new DietPlanDayActionCallback(realm, v, getContext(), dietPlan.getUid(), currentWeek, currentDay));
            return true;
        }

        // Returning true in both cases consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * Sticky, so the last posted event can be delivered on registration. dietPlanUid must be set
     * before onCreateView looks up the plan.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DaySelectedEvent event) {
        Log.i(TAG, "onMessageEvent");
        this.dietPlanUid = event.planId;
        this.currentWeek = event.week;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, progress 2 becomes week 3. The label shows it through
        // AppUtils.toPersianDigits, and notifyDataSetChanged redraws all seven cells for that
        // week.
        currentWeek = progress + 1;

        String displayWeek = AppUtils.toPersianDigits(String.valueOf(currentWeek));
        weekLabel.setText(String.format("%s %s", getResources().getString(R.string.week), displayWeek));

        weekAdapter.setCurrentWeek(currentWeek);
        weekAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registration happens on the main thread with a MAIN-mode sticky subscriber, so the
        // stored event is delivered inside this call and dietPlanUid is set before the lookup
        // below.
        EventBus
                .getDefault()
                .register(this);

        AppUtils.trackScreen(getActivity(), screenName);

        // dietPlanUid serves in this lookup and in the events.
        dietPlan = DietPlan.findByUid(realm, dietPlanUid);

        final View view = inflater.inflate(R.layout.fragment_diet_plan_scheduler, container, false);

        GridView gridView = view.findViewById(R.id.diet_plan_scheduler_gv);
        TextView nameView = view.findViewById(R.id.diet_plan_list_item_1);
        TextView weekView = view.findViewById(R.id.diet_plan_list_item_2);
        TextView mealsView = view.findViewById(R.id.diet_plan_list_item_3);

        nameView.setText(dietPlan.getName());
        weekView.setText(String.format("%s %s", String.valueOf(dietPlan.getWeeks()), getString(R.string.week)));

        long mealCounts = dietPlan.countMeals(realm);
        if (mealCounts > 0) {
            mealsView.setText(String.format("%s %s", String.valueOf(mealCounts), getString(R.string.meal)));
        } else {
            mealsView.setText(String.format("%s", getString(R.string.empty_meal)));
        }

        // The adapter starts at week 1. It learns a later week only when onProgressChanged runs.
        weekAdapter = new DietPlanWeekAdapter(dietPlan, getContext(), realm);
        gridView.setAdapter(weekAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        weekLabel = view.findViewById(R.id.diet_plan_scheduler_seekbar_label);
        SeekBar weekSeekBar = view.findViewById(R.id.diet_plan_scheduler_seekbar);

        // With 4 weeks, the max is 3, so progress 0..3 covers weeks 1..4. The listener is attached
        // before setProgress so that a change of progress reaches onProgressChanged; week 1 is no
        // change, so the label is written after it as well.
        weekSeekBar.setMax(dietPlan.getWeeks() - 1);
        weekSeekBar.setOnSeekBarChangeListener(this);
        weekSeekBar.setProgress(currentWeek - 1);
        weekLabel.setText(String.format("%s %s", getResources().getString(R.string.week), AppUtils.toPersianDigits(String.valueOf(currentWeek))));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateView. The Realm is closed later, in onDetach.
        EventBus
                .getDefault()
                .unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The Realm closes after the view is gone, because the adapter and any open day action
        // mode hold the same instance.
        realm.close();
    }
}
