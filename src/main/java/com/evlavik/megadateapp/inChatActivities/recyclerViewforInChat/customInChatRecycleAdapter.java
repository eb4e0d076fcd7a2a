/*
 * Shows a chat conversation in a RecyclerView with two row layouts. getItemViewType compares each
 * message's sender id with the "mailbox_id" saved in the "myPref" preferences. onCreateViewHolder
 * inflates the matching layout into ViewHolderOne or ViewHolderTwo. onBindViewHolder fills the row
 * through initLayoutOne or initLayoutTwo, and for audio messages it connects the play button to
 * the audioPlays callback. The adapter holds the list by reference: setItems only swaps that
 * reference, so rows change on screen only after the adapter is notified.
 */
package com.evlavik.megadateapp.inChatActivities.recyclerViewforInChat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.inChatActivities.inChatItem;
import com.evlavik.megadateapp.interfaces.audioPlays;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Type 1 marks messages sent from the stored mailbox and uses the inchat_recycle_right layout;
 * type 2 marks every other message and uses the in_chat_cell_recycle layout.
 */
public class customInChatRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<inChatItem> items;
    private audioPlays audioPlays;
    private Context context;

    private static final int TYPE_ONE = 1;
    private static final int TYPE_TWO = 2;

    public customInChatRecycleAdapter(Context context, List<inChatItem> items, audioPlays audioPlays) {
        this.context = context;
        this.items = items;
        this.audioPlays = audioPlays;
    }

    public void setItems(List<inChatItem> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        inChatItem item = items.get(position);
        // The preferences are read again for every position. If no id is stored, the fallback
        // string "null" is compared. For example, a from_id of "42" with "42" stored gives
        // TYPE_ONE, and any other sender gives TYPE_TWO.
        SharedPreferences sharedPref = context.getSharedPreferences(
                "myPref", Context.MODE_PRIVATE);
        String mailbox_id = sharedPref.getString("mailbox_id", "null");
        if (item.getFrom_id().equals(mailbox_id)) {
            return TYPE_ONE;
        } else {
            return TYPE_TWO;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ONE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inchat_recycle_right, parent, false);
            return new ViewHolderOne(view);
        } else if (viewType == TYPE_TWO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.in_chat_cell_recycle, parent, false);
            return new ViewHolderTwo(view);
        }
        // Reached only for a view type other than 1 or 2, which getItemViewType never returns.
        throw new RuntimeException("The type has to be ONE or TWO");
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_ONE:
                ViewHolderOne viewHolderOne = (ViewHolderOne) holder;
                initLayoutOne(viewHolderOne, position);
                final inChatItem itemData = items.get(position);
                // A message counts as audio only when its text is exactly "AudioFile"; no listener
                // is set for any other text.
                if (itemData.getText().equals("AudioFile")) {
                    viewHolderOne.playButtons.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The own-message row passes the sender id to the callback, together
                            // with the button so the callback can act on it.
                            audioPlays.getID(itemData.getMail_id(), itemData.getFrom_id(), viewHolderOne.playButtons);
                        }
                    });
                }
                break;
            case TYPE_TWO:
                ViewHolderTwo viewHolderTwo = (ViewHolderTwo) holder;
                initLayoutTwo(viewHolderTwo, position);
                final inChatItem itemData2 = items.get(position);
                if (itemData2.getText().equals("AudioFile")) {
                    viewHolderTwo.playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The incoming row passes the recipient id here, not the sender id as
                            // in the TYPE_ONE case.
                            audioPlays.getID(itemData2.getMail_id(), itemData2.getTo_id(), viewHolderTwo.playButton);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Shows either the message text or the play button, never both. The hidden view is set
     * INVISIBLE rather than GONE, so the row keeps its size.
     */
    private void initLayoutOne(ViewHolderOne holder, int position) {
        final inChatItem itemData = items.get(position);
        String timeStamp = itemData.getDate();
        Date newDate = new Date(Long.parseLong(timeStamp));
        if (itemData.getText().equals("AudioFile")) {
            holder.playButtons.setVisibility(View.VISIBLE);
            holder.textDatas.setVisibility(View.INVISIBLE);
        } else {
            holder.textDatas.setText(itemData.getText());
            holder.playButtons.setVisibility(View.INVISIBLE);
            holder.textDatas.setVisibility(View.VISIBLE);
        }
        // Any exception while formatting or setting the time is only printed, and the previous
        // time text stays in place.
        try {
            holder.timerss.setText(convertTimeStamp(timeStamp));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Timestamp is in seconds.
    private String convertTimeStamp(String timeStamp) {
        // The seconds value is multiplied by 1000 to give milliseconds, then formatted as 24-hour
        // time in the device's default time zone. For example, "90" becomes 90000 ms and is shown
        // as 00:01:30 where that zone is UTC.
        Calendar calendar = Calendar.getInstance(Locale.GERMAN);
        calendar.setTimeInMillis(Long.parseLong(timeStamp) * 1000L);
        return DateFormat.format("HH:mm:ss", calendar).toString();
    }

    /**
     * Same steps as initLayoutOne, but on the incoming-row views.
     */
    private void initLayoutTwo(ViewHolderTwo holder, int position) {
        final inChatItem itemData = items.get(position);
        String timeStamp = itemData.getDate();
        Date newDate = new Date(Long.parseLong(timeStamp));
        if (itemData.getText().equals("AudioFile")) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.textData.setVisibility(View.INVISIBLE);
        } else {
            holder.textData.setText(itemData.getText());
            holder.playButton.setVisibility(View.INVISIBLE);
            holder.textData.setVisibility(View.VISIBLE);
        }
        try {
            holder.timers.setText(convertTimeStamp(timeStamp));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Its views are looked up once from the inchat_recycle_right row, using the ids timestamps,
     * textData and play_messages.
     */
    static class ViewHolderOne extends RecyclerView.ViewHolder {
        public TextView timerss;
        public TextView textDatas;
        public Button playButtons;


        public ViewHolderOne(View v) {
            super(v);
            timerss = v.findViewById(R.id.timestamps);
            textDatas = v.findViewById(R.id.textData);
            playButtons = v.findViewById(R.id.play_messages);
        }
    }

    /**
     * Its view ids differ from ViewHolderOne's, so this holder fits only the in_chat_cell_recycle
     * layout.
     */
    static class ViewHolderTwo extends RecyclerView.ViewHolder {
        public Button playButton;
        public TextView textData;
        public TextView timers;


        public ViewHolderTwo(View v) {
            super(v);
            playButton = v.findViewById(R.id.play_messagess);
            textData = v.findViewById(R.id.textDatas);
            timers = v.findViewById(R.id.timestamp);
        }
    }
}
