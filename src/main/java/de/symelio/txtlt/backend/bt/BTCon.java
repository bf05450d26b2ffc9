/*
 * Wraps one Bluetooth LE GATT link and turns the platform's asynchronous callbacks into blocking
 * reads, writes and notification setup for worker threads, while passing connection events to
 * every registered listener. connectToDevice opens a link. The connected callback asks for high
 * priority and starts service discovery, and only once discovery reports back does isConnected
 * turn true and listeners hear onBTConnected. Each blocking call starts a request and then waits
 * on one shared semaphore, which the matching completion callback or a disconnect releases.
 */
package de.symelio.txtlt.backend.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Semaphore;

public final class BTCon {

	/**
	 * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
	 * to it asks the peripheral to send notifications.
	 */
	private final static UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private final BT _bt;
	/**
	 * The constructor's listener comes first. Nothing removes entries, and a listener added twice
	 * hears every event twice.
	 */
	private final ArrayList<BTConListener> listeners = new ArrayList<>();
	/**
	 * Current link; null before the first connect and after that link disconnects.
	 */
	private BluetoothGatt gatt;
	/**
	 * True from service discovery until a disconnect or a new discovery begins; together with a
	 * non-null gatt it makes up isConnected.
	 */
	private boolean servicesOK = false;

	/**
	 * Starts with zero permits. Completion callbacks and disconnects each add one, and each
	 * blocking call takes one.
	 */
	private final Semaphore sema = new Semaphore(0);

	public BTCon(final BT bt, BTConListener listener) {
		// checkBLE may finish the activity but does not throw, so construction goes on even
		// without BLE.
		BTHelper.checkBLE(bt.getActivity());

		_bt = bt;
		listeners.add(listener);
	}

	public final void addListener(BTConListener l) {
		listeners.add(l);
	}

	/**
	 * Shared by every link this object opens. Completion status codes are not checked, so a failed
	 * read, write or descriptor write still unblocks the waiting caller.
	 */
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Intermediate states such as connecting or disconnecting are ignored.
			switch (newState) {
				case BluetoothProfile.STATE_CONNECTED:
					connected(gatt);
					break;
				case BluetoothProfile.STATE_DISCONNECTED:
					disconnected(gatt);
					break;
			}
		}

		@Override
		public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
			servicesDiscovered(gatt);
		}

		@Override
		public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			sema.release();
		}

		@Override
		public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			sema.release();
		}

		@Override
		public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

		}

		@Override
		public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			sema.release();
		}

		@Override
		public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications are not replies to a blocking request, so they touch no semaphore and
			// go straight to the listeners.
			for (BTConListener l : listeners) {
				l.onBTCharaChanged(characteristic);
			}
		}
	};

	private final BluetoothGatt getGatt() {
		return gatt;
	}

	/**
	 * Any earlier connection is dropped first. A null device only disconnects. Listeners hear
	 * onBTConnecting when a connection starts, and onBTConnectionFailed when none can be made.
	 */
	public final void connectToDevice(BluetoothDevice device) {
		// The old link's later disconnect callback reaches disconnected with an object that is no
		// longer this.gatt.
		if (gatt != null)
			gatt.disconnect();

		if (device != null) {
			for (BTConListener l : listeners) {
				l.onBTConnecting();
			}
			// autoConnect false makes a direct connection attempt instead of waiting in the
			// background for the device.
			gatt = device.connectGatt(_bt.getContext(), false, gattCallback);
			// Only a null return is reported here; a connection that fails later never reaches
			// this check.
			if (gatt == null)
				connectionFailed();
		}
	}

	public final boolean isConnected() {
		return gatt != null && servicesOK;
	}

	protected final void connected(BluetoothGatt gatt) {
		// Removes permits left over from an earlier link, so a stale release cannot end the next
		// wait early.
		sema.drainPermits();

		// Priority is requested before discovery, so discovery and later transfers run on the
		// faster connection.
		changePerformance(gatt);
		discoverServices(gatt);
	}

	protected final void disconnected(BluetoothGatt gatt) {
		// A link that ended is closed so it frees its client slot. One that a newer connection
		// replaced only releases a thread still waiting on it; the newer link stays as it is.
		gatt.close();
		if (gatt != this.gatt) {
			sema.release();
			return;
		}

		// Clearing these makes isConnected false, so later reads and writes return at once instead
		// of blocking.
		this.gatt = null;
		servicesOK = false;

		for (BTConListener l : listeners) {
			l.onBTDisconnected(gatt);
		}
		// Wakes a thread blocked in read, write or enableNotifications, so it does not wait
		// forever on a link that is gone.
		sema.release();
	}

	protected final void discoverServices(BluetoothGatt gatt) {
		// Keeps isConnected false until onServicesDiscovered arrives.
		servicesOK = false;

		gatt.discoverServices();
	}

	protected final void servicesDiscovered(BluetoothGatt gatt) {
		// The discovery status is ignored, so listeners hear onBTConnected even when discovery
		// reports an error.
		servicesOK = true;

		for (BTConListener l : listeners) {
			l.onBTConnected(gatt);
		}
	}

	protected final void connectionFailed() {
		for (BTConListener l : listeners) {
			l.onBTConnectionFailed();
		}
	}

	protected final void changePerformance(BluetoothGatt gatt) {
		// High priority asks the stack for a shorter connection interval, trading power for lower
		// latency.
		gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
	}

	public final BluetoothGattService getService(UUID suuid) {
		// Returns null when there is no link or the peripheral has no such service.
		if (getGatt() == null)
			return null;

		return getGatt().getService(suuid);
	}

	/**
	 * Returns silently without a connection or when the stack refuses the request, since no
	 * callback follows then; otherwise blocks until the read callback or a disconnect.
	 * Synchronized so only one operation waits on the single permit at a time.
	 */
	public final synchronized void read(BluetoothGattCharacteristic c) {
		// Blocking here would freeze the UI thread until the Bluetooth callback arrives.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new RuntimeException("must not be called from the main thread!");
		}
		if (!isConnected() || !getGatt().readCharacteristic(c)) {
			return;
		}

		for (BTConListener l : listeners) {
			l.onBTTransferStarted();
		}
		try {
			// Released by onCharacteristicRead, or by disconnected if the link drops first.
			sema.acquire();
		} catch (InterruptedException e) {
			// An interrupt escapes as an unchecked exception; listeners then get
			// onBTTransferStarted without onBTTransferDone.
			throw new RuntimeException(e);
		}

		for (BTConListener l : listeners) {
			l.onBTTransferDone();
		}
	}

	/**
	 * Returns silently without a connection or when the request is refused; otherwise blocks like
	 * read.
	 */
	public final synchronized void write(BluetoothGattCharacteristic c) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new RuntimeException("must not be called from the main thread!");
		}
		if (!isConnected() || !getGatt().writeCharacteristic(c)) {
			return;
		}

		for (BTConListener l : listeners) {
			l.onBTTransferStarted();
		}
		try {
			sema.acquire();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}

		for (BTConListener l : listeners) {
			l.onBTTransferDone();
		}
	}

	/**
	 * Turns on local delivery of changes, then writes the notification descriptor and waits for
	 * onDescriptorWrite. If the link is still up, it writes the same descriptor a second time and
	 * waits again. Unlike read and write, it does not check the thread and sends no transfer
	 * events.
	 */
	public final synchronized void enableNotifications(BluetoothGattCharacteristic c) {
		if (!isConnected()) {
			return;
		}

		getGatt().setCharacteristicNotification(c, true);

		BluetoothGattDescriptor descriptor = c.getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		if (!gatt.writeDescriptor(descriptor)) {
			return;
		}

		try {
			sema.acquire();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}

		// The wait may have been ended by a disconnect rather than the descriptor callback, so the
		// link is checked again.
		if (!isConnected()) {
			return;
		}
		if (!gatt.writeDescriptor(descriptor)) {
			return;
		}

		try {
			sema.acquire();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private static final void dumpServices(BluetoothGatt gatt) {
		for (BluetoothGattService s : gatt.getServices()) {
			android.util.Log.e("gatt", "-----------------------------------------------------------------------------------------");
			android.util.Log.e("gatt", s + "");
			android.util.Log.e("gatt", s.getUuid() + "");

			for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
				android.util.Log.e("gatt", "----" + c.getUuid());

				if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
					android.util.Log.e("gatt", "--------READ");
				}
				if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
					android.util.Log.e("gatt", "--------WRITE");
				}
				if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
					android.util.Log.e("gatt", "--------NOTIFY");
				}
			}
		}
	}
}
