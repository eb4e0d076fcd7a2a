// Stand-in for com.nightonke.jellytogglebutton.State (the JellyToggleButton library): the two
// resting sides of the toggle.
package com.nightonke.jellytogglebutton;

public enum State {
    LEFT,
    RIGHT
}
