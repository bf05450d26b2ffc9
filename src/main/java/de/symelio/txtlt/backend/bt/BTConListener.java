/*
 * Events BTCon sends to each of its listeners: connection progress, start and end of blocking
 * transfers, and incoming characteristic notifications.
 */
package de.symelio.txtlt.backend.bt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface BTConListener {
	void onBTConnecting();
	void onBTConnected(BluetoothGatt gatt);
	void onBTDisconnected(BluetoothGatt gatt);
	void onBTTransferStarted();
	void onBTTransferDone();
	void onBTCharaChanged(BluetoothGattCharacteristic c);
	void onBTConnectionFailed();
}
