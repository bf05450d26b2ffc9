/*
 * Opens each of the 27 bundled examples through the Load dialog's neutral button. Each one must
 * load with at least one Start block, more than three blocks, every input pin wired and the
 * unsaved title.
 */
package de.symelio.txtlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.symelio.txtlt.backend.meta.PinType;
import de.symelio.txtlt.ui.blocks.UIBlock;
import de.symelio.txtlt.ui.blocks.UIBlockStart;
import de.symelio.txtlt.ui.blocks.UIPin;

@RunWith(RobolectricTestRunner.class)
public class ExamplesTest {
    @Test
    public void everyBundledExampleLoadsWithItsBlocksAndWires() {
        Ui ui = new Ui();
        // The storage permission is granted up front, so Load opens its dialog at once.
        shadowOf(ui.act.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // The loop count and the asserted list size are both 27, so adding an example means
        // changing both.
        for (int i = 0; i < 27; i++) {
            ui.menu(R.id.action_file_load);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            Ui.idle();
            AlertDialog examples = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(27, examples.getListView().getAdapter().getCount());
            // The example's name goes into the assertion messages to show which one failed.
            String name = examples.getListView().getAdapter().getItem(i).toString();
            shadowOf(examples).clickOnItem(i);
            Ui.idle();
            int starts = 0;
            for (UIBlock b : ui.workbench().getBlocks()) {
                if (b instanceof UIBlockStart) starts++;
                for (UIPin p : b.getPins()) {
                    if (p.getType() == PinType.INPUT) assertTrue(name + " " + b, p.isConnected());
                }
            }
            assertTrue(name, starts > 0 && ui.workbench().getBlocks().size() > 3);
            // An example loads without a file name, so the title stays at unsaved.
            assertEquals("Robot Blocks - unsaved", ui.act.getActionBar().getTitle().toString());
        }
    }
}
