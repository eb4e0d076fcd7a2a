// Stand-in for com.nightonke.jellytogglebutton.JellyToggleButton (the JellyToggleButton library):
// a two-state toggle view, LEFT when unchecked and RIGHT when checked, built on the platform
// Switch (tap or drag the thumb). Only the members the app calls.
package com.nightonke.jellytogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

public class JellyToggleButton extends Switch {

    public interface OnStateChangeListener {
        // process runs from 0 (LEFT) to 1 (RIGHT); the listener hears the side the toggle
        // settles on.
        void onStateChange(float process, State state, JellyToggleButton jtb);
    }

    private OnStateChangeListener onStateChangeListener;

    public JellyToggleButton(Context context) {
        this(context, null);
    }

    public JellyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onStateChangeListener != null) {
                    onStateChangeListener.onStateChange(isChecked ? 1f : 0f,
                            isChecked ? State.RIGHT : State.LEFT, JellyToggleButton.this);
                }
            }
        });
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        onStateChangeListener = listener;
    }
}
