/*
 * Shows a TimePickerDialog seeded from the arguments and passes the chosen time to the target
 * fragment, which must implement TimePickerCallback for the cast to succeed.
 */
package com.meltalin.pointstreakscoring;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

/**
 * Time picker starting at the "hour" and "minute" arguments. The picked time goes to the target
 * fragment's TimePickerCallback.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The false argument selects the 12-hour layout; the callback still receives hourOfDay
        // from 0 to 23.
        return new TimePickerDialog(getActivity(), this, getArguments().getInt("hour"), getArguments().getInt("minute"), false);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        ((TimePickerCallback) getTargetFragment()).timePickerOk(hourOfDay, minute);
    }
}
