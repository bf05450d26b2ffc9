package de.symelio.txtlt.ui.joystick;

/**
 * All known joystick movement modes
 */
public enum JoystickMode
{
    /**
     * HORIZONTAL can only be set through setMode. The XML attribute yields only VERTICAL or BOTH.
     */
    HORIZONTAL, VERTICAL, BOTH
}
