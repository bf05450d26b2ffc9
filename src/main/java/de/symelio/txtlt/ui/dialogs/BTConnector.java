/*
 * Shows a dialog that lists nearby Bluetooth devices while a scan runs, and reports either the
 * chosen device or an abort through Callback. connect builds the dialog and starts a BTScan whose
 * listener adds each found device that passes isOK to the list adapter. An item click stops the
 * scan, closes the dialog and hands over the device. The abort button, a cancel and a selection
 * each stop the same scanner, so the scanner object is shared by all three handlers.
 */
package de.symelio.txtlt.ui.dialogs;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.bt.BT;
import de.symelio.txtlt.backend.bt.BTScan;
import de.symelio.txtlt.ui.UIHelper;

import java.util.ArrayList;

public class BTConnector {
	
	/** Callback for connection-attempts */
	public interface Callback {
		/** Dialog was closed, no device selected */
		public void onAborted();
		
		/** A device was selected */
		public void onDeviceSelected(BluetoothDevice device);
	}
	
	/** Wrapper class for BluetoothDevice to allow pretty printing */
	private static class Wrapper {
		private BluetoothDevice dev;
		public Wrapper(BluetoothDevice dev) {
			this.dev = dev;
		}
		public BluetoothDevice getDevice() {
			return dev;
		}
		@Override
		public String toString() {
			// List text is the device name followed by its address in brackets; a null name is
			// printed as "null" by string concatenation.
			return dev.getName() + " [" + dev.getAddress() + "]";
		}
	}
	
	/** Shows the bluetooth connection-dialog */
	public static final void connect(final BT bt, final Callback callback) {
		final Context ctx = bt.getContext();
		final BTScan scanner = new BTScan(bt);

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.dlg_connect_bt);

		// Build layout
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		UIHelper.setDialogPadding(layout);
		// One LayoutParams instance is shared by the header and the list: full width, height
		// wrapped to content.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
		);

		// Build header
		TextView txtView = new TextView(ctx);
		txtView.setText(R.string.dlg_connect_bt_info);
		txtView.setLayoutParams(lp);
		layout.addView(txtView);

		// Build ListView
		ListView listView = new ListView(ctx);
		// The adapter starts empty and is filled only as the scan reports devices.
		final ArrayAdapter<Wrapper> adapter = new ArrayAdapter<Wrapper>(
			bt.getContext(), android.R.layout.simple_list_item_1
		);
		listView.setAdapter(adapter);
		listView.setLayoutParams(lp);
		layout.addView(listView);

		builder.setView(layout);

		// Abort-button
		builder.setNegativeButton(R.string.btn_abort, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int item) {
				// A negative-button click dismisses the dialog without cancelling it, so this
				// handler and the cancel listener do not both run for one close.
				scanner.stop();
				callback.onAborted();
			}
		});

		// Closing the dialog with back or a tap outside aborts it like the button.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				scanner.stop();
				callback.onAborted();
			}
		});

		// Created before the item listener is set, because that listener captures ad in order to
		// dismiss it.
		final AlertDialog ad = builder.create();

		// The scan starts before the dialog is shown, and results go straight into the adapter.
		scanner.scan(new BTScan.Listener() {
			@Override
			public final void onFoundDevice(BluetoothDevice dev) {
				if (isOK(dev))
					adapter.add(new Wrapper(dev));
			}
			@Override
			public final void onFoundDevices(ArrayList<BluetoothDevice> arrayList) {}
		});
	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
				AdapterView<?> parent, View view, int position, long id
			) {
				scanner.stop();
				// dismiss rather than cancel, so the cancel listener does not fire and onAborted
				// is not reported alongside the selection.
				ad.dismiss();
				// position indexes the adapter, whose order is the order in which devices were
				// added.
				callback.onDeviceSelected(adapter.getItem(position).getDevice());
			}
		});
		
		ad.show();
	}

	/** Only lists devices whose address has the accepted vendor prefix */
	private static final boolean isOK(BluetoothDevice dev) {
		// startsWith compares characters exactly, including case, against the first three octets
		// of the address.
		return dev.getAddress().startsWith("10:45:F8");
	}
}
