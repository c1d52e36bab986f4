/*
 * Stand-in for the Persian date picker library (com.mohamadamin.persianmaterialdatetimepicker):
 * a dialog fragment with year, month and day pickers over the Persian calendar, whose OK button
 * hands the picked date to the listener.
 */
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import org.sellalix.app.R;

/**
 * Shown with show(getActivity().getFragmentManager(), tag), as the library's dialog is a
 * framework DialogFragment. The pickers are the NumberPickers R.id.stub_date_picker_year,
 * stub_date_picker_month (1 to 12) and stub_date_picker_day; OK is the AlertDialog's positive
 * button.
 */
public class DatePickerDialog extends DialogFragment {

    /** Told the picked date; monthOfYear is 0-based. */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final int FIRST_YEAR = 1300;
    private static final int LAST_YEAR = 1500;

    private OnDateSetListener callBack;

    /** A dialog opening on the given Persian date; monthOfYear is 0-based. */
    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callBack = callBack;
        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, monthOfYear);
        args.putInt(KEY_DAY, dayOfMonth);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int year = args.getInt(KEY_YEAR);
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.stub_date_picker, null);
        NumberPicker yearPicker = content.findViewById(R.id.stub_date_picker_year);
        NumberPicker monthPicker = content.findViewById(R.id.stub_date_picker_month);
        NumberPicker dayPicker = content.findViewById(R.id.stub_date_picker_day);

        yearPicker.setMinValue(Math.min(FIRST_YEAR, year));
        yearPicker.setMaxValue(Math.max(LAST_YEAR, year));
        yearPicker.setValue(year);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(args.getInt(KEY_MONTH) + 1);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(lengthOfMonth(yearPicker.getValue(), monthPicker.getValue()));
        dayPicker.setValue(args.getInt(KEY_DAY));

        // The last day follows the picked year and month (29 to 31 days).
        NumberPicker.OnValueChangeListener monthLength = (picker, oldValue, newValue) ->
                dayPicker.setMaxValue(lengthOfMonth(yearPicker.getValue(), monthPicker.getValue()));
        yearPicker.setOnValueChangedListener(monthLength);
        monthPicker.setOnValueChangedListener(monthLength);

        return new AlertDialog.Builder(getActivity())
                .setView(content)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    int pickedYear = yearPicker.getValue();
                    int pickedMonth = monthPicker.getValue();
                    int pickedDay = Math.min(dayPicker.getValue(), lengthOfMonth(pickedYear, pickedMonth));
                    if (callBack != null) {
                        callBack.onDateSet(this, pickedYear, pickedMonth - 1, pickedDay);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** Days in a Persian month; month is 1-based. */
    private static int lengthOfMonth(int year, int month) {
        return net.time4j.calendar.PersianCalendar.of(year, month, 1).lengthOfMonth();
    }
}
