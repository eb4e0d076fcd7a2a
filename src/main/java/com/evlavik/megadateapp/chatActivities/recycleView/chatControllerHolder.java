package com.evlavik.megadateapp.chatActivities.recycleView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlavik.megadateapp.R;

/**
 * Holds the views of one chat_list_cell_recycle row.
 */
public class chatControllerHolder extends RecyclerView.ViewHolder {
    public TextView nickname;
    public ImageView userImage;
    public TextView date;

    public chatControllerHolder(View v) {
        super(v);

        nickname = v.findViewById(R.id.nickname);
        userImage = v.findViewById(R.id.contactImage);
        date = v.findViewById(R.id.timestamp);
    }
}
