/*
 * Opens a calibration message screen: it inflates the dialog_compass_message layout and passes its
 * text view and the calibration_qibla_message string to ArabicUtilities.setTextArabicCenterID.
 */
package zn.Bestapss2016.AdaanMaroc.qibla;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import zn.Bestapss2016.AdaanMaroc.R;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

public class dialog_info extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_compass_message);

    TextView tv_message_calibration = (TextView) findViewById(R.id.tv_message_calibration);
    ArabicUtilities.setTextArabicCenterID(this, tv_message_calibration, R.string.calibration_qibla_message);
  }
}
