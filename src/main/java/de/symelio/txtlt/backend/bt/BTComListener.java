/*
 * Callbacks through which BTCom reports connection state and changes to inputs, outputs, battery
 * and overload. They arrive on BTCom's setup thread or on the thread of BTCon's events.
 */
package de.symelio.txtlt.backend.bt;

public interface BTComListener {

    public void onConnected();

    public void onInputValueChanged(int pin, int value);

    public void onInputModeChanged(int pin, BTCom.InputMode mode);

    public void onBatteryLevelChaned(int percent);

    public void onOutputValueChanged(int pin, int value);

    public void onOutputOverload(boolean isOverload);

    public void onHardwareInfo(String firmwareVersion);

    public void onDisconnected();
}
