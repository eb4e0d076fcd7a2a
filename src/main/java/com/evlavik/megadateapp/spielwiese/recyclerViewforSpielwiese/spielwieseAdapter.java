/*
 * Binds a list of room responses into a RecyclerView with two row layouts. getItemViewType picks
 * TYPE_ONE when a room's mailbox equals the mailbox_id stored in the myPref shared preferences,
 * and TYPE_TWO otherwise. onCreateViewHolder inflates the matching layout and holder for that
 * type, and onBindViewHolder switches on the holder's type to write the room's mailbox into that
 * holder's text view. The list passed to the constructor is kept as given, so its size and order
 * drive getItemCount and every position lookup.
 */
package com.evlavik.megadateapp.spielwiese.recyclerViewforSpielwiese;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.model.spielwieseRoomResponse;

import java.util.List;

public class spielwieseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder and onBindViewHolder switch
     * on exactly these two values.
     */
    private static final int TYPE_ONE = 1;
    private static final int TYPE_TWO = 2;
    private List<spielwieseRoomResponse> roomData;

    public spielwieseAdapter(Context context, List<spielwieseRoomResponse> rooms) {
        roomData =rooms;
        this.context=context;
    }

    @Override
    public int getItemViewType(int position) {
        spielwieseRoomResponse room=roomData.get(position);
        SharedPreferences sharedPreferences=context.getSharedPreferences("myPref",Context.MODE_PRIVATE);
        // Falls back to the literal text "null" when no mailbox_id is stored, so a room then gets
        // TYPE_ONE only if its mailbox is that text.
        String sentMailboxId=sharedPreferences.getString("mailbox_id","null");
       if(room.getMailbox().equals(sentMailboxId)){
           return TYPE_ONE;
        }else{
            return TYPE_TWO;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View layoutView;
        switch (viewType) {
            case TYPE_ONE:
                layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inchat_recycle_right, parent, false);
                holder = new ViewHolderOne(layoutView);
                break;
            case TYPE_TWO:
                layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.in_chat_cell_recycle, parent, false);
                holder = new ViewHolderTwo(layoutView);
                break;
            default:
                // Not reached while getItemViewType returns only TYPE_ONE or TYPE_TWO; any other
                // type code fails fast here instead of returning a null holder.
                throw new RuntimeException("The type has to be ONE or TWO");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the type the holder was created with, so the cast below always matches the holder
        // class built in onCreateViewHolder for that type.
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case TYPE_ONE:
                initLayoutOne((ViewHolderOne) holder, position);
                break;
            case TYPE_TWO:
                initLayoutTwo((ViewHolderTwo) holder, position);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the mailbox value into the timestamps view of the right-hand row layout;
     * initLayoutTwo does the same for the timestamp view of the other layout.
     */
    private void initLayoutOne(ViewHolderOne holder, int position) {
        final spielwieseRoomResponse room=roomData.get(position);
        holder.timerss.setText(room.getMailbox());


    }


    private void initLayoutTwo(ViewHolderTwo holder, int position) {
        final spielwieseRoomResponse room=roomData.get(position);
        holder.timers.setText(room.getMailbox());



    }

    @Override
    public int getItemCount() {
        return roomData.size();
    }

    static class ViewHolderTwo extends RecyclerView.ViewHolder {

        public TextView timers;

        public Button playButton;

        public ViewHolderTwo(View view) {
            super(view);
            playButton = view.findViewById(R.id.play_message);
            timers=view.findViewById(R.id.timestamp);
        }
    }
    static class ViewHolderOne extends RecyclerView.ViewHolder {

        public TextView timerss;

        public Button playButtons;

        public ViewHolderOne(View view) {
            super(view);
            timerss=view.findViewById(R.id.timestamps);
            playButtons = view.findViewById(R.id.play_messages);
        }
    }

}
