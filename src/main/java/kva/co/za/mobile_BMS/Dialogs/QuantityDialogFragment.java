/*
 * Shows a dialog with one text field; OK passes the text to the hosting MainActivity, and Cancel
 * just closes the dialog.
 */
package kva.co.za.mobile_BMS.Dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import kva.co.za.mobile_BMS.Activities.MainActivity;

/**
 * Asks for the UC server's address and hands it to MainActivity.set_wifi_IP.
 */
public class QuantityDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK listener captures this field and reads it when the button is pressed.
        final EditText input = new EditText(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setTitle("UC-server address")
                .setView(input)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // The text goes as typed, untrimmed and possibly empty; the cast needs the
                    // dialog to be shown from a MainActivity.
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) getActivity()).set_wifi_IP(input.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
