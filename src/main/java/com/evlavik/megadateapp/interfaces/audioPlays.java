/*
 * Callback the chat adapter calls when an audio message's play button is tapped.
 */
package com.evlavik.megadateapp.interfaces;

import android.widget.Button;

public interface audioPlays {
    void getID(String mail_id, String from_id, Button playBTN);
}
