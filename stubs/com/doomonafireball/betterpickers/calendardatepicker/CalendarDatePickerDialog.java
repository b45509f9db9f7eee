/* Stand-in for Betterpickers' CalendarDatePickerDialog (not served by any registry): shows the platform DatePickerDialog and reports the picked date. */
package com.doomonafireball.betterpickers.calendardatepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

public class CalendarDatePickerDialog extends DialogFragment {

    /** monthOfYear is zero-based, as in java.util.Calendar. */
    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;

    public CalendarDatePickerDialog() {
    }

    public static CalendarDatePickerDialog newInstance(OnDateSetListener listener,
            int year, int monthOfYear, int dayOfMonth) {
        CalendarDatePickerDialog dialog = new CalendarDatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The start date lives only in unsaved fields, so a rebuilt dialog gets zero year, month
        // and day, unlike Betterpickers, which saves the selected date.
        return new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int pickedYear, int pickedMonth, int pickedDay) {
                if (listener != null) {
                    listener.onDateSet(CalendarDatePickerDialog.this, pickedYear, pickedMonth, pickedDay);
                }
            }
        }, year, monthOfYear, dayOfMonth);
    }
}
