// Stand-in for the robotics controller, a Bluetooth LE device, on Robolectric's Bluetooth shadows
// (the host phone's radio). It is found by the LE scan, offers the controller's GATT services,
// keeps what the app writes (outputs, input modes, channel), answers reads with its current
// values, notifies input changes once the app has enabled them, and can drop the link.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Controller {
    public static final String ADDRESS = "10:45:F8:00:00:01";

    private static final String BASE = "-0000-1000-8000-00805f9b34fb";
    private static final String ROBO = "-ad7d-11e6-80f5-76304dec7eb7";
    private static final UUID NOTIFY_CONFIG = UUID.fromString("00002902" + BASE);
    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    private static final int UINT8 = BluetoothGattCharacteristic.FORMAT_UINT8;
    private static final int UINT16 = BluetoothGattCharacteristic.FORMAT_UINT16;
    private static final int SINT8 = BluetoothGattCharacteristic.FORMAT_SINT8;

    private final BluetoothDevice device;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<String, BluetoothGattCharacteristic> charas = new HashMap<>();
    private final Map<BluetoothGattCharacteristic, String> names = new HashMap<>();
    private final Map<BluetoothGattCharacteristic, Integer> formats = new HashMap<>();
    /** Every value the app wrote, in order, as "name=value". */
    private final List<String> writes = new ArrayList<>();
    private BluetoothGatt gatt;
    private boolean off;

    private Controller(BluetoothDevice device) {
        this.device = device;
        // The battery level stays at 87 here, and nothing in this stub changes it or sends a
        // notification for it, although the characteristic is marked notifiable; a real Battery
        // Service reports the device's actual charge as it changes.
        service("0000180F" + BASE, "battery", "00002a19" + BASE, READ | NOTIFY, 87, UINT8);
        service("0000180A" + BASE,
                "firmware", "00002A26" + BASE, READ, "1.0.0", 0,
                "hardware", "00002A27" + BASE, READ, "2", 0,
                "manufacturer", "00002A29" + BASE, READ, "Stand-in", 0,
                "model", "00002A24" + BASE, READ, "LE controller", 0);
        service("8ae8952a" + ROBO,
                "I1", "8ae89a2a" + ROBO, READ | NOTIFY, 5000, UINT16,
                "I2", "8ae89bec" + ROBO, READ | NOTIFY, 5000, UINT16,
                "I3", "8ae89dc2" + ROBO, READ | NOTIFY, 5000, UINT16,
                "I4", "8ae89f66" + ROBO, READ | NOTIFY, 5000, UINT16);
        service("8ae88d6e" + ROBO,
                "mode1", "8ae88efe" + ROBO, READ | WRITE, 0, UINT8,
                "mode2", "8ae89084" + ROBO, READ | WRITE, 0, UINT8,
                "mode3", "8ae89200" + ROBO, READ | WRITE, 0, UINT8,
                "mode4", "8ae89386" + ROBO, READ | WRITE, 0, UINT8);
        service("8ae883b4" + ROBO,
                "O1", "8ae8860c" + ROBO, READ | WRITE, 0, SINT8,
                "O2", "8ae88b84" + ROBO, READ | WRITE, 0, SINT8);
        service("8ae8806c" + ROBO, "alert", "8ae88224" + ROBO, READ | NOTIFY, 0, UINT8);
        service("8ae87702" + ROBO, "channel", "8ae87e32" + ROBO, READ | WRITE, 0, UINT8);

        shadowOf(device).setName("Controller");
        shadowOf(device).setGattConnectionInterceptor(this::connect);
    }

    /** Adds a service of (name, uuid, properties, value, format) groups. */
    private void service(String uuid, Object... c) {
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < c.length; i += 5) {
            int props = (Integer) c[i + 2];
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString((String) c[i + 1]), props,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if (c[i + 3] instanceof String) {
                ch.setValue((String) c[i + 3]);
            } else {
                ch.setValue(new byte[(Integer) c[i + 4] == UINT16 ? 2 : 1]);
                ch.setValue((Integer) c[i + 3], (Integer) c[i + 4], 0);
            }
            if ((props & NOTIFY) != 0) {
                ch.addDescriptor(new BluetoothGattDescriptor(NOTIFY_CONFIG,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            s.addCharacteristic(ch);
            charas.put((String) c[i], ch);
            names.put(ch, (String) c[i]);
            formats.put(ch, (Integer) c[i + 4]);
        }
        services.add(s);
    }

    private static BluetoothAdapter adapter() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    /** The controller, switched on near the phone: the next LE scan finds it (Bluetooth must be on). */
    public static Controller inRange() {
        Controller c = new Controller(adapter().getRemoteDevice(ADDRESS));
        // The scan result has a null scan record, a fixed signal strength of -50 dBm and a zero
        // timestamp, unlike scan results from a real LE peripheral, which carry its advertising
        // data, a signal strength that varies with distance and the time of reception.
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(new ScanResult(c.device, null, -50, 0));
        return c;
    }

    /** Answers the app's connectGatt: offers the services, then reports the link unless off. */
    private void connect(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (BluetoothGattService s : services) {
            shadow.addDiscoverableService(s);
            for (BluetoothGattCharacteristic ch : s.getCharacteristics()) {
                shadow.allowCharacteristicNotification(ch);
            }
        }
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                app.onCharacteristicRead(g, ch, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                synchronized (writes) {
                    writes.add(name(ch) + "=" + value(ch));
                }
                app.onCharacteristicWrite(g, ch, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
                app.onCharacteristicChanged(g, ch);
            }
        });
        if (!off) {
            new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(ADDRESS));
        }
    }

    private String name(BluetoothGattCharacteristic ch) {
        return names.get(ch);
    }

    private int value(BluetoothGattCharacteristic ch) {
        return ch.getIntValue(formats.get(ch), 0);
    }

    /** The current value of a characteristic by its name here: O1, O2, I1..I4, mode1..mode4, channel, battery. */
    public int get(String name) {
        return value(charas.get(name));
    }

    public List<String> writes() {
        synchronized (writes) {
            return new ArrayList<>(writes);
        }
    }

    /** Whether the app has switched on notifications of that characteristic. */
    public boolean notifies(String name) {
        BluetoothGattDescriptor d = charas.get(name).getDescriptor(NOTIFY_CONFIG);
        return Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /** Sets an input (0..3) and notifies the app when it has switched notifications on. */
    public void setInput(int pin, int value) {
        BluetoothGattCharacteristic ch = charas.get("I" + (pin + 1));
        ch.setValue(value, UINT16, 0);
        if (gatt != null && notifies("I" + (pin + 1))) {
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
        }
    }

    /** Switched off: the link drops, and connections get no answer until it is switched on. */
    public void drop() {
        off = true;
        shadowOf(gatt).notifyDisconnection(ADDRESS);
        gatt = null;
    }

    public void switchOn() {
        off = false;
    }
}
