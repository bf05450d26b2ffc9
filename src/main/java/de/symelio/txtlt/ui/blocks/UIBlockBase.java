package de.symelio.txtlt.ui.blocks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.blocks.Block;
import de.symelio.txtlt.backend.blocks.BlockContext;
import de.symelio.txtlt.backend.blocks.BlockExecCallback;
import de.symelio.txtlt.backend.meta.Parameter;
import de.symelio.txtlt.backend.meta.Pin;
import de.symelio.txtlt.backend.meta.PinType;
import de.symelio.txtlt.ui.UIHelper;
import de.symelio.txtlt.ui.gestures.ClickDetector;
import de.symelio.txtlt.ui.gestures.MoveDetector;
import de.symelio.txtlt.ui.main.ProgramArea;

import java.util.ArrayList;

/**
 * Base view for every program block. It inflates the shared block layout, owns the pin views in
 * connectors, and forwards backend queries to ctrl, which subclasses set in init().
 */
public abstract class UIBlockBase extends FrameLayout implements UIBlock {
    // views from block layout XML
    protected ImageView icon;
    protected FrameLayout iconWrapper;

    protected UIBlockListener listener = null;
    protected ArrayList<UIPinBase> connectors = new ArrayList<>();

    private int curIconRes = -1;

    /**
     * Paints shared by all blocks, one per text size. Each is created lazily on its first request.
     */
    private static Paint pTXTsml, pTXT, pTXT2;

    protected static Paint getPaintTextSmall() {
        if (pTXTsml == null) {
            pTXTsml = new Paint();
            pTXTsml.setColor(0xFF000000);
            pTXTsml.setTextSize(UIHelper.dp2px(9));
            UIHelper.patchPaint(pTXTsml);
        }
        return pTXTsml;
    }

    protected static Paint getPaintText() {
        if (pTXT == null) {
            pTXT = new Paint();
            pTXT.setColor(0xFF000000);
            pTXT.setTextSize(UIHelper.dp2px(11));
            UIHelper.patchPaint(pTXT);
        }
        return pTXT;
    }

    protected static Paint getPaintText2() {
        if (pTXT2 == null) {
            pTXT2 = new Paint();
            pTXT2.setColor(0xFF000000);
            pTXT2.setTextSize(UIHelper.dp2px(14));
            UIHelper.patchPaint(pTXT2);
        }
        return pTXT2;
    }


    /**
     * Methode zum Zeichnen von Text in einem View
     *
     * @param v     View in das gezeichnet wird
     * @param c     Canvas für die Zeichenaktionen
     * @param p     Paint für die eigentliche Zeichnung
     * @param _x    x-Bildschirmposition des Textmittelpunktes
     * @param _y    y-Bildschirmposition des Textmittelpunktes
     * @param label text der gedruckt werden soll
     */
    protected static void drawTextCC(View v, Canvas c, Paint p, float _x, float _y, String label) {
        // Centers label on (_x, _y), measured inside the padding. Example: a 40x10 px label at
        // (100, 50) with 16 px padding starts its baseline at (100-20+16, 50+5+16) = (96, 71).
        Rect bounds = new Rect();
        p.getTextBounds(label, 0, label.length(), bounds);  // berechnet Textausmaß

        // zeichnet Text
        c.drawText(label, _x - bounds.width() / 2 + v.getPaddingLeft(),
                _y + bounds.height() / 2 + v.getPaddingTop(), p);
    }


    /**
     * Methode zum Zeichnen von Text in einem View
     * wie drawTextCC() jedoch immer linksbündig
     *
     * @param v     View in das gezeichnet wird
     * @param c     Canvas für die Zeichenaktionen
     * @param p     Paint für die eigentliche Zeichnung
     * @param _x    x-Bildschirmposition des linken Textrandes
     * @param _y    y-Bildschirmposition des Textmittelpunktes
     * @param label text der gedruckt werden soll
     */
    protected static void drawTextLC(View v, Canvas c, Paint p, float _x, float _y, String label) {
        // Only the vertical position is centered from the bounds; _x is used as the left edge.
        Rect bounds = new Rect();
        p.getTextBounds(label, 0, label.length(), bounds);  // berechnet Textausmaß

        // zeichnet Text
        c.drawText(label, _x + v.getPaddingLeft(), _y + bounds.height() / 2 + v.getPaddingTop(), p);
    }


    /**
     * Konstruktor des Blocks
     *
     * @param context erzeugender Konext
     */
    public UIBlockBase(Context context) {
        // setup() runs init() and update() from this constructor, before subclass field
        // initializers have run, so those hooks must not rely on subclass fields.
        super(context);
        setup(context);
    }

    /**
     * Methode zum Aufbau des Designs
     *
     * @param context erzeugender Kontext
     */
    private void setup(Context context) {
        // A ViewGroup skips its own draw pass unless this flag is cleared; subclasses draw their
        // labels in draw().
        setWillNotDraw(false);
        // lädt benötigtes XML Layout
        inflate(context, R.layout.block, this);

        // ermitteln der Verweise auf UI Elemente aus dem Layout
        icon = findViewById(R.id.block_icon);
        iconWrapper = findViewById(R.id.block_icon_wrapper);

        // Setzen der Parameter
        LinearLayout.LayoutParams blockParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        setLayoutParams(blockParams);

        // interne Initialisierung und UI Auffrischung
        init();
        // update() runs after the views are looked up and after init(), because subclasses use
        // icon, iconWrapper and ctrl there.
        update();
    }


    /**
     * Abstrakte Methode für die Initialisierung des Blocks
     */
    protected abstract void init();

    /**
     * Abstrakte Methode für die UI Auffrischung des Blocks
     */
    protected abstract void update();

    /**
     * Getter für alle Anschlüsse des Blocks
     *
     * @return Array an {@link UIPin}
     */
    @Override
    public final UIPin[] getPins() {
        // Builds a new array on each call; it is empty until createPins() has run.
        return connectors.toArray(new UIPin[0]);
    }

    /**
     * Methode, die abfrag, ob ein Anschluss auf einem selbst verbunden werden darf
     *
     * @return True: ist erlaubt, False: ist verboten
     */
    @Override
    public final boolean allowSelfConnect() {
        return ctrl.allowSelfConnect();
    }

    /**
     * Set from subclass init() during construction; every delegating method needs it to be
     * non-null.
     */
    protected Block ctrl;

    /**
     * Setzt einen Listener auf den Block, welcher auf Ereignisse reagieret
     *
     * @param listener #{@link UIBlockListener} der einen Block überwacht
     */
    public final void setListener(UIBlockListener listener) {
        this.listener = listener;
    }

    /**
     * Getter für die Methode der Durchreichung eines Portes zu einem anderen Block
     *
     * @param _no nummer des Portes z.B. Output
     * @return null wenn einer nicht vorhanden, sonst Port
     */
    public final UIPin getOutput(int _no) {
        // Returns the first OUTPUT pin with that number, or null if there is none, including
        // before createPins().
        for (UIPin v : connectors) {
            if (v.getNr() == _no && v.getType() == PinType.OUTPUT) return v;
        }
        return null;
    }

    /**
     * Setzt das Icon des Blocks
     *
     * @param resid Ressrouce das darzustellende Icon als ID
     */
    protected void setIcon(int resid) {
        // Skips the lookup when the same resource is requested again; lamp and motor call this on
        // every draw. Starting at -1 makes the first call load.
        if (resid == curIconRes) return;
        curIconRes = resid;
        Drawable ico = getResources().getDrawable(resid, null);

        if (ico != null && icon != null) {
            icon.setImageDrawable(ico);
        }
    }

    /**
     * Setzt die Kontroll-Komponente
     *
     * @param _ctrl Kontroll-Komponente die gesetzt wird
     */
    protected void setControlElement(Block _ctrl) {
        ctrl = _ctrl;
    }

    /**
     * Gibt alle Parameter des Blocks zurück
     *
     * @return Parameter-Struktur als Array an {@link Parameter}
     */
    public final Parameter[] getParameters() {
        return ctrl.getParameters();
    }

    @Override
    public final void disconnect() {
        for (UIPin v : connectors) {
            v.disconnect();
        }
    }


    /**
     * Methode die die Position eines Blockes bzw. des Anschlusses auf dem Block
     * ermittelt
     *
     * @param _p   Anschluss dessen Position berechnet werden soll
     * @param _rad Radius einen Anschusses zu ermittlung der Position
     * @return Point in dem der Anschluss sein soll
     */
    private final Point getPosition(UIPinBase _p, int _rad) {
        // Zugriff auf die Breite des Blockes
        int w = iconWrapper.getWidth();
        int h = iconWrapper.getHeight();

        // Visible pins use half a radius, hidden pins a full radius, so visible pins sit further
        // out. Example rad 36: input y is -35 hidden, -53 visible.
        int a = _rad;
        if (_p.getVisibility() == VISIBLE) a = _rad / 2;


        int rad = _rad;
        // Coordinates come from the icon wrapper's size: inputs top-center, outputs 0 and 1 share
        // bottom-center, output 2 right-center. Any other type or number throws.
        switch (_p.getType()) {
            case INPUT:
                return new Point(w / 2 - rad, a - 2 * rad + 1);
            case OUTPUT:

                switch (_p.getNr()) {
                    case 0:
                    case 1:
                        return new Point(w / 2 - rad, h - a - 1);
                    case 2:
                        return new Point(w - a - 1, h / 2 - rad);

                    default:
                        throw new RuntimeException("unsupported pin nr");
                }

            default:
                throw new RuntimeException("unsupported pin type");
        }
    }


    /**
     * Methode die ausgeführt werden muss, wenn der Block mit seiner Kontrol-Komponente
     * ausgeführt wird
     *
     * @param _bc       Kontext in dem der Block ausgeführt wird
     * @param _callback Ausführungsrückgabe mit welcher der Block-Status übermittelt wird
     */
    @Override
    public final void execute(BlockContext _bc, final BlockExecCallback _callback) {
        // Every callback reports this UI block instead of the backend Block. An exception thrown
        // while executeMe runs ends the block with next pin null.
        try {
            executeMe(_bc, new BlockExecCallback() {
                @Override
                public void onBlockDone(Block c, Pin nex) {
                    _callback.onBlockDone(UIBlockBase.this, nex);
                }
            });
        } catch (Exception ex) {
            _callback.onBlockDone(UIBlockBase.this, null);
            ex.printStackTrace();
        }
    }

    /**
     * Implementations must eventually call _callback so the run can continue.
     */
    protected abstract void executeMe(BlockContext _bc, final BlockExecCallback _callback);

    /**
     * Methode um die Anschlüsse neu zu positionieren
     */
    private void relayoutConnectors() {
        // durchlaufen aller Connectoren
        for (UIPinBase v : connectors) {
            // ermittel des Radius
            int rad = v.getRadius();

            // Ausrichten der Pins, je nach Typ und Nummer
            Point p = getPosition(v, rad);

            // Setzen der Anfangsposition
            v.setTranslationX(p.x);
            v.setTranslationY(p.y);

            // Cleanup
            v.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Methode für die Überprüfung eines verbundenen Ausgangs
     *
     * @return True oder False überlässt block 1:1
     */
    @Override
    public boolean hasConnectedOutputs() {
        return ctrl.hasConnectedOutputs();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Pins are placed after each layout pass because their positions depend on the icon
        // wrapper's measured size.
        relayoutConnectors();
    }


    /**
     * Mirrors pin visibility; expand() and unexpand() also set it.
     */
    private boolean expanded = false;

    public final boolean isExpanded() {
        return expanded;
    }

    @Override
    public final void toggleExpand() {
        expanded = !expanded;
        if (expanded) {
            expand();
        } else {
            unexpand();
        }
    }

    /**
     * Width inside padding, e.g. 200 px wide with 32 px padding per side gives 136.
     */
    protected int getWidthA() {
        // Zugriff auf die Breite des Blockes
        int w = getWidth();
        w = w - getPaddingLeft() - getPaddingRight();
        return w;
    }

    protected int getHeightA() {
        // Zugriff auf die Höhe des Blockes
        int h = getHeight();
        h = h - getPaddingTop() - getPaddingBottom();
        return h;
    }

    private final Runnable activateMe = new Runnable() {
        @Override
        public final void run() {
            setActivated(true);
        }
    };

    private final Runnable deactivateMe = new Runnable() {
        @Override
        public final void run() {
            setActivated(false);
        }
    };


    /**
     * Every event goes to both detectors and is always consumed, so the block receives the whole
     * gesture.
     */
    class BlockTouchListener implements OnTouchListener, ClickDetector.Listener, MoveDetector.Listener {
        private final UIBlockBase block;
        private final ClickDetector cd;
        private final MoveDetector md;

        public BlockTouchListener(UIBlockBase _block) {
            block = _block;
            cd = new ClickDetector(this);
            md = new MoveDetector(this);
        }

        @Override
        public final boolean onTouch(final View v, MotionEvent event) {
            cd.onTouch(v, event);
            md.onTouch(v, event);
            return true;
        }

        @Override
        public final void onClick(View v) {
            if (listener != null) listener.onClicked(UIBlockBase.this);
        }

        @Override
        public final void onLongClick(View v) {
            if (listener != null) listener.onLongClicked(UIBlockBase.this);
        }

        @Override
        public final void onMoveDelta(View v, final float _dx, final float _dy) {
            // The new position is the current translation plus the delta; setPosition then snaps
            // and clamps it.
            float rawX = block.getTranslationX() + _dx;
            float rawY = block.getTranslationY() + _dy;
            block.setPosition((int) rawX, (int) rawY);
            if (listener != null) listener.onMove(UIBlockBase.this);
        }
    }

    /**
     * Call once after construction; each call adds another set of pin views and listeners.
     */
    public final void createPins() {
        setOnTouchListener(new BlockTouchListener(this));

        // Initialisierung des Blocks
        setPadding(0, 0, 0, 0);

        setPivotX(getWidth() / 2);
        setPivotY(getHeight() / 2);

        // outer padding, snapped to the grid
        int spc = (int) UIHelper.snap(UIHelper.dp2px(16));
        setPadding(spc, spc, spc, spc);


        // setup connectors
        ViewGroup.LayoutParams connectorParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // All pins are 24x24 dp and share this one LayoutParams instance.
        connectorParams.height = UIHelper.dp2px(24);
        connectorParams.width = UIHelper.dp2px(24);

        // A block whose ctrl has no pins gets no pin views.
        if (ctrl.getPins() != null) {
            for (final Pin p : ctrl.getPins()) {
                // Erzeugung einer visuellen Repräsentation eines Input/Output-Anschlusses
                final UIPinBase pinView = new UIPinBase(getContext(), this, p);
                pinView.setLayoutParams(connectorParams);

                // Connector dem Container hinzufügen
                addView(pinView);
                // und zur Liste der Anschlüsse hinzufügen
                connectors.add(pinView);
                // Listener für Anschlüsse wird gesetzt
                pinView.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (listener != null) listener.onPinClicked(UIBlockBase.this, pinView);
                    }
                });
                pinView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null)
                            listener.onPinLongClicked(UIBlockBase.this, pinView);
                        // Consuming the long press stops the click listener from firing
                        // afterwards.
                        return true;
                    }
                });
            }
        }

        // Anschlüsse zunächst ausblenden
        unexpand();
    }

    /**
     * Visible pins can extend past the block's bounds, so clipping is turned off while expanded,
     * but only inside a FrameLayout parent.
     */
    public final void expand() {
        // make pins visible
        for (UIPinBase pin : connectors) {
            pin.setVisibility(VISIBLE);
        }

        // relayout to fit real positions
        relayoutConnectors();

        // Darstellung von mehr Elementen erzwingen
        if (getParent() != null && getParent() instanceof FrameLayout) {
            setClipChildren(false);
            setClipToPadding(false);
        }
        expanded = true;
    }

    public final void unexpand() {
        // make pins invisible
        for (UIPinBase pin : connectors) {
            pin.setVisibility(INVISIBLE);
        }

        // relayout to fit virtual positions
        relayoutConnectors();

        // clipping layout relayout
        if (getParent() != null && getParent() instanceof FrameLayout) {
            // Clipping is restored so the hidden pins stay inside the bounds.
            setClipChildren(true);
            setClipToPadding(true);
        }

        expanded = false;
    }

    /**
     * Getter der Koordinaten des Blocks
     *
     * @return Point
     */
    public final Point getPosition() {
        return new Point((int) getTranslationX(), (int) getTranslationY());
    }

    /**
     * Setzt die Position des Blocks
     *
     * @param _x X-Koordinate für den Block
     * @param _y Y-Koordinate für den Block
     */
    @Override
    public final void setPosition(float _x, float _y) {
        // Allowed area runs from (0, 0) to the program area's maximum size.
        final BBox box = new BBox(new Point(0, 0), new Point(ProgramArea.MAX_W, ProgramArea.MAX_H));

        // snap position to grid
        int grid = UIHelper.dp2px(16);
        // Rounds to the nearest 16 dp cell, e.g. with a 32 px grid, x = 50 becomes 64.
        float rawx = (float) Math.round(_x / grid) * grid;
        float rawy = (float) Math.round(_y / grid) * grid;

        // clip position by given bounding box
        float minx = box.getMin().x;
        float miny = box.getMin().y;
        // Subtracting the block size keeps the whole block inside the area. Clamping runs after
        // snapping, so a clamped edge may be off-grid.
        float maxx = box.getMax().x - getWidth();
        float maxy = box.getMax().y - getHeight();
        rawx = UIHelper.clamp(rawx, minx, maxx);
        rawy = UIHelper.clamp(rawy, miny, maxy);

        setTranslationX(rawx);
        setTranslationY(rawy);
    }
}
