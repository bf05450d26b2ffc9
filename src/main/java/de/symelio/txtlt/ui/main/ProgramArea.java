/*
 * Hosts a fixed-size Workbench of MAX_W by MAX_H pixels inside a frame, and lets the user pan it
 * with one finger and zoom it with a pinch. The Mover listener is attached to the workbench. It
 * turns drag distances into a new translation through Workbench.setPosition and passes pinch
 * factors to Workbench.zoom. Adding and removing blocks is handed straight to the workbench.
 */
package de.symelio.txtlt.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import de.symelio.txtlt.ui.UIHelper;
import de.symelio.txtlt.ui.blocks.UIBlock;

public class ProgramArea extends FrameLayout {

    /**
     * Canvas size is 1600 dp converted to pixels and snapped; Workbench.zoom also uses it to find
     * the smallest allowed scale.
     */
    public final static int MAX_W = (int) UIHelper.snap(UIHelper.dp2px(1600));

    public final static int MAX_H = (int) UIHelper.snap(UIHelper.dp2px(1600));

    private Workbench workbench;

    private final Mover mover = new Mover();

    public ProgramArea(Context context) {
        super(context);
        setup();
    }

    public ProgramArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ProgramArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public final Workbench getWorkbench() {
        return workbench;
    }

    /**
     * The workbench must be added to this view before center() runs, because center() throws when
     * it has no parent.
     */
    private void setup() {
        workbench = new Workbench(getContext());
        workbench.setOnTouchListener(mover);
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        lp.width = MAX_W;
        lp.height = MAX_H;
        workbench.setLayoutParams(lp);
        addView(workbench);
        workbench.center();
    }

    /**
     * The workbench receives the fresh object from block.create(), not the passed block, and that
     * copy is what the caller gets back.
     */
    public UIBlock addBlock(UIBlock block) {
        UIBlock uiBlock = block.create();
        workbench.addBlock(uiBlock);
        return uiBlock;
    }

    public void removeBlock(UIBlock block) {
        workbench.removeBlock(block);
        repaint();
    }

    private void repaint() {
        workbench.invalidate();
    }

    public void zoom(float factor) {
        workbench.zoom(this, factor);
    }

    /**
     * Touch listener on the workbench that handles one-finger panning and also acts as its own
     * pinch listener, so panning stays off while a pinch is active.
     */
    class Mover implements OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Position of the finger at ACTION_DOWN in the workbench's own coordinates; every later
         * move is measured from it.
         */
        float startX = 0, startY = 0;
        int pointerID = 0;
        final int INVALID_POINTER = -1;
        private ScaleGestureDetector mScaleDetector;
        private boolean scalingInProgress = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector is created lazily, on the first event, from the touched view's context.
            if (mScaleDetector == null) {
                mScaleDetector = new ScaleGestureDetector(v.getContext(), this);
            }
            // Every event goes to the scale detector first; while a pinch is running, the drag
            // code below is skipped so the two gestures do not both move the view.
            mScaleDetector.onTouchEvent(event);
            if (scalingInProgress) {
                return true;
            }

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    this.startX = event.getX();
                    this.startY = event.getY();
                    pointerID = event.getPointerId(0);
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (pointerID == event.getPointerId(0)) {
                        // Event coordinates are local to the workbench, which moves along with the
                        // finger, so the offset from the down point is the drift still to be
                        // covered, and startX need not be updated. Multiplying by the scale turns
                        // local units into parent pixels: a drift of 10 at scale 2 moves the view
                        // by 20 px.
                        float pX = event.getX() - startX;
                        float pY = event.getY() - startY;
                        float x = getWorkbench().getTranslationX() + pX * getWorkbench().getScaleX();
                        float y = getWorkbench().getTranslationY() + pY * getWorkbench().getScaleY();
                        getWorkbench().setPosition(x, y);
                        // do not update startX/startY here.
                        return true;
                    }
                    // another pointer moved: treat like a release
                }
                // This case is also reached by falling through from a move by a different first
                // pointer. Setting INVALID_POINTER makes later moves fall through here too, so
                // dragging stays off until the next ACTION_DOWN.
                case MotionEvent.ACTION_UP: {
                    pointerID = INVALID_POINTER;
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each callback passes only the change since the previous callback, and zoom
            // multiplies the current scale by it.
            zoom(detector.getScaleFactor());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scalingInProgress = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            scalingInProgress = false;
        }
    }

}
