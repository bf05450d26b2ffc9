/*
 * Starts MainActivity on a phone setup and checks the state before any connection: palette
 * contents, title, hint text, the hidden live panel and which menu items show.
 */
package de.symelio.txtlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import de.symelio.txtlt.ui.MyListLabel;
import host.Start;
import de.symelio.txtlt.ui.blocks.BlockList;
import de.symelio.txtlt.ui.blocks.UIBlock;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {
    @Test
    public void startShowsPaletteTitleInfoAndMenu() {
        // Start.phone() runs before setupActivity, the same order the Ui constructor uses.
        Start.phone();
        MainActivity act = Robolectric.setupActivity(MainActivity.class);
        ShadowLooper.idleMainLooper();
        assertFalse(act.isFinishing());
        BlockList palette = act.findViewById(R.id.elements);
        int labels = 0, blocks = 0;
        for (int i = 0; i < palette.getChildCount(); i++) {
            View v = palette.getChildAt(i);
            if (v instanceof MyListLabel) labels++;
            if (v instanceof UIBlock) blocks++;
        }
        // 4 section labels and 10 block entries; tapOnEachPaletteEntryAddsThatBlock also expects
        // 10 entries.
        assertEquals(4, labels);
        assertEquals(10, blocks);
        assertEquals("Robot Blocks - unsaved", act.getActionBar().getTitle().toString());
        assertEquals(act.getString(R.string.msg_click_blk_to_add), ((TextView) act.findViewById(R.id.txtAction)).getText().toString());
        assertEquals(View.GONE, act.findViewById(R.id.live).getVisibility());
        Menu menu = org.robolectric.Shadows.shadowOf(act).getOptionsMenu();
        // Before a connection, Connect and Save are visible and both program items are hidden.
        assertTrue(menu.findItem(R.id.action_connect).isVisible());
        assertTrue(menu.findItem(R.id.action_file_save).isVisible());
        assertFalse(menu.findItem(R.id.action_prog_start).isVisible());
        assertFalse(menu.findItem(R.id.action_prog_stop).isVisible());
    }
}
