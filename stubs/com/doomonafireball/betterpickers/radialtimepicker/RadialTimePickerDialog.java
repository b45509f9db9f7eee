/* Stand-in for Betterpickers' RadialTimePickerDialog (not served by any registry): shows the platform TimePickerDialog and reports the picked time. */
package com.doomonafireball.betterpickers.radialtimepicker;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

public class RadialTimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute);
    }

    private OnTimeSetListener listener;
    private int hourOfDay;
    private int minute;
    private boolean is24HourMode;

    public RadialTimePickerDialog() {
    }

    public static RadialTimePickerDialog newInstance(OnTimeSetListener listener,
            int hourOfDay, int minute, boolean is24HourMode) {
        RadialTimePickerDialog dialog = new RadialTimePickerDialog();
        dialog.listener = listener;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Hour, minute and mode live only in unsaved fields, so a rebuilt dialog gets zeros and
        // 12-hour mode, unlike Betterpickers, which saves them.
        return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int pickedHour, int pickedMinute) {
                if (listener != null) {
                    listener.onTimeSet(RadialTimePickerDialog.this, pickedHour, pickedMinute);
                }
            }
        }, hourOfDay, minute, is24HourMode);
    }
}
