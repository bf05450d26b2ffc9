/*
 * Static helpers for Bluetooth LE availability and location. They close the activity when BLE is
 * missing, test whether GPS is on, and show an informational dialog about enabling location.
 */
package de.symelio.txtlt.backend.bt;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.symelio.txtlt.R;

public class BTHelper {
	/**
	 * When the device lacks BLE, this shows a toast and finishes the activity. It returns normally
	 * either way, so the caller keeps running until the activity actually closes.
	 */
	public static final void checkBLE(Activity activity) {
		if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(activity, R.string.err_no_ble, Toast.LENGTH_LONG).show();
			activity.finish();
			return;
		}
	}

	public static final boolean isLocationEnabled(Activity activity) {
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; network-based location does not count.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static final void showEnableLocationInfoDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
		builder.setTitle(R.string.msg_location_enabled_info_title);
		builder.setMessage(R.string.msg_location_enabled_info);
		// An OK button with no handler just closes the dialog.
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();

	}
}
