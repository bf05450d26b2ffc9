/*
 * Checks two workbench rules under Robolectric. First, each parameter type turns its stored text
 * into a value and back into text. Second, loading a saved XML layout rebuilds the blocks, their
 * parameters, positions and edges. Each test builds its own Ui.
 */
package de.symelio.txtlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

import de.symelio.txtlt.backend.blocks.InputPins;
import de.symelio.txtlt.backend.meta.Parameter;
import de.symelio.txtlt.backend.meta.ParameterEnum;
import de.symelio.txtlt.backend.meta.ParameterFloat;
import de.symelio.txtlt.backend.meta.ParameterInt;
import de.symelio.txtlt.backend.meta.ParameterRange;
import de.symelio.txtlt.backend.meta.ParameterString;
import de.symelio.txtlt.ui.blocks.UIBlock;
import de.symelio.txtlt.ui.blocks.UIBlockBase;
import de.symelio.txtlt.ui.blocks.UIBlockBranchLightBarrier;
import de.symelio.txtlt.ui.blocks.UIBlockOutMotor;

@RunWith(RobolectricTestRunner.class)
public class WorkbenchRulesTest {
    @Test
    public void parametersParseTheirStoredForms() {
        Ui ui = new Ui();
        ParameterEnum<InputPins> e = new ParameterEnum<>(ui.act, 0, R.string.param_btn_input, InputPins.values(), InputPins.I1);
        // "2" is read as index 2 of InputPins.values(), which is I3, and the stored form stays
        // that index.
        e.setValueSer("2");
        assertSame(InputPins.I3, e.getValue());
        assertEquals("2", e.getValueSer());
        // A pin name is accepted as well. An unknown one ("I9") leaves the value null, which is
        // stored as an empty string.
        e.setValueSer("I4");
        assertSame(InputPins.I4, e.getValue());
        e.setValueSer("I9");
        assertNull(e.getValue());
        assertEquals("", e.getValueSer());

        Parameter f = new ParameterFloat(ui.act, 0, R.string.param_wait_seconds, 1f);
        // The float parser takes a comma as the decimal sign, so "1,5" gives 1.5. The int parser
        // rejects a fraction with NumberFormatException instead of cutting it off.
        f.setValueSer("1,5");
        assertEquals(1.5f, f.getValue());
        Parameter i = new ParameterInt(ui.act, 0, R.string.param_wait_seconds, 1);
        i.setValueSer("-12");
        assertEquals(-12, i.getValue());
        try {
            i.setValueSer("1.5");
            fail();
        } catch (NumberFormatException expected) {
        }
        // The range runs from -8 to 8, so a negative value inside it comes back unchanged in both
        // forms.
        Parameter r = new ParameterRange(ui.act, 1, R.string.param_mot_speed, -8, 8, 8);
        r.setValueSer("-3");
        assertEquals(-3, r.getValue());
        assertEquals("-3", r.getValueSer());
        // A null default still serializes to "", not to "null".
        Parameter s = new ParameterString(ui.act, 0, R.string.param_text_str, null);
        assertEquals("", s.getValueSer());
    }

    @Test
    public void loadTakesPixelsWithoutGridAndSecondBranchExit() {
        Ui ui = new Ui();
        // One block class is given by its short name and the other by its full name, and both must
        // resolve. The branch's parameter value 3 is an index and yields I4.
        String xml = "<root><blocks>"
                + "<block class=\"UIBlockBranchLightBarrier\" x=\"200\" y=\"100\"><parameter id=\"0\" value=\"3\"/></block>"
                + "<block class=\"de.symelio.txtlt.ui.blocks.UIBlockOutMotor\" x=\"425\" y=\"-40\" gx=\"\">"
                + "<parameter id=\"0\" value=\"1\"/><parameter id=\"1\" value=\"-5\"/></block>"
                + "</blocks><edges><edge fromBlock=\"0\" fromPin=\"2\" toBlock=\"1\" toPin=\"0\"/></edges></root>";
        ui.workbench().load(new ByteArrayInputStream(xml.getBytes()));
        Ui.idle();
        UIBlock branch = ui.workbench().getBlocks().get(0);
        UIBlockBase motor = (UIBlockBase) ui.workbench().getBlocks().get(1);
        assertEquals(UIBlockBranchLightBarrier.class, branch.getClass());
        assertEquals(UIBlockOutMotor.class, motor.getClass());
        assertEquals(InputPins.I4, branch.getParameters()[0].getValue());
        assertEquals(-5, motor.getParameters()[1].getValue());
        // The expected positions are the x/y pixels moved to multiples of 16 (200 to 208, 100 to
        // 96, 425 to 432), with y = -40 raised to 0.
        assertEquals(208, ((UIBlockBase) branch).getPosition().x);
        assertEquals(96, ((UIBlockBase) branch).getPosition().y);
        assertEquals(432, motor.getPosition().x);
        assertEquals(0, motor.getPosition().y);
        // The edge's fromPin 2 lands on pin 2 exactly, so pin 1 stays unconnected.
        assertSame(motor, branch.getPins()[2].getConnectedTo().get(0).getBlock());
        assertEquals(0, branch.getPins()[1].getConnectedTo().size());
    }
}
