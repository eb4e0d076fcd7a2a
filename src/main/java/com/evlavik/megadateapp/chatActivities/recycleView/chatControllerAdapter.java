/*
 * Binds chat contact rows for a RecyclerView from a list of chatItem, showing a nickname, a
 * formatted last-message time and a contact picture loaded over Retrofit. onCreateViewHolder
 * inflates a row into a chatControllerHolder, and onBindViewHolder fills it through setImage and
 * setDate and wires a click handler. A click hands the row's image value and nickname to the
 * chatPass callback given to the constructor. setDate follows the same rules as checkdate in
 * customListViewAdapter.
 */
package com.evlavik.megadateapp.chatActivities.recycleView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.chatActivities.chatItem;
import com.evlavik.megadateapp.interfaces.chatPass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class chatControllerAdapter extends RecyclerView.Adapter<chatControllerHolder> {

    private Context context;
    private List<chatItem> items;
    private chatPass chatPass;

    /**
     * items is kept by reference, so changes the caller makes to that list show up in getItemCount
     * and in later binds.
     */
    public chatControllerAdapter(Context context, List<chatItem> items, chatPass chatPass){
        this.context = context;
        this.items = items;
        this.chatPass = chatPass;

    }

    @Override
    public chatControllerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent still
        // supplies layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_cell_recycle, parent, false);
        return new chatControllerHolder(view);
    }

    @Override
    public void onBindViewHolder(chatControllerHolder holder, int position) {
        // Captured by the click listener, which is replaced on every bind so a reused holder
        // reports the item now at its position.
        final chatItem item = items.get(position);
        holder.nickname.setText(item.getNickname());
        setImage(holder, item.getImage());
        setDate(holder,item.getDate());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument is the item's image value, passed to getUserID as is.
                chatPass.getUserID(item.getImage(), item.getNickname());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Swaps the list reference only; nothing here notifies the RecyclerView, so rows already drawn
     * keep their content until it is told to rebind.
     */
    public void setItems(List<chatItem> items){
        this.items = items;
    }

    private void setImage(chatControllerHolder holder,String url){
        // A new request is sent on every bind, with url passed to getUserImage to name the
        // picture.
        Call<ResponseBody> photo = Client.getClient(context).create(Service.class).getUserImage(url);
        // A reused holder drops the previous user's picture and notes which picture it now shows.
        holder.userImage.setImageDrawable(null);
        holder.userImage.setTag(url);

        // enqueue runs the request in the background; the answer comes back on the main thread.
        photo.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // An answer for a picture the holder no longer shows is dropped.
                if(response.body() != null && url.equals(holder.userImage.getTag())) {
                    Bitmap bmp = BitmapFactory.decodeStream(response.body().byteStream());
                    holder.userImage.setImageBitmap(bmp);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On failure the holder keeps the empty picture set above.
                t.printStackTrace();
            }
        });
    }
    // Shows only the time for today, weekday and time for recent days of the current month,
    // month name, day and time otherwise within this year, and the raw value for other years.
    private void setDate(chatControllerHolder holder, String databaseDate){
        // Today's month and day are zero-padded so they compare as strings with the stored
        // two-digit month and day.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = (cal.get(Calendar.MONTH) + 1);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String sMonth;
        String sDay;
        if(month < 10){
            sMonth = "0" + month;
        }else{
            sMonth = String.valueOf(month);
        }
        if(day < 10){
            sDay = "0" + day;
        }else{
            sDay = String.valueOf(day);
        }
        // Weekday and month names follow the device's default locale.
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");
        String inputPattern = "yyyy/MM/dd";
        // Expects dashed year-month-day, whitespace, then a time; after the dashes become slashes,
        // parse reads the leading date and leaves the time unread.
        String input = databaseDate.replace("-","/");
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        String weekday = null, month2Name = null;
        // If parsing fails, the exception is printed and weekday or month2Name stays null.
        try {
            weekday = dayFormat.format(inputFormat.parse(input));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            month2Name = monthFormat.format(inputFormat.parse(input));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // datetime[1] is the time, so the stored value needs a space after the date.
        String datetime[] = databaseDate.split("\\s+");
        String time = datetime[1];
        String date[] = datetime[0].split("-");
        String year2 = date[0];
        String month2 = date[1];
        String day2 = date[2];
        if(year2.equals(String.valueOf(year))){
            if(month2.equals(sMonth)){
                // With today 20, day 15 gives 15 > 14 and shows the weekday; day 14 fails the test
                // and shows the month name.
                if((Integer.parseInt(day2) > (Integer.parseInt(sDay) - 6))){
                    holder.date.setText(weekday + " " + time);
                    // For today the plain time replaces the weekday text just set.
                    if(day2.equals(sDay)){
                        holder.date.setText(time);
                    }
                }else{
                    holder.date.setText(month2Name + " " + day2 + " " + time);
                }
            }else{
                holder.date.setText(month2Name + " " + day2 + " " + time);
            }
        }else{
            // Dates from other years show the stored text unchanged.
            holder.date.setText(databaseDate);
        }
    }

}
