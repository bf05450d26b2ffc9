/*
 * Wraps an Activity's Bluetooth adapter and runs the two checks needed before scanning or
 * connecting: whether the adapter is on and whether the runtime permissions are granted. Both
 * checks return true only when nothing is missing. Otherwise they start an asynchronous system
 * request and return false, so the caller has to check again once the activity has received the
 * result.
 */
package de.symelio.txtlt.backend.bt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import de.symelio.txtlt.R;

public class BT {
    private final BluetoothManager manager;
    private final BluetoothAdapter adapter;
    private final Activity act;

    public BT(Activity act) {
        this.act = act;
        manager = (BluetoothManager) act.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager.getAdapter();
    }

    /**
     * Returns at once. If the adapter is off it launches the system enable prompt, whose outcome
     * reaches the activity's result callback with request code 1, so false means "check again
     * later" rather than "failed".
     */
    public final boolean ensureEnabled() {
        if (!adapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            act.startActivityForResult(enableIntent, 1);
            return false;
        }
        return true;
    }

    /**
     * Request codes 102 and 107 tell the two permission sets apart in the activity's permission
     * result callback.
     */
    public final boolean ensureRights() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return requirePermission(act,
                new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
                102);
        } else {
            // Android 12 (S) and later support runtime-permission for Bluetooth-devices
            return requirePermission(act,
                new String[] { Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT },
                107);
        }
    }

    /**
     * Stops at the first permission that is not granted; an empty array counts as all granted.
     */
    private static final boolean allGranted(Activity act,  String[] permissions){
        for(String perm: permissions){
            if(ActivityCompat.checkSelfPermission(act,perm) != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    /**
     * Shows an explanatory dialog first and asks the system for the permissions only once it is
     * dismissed, by the OK button or otherwise. The answer comes back asynchronously, so this
     * returns false even when the user is about to grant them.
     */
    private static final boolean requirePermission(final Activity act, final String[] permissions, final int requestCode) {
        if(allGranted(act, permissions)) {
            return true;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle(R.string.msg_location_rights_info_title);
            builder.setMessage(R.string.msg_location_rights_info);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ActivityCompat.requestPermissions(act, permissions, requestCode);
                }
            });
            builder.show();
            return false;
        }
    }

    public final Context getContext() { return act; }

    public final Activity getActivity() { return act; }

    public final BluetoothAdapter getAdapter() { return adapter; }
}
