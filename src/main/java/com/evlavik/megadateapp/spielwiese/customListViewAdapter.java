package com.evlavik.megadateapp.spielwiese;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The members of one conference room: mailbox number and picture. Each row's ViewHolder is stored
 * as the row view's tag, so recycled rows reuse their looked-up child views.
 */
public class customListViewAdapter extends ArrayAdapter<spielwieseItem> {

    Context context;

    public customListViewAdapter(Context c, int resourceID, List<spielwieseItem> users){
        super(c, resourceID, users);
        this.context = c;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        spielwieseItem rowItem = getItem(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spielwiese_list_cell, null);
            holder = new ViewHolder();
            holder.mailbox = convertView.findViewById(R.id.spielwieseMailbox);
            holder.imageView = convertView.findViewById(R.id.spielwieseImage);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();
        holder.mailbox.setText(rowItem.getMailbox());
        // The item's image value (the member's mailbox id) is the key of the picture to fetch.
        Call<ResponseBody> photo = Client.getClient(getContext()).create(Service.class).getUserImage(rowItem.getImage());

        try {
            // execute() blocks until the response arrives; spielwieseFragment permits this on the
            // main thread.
            Response<ResponseBody> response = photo.execute();

            if(response.body() != null) {
                Bitmap bmp = BitmapFactory.decodeStream(response.body().byteStream());
                holder.imageView.setImageBitmap(bmp);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches one row's child views; it is stored as that row's tag.
     */
    private class ViewHolder {
        TextView mailbox;
        ImageView imageView;
    }
}
