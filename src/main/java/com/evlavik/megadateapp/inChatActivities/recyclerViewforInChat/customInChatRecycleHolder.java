/*
 * Keeps a chat row's play button (play_message) and timestamp text (timestamp), looked up once
 * from the row view so binding can reach them directly.
 */
package com.evlavik.megadateapp.inChatActivities.recyclerViewforInChat;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlavik.megadateapp.R;

public class customInChatRecycleHolder extends RecyclerView.ViewHolder {
    public Button playButton;
    public TextView timeText;

    public customInChatRecycleHolder(View v) {
        super(v);

        playButton = v.findViewById(R.id.play_message);
        timeText = v.findViewById(R.id.timestamp);
    }
}
