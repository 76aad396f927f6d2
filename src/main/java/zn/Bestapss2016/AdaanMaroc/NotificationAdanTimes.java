package zn.Bestapss2016.AdaanMaroc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;
import zn.Bestapss2016.AdaanMaroc.notification.NotificationService;

public class NotificationAdanTimes extends Activity {

	TextView textv;
	Spinner sp;
	CheckBox checkBox_noti_setting;
	private NotificationAdanTimes context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notification_setting);

		TextView text_titre_noti = (TextView) findViewById(R.id.text_titre_noti);
		ArabicUtilities.setTextArabicID(this, text_titre_noti, R.string.adan_notification);

		// Lets the anonymous listeners below reach the activity.
		this.context = this;

		checkBox_noti_setting = (CheckBox) findViewById(R.id.checkBox_noti_setting);

		String option = SettingAdan.getPerString(this, "notification_times");
		// Only the exact string "true" checks the box; OK stores Boolean.toString, so saved values
		// are "true" or "false".
		checkBox_noti_setting.setChecked(option.equals("true"));

		checkBox_noti_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The service starts or stops as soon as the box is toggled, but the option is
				// saved only by OK. "No" puts the box back to the saved value, which brings the
				// service back in line with it.
				if (isChecked == true) {
					// start service of the notifications
					context.startService(new Intent(context, NotificationService.class));
				}
				else {
					// stop service of the notifications
					context.stopService(new Intent(context, NotificationService.class));
				}
			}

		});

		Button btn_no = (Button) findViewById(R.id.no_noti);
		btn_no.setText(ArabicUtilities.reshapeSentence(getString(R.string.no_button)));
		btn_no.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				checkBox_noti_setting.setChecked(SettingAdan.getPerString(context, "notification_times").equals("true"));
				finish();
			}
		});

		Button btn_ok = (Button) findViewById(R.id.ok_noti);
		btn_ok.setText(ArabicUtilities.reshapeSentence(getString(R.string.ok_button)));
		btn_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// start service of the notifications
				if (checkBox_noti_setting.isChecked()) {
					context.startService(new Intent(context, NotificationService.class));
				}
				else {
					// stop service of the notifications
					context.stopService(new Intent(context, NotificationService.class));

				}
				// Written after the service call; onCreate reads it back to restore the box.
				SettingAdan.setPerString(getApplicationContext(), "notification_times",
						Boolean.toString(checkBox_noti_setting.isChecked()));
				finish();
			}

		});

	}

}
