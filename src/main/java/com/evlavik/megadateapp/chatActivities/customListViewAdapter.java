/*
 * Fills the rows of a chat contact list backed by an ArrayAdapter of chatItem, where each row
 * shows a nickname, a formatted last-message time and a contact picture fetched from the server.
 * getView reuses inflated rows through a ViewHolder kept in the row's tag and sets the nickname at
 * once. It then starts an asynchronous Retrofit request for the picture, whose answer is matched
 * against the image value stored on the ImageView. The date text comes from checkdate, which
 * compares the stored timestamp with the device's current date. userImageMonitor and getImage form
 * a two-step picture lookup: a status request whose returned id is then used to fetch a checked
 * image.
 */
package com.evlavik.megadateapp.chatActivities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.model.userImageMonitorResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class customListViewAdapter extends ArrayAdapter<chatItem>{

    /**
     * Kept from the constructor and used to look up the layout inflater in getView.
     */
    Context context;

    /**
     * resourceID only goes to the ArrayAdapter superclass, since getView inflates its own
     * chat_list_cell layout; users is the list the rows are read from.
     */
    public customListViewAdapter(Context c, int resourceID, List<chatItem> users){
        super(c, resourceID, users);
        this.context = c;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        chatItem rowItem = getItem(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;

        // A null convertView means no row is free for reuse, so a new one is inflated and its
        // child views are found once and cached in a ViewHolder set as the row's tag; recycled
        // rows get that holder back from the tag.
        if (convertView == null) {
            // With a null root, layout parameters declared on the layout's root element are not
            // applied.
            convertView = inflater.inflate(R.layout.chat_list_cell, null);
            holder = new ViewHolder();
            holder.nickname = convertView.findViewById(R.id.nickname);
            holder.date = convertView.findViewById(R.id.timestamp);
            holder.imageView = convertView.findViewById(R.id.contactImage);

            // The holder goes on the row view, while the image value goes on the ImageView below,
            // so the two tags never overwrite each other.
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();
        holder.nickname.setText(rowItem.getNickname());
        checkdate(holder, rowItem.getDate());
        // A new request is built on every call, even for a row shown before; the row's image value
        // is passed to getUserImage to name the picture.
        Call<ResponseBody> photo = Client.getClient(getContext()).create(Service.class).getUserImage(rowItem.getImage());
        // A recycled row drops the previous user's picture and notes which picture it now shows.
        ImageView imageView = holder.imageView;
        imageView.setImageDrawable(null);
        imageView.setTag(rowItem.getImage());

        // enqueue runs the request in the background; the answer comes back on the main thread.
        photo.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // With no body the row stays without a picture; an answer for a picture the row
                // no longer shows is dropped.
                if(response.body() != null && rowItem.getImage().equals(imageView.getTag())) {
                    Bitmap bmp = BitmapFactory.decodeStream(response.body().byteStream());
                    imageView.setImageBitmap(bmp);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the row keeps the empty picture set above.
                t.printStackTrace();
            }
        });

        return convertView;
    }

    // Shows only the time for today, weekday and time for recent days of the current month,
    // month name, day and time otherwise within this year, and the raw value for other years.
    private void checkdate(ViewHolder holder, String databaseDate){
        // Today's month and day are zero-padded to two digits so they can be compared as strings
        // with the stored date, which therefore must use two-digit months and days too.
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
        // The stored value is expected as dashed year-month-day, whitespace, then a time; dashes
        // become slashes to match inputPattern, and parse reads only the leading date and leaves
        // the time unread.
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

        // The time is the second whitespace-separated piece, so the stored value needs a space
        // between date and time.
        String datetime[] = databaseDate.split("\\s+");
        String time = datetime[1];
        String date[] = datetime[0].split("-");
        String year2 = date[0];
        String month2 = date[1];
        String day2 = date[2];
        if(year2.equals(String.valueOf(year))){
            if(month2.equals(sMonth)){
                // Recent means a day above today minus six: with today 12, day 07 gives 7 > 6 and
                // shows the weekday, while day 06 gives 6 > 6, false, and shows the month name.
                // Only days of the current month take this branch, so earlier days near a month's
                // start show the month name.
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
            holder.date.setText(databaseDate);
        }

    }
    /**
     * Does nothing for the literal text "null"; otherwise asks the server for the image's status
     * and, for status 1, 2 or 3, fetches the picture through getImage under the id the response
     * returns.
     */
    private void userImageMonitor(String imageID, ViewHolder holder){
        if(!imageID.equals("null")) {
            Call<userImageMonitorResponse> call = Client.getClient(getContext()).create(Service.class).userImageMonitor(imageID);
            call.enqueue(new Callback<userImageMonitorResponse>() {
                @Override
                public void onResponse(Call<userImageMonitorResponse> call, Response<userImageMonitorResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        userImageMonitorResponse res = response.body();
                        if (response.body().getStatus().toString() != null) {
                            int statusCode = res.getStatus();
                            if (statusCode == 1 || statusCode == 2 || statusCode == 3) {
                                getImage(res.getId(), holder);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<userImageMonitorResponse> call, Throwable t) {
                    Log.d("Error", String.valueOf(t.getMessage()));
                }
            });
        }
    }

    /**
     * Fetches the checked picture for the given id and sets it on the holder's image view whenever
     * the response has a body.
     */
    private void getImage(int id, ViewHolder holder){

        Call<ResponseBody> call = Client.getClient(getContext()).create(Service.class).getUserImageChecked(String.valueOf(id));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if(response.body() != null){
                    Bitmap bmp = BitmapFactory.decodeStream(response.body().byteStream());
                    holder.imageView.setImageBitmap(bmp);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView nickname;
        TextView date;
        ImageView imageView;
    }
}
