/*
 * Keeps the placed blocks as child views of a large canvas that can be panned and zoomed, and
 * draws the wires between them over the children. Block callbacks arrive at ClickHandler. It
 * toggles expansion, opens the parameter dialog, passes pin taps to a PinSelector, which calls
 * back connect, and unlinks pins on a long press. Panning and zooming, driven from ProgramArea,
 * change the view's translation and scale, and ensureVisible clamps the translation after each
 * change. Saving and loading go through WorkbenchFactory, and both load methods first remove every
 * block.
 */
package de.symelio.txtlt.ui.main;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import de.symelio.txtlt.MainActivity;
import de.symelio.txtlt.R;
import de.symelio.txtlt.ui.blocks.ParameterDialog;
import de.symelio.txtlt.ui.blocks.UIBlock;
import de.symelio.txtlt.ui.blocks.UIBlockBase;
import de.symelio.txtlt.ui.blocks.UIBlockListener;
import de.symelio.txtlt.ui.blocks.UIBlockStart;
import de.symelio.txtlt.ui.blocks.UIPin;
import de.symelio.txtlt.ui.frames.BackgroundGrid;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class Workbench extends FrameLayout {

    /**
     * Blocks in insertion order; Wiring draws from this same list, and getBlocks returns it
     * directly, so callers see later changes.
     */
    private final ArrayList<UIBlock> blocks = new ArrayList<UIBlock>();

    private Wiring wires;

    private final ClickHandler handler = new ClickHandler();

    private final PinSelector pinSel = new PinSelector();

    public Workbench(Context context) {
        super(context);
        wires = new Wiring();
        setBackground(new BackgroundGrid());
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * The view is added hidden and placed in a posted runnable, because its size and the parent's
     * size are known only after layout; it becomes visible only once it has been positioned.
     */
    public final void addBlock(final UIBlock block) {
        block.createPins();
        final View asView = (View) block;
        asView.setVisibility(View.INVISIBLE);
        addView(asView);
        blocks.add(block);
        block.setListener(handler);
        post(new Runnable() {

            @Override
            public final void run() {
                int W = ((FrameLayout) getParent()).getWidth();
                int H = ((FrameLayout) getParent()).getHeight();
                int w = asView.getWidth();
                int h = asView.getHeight();
                // place the new block in the center of the visible area
                block.setPosition(-getTranslationX() / getScaleX() + W / 2 - w / 2,
                        -getTranslationY() / getScaleY() + H / 2 - h / 2);
                asView.setVisibility(View.VISIBLE);
            }

        });
    }

    public final void removeBlock(UIBlock block) {
        block.disconnect();
        removeView((UIBlockBase) block);
        blocks.remove(block);
    }

    /**
     * The link is recorded on both pins, and both blocks are unexpanded, which affects the paint
     * Wiring picks for their wires.
     */
    public final void connect(UIPin a, UIPin b) {
        a.connectTo(b);
        b.connectTo(a);
        a.getBlock().unexpand();
        b.getBlock().unexpand();

        repaintEdges();
    }

    public final void disconnect(UIPin pin) {
        pin.disconnect();
        repaintEdges();
    }

    public final ArrayList<UIBlock> getBlocks() {
        return blocks;
    }

    /**
     * Returns a new list holding only the UIBlockStart instances, in insertion order.
     */
    protected ArrayList<UIBlock> getStartBlocks() {
        ArrayList<UIBlock> blocks = new ArrayList<UIBlock>();
        for (UIBlock block : this.blocks) {
            if (block instanceof UIBlockStart) {
                blocks.add(block);
            }
        }
        return blocks;
    }

    public void save(File target) {
        Log.e("FILE:", target.getAbsolutePath());
        try {
            WorkbenchFactory.save(this, target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Removes from the front until the list is empty, because removeBlock changes the list, and a
     * for-each loop over it would throw ConcurrentModificationException.
     */
    public final void reset() {
        while (!blocks.isEmpty()) {
            removeBlock(blocks.get(0));
        }
        center();
    }

    public final void load(File source) {
        reset();
        // Factory failures are rethrown unchecked; by then the workbench has already been cleared.
        try {
            WorkbenchFactory.load(this, source);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final void load(InputStream source) {
        reset();
        try {
            WorkbenchFactory.load(this, source);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        // Background and blocks are painted first, so the wires end up on top of them.
        super.draw(canvas);
        // draw the connection edges (Wires) on top
        wires.draw(canvas, blocks);
    }

    /**
     * The work is posted so that both sizes are measured. With a 1600 px canvas at scale 1 in an
     * 800 px parent, the translation becomes -800 + 400 = -400, which puts the canvas middle at
     * the parent's middle; the pivot matches the one zoom uses.
     */
    public final void center() {
        final View parent = (View) this.getParent();
        if (parent == null) {
            throw new RuntimeException("coding error. invalid order. add to parent first!");
        }
        post(new Runnable() {
            @Override
            public void run() {
                setTranslationX(-getWidth() / 2 * getScaleX() + parent.getWidth() / 2);
                setTranslationY(-getHeight() / 2 * getScaleY() + parent.getHeight() / 2);
                setPivotX(parent.getWidth() / 2);
                setPivotY(parent.getHeight() / 2);
            }
        });
    }

    public final void zoom(View area, float factor) {
        // Smallest scale at which the canvas still fills the parent in both directions: for an 800
        // by 1200 parent and a 1600 px canvas, it is max(0.5, 0.75) = 0.75.
        float min = Math.max((float) area.getWidth() / ProgramArea.MAX_W,
                (float) area.getHeight() / ProgramArea.MAX_H);

        // The limits only block further steps in the same direction, so one step may pass 3 or
        // min, and the next step that way is then refused.
        if (factor > 1 && getScaleX() >= 3.0f) {
            return;
        }
        if (factor < 1 && getScaleX() <= min) {
            return;
        }
        setPivotX(area.getWidth() / 2);
        setPivotY(area.getHeight() / 2);
        setScaleX(getScaleX() * factor);
        setScaleY(getScaleY() * factor);
        setTranslationX(getTranslationX() * factor);
        setTranslationY(getTranslationY() * factor);
        ensureVisible();
    }

    private static final int BORDER = 10;

    /**
     * Keeps the scaled canvas covering the parent, with BORDER pixels of slack at each edge.
     * Because the pivot sits at the parent's centre, scale s shifts the left edge by W/2 * (1 -
     * s). For W 800, s 1 and a canvas 1600 wide, the translation is held within -810 to 10.
     */
    private final void ensureVisible() {
        // parent size
        int W = ((FrameLayout) getParent()).getWidth();
        int H = ((FrameLayout) getParent()).getHeight();
        // workbench size
        float w = this.getWidth() * this.getScaleX();
        float h = this.getHeight() * this.getScaleY();
        // translations
        float tX = this.getTranslationX();
        float tY = this.getTranslationY();
        // maximum values for translation
        float maxX = W / 2 * this.getScaleX() - W / 2 + BORDER;
        float maxY = H / 2 * this.getScaleY() - H / 2 + BORDER;
        // minimum values for translation
        float minX = -w + W + maxX - BORDER * 2;
        float minY = -h + H + maxY - BORDER * 2;
        if (tX > maxX) {
            this.setTranslationX(maxX);
        }
        if (tY > maxY) {
            this.setTranslationY(maxY);
        }

        if (tX < minX) {
            this.setTranslationX(minX);
        }
        if (tY < minY) {
            this.setTranslationY(minY);
        }
    }

    /**
     * Used for panning; ensureVisible pulls any position that is out of range back into bounds.
     */
    public void setPosition(float x, float y) {
        setTranslationX(x);
        setTranslationY(y);
        ensureVisible();
    }

    private void repaintEdges() {
        invalidate();
    }

    /**
     * Listener given to every block added through addBlock.
     */
    class ClickHandler implements UIBlockListener {

        @Override
        public final void onMove(UIBlock block) {
            repaintEdges();
        }

        @Override
        public final void onClicked(UIBlock block) {
            block.toggleExpand();
            // The hint appears only when the tap expanded the block; collapsing leaves the current
            // text as it is.
            if (!block.isExpanded()) {
                return;
            }
            if (block.hasConnectedOutputs()) {
                MainActivity.get().setInfoText(R.string.msg_long_click_output_to_disconnect);
            } else {
                MainActivity.get().setInfoText(R.string.msg_click_output_to_connect);
            }
        }

        @Override
        public final void onLongClicked(UIBlock block) {
            ParameterDialog.edit(getContext(), Workbench.this, block);
        }

        @Override
        public final void onPinClicked(UIBlock block, UIPin pin) {
            pinSel.select(Workbench.this, pin);
        }

        @Override
        public final void onPinLongClicked(UIBlock block, UIPin pin) {
            // Only a connected pin is unlinked, and disconnect repaints the wires.
            if (pin.isConnected()) {
                disconnect(pin);
                MainActivity.get().setInfoText(R.string.msg_pin_disconnected);
            } else {
                MainActivity.get().setInfoText(R.string.msg_pin_not_connected);
            }
        }
    }
}
