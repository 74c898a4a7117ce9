/*
 * Stand-in for the Thai date picker library (not served by a registry): a dialog fragment around
 * the platform's date picker that hands the picked date to its listener. As with the library, the
 * listener gets the Gregorian year and the month counted from 0.
 */
package com.layernet.thaidatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class DatePickerDialog extends DialogFragment {
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year, month, day;
    private boolean yearPickerFirst;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    /** The spinner style, whose year column can be set at once, instead of the calendar. */
    public void showYearPickerFirst(boolean yearPickerFirst) {
        this.yearPickerFirst = yearPickerFirst;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This stub picks the platform's spinner dialog, while the library opens its own dialog on
        // its year list.
        return new android.app.DatePickerDialog(getActivity(), yearPickerFirst ? AlertDialog.THEME_HOLO_LIGHT : 0,
                (picker, y, m, d) -> listener.onDateSet(this, y, m, d), year, month, day);
    }
}
