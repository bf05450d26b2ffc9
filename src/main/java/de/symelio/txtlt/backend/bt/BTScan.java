/*
 * Collects Bluetooth LE devices for selection. It starts with the bonded devices, then adds each
 * newly seen scan result and tells the one registered listener.
 */
package de.symelio.txtlt.backend.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.util.ArrayList;
import java.util.List;

public class BTScan {

	private final BT bt;
	private BluetoothLeScanner scanner = null;
	/**
	 * Seeded with bonded devices, which are never reported through onFoundDevice. Scan results are
	 * matched against it with equals.
	 */
	private ArrayList<BluetoothDevice> devices = new ArrayList<>();

	final ScanCallback callback = new ScanCallback() {
		public final void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			// Repeated advertisements from a device already in the list return early, so the
			// listener hears each new device once per BTScan.
			if (!devices.contains(device)) {
				devices.add(result.getDevice());
				// Gets the list this scanner keeps adding to, called before onFoundDevice for the
				// same device.
				if (listener != null)
					listener.onFoundDevices(devices);
			} else {
				return;
			}
			if (listener != null)
				listener.onFoundDevice(device);

		}

		@Override
		public final void onBatchScanResults(List<ScanResult> results) {

		}

		@Override
		public final void onScanFailed(int errorCode) {

		}
	};

	private Listener listener;

	public BTScan(final BT bt) {
		this.bt = bt;
		BTHelper.checkBLE(bt.getActivity());

		scanner = this.bt.getAdapter().getBluetoothLeScanner();

		{
			// Reads bonded devices from the default adapter, not from bt's adapter.
			for (BluetoothDevice d : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
				devices.add(d);
			}
		}
	}

	public void stop() {
		scanner.stopScan(callback);
	}

	/**
	 * Replaces any earlier listener. A null filter list reports every advertising device; stop
	 * must later receive this same callback object.
	 */
	public void scan(Listener listener) {
		this.listener = listener;

		ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
		scanner.startScan(null, settings, callback);
	}

	public interface Listener {
		void onFoundDevice(BluetoothDevice d);

		void onFoundDevices(ArrayList<BluetoothDevice> devices);
	}
}
