/*
 * Lays out a padded RecyclerView at fixed widths to read the span count GridAutoFitLayoutManager
 * picks, and checks AppUtils.formatPersianDateTime on a fixed instant. The mdpi qualifier makes
 * one dp equal one pixel, so the widths used are exact, and the plain Application class replaces
 * the app's own.
 */
package org.sellalix.app.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Instant;
import java.util.Date;

import net.time4j.android.ApplicationStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mdpi", application = android.app.Application.class)
public class GridAutoFitLayoutManagerTest {

    /**
     * A concrete holder is needed because RecyclerView.ViewHolder is abstract.
     */
    private static final class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    private static int spansAt(Activity activity, GridAutoFitLayoutManager manager, int width) {
        RecyclerView list = new RecyclerView(activity);
        // 10 px on each side, so 20 px less width is available for columns.
        list.setPadding(10, 0, 10, 0);
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<Holder>() {
            @Override
            public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new Holder(new View(parent.getContext()));
            }

            @Override
            public void onBindViewHolder(Holder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Five items, so layout has children to place.
                return 5;
            }
        });
        // An exact width spec forces the list to the given width, which the manager divides into
        // columns during layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 400);
        return manager.getSpanCount();
    }

    @Test
    public void spanCountFollowsWidthLessPaddingWithAFloorOfOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 340 - 20 = 320 holds three 100 px columns; 300 - 20 = 280 holds only two.
        assertEquals(3, spansAt(activity, new GridAutoFitLayoutManager(activity, 100, RecyclerView.VERTICAL, false), 340));
        assertEquals(2, spansAt(activity, new GridAutoFitLayoutManager(activity, 100, RecyclerView.VERTICAL, false), 300));
        // A column width of 0 still gives one span, the floor.
        assertEquals(1, spansAt(activity, new GridAutoFitLayoutManager(activity, 0, RecyclerView.VERTICAL, false), 150));
    }

    @Test
    public void aDateTimeShowsTheMinutesInTwoDigits() {
        // Initializes Time4J for the test application before its Persian calendar is used.
        ApplicationStarter.initialize(RuntimeEnvironment.getApplication(), false);
        // 06:35 UTC is 10:05 in Tehran (UTC+3:30) on 25 Dey 1402.
        assertEquals(AppUtils.toPersianDigits("1402/10/25 10:05"),
                AppUtils.formatPersianDateTime(Date.from(Instant.parse("2024-01-15T06:35:00Z"))));
    }
}
