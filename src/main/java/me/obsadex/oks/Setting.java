package me.obsadex.oks;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import me.obsadex.oks.tools.PrefsStore;
import me.obsadex.oks.tools.alarm.AlarmSetService;

/**
 * Settings screen: the two daily reminder times with their on/off boxes, auto sign-in, vibration
 * and the wifi and mobile boxes. All but the wifi and mobile boxes is saved through PrefsStore when
 * the screen is left, and the alarms are then set again for the saved times.
 */
public class Setting extends Activity implements View.OnClickListener {
	CheckBox firstTimeCheck, secondTimeCheck, autoSignCheckBox, vibrateCheckBox, wifiCheckBox,
			mobileCheckBox;
	Button firstTimeButton, secondTimeButton, backupButton;
	PrefsStore prefs;
	// Times as "H:mm", the form PrefsStore keeps
	String firstTime, secondTime;
	// The time the open picker sets: 1 for the first, 2 for the second
	int pickingTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		firstTimeCheck = findViewById(R.id.firstTimeCheck);
		secondTimeCheck = findViewById(R.id.secondTimeCheck);
		autoSignCheckBox = findViewById(R.id.autoSignCheck);
		vibrateCheckBox = findViewById(R.id.vibrateCheck);
		wifiCheckBox = findViewById(R.id.wifiCheck);
		mobileCheckBox = findViewById(R.id.mobileCheck);
		firstTimeButton = findViewById(R.id.firstTimeButton);
		secondTimeButton = findViewById(R.id.secondTimeButton);
		backupButton = findViewById(R.id.backupButton);

		prefs = new PrefsStore(this);
		firstTime = prefs.getAlarm01String();
		secondTime = prefs.getAlarm02String();
		firstTimeButton.setText(firstTime);
		secondTimeButton.setText(secondTime);
		firstTimeCheck.setChecked(prefs.isAlarm01Enabled());
		secondTimeCheck.setChecked(prefs.isAlarm02Enabled());
		// Set before the listeners, so showing the stored state raises no warning
		autoSignCheckBox.setChecked(prefs.isAutoSignEnabled());
		vibrateCheckBox.setChecked(prefs.isVibrateEnabled());

		autoSignCheckBox.setOnCheckedChangeListener(new WarningDialogCheckListener(this));
		wifiCheckBox.setOnCheckedChangeListener(new WifiCheckSyncListener(this));
		mobileCheckBox.setOnCheckedChangeListener(new MobileCheckSyncListener(this));
		firstTimeButton.setOnClickListener(this);
		secondTimeButton.setOnClickListener(this);
		backupButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.firstTimeButton:
			case R.id.secondTimeButton:
				pickingTime = v.getId() == R.id.firstTimeButton ? 1 : 2;
				int[] time = PrefsStore.parseTimeSpec(pickingTime == 1 ? firstTime : secondTime);
				new TimePickerDialog(this, new TimeSetListener(this), time[0], time[1], true).show();
				break;
			case R.id.backupButton:
				startActivity(new Intent(this, Backup.class));
				break;
			default:
				break;
		}
	}

	/**
	 * Takes the time picked for the first or second reminder and shows it on its button.
	 */
	void setPickedTime(int hour, int minute) {
		String time = hour + ":" + (minute < 10 ? "0" : "") + minute;
		if (pickingTime == 1) {
			firstTime = time;
			firstTimeButton.setText(time);
		} else {
			secondTime = time;
			secondTimeButton.setText(time);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The wifi and mobile boxes have no key in PrefsStore, so they are not saved
		prefs.beginEdit();
		prefs.setAlarm01String(firstTime);
		prefs.setAlarm02String(secondTime);
		prefs.setAlarm01Enabled(firstTimeCheck.isChecked());
		prefs.setAlarm02Enabled(secondTimeCheck.isChecked());
		prefs.setAutoSignEnabled(autoSignCheckBox.isChecked());
		prefs.setVibrateEnabled(vibrateCheckBox.isChecked());
		prefs.commitChanges();
		startService(new Intent(this, AlarmSetService.class));
	}
}
