/*
 * Joystick callbacks; positions run from -1 to 1 with y positive upward.
 */
package de.symelio.txtlt.ui.joystick;

public interface JoystickListener
{
    public void onJoystickPressed(Joystick pSource, float pX, float pY);

    public void onJoystickMoved(Joystick pSource, float pX, float pY);

    public void onJoystickReleased(Joystick pSource);
}
