/*
 * Checks single parts of the app after a real connect: BTCom's value ranges and change-only
 * writes, BTCon giving up on refused requests and a missing link, the Joystick's fractions, the
 * input thresholds of branch and await blocks, and ValueHelper scaling. The last test runs two
 * separate Start chains. Calls that may block on the controller go through off(), which runs them
 * on a worker thread. A call that hangs then fails after 5 s instead of stalling the test.
 */
package de.symelio.txtlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothStatusCodes;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import de.symelio.txtlt.backend.blocks.Block;
import de.symelio.txtlt.backend.blocks.BlockAwaitButton;
import de.symelio.txtlt.backend.blocks.BlockAwaitLightBarrier;
import de.symelio.txtlt.backend.blocks.BlockBranchButton;
import de.symelio.txtlt.backend.blocks.BlockBranchLightBarrier;
import de.symelio.txtlt.backend.blocks.BlockContext;
import de.symelio.txtlt.backend.blocks.BlockWait;
import de.symelio.txtlt.backend.blocks.ValueHelper;
import de.symelio.txtlt.backend.bt.BTCom;
import de.symelio.txtlt.backend.bt.BTCon;
import de.symelio.txtlt.backend.meta.Pin;
import de.symelio.txtlt.ui.joystick.Joystick;
import de.symelio.txtlt.ui.joystick.JoystickListener;
import de.symelio.txtlt.ui.main.ExecutionContext;
import host.Controller;

@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {
    /** Runs on a worker thread, as the app's own calls to the controller do. */
    static void off(Runnable r) throws Exception {
        // A one-element array lets the lambda hand the throwable back, since a captured local must
        // be effectively final.
        Throwable[] failure = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                r.run();
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        t.start();
        // Waits at most 5000 ms; a thread that is still alive means the call blocked.
        t.join(5000);
        if (t.isAlive()) throw new AssertionError("still waiting for the controller");
        // Runtime exceptions are rethrown unchanged so callers can expect a RuntimeException, as
        // with setOutput(0, 128). Any other throwable is wrapped in an AssertionError.
        if (failure[0] instanceof RuntimeException) throw (RuntimeException) failure[0];
        if (failure[0] != null) throw new AssertionError(failure[0]);
    }

    @Test
    public void comKeepsInputsUnsignedOutputsSignedAndWritesOnlyChanges() throws Exception {
        Ui ui = new Ui();
        Controller c = DeviceJobsTest.connect(ui);
        BTCom com = ExecutionContext.get().com;
        c.setInput(2, 65000);
        // 65000 reads back as 65000, above the signed 16-bit maximum of 32767, so the input is not
        // sign-extended.
        assertEquals(65000, com.getInput(2));
        int before = c.writes().size();
        // The repeated setOutput(1, -128) is written once. RESISTANCE on input 3 writes nothing
        // and CURRENT writes mode4=10. Index 0 maps to O1, index 1 to O2 and index 3 to mode4.
        off(() -> {
            com.setOutput(1, -128);
            com.setOutput(1, -128);
            com.setOutput(0, 127);
            com.setInputMode(3, BTCom.InputMode.RESISTANCE);
            com.setInputMode(3, BTCom.InputMode.CURRENT);
        });
        List<String> w = c.writes();
        assertEquals(Arrays.asList("O2=-128", "O1=127", "mode4=10"), w.subList(before, w.size()));
        assertEquals(-128, c.get("O2"));
        try {
            // 128 lies outside -128..127, so setOutput throws; off passes the RuntimeException on
            // to the catch below.
            off(() -> com.setOutput(0, 128));
            fail();
        } catch (RuntimeException expected) {
        }
        try {
            // Index 4 is past the four inputs 0..3, so getInput throws.
            com.getInput(4);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void conGivesUpOnARefusedRequestAndWithoutALink() throws Exception {
        Ui ui = new Ui();
        Controller c = DeviceJobsTest.connect(ui);
        BTCon con = ReflectionHelpers.getField(ui.act, "con");
        BluetoothGatt link = DeviceJobsTest.link(ui);
        // The characteristic has only the write property. Reading it must return rather than hang,
        // which off would report as a timeout.
        BluetoothGattCharacteristic writeOnly = new BluetoothGattCharacteristic(new UUID(0, 1),
                BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        off(() -> con.read(writeOnly));
        // With writes answered as busy, setOutput gives up and nothing is added to the
        // controller's writes.
        shadowOf(link).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        int before = c.writes().size();
        off(() -> ExecutionContext.get().com.setOutput(0, 50));
        assertEquals(before, c.writes().size());
        // After the link is dropped and the looper has run, a read still returns instead of
        // waiting.
        c.drop();
        Ui.idle();
        off(() -> con.read(writeOnly));
    }

    @Test
    public void joystickReportsFractionsFromItsFirstLayoutOn() {
        Ui ui = new Ui();
        // Created in code with null attributes, so the layout call below is the first one that
        // sizes it.
        Joystick stick = new Joystick(ui.act, null);
        List<Float> seen = new ArrayList<>();
        stick.setListener(new JoystickListener() {
            public void onJoystickPressed(Joystick s, float x, float y) {
            }

            public void onJoystickMoved(Joystick s, float x, float y) {
                seen.add(x);
                seen.add(y);
            }

            public void onJoystickReleased(Joystick s) {
            }
        });
        // On a 200 by 200 layout, a touch at (100, 0) is centred across and on the top edge. It is
        // reported as x 0 and y 1, so y grows upward.
        stick.layout(0, 0, 200, 200);
        stick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 0, 0));
        assertEquals(Arrays.asList(0f, 1f), seen);
    }

    /**
     * Block.execute reports the chosen exit pin through the callback, and the array captures it.
     * The result stays null if execute returns without calling back.
     */
    static Pin run(Block b, BlockContext ctx) {
        Pin[] exit = new Pin[1];
        b.execute(ctx, (block, pin) -> exit[0] = pin);
        return exit[0];
    }

    @Test
    public void blocksDecideOnTheInputThresholdsAndEndWaitsWhenStopped() {
        Ui ui = new Ui();
        Controller c = DeviceJobsTest.connect(ui);
        BlockContext ctx = ExecutionContext.get();
        Block button = new BlockBranchButton(ui.act), barrier = new BlockBranchLightBarrier(ui.act);
        // The button counts as pressed below 1000, taking pin 1 at 999 and pin 2 at 1000. The
        // light barrier takes pin 1 up to 9999 and pin 2 from 10000.
        c.setInput(0, 999);
        assertSame(button.getPins()[1], run(button, ctx));
        assertSame(barrier.getPins()[1], run(barrier, ctx));
        c.setInput(0, 1000);
        assertSame(button.getPins()[2], run(button, ctx));
        c.setInput(0, 9999);
        assertSame(barrier.getPins()[1], run(barrier, ctx));
        c.setInput(0, 10000);
        assertSame(barrier.getPins()[2], run(barrier, ctx));

        // With running false, the wait set to 100 and both await blocks leave at once through pin
        // 1. The whole sequence stays under 1000 ms, which shows nothing waited.
        ctx.running = false;
        BlockWait wait = new BlockWait(ui.act);
        wait.getParameters()[0].setValue(100f);
        long t = System.currentTimeMillis();
        assertSame(wait.getPins()[1], run(wait, ctx));
        BlockAwaitButton pressed = new BlockAwaitButton(ui.act);
        assertSame(pressed.getPins()[1], run(pressed, ctx));
        BlockAwaitLightBarrier normal = new BlockAwaitLightBarrier(ui.act);
        assertSame(normal.getPins()[1], run(normal, ctx));
        assertTrue(System.currentTimeMillis() - t < 1000);
    }

    @Test
    public void valueHelperScalesAndClamps() {
        // The results fit multiplying by 16 and capping at 127 (3 gives 48, 8 gives 127, -8 gives
        // -128) and dividing by 16 with truncation (100 gives 6). inpToBool is true only below
        // 1000, and clamp(-5, 0, 8) gives 0.
        assertEquals(127, ValueHelper.v8to128(8));
        assertEquals(-128, ValueHelper.v8to128(-8));
        assertEquals(48, ValueHelper.v8to128(3));
        assertEquals(8, ValueHelper.v128to8(127));
        assertEquals(-8, ValueHelper.v128to8(-128));
        assertEquals(6, ValueHelper.v128to8(100));
        assertTrue(ValueHelper.inpToBool(999));
        assertFalse(ValueHelper.inpToBool(1000));
        assertEquals(0, ValueHelper.clamp(-5, 0, 8));
    }

    /**
     * Two separate chains. The first is Start, a motor on O1 at 8, then Stop. The second is Start,
     * a 0.3 wait, then a lamp on O2 at 8, with no Stop. Edge block numbers follow the order of the
     * blocks.
     */
    static final String TWO_CHAINS = "<root><blocks>"
            + "<block class=\"UIBlockStart\" gx=\"80\" gy=\"20\" x=\"0\" y=\"0\"/>"
            + "<block class=\"UIBlockOutMotor\" gx=\"80\" gy=\"32\" x=\"0\" y=\"0\"><parameter id=\"0\" value=\"0\"/><parameter id=\"1\" value=\"8\"/></block>"
            + "<block class=\"UIBlockStop\" gx=\"80\" gy=\"44\" x=\"0\" y=\"0\"/>"
            + "<block class=\"UIBlockStart\" gx=\"104\" gy=\"20\" x=\"0\" y=\"0\"/>"
            + "<block class=\"UIBlockWait\" gx=\"104\" gy=\"32\" x=\"0\" y=\"0\"><parameter id=\"0\" value=\"0.3\"/></block>"
            + "<block class=\"UIBlockOutLamp\" gx=\"104\" gy=\"44\" x=\"0\" y=\"0\"><parameter id=\"0\" value=\"1\"/><parameter id=\"1\" value=\"8\"/></block>"
            + "</blocks><edges>"
            + "<edge fromBlock=\"0\" fromPin=\"0\" toBlock=\"1\" toPin=\"0\"/><edge fromBlock=\"1\" fromPin=\"1\" toBlock=\"2\" toPin=\"0\"/>"
            + "<edge fromBlock=\"3\" fromPin=\"0\" toBlock=\"4\" toPin=\"0\"/><edge fromBlock=\"4\" fromPin=\"1\" toBlock=\"5\" toPin=\"0\"/>"
            + "</edges></root>";

    @Test
    public void executionRunsEveryChainAndStopsWhenAllHaveEnded() {
        Ui ui = new Ui();
        Controller c = DeviceJobsTest.connect(ui);
        ui.workbench().load(new ByteArrayInputStream(TWO_CHAINS.getBytes()));
        Ui.idle();
        int before = c.writes().size();
        ui.menu(R.id.action_prog_start);
        // Waits until Start is offered again, O2 is back at 0 and at least four writes have
        // arrived. The run ends only after both chains are done, including the one without Stop.
        Ui.await(() -> DeviceJobsTest.menu(ui).findItem(R.id.action_prog_start).isVisible() && c.get("O2") == 0 && c.writes().size() >= before + 4);
        List<String> w = new ArrayList<>(c.writes().subList(before, c.writes().size()));
        // O1 comes first because the other chain is still in its 0.3 wait. The lamp at 8 gives
        // -127 on O2, and then both outputs are reset.
        assertEquals(Arrays.asList("O1=127", "O2=-127", "O1=0", "O2=0"), w);
        assertFalse(ExecutionContext.get().running);
    }
}
