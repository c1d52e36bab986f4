/*
 * Stand-in for the styled alert dialog library: the dialog that
 * lib.dialog.styled.core.AlertDialogBuilder builds. It is an AppCompat AlertDialog.
 */
package lib.dialog.styled.core;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

/**
 * An AppCompat AlertDialog whose positive button, when the builder was given a positive callback,
 * hands the click to that callback with this dialog and BUTTON_POSITIVE. The callback decides
 * whether the dialog closes (it calls dismiss()); without a callback the button just closes it.
 */
public class StyledAlertDialog extends AlertDialog {

    private final AlertDialogBuilder.OnPositiveListener positiveListener;

    StyledAlertDialog(Context context, AlertDialogBuilder.OnPositiveListener positiveListener) {
        super(context);
        this.positiveListener = positiveListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The buttons exist once the content is installed; replacing the click handler keeps the
        // AlertDialog from closing by itself.
        Button positive = getButton(BUTTON_POSITIVE);
        if (positiveListener != null && positive != null) {
            positive.setOnClickListener(v -> positiveListener.onClick(this, BUTTON_POSITIVE));
        }
    }
}
