/*
 * Stand-in for the styled alert dialog library's builder (lib.dialog.styled.core): builds a
 * StyledAlertDialog (an AppCompat AlertDialog) with a header style, title, description, custom
 * view, positive button and positive callback.
 */
package lib.dialog.styled.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import lib.dialog.styled.core.header.DialogHeaderStyle;

/**
 * Collects the parts of a dialog; build() makes the dialog and show() builds and shows it.
 */
public class AlertDialogBuilder {

    /**
     * Called when the positive button is clicked, with the dialog (its custom view's children are
     * found through dialog.findViewById) and DialogInterface.BUTTON_POSITIVE.
     */
    public interface OnPositiveListener {
        void onClick(StyledAlertDialog dialog, int which);
    }

    private final Context context;
    private DialogHeaderStyle headerStyle;
    private CharSequence title;
    private CharSequence description;
    private CharSequence positiveText;
    private View customView;
    private int[] customViewPadding;
    private OnPositiveListener positiveListener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * HEADER_WITH_TITLE shows the title in the dialog's header; with no header style the dialog
     * has no header and the title is not shown.
     */
    public AlertDialogBuilder setHeaderStyle(DialogHeaderStyle headerStyle) {
        this.headerStyle = headerStyle;
        return this;
    }

    public AlertDialogBuilder setTitle(int titleRes) {
        this.title = context.getText(titleRes);
        return this;
    }

    /** The dialog's message. */
    public AlertDialogBuilder setDescription(int descriptionRes) {
        this.description = context.getText(descriptionRes);
        return this;
    }

    /** The dialog's message. */
    public AlertDialogBuilder setDescription(CharSequence description) {
        this.description = description;
        return this;
    }

    /** The dialog's message: the same as setDescription(CharSequence). */
    public AlertDialogBuilder setMessage(CharSequence message) {
        return setDescription(message);
    }

    /**
     * A view shown below the message, with the given space (in dp) on its left, top, right and
     * bottom.
     */
    public AlertDialogBuilder setCustomView(View customView, int left, int top, int right, int bottom) {
        this.customView = customView;
        this.customViewPadding = new int[] {left, top, right, bottom};
        return this;
    }

    public AlertDialogBuilder setPositiveButtonText(int textRes) {
        this.positiveText = context.getText(textRes);
        return this;
    }

    /** The positive button's callback; it closes the dialog itself when it is done. */
    public AlertDialogBuilder onPositive(OnPositiveListener listener) {
        this.positiveListener = listener;
        return this;
    }

    /** The same as onPositive(listener). */
    public AlertDialogBuilder setOnPositiveClicked(OnPositiveListener listener) {
        return onPositive(listener);
    }

    public StyledAlertDialog build() {
        StyledAlertDialog dialog = new StyledAlertDialog(context, positiveListener);
        if (headerStyle == DialogHeaderStyle.HEADER_WITH_TITLE && title != null) {
            dialog.setTitle(title);
        }
        if (description != null) {
            dialog.setMessage(description);
        }
        if (customView != null) {
            float density = context.getResources().getDisplayMetrics().density;
            dialog.setView(customView,
                    Math.round(customViewPadding[0] * density),
                    Math.round(customViewPadding[1] * density),
                    Math.round(customViewPadding[2] * density),
                    Math.round(customViewPadding[3] * density));
        }
        if (positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, (DialogInterface.OnClickListener) null);
        }
        return dialog;
    }

    public StyledAlertDialog show() {
        StyledAlertDialog dialog = build();
        dialog.show();
        return dialog;
    }
}
