/*
 * Tests editing on the workbench through real touches: adding from the palette, dragging with grid
 * snap and bounds, panning and pinch zoom, wiring pins and the refusal messages, parameter
 * dialogs, deleting, New, saving with the permission and overwrite prompts, and loading. The
 * helpers add, pin, row, click, title and pinch keep the tests short. add depends on a palette tap
 * appending the new block to the end of getBlocks().
 */
package de.symelio.txtlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import de.symelio.txtlt.backend.blocks.OutputPins;
import de.symelio.txtlt.ui.MySeekBar;
import de.symelio.txtlt.ui.blocks.BlockList;
import de.symelio.txtlt.ui.blocks.UIBlock;
import de.symelio.txtlt.ui.blocks.UIBlockBase;
import de.symelio.txtlt.ui.blocks.UIBlockOutMotor;
import de.symelio.txtlt.ui.blocks.UIBlockStart;
import de.symelio.txtlt.ui.blocks.UIBlockStop;
import de.symelio.txtlt.ui.blocks.UIBlockText;
import de.symelio.txtlt.ui.blocks.UIBlockWait;
import de.symelio.txtlt.ui.blocks.UIPin;
import de.symelio.txtlt.ui.main.ProgramArea;
import de.symelio.txtlt.ui.main.Workbench;

@RunWith(RobolectricTestRunner.class)
public class WorkbenchJobsTest {
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /** Taps the palette entry of that kind and returns the new block. */
    static UIBlockBase add(Ui ui, Class<?> kind) {
        // Matches the exact class, not instanceof. The palette's ScrollView is scrolled so the
        // entry is on screen before the tap at its centre; otherwise the window touch could miss
        // it.
        BlockList palette = ui.act.findViewById(R.id.elements);
        for (int i = 0; i < palette.getChildCount(); i++) {
            View entry = palette.getChildAt(i);
            if (entry.getClass() == kind) {
                ((ScrollView) palette.getParent()).scrollTo(0, entry.getTop());
                ui.tap(entry);
                // A tap appends, so the new block is the last one in the list.
                return (UIBlockBase) ui.workbench().getBlocks().get(ui.workbench().getBlocks().size() - 1);
            }
        }
        // No palette entry has that class.
        throw new AssertionError(kind);
    }

    static View pin(UIBlock b, int nr) {
        // Pins are views. Index 0 is the input and index 1 the output, as the wiring test shows
        // for Wait.
        return (View) b.getPins()[nr];
    }

    @Test
    public void tapOnEachPaletteEntryAddsThatBlock() {
        Ui ui = new Ui();
        BlockList palette = ui.act.findViewById(R.id.elements);
        int n = 0;
        for (int i = 0; i < palette.getChildCount(); i++) {
            View entry = palette.getChildAt(i);
            if (!(entry instanceof UIBlock)) continue;
            UIBlock added = add(ui, entry.getClass());
            assertEquals(++n, ui.workbench().getBlocks().size());
            assertEquals(View.VISIBLE, ((View) added).getVisibility());
            assertTrue(added.getPins().length > 0);
            for (UIPin pin : added.getPins()) assertEquals(View.VISIBLE, ((View) pin).getVisibility());
            // After each add the hint asks for a long click to edit the block.
            assertEquals(ui.str(R.string.msg_long_click_blk_to_edit), ui.info());
        }
        assertEquals(10, n);
    }

    @Test
    public void dragSnapsToGridAndStaysInsideAndWorkbenchPansAndZooms() throws Exception {
        Ui ui = new Ui();
        UIBlockBase block = add(ui, UIBlockWait.class);
        float x0 = block.getTranslationX(), y0 = block.getTranslationY();
        float[] p = Ui.centre(block);
        // A press cancelled before the long-press delay must not open the edit dialog, even after
        // 800 ms have passed.
        ui.touch(MotionEvent.ACTION_DOWN, p[0] - 20, p[1] - 20);
        ui.touch(MotionEvent.ACTION_CANCEL, p[0] - 20, p[1] - 20);
        Thread.sleep(800);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // A drag of (45, 70) snaps to the 16 px grid. It lands near +48 and +64, the nearest
        // multiples, within a 16 px tolerance.
        ui.drag(block, 45, 70);
        assertEquals(0, block.getTranslationX() % 16, 0);
        assertEquals(0, block.getTranslationY() % 16, 0);
        assertEquals(x0 + 48, block.getTranslationX(), 16);
        assertEquals(y0 + 64, block.getTranslationY(), 16);
        // Placed near the bottom-right limit. The small drag makes it apply bounds, and the large
        // drag ends it at MAX minus its own size.
        block.setPosition(ProgramArea.MAX_W - 20, ProgramArea.MAX_H - 20);
        ui.drag(block, -1, 0);
        ui.drag(block, 300, 300);
        assertEquals(ProgramArea.MAX_W - block.getWidth(), block.getTranslationX(), 0);
        assertEquals(ProgramArea.MAX_H - block.getHeight(), block.getTranslationY(), 0);

        Workbench wb = ui.workbench();
        // The block is removed so the next touches land on empty workbench and pan it.
        wb.removeBlock(block);
        View area = (View) wb.getParent();
        float tx = wb.getTranslationX(), ty = wb.getTranslationY();
        // A move of (40, 30) shifts the translation by (40, 30), within 0.5.
        ui.touch(MotionEvent.ACTION_DOWN, area.getWidth() / 2f + 160, 100);
        ui.touch(MotionEvent.ACTION_MOVE, area.getWidth() / 2f + 200, 130);
        ui.touch(MotionEvent.ACTION_UP, area.getWidth() / 2f + 200, 130);
        assertEquals(tx + 40, wb.getTranslationX(), 0.5);
        assertEquals(ty + 30, wb.getTranslationY(), 0.5);

        // Each pinch spreads from 520 to 720, about 1.38 times. Twenty of them would far exceed
        // the limit, so the scale ends at the cap, between 3 and 3.5.
        for (int i = 0; i < 20; i++) pinch(ui, 520, 720);
        assertTrue(wb.getScaleX() >= 3f && wb.getScaleX() < 3.5f);
        // Thirty shrinking pinches drive the scale to its floor. It must end at or below the
        // larger of the two fit ratios, width over MAX_W and height over MAX_H, and above 70 % of
        // it.
        for (int i = 0; i < 30; i++) pinch(ui, 795, 630);
        float min = Math.max((float) area.getWidth() / ProgramArea.MAX_W, (float) area.getHeight() / ProgramArea.MAX_H);
        assertTrue(wb.getScaleX() <= min && wb.getScaleX() > min * 0.7f);
    }

    /** Two fingers on the workbench: the first stays, the second moves from distance a to b. */
    private static void pinch(Ui ui, float a, float b) {
        View decor = ui.act.getWindow().getDecorView();
        // Moves the looper clock on 400 ms before each gesture starts.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        float cx = 560, cy = 330;
        long t0 = SystemClock.uptimeMillis(), t = t0;
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        // The first finger goes down at cx - a/2. At i = 0 the second finger comes down at
        // distance a, and ten moves bring the distance to b. For a = 520, b = 720 the second
        // finger goes from 820 to 1020 in 20 px steps.
        decor.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_DOWN, cx - a / 2, cy, 0));
        for (int i = 0; i <= 10; i++) {
            MotionEvent.PointerCoords p0 = new MotionEvent.PointerCoords(), p1 = new MotionEvent.PointerCoords();
            p0.x = cx - a / 2; p0.y = cy; p1.x = cx - a / 2 + a + (b - a) * i / 10; p1.y = cy;
            // POINTER_DOWN carries pointer index 1 in the action's pointer-index bits.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            t += 20;
            decor.dispatchTouchEvent(MotionEvent.obtain(t0, t, action, 2, props, new MotionEvent.PointerCoords[]{p0, p1}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // A single-pointer ACTION_UP ends the whole gesture.
        decor.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_UP, cx - a / 2, cy, 0));
        Ui.idle();
    }

    @Test
    public void wiresJoinOutputToInputAndRefuseTheRest() throws Exception {
        Ui ui = new Ui();
        UIBlockBase start = add(ui, UIBlockStart.class);
        UIBlockBase wait = add(ui, UIBlockWait.class);
        ui.drag(wait, 0, 150);
        UIBlockBase stop = add(ui, UIBlockStop.class);
        ui.drag(stop, 200, 150);

        // Three refusals in turn: an input tapped first, an output tapped while an output is
        // selected, and Wait's output joined to its own input. After them the input must still be
        // unconnected.
        ui.tap(pin(wait, 0));
        assertEquals(ui.str(R.string.msg_select_output_pin_first), ui.info());
        ui.tap(pin(start, 0));
        assertEquals(ui.str(R.string.msg_select_input_pin), ui.info());
        ui.tap(pin(wait, 1));
        assertEquals(ui.str(R.string.msg_only_output_input_possible), ui.info());
        ui.tap(pin(wait, 1));
        ui.tap(pin(wait, 0));
        assertEquals(ui.str(R.string.msg_cannot_connect_block_to_self), ui.info());
        assertFalse(wait.getPins()[0].isConnected());

        ui.tap(pin(start, 0));
        ui.tap(pin(wait, 0));
        // An output pin lists its wired inputs, whose getBlock gives the target block.
        assertSame(wait, start.getPins()[0].getConnectedTo().get(0).getBlock());
        File f = File.createTempFile("wire", ".xml");
        ui.workbench().save(f);
        // The saved XML records the wire by block position in getBlocks and by pin index.
        assertTrue(new String(Files.readAllBytes(f.toPath())).contains("<edge fromBlock=\"0\" fromPin=\"0\" toBlock=\"1\" toPin=\"0\"/>"));

        ui.tap(start);
        ui.tap(pin(start, 0));
        // An output that is already wired refuses another selection.
        assertEquals(ui.str(R.string.msg_output_pin_already_connected), ui.info());
        // A long press on a pin disconnects it. An unwired pin reports that, and a wired output
        // frees both ends.
        ui.longPress(pin(stop, 0));
        assertEquals(ui.str(R.string.msg_pin_not_connected), ui.info());
        ui.longPress(pin(start, 0));
        assertEquals(ui.str(R.string.msg_pin_disconnected), ui.info());
        assertFalse(start.getPins()[0].isConnected());
        assertFalse(wait.getPins()[0].isConnected());
    }

    /**
     * The dialog's custom view holds a TableLayout; each row's child 1 is the editor the tests
     * use.
     */
    private static ViewGroup row(AlertDialog d, int i) {
        TableLayout table = (TableLayout) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0);
        return (TableRow) table.getChildAt(i);
    }

    @Test
    public void longPressEditsParametersAndDeleteRemovesBlock() throws Exception {
        Ui ui = new Ui();
        UIBlockBase motor = add(ui, UIBlockOutMotor.class);
        ui.longPress(motor);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The first row's editor opens a separate choice dialog, and item 1 chooses O2.
        row(d, 0).getChildAt(1).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(d, choice);
        shadowOf(choice).clickOnItem(1);
        ((MySeekBar) row(d, 1).getChildAt(1)).setValue(-3);
        // The values are applied when the positive button is pressed.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(OutputPins.O2, motor.getParameters()[0].getValue());
        assertEquals(-3, motor.getParameters()[1].getValue());

        UIBlockBase wait = add(ui, UIBlockWait.class);
        ui.drag(wait, 0, 150);
        ui.longPress(wait);
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) row(d, 0).getChildAt(1)).setText("2,5");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2.5f, wait.getParameters()[0].getValue());

        UIBlockBase text = add(ui, UIBlockText.class);
        ui.drag(text, 200, 0);
        ui.longPress(text);
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) row(d, 0).getChildAt(1)).setText("Hello");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Hello", text.getParameters()[0].getValue().toString());

        // Wired directly, so the delete can be checked to clear the motor's output as well.
        ui.workbench().connect(motor.getPins()[1], wait.getPins()[0]);
        ui.longPress(wait);
        // The neutral button of the edit dialog deletes the block.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Ui.idle();
        assertFalse(ui.workbench().getBlocks().contains(wait));
        assertFalse(motor.getPins()[1].isConnected());
    }

    private static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        Ui.idle();
    }

    private static String title(Ui ui) {
        return ui.act.getActionBar().getTitle().toString();
    }

    @Test
    public void newAsksFirstThenEmptiesTheWorkbench() {
        Ui ui = new Ui();
        add(ui, UIBlockStart.class);
        ui.menu(R.id.action_file_new);
        // Negative keeps the block. Positive empties both the view children and the block list and
        // resets the title.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, ui.workbench().getBlocks().size());
        ui.menu(R.id.action_file_new);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ui.workbench().getChildCount());
        assertTrue(ui.workbench().getBlocks().isEmpty());
        assertEquals("Robot Blocks - unsaved", title(ui));
    }

    @Test
    public void saveAsksPermissionThenNameAndLoadBringsTheProgramBack() throws Exception {
        Ui ui = new Ui();
        UIBlockBase start = add(ui, UIBlockStart.class);
        UIBlockBase wait = add(ui, UIBlockWait.class);
        ui.drag(wait, 40, 150);
        ui.workbench().connect(start.getPins()[0], wait.getPins()[0]);
        wait.getParameters()[0].setValue(3.5f);

        ui.menu(R.id.action_file_save);
        // Without the permission, Save only requests WRITE and shows no dialog.
        assertEquals(WRITE, shadowOf(ui.act).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(ui.act.getApplication()).grantPermissions(WRITE);

        ui.menu(R.id.action_file_save);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the first save dialog opens a second dialog. In that dialog's
        // custom view, the first child group holds the name field.
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertNotEquals(d, ShadowAlertDialog.getLatestAlertDialog());
        d = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) ((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        name.setText("Robot");
        click(d, DialogInterface.BUTTON_POSITIVE);
        // The file is the entered name plus ".xml" in the data folder, and the title shows that
        // file name.
        File file = new File(Settings.getDataFolder(), "Robot.xml");
        assertTrue(file.exists());
        assertEquals("Robot Blocks - Robot.xml", title(ui));

        // The timestamp is set to 0 so a rewrite shows as a later time. Saving under the same name
        // asks to overwrite and leaves the file untouched until the overwrite is confirmed.
        file.setLastModified(0);
        ui.menu(R.id.action_file_save);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog overwrite = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ui.str(R.string.dlg_save_duplicate_title), shadowOf(overwrite).getTitle().toString());
        assertEquals(0, file.lastModified());
        click(overwrite, DialogInterface.BUTTON_POSITIVE);
        assertTrue(file.lastModified() > 0);

        ui.menu(R.id.action_file_new);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        ui.menu(R.id.action_file_load);
        d = ShadowAlertDialog.getLatestAlertDialog();
        // The load list shows saved names without the extension.
        assertEquals("Robot", d.getListView().getAdapter().getItem(0).toString());
        shadowOf(d).clickOnItem(0);
        Ui.idle();
        assertEquals("Robot Blocks - Robot.xml", title(ui));
        assertEquals(2, ui.workbench().getBlocks().size());
        UIBlockBase start2 = (UIBlockBase) ui.workbench().getBlocks().get(0);
        UIBlockBase wait2 = (UIBlockBase) ui.workbench().getBlocks().get(1);
        // Loading brings back the positions, the wait parameter and the wire from Start to Wait.
        assertEquals(start.getPosition(), start2.getPosition());
        assertEquals(wait.getPosition(), wait2.getPosition());
        assertEquals(3.5f, wait2.getParameters()[0].getValue());
        assertSame(wait2, start2.getPins()[0].getConnectedTo().get(0).getBlock());
    }
}
