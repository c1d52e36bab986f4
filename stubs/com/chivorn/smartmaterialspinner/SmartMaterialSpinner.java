/*
 * Stand-in for SmartMaterialSpinner (com.chivorn.smartmaterialspinner): an AppCompatSpinner that
 * takes its items as a list and shows a hint until an item is chosen.
 */
package com.chivorn.smartmaterialspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.List;

/**
 * After setItem nothing is chosen: the hint shows and the item-selected listener hears nothing
 * until the user picks an item or setSelection is called; from then on it is told each choice
 * with the item's position in the list.
 */
public class SmartMaterialSpinner<T> extends AppCompatSpinner {

    private CharSequence hint;
    private boolean chosen;
    private ArrayAdapter<T> itemsAdapter;
    private AdapterView.OnItemSelectedListener listener;
    private int reportedPosition = INVALID_POSITION;

    public SmartMaterialSpinner(Context context) {
        super(context);
    }

    public SmartMaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(List<T> items) {
        chosen = false;
        reportedPosition = INVALID_POSITION;
        itemsAdapter = new ArrayAdapter<T>(getContext(), android.R.layout.simple_spinner_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (!chosen && view instanceof TextView) {
                    ((TextView) view).setText("");
                    ((TextView) view).setHint(hint);
                }
                return view;
            }
        };
        itemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(itemsAdapter);
    }

    /** Shown in place of an item while none is chosen. */
    public void setHint(int hintRes) {
        hint = getContext().getText(hintRes);
        if (itemsAdapter != null) {
            itemsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setSelection(int position) {
        boolean firstChoice = !chosen;
        chosen = true;
        if (firstChoice && itemsAdapter != null) {
            // Redraws the shown item, which was the hint.
            itemsAdapter.notifyDataSetChanged();
        }
        boolean unchanged = position == getSelectedItemPosition();
        super.setSelection(position);
        // The spinner only reports a change of position; the first choice of the item that was
        // already under the hint is reported here.
        if (firstChoice && unchanged && getAdapter() != null
                && position >= 0 && position < getAdapter().getCount()) {
            report(this, getSelectedView(), position, getAdapter().getItemId(position));
        }
    }

    /** Tells the listener of a chosen position, once (a refresh of the items reports it again). */
    private void report(AdapterView<?> parent, View view, int position, long id) {
        if (chosen && listener != null && position != reportedPosition) {
            reportedPosition = position;
            listener.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
        super.setOnItemSelectedListener(listener == null ? null : new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                report(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (chosen) {
                    reportedPosition = INVALID_POSITION;
                    listener.onNothingSelected(parent);
                }
            }
        });
    }
}
