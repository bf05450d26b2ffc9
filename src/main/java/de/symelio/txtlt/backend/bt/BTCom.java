/*
 * Speaks the device's GATT protocol on top of a BTCon connection: it reads and writes
 * characteristics identified by fixed service and characteristic UUIDs, keeps the last known
 * values in a private Values cache, and reports changes to registered BTComListener objects. On
 * connection a one-off setup thread selects channel 0, puts all four inputs into resistance mode,
 * reads device information, battery, alert and inputs, announces them, and then turns on
 * notifications. Later notifications arrive through onBTCharaChanged, which updates the cache and
 * fans out to listeners. The setters write only when the requested value differs from the cache.
 */
package de.symelio.txtlt.backend.bt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BTCom {

    private final BTCon con;
    /**
     * Copy-on-write list, so the setup thread and the connection callbacks can iterate while
     * listeners are added or removed; each loop works on a snapshot.
     */
    private final CopyOnWriteArrayList<BTComListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Written by the setup thread, by onBTCharaChanged and by the setters; read by the public
     * getters.
     */
    private final Values values = new Values();

    public BTCom(final BTCon con) {
        this.con = con;
        // Registers for connection events in the constructor, so a BTCom only reacts to
        // connections made after it exists.
        con.addListener(new BTConListener() {
            @Override
            public final void onBTConnected(final BluetoothGatt gatt) {
                // The setup sequence of writes and reads runs on its own thread. onConnected below
                // fires right after start, not after the setup finishes, so listeners can receive
                // the input and battery events after onConnected.
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        setChannelBT(0);

                        // Values.inputMode starts with null entries, so on the first connection
                        // each of these calls writes to the device. On a reconnect of the same
                        // BTCom, the cached RESISTANCE makes them return early without writing.
                        setInputMode(0, InputMode.RESISTANCE);
                        setInputMode(1, InputMode.RESISTANCE);
                        setInputMode(2, InputMode.RESISTANCE);
                        setInputMode(3, InputMode.RESISTANCE);

                        values.hardwareRevision = getHardwareRevisionBT();
                        values.firmwareVersion = getFirmwareVersionBT();
                        values.manufacturer = getManufacturerBT();
                        values.modelNumber = getModelNumberBT();
                        // Both outputs are treated as 0 after connecting without anything being
                        // written, and listeners are told so further down.
                        values.outputCache[0] = 0;
                        values.outputCache[1] = 0;

                        // Each of these is -1 when the characteristic was found but held no value.
                        values.batteryLevel = getBatteryLevelBT();
                        values.outputAlert = getOutputAlertBT();

                        // While connected, a missing input characteristic throws here, which ends
                        // the setup thread before any notification is enabled.
                        values.inputValue[0] = getInputBT(0);
                        values.inputValue[1] = getInputBT(1);
                        values.inputValue[2] = getInputBT(2);
                        values.inputValue[3] = getInputBT(3);
                        // Announcement order: inputs by pin, then battery, overload, both outputs,
                        // and firmware version.
                        for(BTComListener listener : listeners) {
                            listener.onInputValueChanged(0, values.inputValue[0]);
                        }
                        for(BTComListener listener : listeners) {
                            listener.onInputValueChanged(1, values.inputValue[1]);
                        }
                        for(BTComListener listener : listeners) {
                            listener.onInputValueChanged(2, values.inputValue[2]);
                        }
                        for(BTComListener listener : listeners) {
                            listener.onInputValueChanged(3, values.inputValue[3]);
                        }
                        for(BTComListener listener : listeners) {
                            listener.onBatteryLevelChaned(values.batteryLevel);
                        }
                        for(BTComListener listener : listeners) {
                            // -1 means no value was read, which is no overload.
                            listener.onOutputOverload(values.outputAlert > 0);
                        }
                        for(BTComListener listener : listeners) {
                            listener.onOutputValueChanged(0, values.outputCache[0]);
                        }
                        for(BTComListener listener : listeners) {
                            listener.onOutputValueChanged(1, values.outputCache[1]);
                        }
                        for(BTComListener listener : listeners) {
                            listener.onHardwareInfo(values.firmwareVersion);
                        }

                        // Notifications are enabled only after the initial reads, so from here on
                        // changes arrive through onBTCharaChanged.
                        enableNotifications(InputValueService_UUID, InputValue1_UUID);
                        enableNotifications(InputValueService_UUID, InputValue2_UUID);
                        enableNotifications(InputValueService_UUID, InputValue3_UUID);
                        enableNotifications(InputValueService_UUID, InputValue4_UUID);
                        enableNotifications(OutputAlertService_UUID, OutputAlertValue_UUID);
                        enableNotifications(BatteryService_UUID, BatteryLevel_UUID);
                    }
                }).start();
                for (BTComListener listener : listeners) {
                    listener.onConnected();
                }
            }

            @Override
            public void onBTConnecting() {

            }

            @Override
            public void onBTConnectionFailed() {

            }

            @Override
            public void onBTTransferStarted() {

            }

            @Override
            public void onBTTransferDone() {

            }

            @Override
            public final void onBTCharaChanged(final BluetoothGattCharacteristic characteristic) {
                if (characteristic.getUuid().equals(InputValue1_UUID)) {
                    // Read as an unsigned 16-bit number from offset 0, as in getInputValue.
                    values.inputValue[0] = getInputValue(characteristic);
                    for (BTComListener listener : listeners) {
                        listener.onInputValueChanged(0, values.inputValue[0]);
                    }
                }
                else if (characteristic.getUuid().equals(InputValue2_UUID)) {
                    values.inputValue[1] = getInputValue(characteristic);
                    for (BTComListener listener : listeners) {
                        listener.onInputValueChanged(1, values.inputValue[1]);
                    }
                }
                else if (characteristic.getUuid().equals(InputValue3_UUID)) {
                    values.inputValue[2] = getInputValue(characteristic);
                    for (BTComListener listener : listeners) {
                        listener.onInputValueChanged(2, values.inputValue[2]);
                    }
                }
                else if (characteristic.getUuid().equals(InputValue4_UUID)) {
                    values.inputValue[3] = getInputValue(characteristic);
                    for (BTComListener listener : listeners) {
                        listener.onInputValueChanged(3, values.inputValue[3]);
                    }
                }
                else if (characteristic.getUuid().equals(BatteryLevel_UUID)) {
                    values.batteryLevel = getBatteryValue(characteristic);
                    for (BTComListener listener : listeners) {
                        listener.onBatteryLevelChaned(values.batteryLevel);
                    }
                }
                else if (characteristic.getUuid().equals(OutputAlertValue_UUID)) {
                    values.outputAlert = getOutputAlertValue(characteristic);
                    for (BTComListener listener : listeners) {
                        listener.onOutputOverload(values.outputAlert != 0);
                    }
                }
            }

            @Override
            public final void onBTDisconnected(BluetoothGatt gatt) {
                for (BTComListener listener : listeners) {
                    listener.onDisconnected();
                }
            }
        });
    }

    public final void addListener(BTComListener listener) {
        this.listeners.add(listener);
    }

    public final void removeListener(BTComListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * These getters return what the last connection setup read, or null before any setup or when
     * the characteristic had no value.
     */
    public final String getHardwareRevision() {
        return this.values.hardwareRevision;
    }

    public final String getFirmwareVersion() {
        return this.values.firmwareVersion;
    }

    public final String getManufacturer() {
        return this.values.manufacturer;
    }

    public final String getModelNumber() {
        return this.values.modelNumber;
    }

    /**
     * Returns the cached value without touching the device; a pin outside 0 to 3 throws a
     * RuntimeException.
     */
    public final int getInput(int pin) {
        this.assertCorrectInputPinNr(pin);
        return this.values.inputValue[pin];
    }

    /**
     * Reads only the output cache; the pin must be 0 or 1.
     */
    public final int getOutput(int pin, int value) {
        this.assertCorrectOutputPinNr(pin);
        return this.values.outputCache[pin];
    }

    /**
     * Unlike the cached getters, this issues a fresh read through getBatteryLevelBT.
     */
    private final int getBatteryLevel() {
        return this.getBatteryLevelBT();
    }

    /**
     * Accepts only channel 0 or 1 and writes it as one unsigned byte. A missing characteristic
     * makes it throw rather than return, even while disconnected.
     */
    public final void setChannelBT(int channel) {
        if (channel < 0 || channel > 1) throw new RuntimeException("invalid channel");
        BluetoothGattCharacteristic channelChara;
        channelChara = this.get(CommunicationChannelService_UUID, CommunicationChannelValue_UUID);
        if (channelChara == null) throw new RuntimeException("failed to get characteristic for channel value");
        channelChara.setValue(channel, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        this.con.write(channelChara);
    }

    /**
     * Skips both the write and the listener event when the cached mode equals the requested one.
     * The cache is updated only after con.write has been called, and a missing characteristic
     * throws before the cache changes.
     */
    public final void setInputMode(int pin, InputMode mode) {
        this.assertCorrectInputPinNr(pin);

        if (this.values.inputMode[pin] == mode) {
            return;
        }

        BluetoothGattCharacteristic modeChara = null;
        switch (pin) {
            case 0:
                modeChara = this.get(InputConfigService_UUID, InputIConfig1_UUID);
                break;
            case 1:
                modeChara = this.get(InputConfigService_UUID, InputIConfig2_UUID);
                break;
            case 2:
                modeChara = this.get(InputConfigService_UUID, InputIConfig3_UUID);
                break;
            case 3:
                modeChara = this.get(InputConfigService_UUID, InputIConfig4_UUID);
                break;
        }
        if (modeChara == null)
            throw new RuntimeException("failed to get characteristic for config of pin "+pin);

        if (modeChara != null) {
            // The mode code goes out as one unsigned byte at offset 0; for example, RESISTANCE
            // sends 0x0B.
            modeChara.setValue(mode.getCode(), BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            this.con.write(modeChara);
        }
        this.values.inputMode[pin] = mode;
        for (BTComListener listener : this.listeners) {
            listener.onInputModeChanged(pin, mode);
        }
    }

    public final boolean isConnected() {
        return this.con.isConnected();
    }

    /**
     * The value must fit a signed byte, -128 to 127, and nothing happens when it equals the cached
     * value. If the characteristic is missing, it throws while connected but returns silently
     * while disconnected, leaving the cache and listeners unchanged.
     */
    public final void setOutput(int pin, int value) {
        this.assertCorrectOutputPinNr(pin);
        this.assertCorrectOutputValue(value);

        if (this.values.outputCache[pin] == value) {
            return;
        }

        BluetoothGattCharacteristic outputChara = null;
        switch (pin) {
            case 0:
                outputChara = this.get(OutputValueService_UUID, OutputValue1_UUID);
                break;
            case 1:
                outputChara = this.get(OutputValueService_UUID, OutputValue2_UUID);
                break;
        }
        if (outputChara == null) {
            if(this.isConnected())
                throw new RuntimeException("failed to get characteristic for output value of pin "+pin);
            else
                return;
        }

        if(outputChara != null) {
            // Encoded as a signed 8-bit value at offset 0; for example, -1 becomes the byte 0xFF.
            outputChara.setValue(value, BluetoothGattCharacteristic.FORMAT_SINT8, 0);
            this.con.write(outputChara);
        }
        this.values.outputCache[pin] = value;
        for (BTComListener listener : this.listeners) {
            listener.onOutputValueChanged(pin, value);
        }
    }

    /**
     * Queries the device and returns 0 when disconnected and the characteristic is missing, -1
     * when the characteristic was found but holds no value, and otherwise its unsigned 16-bit
     * value. It throws when connected and the characteristic is missing.
     */
    public final int getInputBT(int pin) {
        this.assertCorrectInputPinNr(pin);
        BluetoothGattCharacteristic inputChara = null;
        switch (pin) {
            case 0:
                inputChara = this.query(InputValueService_UUID, InputValue1_UUID);
                break;
            case 1:
                inputChara = this.query(InputValueService_UUID, InputValue2_UUID);
                break;
            case 2:
                inputChara = this.query(InputValueService_UUID, InputValue3_UUID);
                break;
            case 3:
                inputChara = this.query(InputValueService_UUID, InputValue4_UUID);
                break;
        }

        if (inputChara == null) {
            if(this.isConnected())
                throw new RuntimeException("failed to get characteristic for value of pin "+pin);
            else
                return 0;
        }

        if (inputChara != null && inputChara.getValue() != null) {
            return this.getInputValue(inputChara);
        } else {
            return -1;
        }
    }

    /**
     * Uses the same result rules as getInputBT: 0 when disconnected without the characteristic, -1
     * when it holds no value, otherwise the unsigned byte.
     */
    public final int getOutputAlertBT() {
        BluetoothGattCharacteristic chara = this.query(OutputAlertService_UUID, OutputAlertValue_UUID);

        if (chara == null && isConnected())
            throw new RuntimeException("failed to get characteristic for OutputAlert");
        if (chara == null)
            return 0;

        if (chara != null && chara.getValue() != null) {
            return this.getOutputAlertValue(chara);
        } else {
            return -1;
        }
    }

    private final int getInputValue(BluetoothGattCharacteristic chara) {
        // getIntValue reads little-endian, so the bytes 0x34 0x12 give 4660.
        return chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0).intValue();
    }

    private final int getBatteryValue(BluetoothGattCharacteristic chara) {
        // One unsigned byte, read as 0 to 255.
        return chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0).intValue();
    }

    private final int getOutputAlertValue(BluetoothGattCharacteristic chara) {
        return chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0).intValue();
    }

    /**
     * Uses get rather than query, so no read is issued; whatever get returns, including null, is
     * passed on to con.enableNotifications.
     */
    private final void enableNotifications(UUID serviceUUID, UUID charaUUID) {
        BluetoothGattCharacteristic chara = this.get(serviceUUID, charaUUID);
        this.con.enableNotifications(chara);
    }

    /**
     * Unlike getInputBT, this never throws: a missing characteristic also yields -1.
     */
    private final int getBatteryLevelBT() {
        BluetoothGattCharacteristic batteryLevelChara = this.query(BatteryService_UUID, BatteryLevel_UUID);
        if (batteryLevelChara != null && batteryLevelChara.getValue() != null) {
            return this.getBatteryValue(batteryLevelChara);
        } else {
            return -1;
        }
    }

    private final String getFirmwareVersionBT() {
        BluetoothGattCharacteristic firmwareVersionChara = this.query(DeviceInformationService_UUID, FirmwareVersion_UUID);
        if (firmwareVersionChara != null && firmwareVersionChara.getValue() != null) {
            // The raw bytes are turned into text with the platform default charset.
            return new String(firmwareVersionChara.getValue());
        } else {
            return null;
        }
    }

    private final String getHardwareRevisionBT() {
        BluetoothGattCharacteristic hardwareRevisionChara = this.query(DeviceInformationService_UUID, HardwareRevision_UUID);
        if (hardwareRevisionChara != null && hardwareRevisionChara.getValue() != null) {
            return new String(hardwareRevisionChara.getValue());
        } else {
            return null;
        }
    }

    private final String getManufacturerBT() {
        BluetoothGattCharacteristic manufacturerChara = this.query(DeviceInformationService_UUID, Manufacturer_UUID);
        if (manufacturerChara != null && manufacturerChara.getValue() != null) {
            return new String(manufacturerChara.getValue());
        } else {
            return null;
        }
    }

    private final String getModelNumberBT() {
        BluetoothGattCharacteristic modelNumberChara = this.query(DeviceInformationService_UUID, ModelNumber_UUID);
        if (modelNumberChara != null && modelNumberChara.getValue() != null) {
            return new String(modelNumberChara.getValue());
        } else {
            return null;
        }
    }

    /**
     * Reports an alert only when the byte is exactly 1; a missing characteristic or an empty value
     * gives false.
     */
    private final boolean isOutputAlert() {
        BluetoothGattCharacteristic outputAlertChara = this.query(OutputAlertService_UUID, OutputAlertValue_UUID);
        if (outputAlertChara != null && outputAlertChara.getValue() != null) {
            return outputAlertChara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0).intValue() == 1;
        } else {
            return false;
        }
    }

    /**
     * Goes through setOutput, so nothing is written for an output already cached as 0.
     */
    public final void reset() {
        this.setOutput(0, 0);
        this.setOutput(1, 0);
    }

    /**
     * Looks up the characteristic without reading it, returning null when either the service or
     * the characteristic is unknown to the connection.
     */
    private final BluetoothGattCharacteristic get(UUID service, UUID value) {
        BluetoothGattService s = this.con.getService(service);
        if (s == null) return null;
        return s.getCharacteristic(value);
    }
    /**
     * Like get, but also asks con to read the characteristic. What getValue returns afterwards is
     * whatever that read left in the object.
     */
    public final BluetoothGattCharacteristic query(UUID service, UUID value) {
        BluetoothGattCharacteristic c = this.get(service, value);
        if (c != null) {
            this.con.read(c);
        }
        return c;
    }

    private final void assertCorrectInputPinNr(int pin) {
        if(pin < 0 || pin > 3) throw new RuntimeException("input pin number out of bounds: " + pin);
    }
    private final void assertCorrectOutputPinNr(int pin) {
        if(pin < 0 || pin > 1) throw new RuntimeException("output pin number out of bounds: " + pin);
    }
    private final void assertCorrectOutputValue(int value) {
        if(value < -128 || value > 127) throw new RuntimeException("output value out of bounds: " + value);
    }

    /**
     * Each mode carries the byte code that is written to the input configuration characteristics.
     */
    public enum InputMode {

        CURRENT(0x0A),
        RESISTANCE(0x0B);

        private final int code;

        InputMode(int code) {
            this.code = code;
        }

        public final int getCode() {
            return code;
        }
    }

    /**
     * Cache of the last values read from or written to the device; it is kept across disconnects.
     */
    private final class Values {

        /**
         * Last value written to each output, indexed by output pin 0 and 1.
         */
        public int[] outputCache = new int[2];

        public int[] inputValue = new int[4];
        /**
         * Entries start as null, so the first setInputMode for a pin with a non-null mode never
         * matches the cache and always writes.
         */
        public InputMode[] inputMode = new InputMode[4];

        /**
         * Holds -1 after a read that found the battery characteristic empty.
         */
        public int batteryLevel = 0;

        public int outputAlert = 0;
        public String firmwareVersion;
        public String hardwareRevision;
        public String manufacturer;
        public String modelNumber;
    }

    /**
     * Service and characteristic UUIDs used by get and query; each characteristic is looked up
     * only inside the service it is paired with here.
     */
    private static final UUID BatteryService_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private static final UUID BatteryLevel_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    private static final UUID DeviceInformationService_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    private static final UUID FirmwareVersion_UUID = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb");
    private static final UUID HardwareRevision_UUID = UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb");
    private static final UUID Manufacturer_UUID = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb");
    private static final UUID ModelNumber_UUID = UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb");

    private static final UUID InputValueService_UUID = UUID.fromString("8ae8952a-ad7d-11e6-80f5-76304dec7eb7");
    private static final UUID InputValue1_UUID = UUID.fromString("8ae89a2a-ad7d-11e6-80f5-76304dec7eb7");
    private static final UUID InputValue2_UUID = UUID.fromString("8ae89bec-ad7d-11e6-80f5-76304dec7eb7");
    private static final UUID InputValue3_UUID = UUID.fromString("8ae89dc2-ad7d-11e6-80f5-76304dec7eb7");
    private static final UUID InputValue4_UUID = UUID.fromString("8ae89f66-ad7d-11e6-80f5-76304dec7eb7");

    private static final UUID InputConfigService_UUID = UUID.fromString("8ae88d6e-ad7d-11e6-80f5-76304dec7eb7");
    private static final UUID InputIConfig1_UUID = UUID.fromString("8ae88efe-ad7d-11e6-80f5-76304dec7eb7");
    private static final UUID InputIConfig2_UUID = UUID.fromString("8ae89084-ad7d-11e6-80f5-76304dec7eb7");
    private static final UUID InputIConfig3_UUID = UUID.fromString("8ae89200-ad7d-11e6-80f5-76304dec7eb7");
    private static final UUID InputIConfig4_UUID = UUID.fromString("8ae89386-ad7d-11e6-80f5-76304dec7eb7");

    private static final UUID OutputValueService_UUID = UUID.fromString("8ae883b4-ad7d-11e6-80f5-76304dec7eb7");
    private static final UUID OutputValue1_UUID = UUID.fromString("8ae8860c-ad7d-11e6-80f5-76304dec7eb7");
    private static final UUID OutputValue2_UUID = UUID.fromString("8ae88b84-ad7d-11e6-80f5-76304dec7eb7");

    private static final UUID OutputAlertService_UUID = UUID.fromString("8ae8806c-ad7d-11e6-80f5-76304dec7eb7");
    private static final UUID OutputAlertValue_UUID = UUID.fromString("8ae88224-ad7d-11e6-80f5-76304dec7eb7");

    private static final UUID CommunicationChannelService_UUID = UUID.fromString("8ae87702-ad7d-11e6-80f5-76304dec7eb7");
    private static final UUID CommunicationChannelValue_UUID = UUID.fromString("8ae87e32-ad7d-11e6-80f5-76304dec7eb7");
}
