/*
 * Static helpers shared across the app. They cover dates, which move between the device clock, UTC
 * ISO strings and the Persian calendar in Tehran time, and weekday numbers that start from
 * Saturday. They also format numbers and weights, with Persian digits for display, and check phone
 * numbers and HTTP status codes. On the Android side they hide the keyboard, clear the fragment
 * back stack, fetch a captcha image and show a feedback dialog. getTehranNow anchors the relative
 * date helpers, and formatPersianDateTime finishes through toPersianDigits. Sync work is queued
 * through WorkManager and feedback is sent to Sentry; the class keeps no state beyond its log tag.
 */
package org.sellalix.app.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;

import io.sentry.Sentry;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;

import lib.dialog.styled.core.AlertDialogBuilder;
import lib.dialog.styled.core.header.DialogHeaderStyle;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.time4j.Moment;
import net.time4j.PlainDate;
import net.time4j.PlainTime;
import net.time4j.TemporalType;
import net.time4j.calendar.PersianCalendar;
import net.time4j.engine.CalendarDays;
import net.time4j.engine.StartOfDay;
import net.time4j.tz.Timezone;
import net.time4j.tz.olson.ASIA;

import org.sellalix.app.R;
import org.sellalix.app.task.SyncDBTask;

public abstract class AppUtils {

    private static final String logTag = "AppUtils";

    /**
     * Counts back from the Tehran midnight returned by getTehranNow, not from the current instant.
     * A weeksAgo of 2 moves back 14 days, and a negative value moves forward.
     */
    public static Date getDateWeeksAgo(int weeksAgo) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getTehranNow());
        cal.add(Calendar.DAY_OF_YEAR, weeksAgo * -7);
        return cal.getTime();
    }

    /**
     * Both hours are read in UTC and joined with a dash, so 08:30 and 10:00 UTC give "08-10";
     * minutes are dropped.
     */
    public static String formatHourRange(Date left, Date right) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return String.format("%s-%s",
                formatter.format(left.getTime()),
                formatter.format(right.getTime()));
    }

    /**
     * Code 98 needs exactly 11 characters beginning with "09". Any other code needs at least 9
     * characters beginning with "00" but not "0098". The characters are not checked to be digits.
     */
    public static boolean isValidPhoneNumber(String phoneNumber, int countryCode) {
        if (phoneNumber.length() < 9) return false;
        if (countryCode == 98 && phoneNumber.length() != 11) return false;
        if (countryCode == 98 && !phoneNumber.startsWith("09")) return false;
        if (countryCode != 98 && phoneNumber.startsWith("0098")) return false;
        return countryCode == 98 || phoneNumber.startsWith("00");
    }

    /**
     * Both instants become calendar dates in the device's default zone before counting, so the
     * result is whole days, and it is negative when endDate is earlier.
     */
    public static int daysBetween(Date startDate, Date endDate) {
        LocalDate startDay = new LocalDate(startDate.getTime());
        LocalDate endDay = new LocalDate(endDate.getTime());
        Log.i(logTag, startDay.toString());
        Log.i(logTag, endDay.toString());
        return Days.daysBetween(startDay, endDay).getDays();
    }


    /**
     * Gson throws when the element is not an array of strings.
     */
    public static String[] jsonToStringArray(JsonElement json) {
        Gson gson = new Gson();
        return gson.fromJson(json, String[].class);
    }

    /**
     * A null activity is ignored; the same name is passed both as the screen name and as the class
     * override.
     */
    public static void trackScreen(Activity activity, String screenName) {
        if (activity != null) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            mFirebaseAnalytics.setCurrentScreen(activity, screenName, screenName);
        }
    }

    /**
     * year, month and day are Persian calendar fields, and dayOffset days are added before the
     * date is fixed at midnight in Tehran. For example, day 1 of a month with offset 1 gives the
     * instant of Tehran midnight on day 2.
     */
    public static Date persianToDate(int year, int month, int day, int dayOffset) {
        PersianCalendar persianDate = (PersianCalendar) PersianCalendar.of(year, month, day)
                .plus(CalendarDays.of(dayOffset));
        Moment moment = persianDate
                .atTime(0, 0)
                .in(Timezone.of(ASIA.TEHRAN), StartOfDay.MIDNIGHT);
        return TemporalType.JAVA_UTIL_DATE.from(moment);
    }

    /**
     * Absolute tolerance of 0.01, so 1.005 and 1.0 count as equal but 1.02 and 1.0 do not.
     */
    public static boolean doublesEqual(double a, double b) {
        return Math.abs(a - b) < 0.01;
    }

    /**
     * 200 and 201 always pass, and 304 passes only when allowNotModified is true. Every other code
     * throws HttpStatusException with the code in its message.
     */
    public static void checkResponseStatus(int httpStatus, boolean allowNotModified) throws HttpStatusException {
        if (httpStatus != 200 && httpStatus != 201) {
            if (!allowNotModified || httpStatus != 304) {
                throw new HttpStatusException(String.format("Connection failed with status code (%s)", httpStatus));
            }
        }
    }

    /**
     * Popping the bottom entry with POP_BACK_STACK_INCLUSIVE removes it and every entry above it,
     * which empties the stack; an empty stack is left alone.
     */
    public static void clearBackStack(FragmentManager supportFragmentManager) {
        Log.i(logTag, "clearBackStack");
        if (supportFragmentManager.getBackStackEntryCount() > 0) {
            Log.i(logTag, "clearBackStack.1");
            supportFragmentManager.popBackStack(supportFragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Accepts only the seconds-precision form ending in a literal Z, read as UTC. Any other input,
     * such as one with milliseconds, is logged and yields null, so callers must check the result.
     */
    public static Date parseIsoDate(String isoDate) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return df.parse(isoDate);
        } catch (ParseException e) {
            Log.i(logTag, e.toString());
        }
        return null;
    }

    /**
     * The instant is converted to Tehran local date and time, and the date is turned into Persian
     * calendar fields. It prints as year/month/day hour:minute with only the minutes zero padded,
     * then the digits are swapped; month 3, day 5 at 7:04 gives .../3/5 7:04 before the swap.
     */
    public static String formatPersianDateTime(Date date) {
        Log.i(logTag, date.toString());
        Moment moment = TemporalType.JAVA_UTIL_DATE.translate(date);
        PersianCalendar persianDate = moment.toZonalTimestamp(ASIA.TEHRAN).toDate().transform(PersianCalendar.class);
        PlainTime time = moment.toZonalTimestamp(ASIA.TEHRAN).toTime();
        String string = String.format("%s/%s/%s %s:%02d", persianDate.getYear(), persianDate.getMonth().getValue(), persianDate.getDayOfMonth(),
                time.getHour(), time.getMinute());
        return AppUtils.toPersianDigits(string);
    }

    /**
     * Same layout that parseIsoDate reads: UTC, seconds precision, literal Z. Locale.US keeps the
     * digits ASCII whatever the device locale is.
     */
    public static String formatIsoDate(Date date) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        df.setTimeZone(tz);
        return df.format(date);
    }

    /**
     * wdIndex runs from 1 to 7 in the numbering of getWeekdayIndex, where 1 is Saturday and picks
     * the first name; values outside that range throw ArrayIndexOutOfBoundsException.
     */
    public static String persianWeekdayName(int wdIndex) {
        String[] dayNames = new String[]{"شنبه", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنج شنبه", "جمعه"};
        return dayNames[wdIndex-1];
    }

    public static int getTodayWeekday() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Calendar numbers Sunday 1 to Saturday 7. The modulo turns Saturday into 0, so after
        // adding 1, Saturday is 1, Sunday is 2 and Friday is 7.
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) % 7;
        return dayOfWeek + 1;
    }

    public static int getWeekdayIndex(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Same Saturday-first mapping as getTodayWeekday, read in the device's default zone.
        return (c.get(Calendar.DAY_OF_WEEK) % 7) + 1;
    }

    public static int getWeekdayOffset(Date date, int offset) {
        // Wraps around the week: Friday (7) plus 1 gives 8 % 7 = 1, which is Saturday, and a sum
        // of 7 gives 0, which becomes 7. Only a non-negative offset keeps the result within 1 to
        // 7.
        int weekdayIndex = (getWeekdayIndex(date) + offset) % 7;
        return weekdayIndex == 0 ? 7 : weekdayIndex;
    }

    public static String formatDecimal(Double value) {
        if (value == null) {
            return "-";
        }

        // Follows the default locale for separator and digits; 3.14159 prints as 3.1 in an English
        // locale.
        return String.format("%.1f", value);
    }

    public static String formatWeight(Context context, Double value) {
        if (value == null) {
            return "-";
        }
        String unit;
        // The value is taken as grams. Below 0.0001 it shows in micrograms, below 1 in milligrams
        // and otherwise in grams, so 0.00005 gives 50.0, 0.25 gives 250.0 and 3 gives 3.0, each
        // with the matching unit string.
        if (value * 1e6 < 100) {
            value = value * 1e6;
            unit = context.getString(R.string.microgram);
        } else if (value * 1e3 < 1000) {
            value = value * 1e3;
            unit = context.getString(R.string.milligram);
        } else {
            unit = context.getString(R.string.gram);
        }
        return String.format("%.1f %s", value, unit);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Returns quietly when the service is unavailable; the view only supplies the window
        // token.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Requests JSON from captchaUrl and loads the image at its image_url field into imageView,
     * with the refresh icon as placeholder and error image. It then hands the hash_code field to
     * callback. On a request error only a log line is written, and callback is not called.
     */
    public static void fetchAndShowImage(
            String captchaUrl,
            ImageView imageView,
            EditText codeInput,
            Context context,
            ResultCallback callback) {
        // Cleared first, so a code typed for the previous captcha does not remain.
        codeInput.getText().clear();

        Log.i(logTag, captchaUrl);

        LoadBuilder requester = Ion.with(context);
        requester.load(captchaUrl);
        Builders.Any.B builder = (Builders.Any.B) requester;
        builder.asJsonObject().setCallback((error, result) -> {
            if (error == null) {
                String imageUrl = result.get("image_url").getAsString();
                Log.i(logTag, imageUrl);
                String hashCode = result.get("hash_code").getAsString();
                Builders.IV.F imageRequest = Ion.with(imageView);
                imageRequest.placeholder(R.drawable.ic_refresh_deep_purple_400_24dp);
                imageRequest.error(R.drawable.ic_refresh_deep_purple_400_24dp);
                imageRequest.load(imageUrl);
                // Runs as soon as the image load starts, not when it finishes, so the hash can
                // arrive before the picture appears.
                callback.onResult(hashCode);
            } else {
                Log.i(logTag, String.valueOf(error));
            }
        });
    }

    /**
     * Changes dst in place and returns that same map; adding 2 and then 3 under one key leaves 5.
     */
    public static Map<String, Float> accumulateFloat(Map<String, Float> dst, String key, float number) {
        if (dst.containsKey(key)) {
            dst.put(key, dst.get(key) + number);
        } else {
            dst.put(key, number);
        }
        return dst;
    }

    /**
     * Maps each ASCII digit to the Extended Arabic-Indic digit used in Persian, keeping every
     * other character, such as slashes and colons.
     */
    public static String toPersianDigits(String s) {
        return s.replace('1', '۱').replace('2', '۲')
                .replace('3', '۳').replace('4', '۴')
                .replace('5', '۵').replace('6', '۶')
                .replace('7', '۷').replace('8', '۸')
                .replace('9', '۹').replace('0', '۰');
    }

    /**
     * Splits on commas without trimming, so "1,2,3" gives [1, 2, 3]. A space, an empty string or a
     * doubled comma throws NumberFormatException.
     */
    public static ArrayList<Integer> parseIntList(String text) {
        String[] parts = text.split(",");
        ArrayList<Integer> result = new ArrayList<>();
        for (String part : parts) {
            result.add(Integer.valueOf(part));

        }
        return result;
    }

    /**
     * Queues a one-off SyncDBTask that runs only with a network connection. Under the unique name
     * "sync-once" with REPLACE, a call made while one is still pending replaces it, so repeated
     * calls do not stack up runs.
     */
    public static void scheduleSync(Context context) {
        androidx.work.Constraints.Builder builder = new androidx.work.Constraints.Builder();
        builder.setRequiredNetworkType(NetworkType.CONNECTED);
        androidx.work.Constraints constraints = builder.build();

        androidx.work.OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SyncDBTask.class)
                .setConstraints(constraints)
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork("sync-once", androidx.work.ExistingWorkPolicy.REPLACE, request);
    }

    public static void showFeedbackDialog(Activity activity) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater no dialog is shown at all.
        if (layoutInflater == null) {
            return;
        }
        View view = layoutInflater.inflate(R.layout.feedback_dialog, null);

        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);

        alertDialogBuilder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
        alertDialogBuilder.setTitle(R.string.register_feedback);
        alertDialogBuilder.setCustomView(view,10,10,10,10);
        alertDialogBuilder.setPositiveButtonText(R.string.register);

        alertDialogBuilder.onPositive((dialog, which) -> {
            String feedbackMessage = ((EditText) dialog
                    .findViewById(R.id.feedback_message_input))
                    .getText().toString().trim();
            // Blank or whitespace-only text neither reports nor dismisses. Otherwise the message
            // goes to Sentry as an INFO event, with the text in the "message" extra.
            if (!feedbackMessage.isEmpty()) {
                EventBuilder report = new EventBuilder();
                report.withMessage("User sent feedback");
                report.withLevel(Event.Level.INFO);
                report.withLogger(logTag);
                report.withExtra("message", feedbackMessage);
                Sentry.capture(report);
                dialog.dismiss();
            }
        });


        alertDialogBuilder.build().show();
    }

    /**
     * Returns the start of the current day in Tehran, not the current instant. The present moment
     * is turned into a Tehran calendar date, then back into that date's first moment in Tehran.
     */
    public static Date getTehranNow() {
        PlainDate tehranNow =
                TemporalType.JAVA_UTIL_DATE.translate(new Date())
                        .toZonalTimestamp(ASIA.TEHRAN)
                        .getCalendarDate();
        return TemporalType.JAVA_UTIL_DATE.from(tehranNow.atStartOfDay().inTimezone(ASIA.TEHRAN));
    }
}
