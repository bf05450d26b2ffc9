/*
 * Main screen of a block-programming app that edits a workbench of blocks, connects to a Bluetooth
 * device and runs the workbench program on it. onCreate wires the parts in order: a BT wrapper, a
 * BTCon link that reports to the inner Controller, a BTCom channel over that link (also published
 * through ExecutionContext), and a WorkbenchExecution that reports start and stop back to the
 * Controller. Menu clicks, block-list clicks and Bluetooth events all end in the Controller, which
 * keeps the connecting, connected and running flags. From those flags, updateButtons shows or
 * hides menu items through the Actions proxy. The last connected device address is kept in
 * SharedPreferences and used to reconnect at startup.
 */
package de.symelio.txtlt;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import de.symelio.txtlt.backend.bt.BT;
import de.symelio.txtlt.backend.bt.BTCom;
import de.symelio.txtlt.backend.bt.BTCon;
import de.symelio.txtlt.backend.bt.BTConListener;
import de.symelio.txtlt.backend.bt.BTHelper;
import de.symelio.txtlt.ui.UIHelper;
import de.symelio.txtlt.ui.blocks.BlockList;
import de.symelio.txtlt.ui.blocks.BlockListListener;
import de.symelio.txtlt.ui.blocks.UIBlock;
import de.symelio.txtlt.ui.dialogs.BTConnector;
import de.symelio.txtlt.ui.dialogs.LoadDialog;
import de.symelio.txtlt.ui.dialogs.NewWorkbenchDialog;
import de.symelio.txtlt.ui.dialogs.SaveDialog;
import de.symelio.txtlt.ui.live.UILive;
import de.symelio.txtlt.ui.main.ExecutionContext;
import de.symelio.txtlt.ui.main.ProgramArea;
import de.symelio.txtlt.ui.main.WorkbenchExecution;
import de.symelio.txtlt.ui.main.WorkbenchExecutionListener;

import java.io.File;
import java.io.InputStream;

public class MainActivity extends Activity {

    /**
     * Set in onCreate, so get() and act.bt refer to the most recently created activity.
     */
    private static MainActivity act;

    public static MainActivity get() {
        return act;
    }

    private UILive live;

    private BlockList elements;

    private ProgramArea progArea;
    private TextView txtAction;

    private Controller ctrl;

    private BTCon con;
    private BTCom com;
    private BT bt;
    private WorkbenchExecution exec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before anything else so that code reached during setup can already reach this
        // instance through get().
        act = this;

        super.onCreate(savedInstanceState);

        fullscreen();

        UIHelper.init(this);

        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_main);

        elements = findViewById(R.id.elements);

        progArea = findViewById(R.id.programArea);
        txtAction = findViewById(R.id.txtAction);
        live = findViewById(R.id.live);

        // Order matters: con needs bt and ctrl as its listener, com needs con, and exec needs the
        // workbench from the inflated layout.
        ctrl = new Controller();
        bt = new BT(this);
        con = new BTCon(bt, ctrl);
        com = new BTCom(con);

        // Shares the channel with code that reads ExecutionContext instead of holding a reference
        // to this activity.
        ExecutionContext.get().com = com;
        exec = new WorkbenchExecution(progArea.getWorkbench(), ctrl);

        live.setCom(com);

        elements.addListener(ctrl);
        setInfoText(R.string.msg_click_blk_to_add);

        ctrl.updateTitle();
        // Connects without a dialog if an address was saved by an earlier successful connection.
        ctrl.reconnectToLastTXTLT();
    }

    @Override
    protected void onDestroy() {
        // Releases this instance's link; a recreated activity opens its own in onCreate.
        con.connectToDevice(null);
        super.onDestroy();
    }


    /** @return Text View on status bar to display info. */
    protected TextView getActionText() {
        return txtAction;
    }

    public final void setInfoText(int resId) {
        txtAction.setText(resId);
    }

    public final void setInfoText(String msg) {
        txtAction.setText(msg);
    }

    /**
     * Borrows the status text view only as a view to vibrate from.
     */
    public final void performHapticFeedback() {
        txtAction.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    public WorkbenchExecution getExec() {
        return exec;
    }

    // ==========

    /**
     * Controller class handling all things
     */
    class Controller implements ActionListener, BTConListener, BlockListListener, WorkbenchExecutionListener {

        /**
         * File the workbench was last loaded from or saved to; null means unsaved or loaded from a
         * stream, and the title then shows the file_unsaved string.
         */
        private File curFile = null;
        /**
         * connecting, connected and running are read only by updateButtons and the connection
         * helpers; change them on the UI thread, as the Bluetooth callbacks do.
         */
        private boolean connecting = false;
        private boolean connected = false;
        private boolean running = false;

        /**
         * At this point actions still wraps a null menu, so the call does nothing;
         * onCreateOptionsMenu applies the state again once the menu exists.
         */
        Controller() {
            updateButtons();
        }

        // == Actions ==

        final public void onActionFileNew() {
            NewWorkbenchDialog.show(MainActivity.this, new NewWorkbenchDialog.Callback() {
                @Override
                public void onNew() {
                    progArea.getWorkbench().reset();
                    setInfoText(R.string.msg_click_blk_to_add);

                    curFile = null;

                    updateTitle();
                }
            });
        }

        final public void onActionFileLoad() {
            // A false result means the permission has only just been requested; the user must
            // choose Load again after granting it.
            if (!Settings.ensureFileRights(MainActivity.this, Settings.RIGHTS_READ_DATA)) {
                return;
            }

            showLoadDialog();
        }

        final public void onActionFileSave() {
            if (!Settings.ensureFileRights(MainActivity.this, Settings.RIGHTS_WRITE_DATA)) {
                return;
            }

            showSaveDialog();
        }

        private void showLoadDialog() {
            LoadDialog.show(MainActivity.this, Settings.getDataFolder(), new LoadDialog.Callback() {
                @Override
                public void onLoad(File file) {
                    progArea.getWorkbench().load(file);

                    curFile = file;
                    updateTitle();
                }

                @Override
                public void onLoad(InputStream strm) {
                    // A stream has no file behind it, so curFile is cleared and the next save asks
                    // for a new target.
                    progArea.getWorkbench().load(strm);

                    curFile = null;

                    updateTitle();
                }
            });
        }

        private void showSaveDialog() {
            // curFile is passed in so the dialog can offer the current file; after saving it
            // becomes the new curFile.
            SaveDialog.show(MainActivity.this, Settings.getDataFolder(), curFile, new SaveDialog.Callback() {
                @Override
                public void onSave(File file) {
                    progArea.getWorkbench().save(file);
                    setInfoText(file.getAbsolutePath());

                    Toast.makeText(MainActivity.this, file.getAbsolutePath(), Toast.LENGTH_LONG).show();

                    curFile = file;
                    updateTitle();
                }
            });
        }

        final public void onActionConnect() {
            connect();
        }

        final public void onActionStart() {
            startProgram();
        }

        final public void onActionStop() {
            stopProgram();
        }

        // == WorkbenchExecutionListener ==

        @Override
        final public void started(WorkbenchExecution wbe) {
            running = true;
            updateButtons();
        }
        @Override
        final public void stopped(WorkbenchExecution wbe) {
            running = false;

            // Runs com.reset() on its own thread, so it does not hold up the thread that reported
            // the stop.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    com.reset();
                }
            }).start();

            updateButtons();
        }

        // == BTConListener ==

        @Override
        public void onBTCharaChanged(BluetoothGattCharacteristic chara) {
        }

        @Override
        final public void onBTTransferStarted() {
        }
        @Override
        final public void onBTTransferDone() {
        }

        @Override
        final public void onBTConnected(BluetoothGatt gatt) {
            // Posting to the view's message queue runs the flag and menu updates on the UI thread,
            // whichever thread reports the event.
            txtAction.post(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    connecting = false;
                    updateButtons();

                    setInfoText(R.string.msg_connected);

                    // Stores this device so reconnectToLastTXTLT can reach it on the next start.
                    setLastMAC(gatt.getDevice().getAddress());
                }
            });
        }

        @Override
        final public void onBTConnecting() {
            txtAction.post(new Runnable() {
                @Override
                public void run() {
                    connecting = true;
                    connected = false;
                    updateButtons();

                    setInfoText(R.string.msg_connecting);
                }
            });
        }

        @Override
        final public void onBTConnectionFailed() {
            txtAction.post(new Runnable() {
                @Override
                public void run() {
                    connected = false;
                    connecting = false;
                    updateButtons();

                    // Ends any running execution, because it can no longer talk to the device.
                    stopProgram();

                    setInfoText(R.string.msg_connection_failed);
                }
            });
        }

        @Override
        final public void onBTDisconnected(BluetoothGatt gatt) {
            txtAction.post(new Runnable() {
                @Override
                public void run() {
                    connected = false;
                    connecting = false;
                    updateButtons();

                    stopProgram();

                    setInfoText(R.string.msg_disconnected);
                }
            });
        }

        // == BlockListListener ==

        @Override
        final public void onAddElement(UIBlock block) {
            progArea.addBlock(block).expand();

            setInfoText(R.string.msg_long_click_blk_to_edit);
        }

        // == Helpers ==

        private void connect() {
            // Before API level S, connecting also requires location services; without them it only
            // shows the info dialog and leaves connecting unchanged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                if (!BTHelper.isLocationEnabled(MainActivity.this)) {
                    BTHelper.showEnableLocationInfoDialog(MainActivity.this);
                    return;
                }
            }

            connecting = true;
            showConnectionDialog();
        }

        /**
         * Returns false and opens the device picker when there is no link, so Start must be
         * pressed again once connected.
         */
        private final boolean ensureConnected() {
            if (!con.isConnected()) {
                showConnectionDialog();
                return false;
            }

            return true;
        }

        private final void showConnectionDialog() {
            // A false from either check clears connecting and returns without a picker, so Connect
            // stays available.
            if (!act.bt.ensureRights()) {
                connecting = false;
                return;
            }
            if (!act.bt.ensureEnabled()) {
                connecting = false;
                return;
            }

            BTConnector.connect(bt, new BTConnector.Callback() {
                @Override
                public void onDeviceSelected(BluetoothDevice device) {
                    setInfoText(R.string.msg_connecting);
                    // The outcome arrives later through onBTConnecting, onBTConnected or
                    // onBTConnectionFailed.
                    con.connectToDevice(device);
                }

                @Override
                public void onAborted() {
                    // Cancelling the picker clears the flag that connect() set.
                    connecting = false;
                }
            });
        }

        private final void startProgram() {
            if (ensureConnected()) {
                exec.start();
            }
        }

        private final void stopProgram() {
            exec.stop();
        }

        // == Update UI ==

        private void updateButtons() {
            // Example: connected true, connecting false, running false gives Connect hidden, Start
            // shown, Stop hidden, and New, Load and Save shown. While running, Start and the file
            // actions are hidden and Stop is shown.
            actions.allowConnect(!connected && !connecting);
            actions.allowStart(connected && !running);
            actions.allowStop(running);
            actions.allowNewLoadSave(!running);
        }

        private void updateTitle() {
            // Example: with curFile named demo.xml, the title becomes the app_name string, then "
            // - demo.xml".
            String filename = curFile != null
                ? curFile.getName()
                : getResources().getString(R.string.file_unsaved)
                ;

            String title = getResources().getString(R.string.app_name);
            getActionBar().setTitle(title + " - " + filename);
        }

        // == Save last connected TXT/TLT ==

        private SharedPreferences getPreferences() {
            // Changing the file name or the LAST_MAC key loses the stored address.
            return MainActivity.this.getSharedPreferences("ROBO Pro Smart", MODE_PRIVATE);
        }

        /**
         * Skips null or empty addresses, so nothing happens before the first successful
         * connection.
         */
        private void reconnectToLastTXTLT() {
            String mac = getLastMAC();

            if (mac != null && !mac.isEmpty()) {
                BluetoothDevice device = bt.getAdapter().getRemoteDevice(mac);
                con.connectToDevice(device);
            }
        }

        private String getLastMAC() {
            return getPreferences().getString("LAST_MAC", null);
        }

        private void setLastMAC(String mac) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString("LAST_MAC", mac);
            // apply() writes the change in the background without returning a result.
            editor.apply();
        }
    }

    // ==========

    interface ActionListener {
        void onActionFileNew();
        void onActionFileLoad();
        void onActionFileSave();
        void onActionConnect();
        void onActionStart();
        void onActionStop();
    }

    /**
     * Starts with a null menu, so updateButtons calls before onCreateOptionsMenu do nothing.
     */
    private Actions actions = new Actions(null);

    /**
     * Proxy for actions
     */
    class Actions {
        private final Menu menu;

        /**
         * A null menu turns every allow method into a no-op; otherwise each looks up its items by
         * id and sets their visibility.
         */
        Actions(Menu m) {
            menu = m;
        }

        public void allowStart(boolean a) {
            if (menu == null) {
                return;
            }

            MenuItem item = menu.findItem(R.id.action_prog_start);
            item.setVisible(a);
        }

        public void allowStop(boolean a) {
            if (menu == null) {
                return;
            }

            MenuItem item = menu.findItem(R.id.action_prog_stop);
            item.setVisible(a);
        }

        public void allowConnect(boolean a) {
            if (menu == null) {
                return;
            }

            MenuItem item = menu.findItem(R.id.action_connect);
            item.setVisible(a);
        }

        public void allowNewLoadSave(boolean a) {
            if (menu == null) {
                return;
            }

            // New, Load and Save are switched together so that none of them is offered while a
            // program runs.
            MenuItem itemNew = menu.findItem(R.id.action_file_new);
            itemNew.setVisible(a);
            MenuItem itemLoad = menu.findItem(R.id.action_file_load);
            itemLoad.setVisible(a);
            MenuItem itemSave = menu.findItem(R.id.action_file_save);
            itemSave.setVisible(a);
        }
    }

    // ======

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_actions, menu);

        // Store menu to allow toggling the visibility of its items
        actions = new Actions(menu);

        // Apply the current state to the new menu items
        ctrl.updateButtons();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Each known id is handled by the Controller and reported as handled with true.
        int id = item.getItemId();
        if (id == R.id.action_file_new) {
            ctrl.onActionFileNew();
            return true;
        } else if (id == R.id.action_file_load) {
            ctrl.onActionFileLoad();
            return true;
        } else if (id == R.id.action_file_save) {
            ctrl.onActionFileSave();
            return true;
        } else if (id == R.id.action_connect) {
            ctrl.onActionConnect();
            return true;
        } else if (id == R.id.action_prog_start) {
            ctrl.onActionStart();
            return true;
        } else if (id == R.id.action_prog_stop) {
            ctrl.onActionStop();
            return true;
        }

        // Unknown ids return false so the item is not treated as handled here.
        return false;
    }

    private void fullscreen() {
        // Passing the same flag as value and mask turns FLAG_FULLSCREEN on without changing other
        // window flags.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
