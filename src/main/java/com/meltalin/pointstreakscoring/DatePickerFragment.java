/*
 * Shows a DatePickerDialog seeded from the fragment's arguments and passes the chosen date to the
 * target fragment, which must implement DatePickerCallback or the cast throws.
 */
package com.meltalin.pointstreakscoring;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

/**
 * Date picker starting at the "year", "month" and "day" arguments. The picked date goes to the
 * target fragment's DatePickerCallback.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The month argument goes straight to the dialog, so it uses the dialog's zero-based
        // month.
        return new DatePickerDialog(getActivity(), this, getArguments().getInt("year"), getArguments().getInt("month"), getArguments().getInt("day"));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        ((DatePickerCallback) getTargetFragment()).datePickerOk(year, month, day);
    }
}
