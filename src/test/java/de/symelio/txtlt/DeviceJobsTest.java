/*
 * Robolectric tests that drive MainActivity through the Ui helper and the host Controller object
 * to cover the Bluetooth connect flow, reconnecting to the remembered controller, running and
 * stopping a program, the live panel and a link lost during a run. Each test checks dialogs, menu
 * item visibility, the info text and the output values and writes the Controller reports. The
 * static helpers connect, link, loadProgram and menu are also used by DeviceRulesTest. connect
 * needs rights granted and the adapter enabled before the menu item is chosen. It also needs an
 * idle pass before the list click, so the scan result is already in the dialog's list.
 */
package de.symelio.txtlt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import de.symelio.txtlt.ui.blocks.UIBlockBase;
import host.Controller;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * The two runtime permissions asked for on connect; the first test asserts the request holds
     * exactly these, in this order.
     */
    static final String[] BT_RIGHTS = {"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};

    static BluetoothAdapter adapter(Ui ui) {
        return ui.act.getSystemService(BluetoothManager.class).getAdapter();
    }

    static Menu menu(Ui ui) {
        return shadowOf(ui.act).getOptionsMenu();
    }

    /**
     * Depth-first search that returns the first ListView found under v, or null if there is none;
     * the device list of the connect dialog sits nested inside the window's decor view.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /**
     * A connection counts as complete only when all three hold: the info text, the battery
     * notification on the controller and a visible live panel. Checking just one of them could
     * pass before the rest of the setup has run.
     */
    static boolean connected(Ui ui, Controller c) {
        return ui.str(R.string.msg_connected).equals(ui.info()) && c.notifies("battery")
                && ui.act.findViewById(R.id.live).getVisibility() == View.VISIBLE;
    }

    /** Picks the controller from the connect dialog, with rights granted and Bluetooth on. */
    static Controller connect(Ui ui) {
        // Rights and adapter state are set before the menu item is chosen, so connect goes
        // straight to the device dialog instead of the rights info or the enable request, the two
        // detours the first test walks through.
        shadowOf(ui.act.getApplication()).grantPermissions(BT_RIGHTS);
        shadowOf(adapter(ui)).setEnabled(true);
        // The controller is made reachable before the scan starts with the menu item, so the scan
        // can find it.
        Controller c = Controller.inRange();
        ui.menu(R.id.action_connect);
        ListView list = findList(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        // Lets posted scan results reach the list adapter before row 0 is clicked; without this
        // pass getChildAt(0) can still be null.
        Ui.idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Waits instead of asserting, because the link is set up on the app's background threads.
        Ui.await(() -> connected(ui, c));
        return c;
    }

    @Test
    public void connectAsksRightsThenBluetoothThenPicksTheController() {
        Ui ui = new Ui();
        // Bluetooth starts off, so once rights are granted the second connect attempt takes the
        // enable-request path.
        shadowOf(adapter(ui)).setEnabled(false);
        ui.menu(R.id.action_connect);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ui.str(R.string.msg_location_rights_info_title), shadowOf(info).getTitle().toString());
        // The positive button of the rights info dialog leads to the permission request checked
        // next.
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertArrayEquals(BT_RIGHTS, shadowOf(ui.act).getLastRequestedPermission().requestedPermissions);
        shadowOf(ui.act.getApplication()).grantPermissions(BT_RIGHTS);

        // With rights granted but the adapter off, connect starts the system enable-Bluetooth
        // activity instead of showing a device dialog.
        ui.menu(R.id.action_connect);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(ui.act).getNextStartedActivityForResult().intent.getAction());
        shadowOf(adapter(ui)).setEnabled(true);
        Controller controller = Controller.inRange();

        ui.menu(R.id.action_connect);
        // Backing out of the device dialog has to stop the scan, which the empty scan-callback
        // list confirms.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        Ui.idle();
        assertTrue(shadowOf(adapter(ui).getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        ui.menu(R.id.action_connect);
        ListView list = findList(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        Ui.idle();
        assertEquals(1, list.getAdapter().getCount());
        // A row shows the device name followed by its address in brackets.
        assertEquals("Controller [" + Controller.ADDRESS + "]", list.getAdapter().getItem(0).toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Ui.await(() -> connected(ui, controller));
        assertTrue(menu(ui).findItem(R.id.action_prog_start).isVisible());
        assertFalse(menu(ui).findItem(R.id.action_connect).isVisible());
        // A successful connect stores the address under LAST_MAC, which
        // startReconnectsToTheRememberedController relies on.
        assertEquals(Controller.ADDRESS, ui.act.getSharedPreferences("ROBO Pro Smart", 0).getString("LAST_MAC", null));
        // The writes right after connect are a channel select and mode 11 for each of the four
        // inputs. Later tests skip these five entries with subList(5, ...).
        assertEquals(Arrays.asList("channel=0", "mode1=11", "mode2=11", "mode3=11", "mode4=11"), controller.writes());
    }

    @Test
    public void beforeAndroid12ConnectWithLocationOffOnlyShowsTheInfo() {
        Ui ui = new Ui();
        shadowOf(ui.act.getSystemService(android.location.LocationManager.class))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        // SDK_INT is forced to 30 to take the pre-Android-12 path. The finally block sets it back
        // to 35 even if the menu call throws, so later tests are not affected.
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 30);
        try {
            ui.menu(R.id.action_connect);
        } finally {
            org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 35);
        }
        // The location info is an androidx AlertDialog, which getLatestAlertDialog does not track,
        // so ShadowDialog is used here. The two null checks below then show that no device dialog
        // opened and no permission was requested.
        androidx.appcompat.app.AlertDialog info = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(ui.str(R.string.msg_location_enabled_info), ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(null, shadowOf(ui.act).getLastRequestedPermission());
    }

    @Test
    public void startReconnectsToTheRememberedController() {
        Ui first = new Ui();
        Controller c = connect(first);
        // After drop the controller cannot be reached. A fresh activity still tries the remembered
        // address, so it shows the connecting message and hides Connect.
        c.drop();
        Ui off = new Ui();
        assertEquals(off.str(R.string.msg_connecting), off.info());
        assertFalse(menu(off).findItem(R.id.action_connect).isVisible());
        // Once the controller is back, a further fresh activity connects on its own, with no
        // dialog.
        c.switchOn();
        Ui again = new Ui();
        Ui.await(() -> connected(again, c));
        BluetoothGatt link = link(again);
        // Recreating the activity has to close the old GATT link; the link taken before recreate
        // is checked after an idle pass.
        again.act.recreate();
        Ui.idle();
        assertFalse(shadowOf(link).isConnected());
    }

    /**
     * Reads the activity's private field con and then that object's gatt field by reflection, so
     * both field names must match the app's code.
     */
    static BluetoothGatt link(Ui ui) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(ui.act, "con"), "gatt");
    }

    /**
     * Seven blocks in one chain: Start, motor, wait, await-button, lamp, text "Done", Stop. Each
     * edge joins output pin 1 of a block (pin 0 for Start) to input pin 0 of the next, and blocks
     * are referred to by their order in the list.
     */
    static final String PROGRAM = "<root><blocks>"
            + "<block class=\"UIBlockStart\" gx=\"80\" gy=\"20\" x=\"0\" y=\"0\"/>"
            + "<block class=\"UIBlockOutMotor\" gx=\"80\" gy=\"32\" x=\"0\" y=\"0\"><parameter id=\"0\" value=\"0\"/><parameter id=\"1\" value=\"8\"/></block>"
            + "<block class=\"UIBlockWait\" gx=\"80\" gy=\"44\" x=\"0\" y=\"0\"><parameter id=\"0\" value=\"0.1\"/></block>"
            + "<block class=\"UIBlockAwaitButton\" gx=\"80\" gy=\"56\" x=\"0\" y=\"0\"><parameter id=\"0\" value=\"1\"/><parameter id=\"1\" value=\"0\"/></block>"
            + "<block class=\"UIBlockOutLamp\" gx=\"80\" gy=\"68\" x=\"0\" y=\"0\"><parameter id=\"0\" value=\"1\"/><parameter id=\"1\" value=\"4\"/></block>"
            + "<block class=\"UIBlockText\" gx=\"80\" gy=\"80\" x=\"0\" y=\"0\"><parameter id=\"0\" value=\"Done\"/></block>"
            + "<block class=\"UIBlockStop\" gx=\"80\" gy=\"92\" x=\"0\" y=\"0\"/>"
            + "</blocks><edges>"
            + "<edge fromBlock=\"0\" fromPin=\"0\" toBlock=\"1\" toPin=\"0\"/><edge fromBlock=\"1\" fromPin=\"1\" toBlock=\"2\" toPin=\"0\"/>"
            + "<edge fromBlock=\"2\" fromPin=\"1\" toBlock=\"3\" toPin=\"0\"/><edge fromBlock=\"3\" fromPin=\"1\" toBlock=\"4\" toPin=\"0\"/>"
            + "<edge fromBlock=\"4\" fromPin=\"1\" toBlock=\"5\" toPin=\"0\"/><edge fromBlock=\"5\" fromPin=\"1\" toBlock=\"6\" toPin=\"0\"/>"
            + "</edges></root>";

    /**
     * Parses the XML into the workbench, lets the views settle, and returns block index 3, the
     * await-button block. Its activated state shows when a run has reached it.
     */
    static UIBlockBase loadProgram(Ui ui) {
        ui.workbench().load(new ByteArrayInputStream(PROGRAM.getBytes()));
        Ui.idle();
        return (UIBlockBase) ui.workbench().getBlocks().get(3);
    }

    @Test
    public void startRunsTheProgramOnTheControllerAndStopEndsIt() {
        Ui ui = new Ui();
        Controller c = connect(ui);
        ui.menu(R.id.action_prog_start);
        // With an empty workbench, Start only reports the missing start block.
        assertEquals(ui.str(R.string.err_no_start_block), ui.info());

        UIBlockBase await = loadProgram(ui);
        ui.menu(R.id.action_prog_start);
        assertTrue(menu(ui).findItem(R.id.action_prog_stop).isVisible());
        Ui.await(await::isActivated);
        // Motor speed 8 appears as 127 on O1, matching ValueHelper.v8to128(8) in DeviceRulesTest.
        assertEquals(127, c.get("O1"));
        // 300 on input 1 counts as pressed (inpToBool is true below 1000), so the run moves on
        // past the await block to the lamp, the text and Stop.
        c.setInput(1, 300);
        Ui.await(() -> "Done".equals(ui.info()) && menu(ui).findItem(R.id.action_prog_start).isVisible());
        // When the run ends, both outputs are set back to 0.
        Ui.await(() -> c.get("O1") == 0 && c.get("O2") == 0);
        List<String> w = c.writes();
        // The five writes from connect are skipped. What follows is the motor, the lamp, then the
        // two resets.
        assertEquals(Arrays.asList("O1=127", "O2=-63", "O1=0", "O2=0"), w.subList(5, w.size()));

        // 5000 is not below 1000, so the button reads as not pressed and the run stays at the
        // await block until Stop is chosen.
        c.setInput(1, 5000);
        ui.menu(R.id.action_prog_start);
        Ui.await(await::isActivated);
        ui.menu(R.id.action_prog_stop);
        Ui.await(() -> menu(ui).findItem(R.id.action_prog_start).isVisible() && c.get("O1") == 0);
        // Stop clears the await block's activated state and leaves O2 at 0, since the lamp step
        // was never reached.
        assertFalse(await.isActivated());
        assertEquals(0, c.get("O2"));
    }

    @Test
    public void livePanelDrivesOutputsAndFollowsInputs() {
        Ui ui = new Ui();
        Controller c = connect(ui);
        // Live panel rows: the test takes the output bar from row 1, the input images from row 5
        // and the value texts from the last row.
        ViewGroup rows = ui.act.findViewById(R.id.liveScrollContent);
        View bar = rows.getChildAt(1).findViewById(R.id.bar_output);
        float[] p = Ui.centre(bar);
        // A drag from the bar's centre to its right end gives full forward, 127 on O1.
        ui.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        ui.touch(MotionEvent.ACTION_MOVE, p[0] + 40, p[1]);
        ui.touch(MotionEvent.ACTION_MOVE, p[0] + bar.getWidth(), p[1]);
        ui.touch(MotionEvent.ACTION_UP, p[0] + bar.getWidth(), p[1]);
        Ui.await(() -> c.get("O1") == 127);

        View stick = ui.act.findViewById(R.id.joystick);
        p = Ui.centre(stick);
        // A press at the top edge of the joystick gives -127 on both motors; up is y = 1 by
        // joystickReportsFractionsFromItsFirstLayoutOn.
        ui.touch(MotionEvent.ACTION_DOWN, p[0], p[1] - stick.getHeight() / 2f);
        Ui.await(() -> c.get("O1") == -127 && c.get("O2") == -127);
        // Both releasing and a cancelled gesture bring both outputs back to 0.
        ui.touch(MotionEvent.ACTION_UP, p[0], p[1] - stick.getHeight() / 2f);
        Ui.await(() -> c.get("O1") == 0 && c.get("O2") == 0);
        ui.touch(MotionEvent.ACTION_DOWN, p[0], p[1] - stick.getHeight() / 2f);
        Ui.await(() -> c.get("O1") == -127);
        ui.touch(MotionEvent.ACTION_CANCEL, p[0], p[1] - stick.getHeight() / 2f);
        Ui.await(() -> c.get("O1") == 0 && c.get("O2") == 0);

        // 400 is below the 1000 threshold, so the button image shows the pressed drawable. At
        // 30000 the button shows the other drawable, and the barrier image changes as well.
        c.setInput(0, 400);
        ImageView button = rows.getChildAt(5).findViewById(R.id.img_btn);
        Ui.await(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.lvl0_schalter1);
        c.setInput(0, 30000);
        ImageView barrier = rows.getChildAt(5).findViewById(R.id.img_lb);
        Ui.await(() -> shadowOf(barrier.getDrawable()).getCreatedFromResId() == R.drawable.lvl0_transistor0
                && shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.lvl0_schalter0);
        ViewGroup values = (ViewGroup) rows.getChildAt(rows.getChildCount() - 1);
        // Value texts carry a leading space; battery and firmware come from what the controller
        // reports.
        assertEquals(" I1: 30000", ((TextView) values.findViewById(R.id.txt_live_all_i1)).getText().toString());
        assertEquals(" O1: 0", ((TextView) values.findViewById(R.id.txt_live_all_o1)).getText().toString());
        assertEquals("Bat: 87%", ((TextView) values.findViewById(R.id.txt_live_all_bat)).getText().toString());
        assertEquals(" FW: 1.0.0", ((TextView) values.findViewById(R.id.txt_live_all_firmware)).getText().toString());
    }

    @Test
    public void linkLostDuringARunStopsItAndOffersConnect() {
        Ui ui = new Ui();
        Controller c = connect(ui);
        UIBlockBase await = loadProgram(ui);
        ui.menu(R.id.action_prog_start);
        Ui.await(await::isActivated);
        BluetoothGatt link = link(ui);
        // Dropping the link mid-run closes the GATT object. The UI then shows disconnected, ends
        // the await block, offers Connect again, hides Start and hides the live panel.
        c.drop();
        assertTrue(shadowOf(link).isClosed());
        Ui.await(() -> ui.str(R.string.msg_disconnected).equals(ui.info()) && !await.isActivated());
        assertTrue(menu(ui).findItem(R.id.action_connect).isVisible());
        assertFalse(menu(ui).findItem(R.id.action_prog_start).isVisible());
        assertEquals(View.GONE, ui.act.findViewById(R.id.live).getVisibility());
    }
}
