/*
 * Passes the hour and minute picked in a TimePickerDialog to Setting.setPickedTime; the picker
 * view itself is not used.
 */
package me.obsadex.oks;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final Setting settings;

    TimeSetListener(Setting settings) {
        this.settings = settings;
    }

    public final void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
        this.settings.setPickedTime(hourOfDay, minute);
    }
}
