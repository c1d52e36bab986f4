/*
 * Applies a date chosen in the picker. It shows the date on the button in Persian digits, stores
 * it in the tracker fragment's date fields and reloads that day's exercise list into the given
 * view.
 */
package org.sellalix.app.tracker;

import android.view.View;
import android.widget.Button;

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;

import org.sellalix.app.util.AppUtils;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final ExerciseTrackerFragment fragment;
    final Button button;
    final View view;

    DateSetListener(ExerciseTrackerFragment fragment, Button button, View view) {
        this.fragment = fragment;
        this.button = button;
        this.view = view;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker counts months from zero, so one is added wherever the month is used; picking
        // the first month shows and stores 1.
        button.setText(AppUtils.toPersianDigits(String.format("%s/%s/%s", String.valueOf(year), String.valueOf(monthOfYear + 1), String.valueOf(dayOfMonth))));
        fragment.year = year;
        fragment.month = monthOfYear + 1;
        fragment.day = dayOfMonth;
        fragment.loadExercises(this.view, year, monthOfYear + 1, dayOfMonth);
    }
}
