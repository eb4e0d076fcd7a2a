/*
 * Shows chat messages as a list of bubbles and plays audio messages on demand. getView picks an
 * outgoing layout when an item's from_id equals its image value and an incoming one otherwise,
 * caches views in a ViewHolder, and tags each play button with its row position. Items whose text
 * is "AudioFile" show only the play button. Its click listener reads the tag and asks the Retrofit
 * Service for that message's sound, using mail_id and the item's image as mailbox id. On success,
 * writeResponseBodyToDisk saves the sound as megachatbox/lastMail.mp3 on external storage and
 * starts a MediaPlayer; failed requests and failed writes show a non-cancelable error dialog.
 */
package com.evlavik.megadateapp.inChatActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class customInChatViewAdapter extends ArrayAdapter<inChatItem> implements View.OnClickListener {
    public List<inChatItem> inChatItems;
    private Context context;
    private final String TAG = "inChatAdapter";
    /**
     * Holds the last player started by writeResponseBodyToDisk; each playback replaces this
     * reference with a new player.
     */
    private MediaPlayer mpintro;
    private String dateforIntro, mailbox_id, mail_id;

    /**
     * resourceId only reaches the superclass; getView inflates its own two bubble layouts instead.
     */
    public customInChatViewAdapter(Context context, int resourceId, List<inChatItem> objects) {
        super(context, resourceId, objects);
        inChatItems = new ArrayList<>();
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // getItem reads the list passed to the constructor, not inChatItems.
        inChatItem item = getItem(position);

        for (int i = 0; i < getCount(); i++) {
            inChatItems.add(getItem(i));
        }


        LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;


        // A recycled view is reused only when it has the bubble layout this item needs; otherwise a
        // fresh view is inflated and chooses its layout.
        if (convertView == null || (convertView.findViewById(R.id.message_body) != null) != item.getFrom_id().equals(item.getImage())) {
            // Example: a recycled incoming row has no message_body, so that test gives false. For
            // an item whose from_id equals its image the second test gives true, the two differ,
            // and a new outgoing bubble is inflated here.
            if (item.getFrom_id().equals(item.getImage())) {
                convertView = inflator.inflate(R.layout.chat_bubble, null);
                holder = new ViewHolder();
                holder.text = convertView.findViewById(R.id.message_body);
                holder.btnPlay = convertView.findViewById(R.id.btnplaymessage);
            } else {
                convertView = inflator.inflate(R.layout.chat_incoming_bubble, null);
                holder = new ViewHolder();
                holder.text = convertView.findViewById(R.id.incoming_body);
                holder.btnPlay = convertView.findViewById(R.id.btnplayincomingmessage);
            }
            // Every newly inflated button gets a listener; the row it acts on is read from the tag
            // at click time, not captured here.
            holder.btnPlay.setOnClickListener(playMessage(holder.btnPlay));
            convertView.setTag(holder);
        } else {
            // The holder saved with setTag spares repeated findViewById calls for reused rows.
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every call, so a recycled row's button carries the position it now shows.
        holder.btnPlay.setTag(position);


        // The text "AudioFile" marks an audio message: the text is hidden and the play button
        // shown.
        if (item.getText().equals("AudioFile")) {
            // Audio rows get a fresh listener on each bind; like the first one, it reads its row
            // from the button tag.
            holder.btnPlay.setOnClickListener(playMessage(holder.btnPlay));

            holder.text.setVisibility(View.INVISIBLE);
            holder.btnPlay.setVisibility(View.VISIBLE);


        } else {
            holder.text.setText(item.getText());
            holder.text.setVisibility(View.VISIBLE);
            holder.btnPlay.setVisibility(View.INVISIBLE);
        }


        return convertView;
    }

    /**
     * Returns a listener bound to one button. On click it takes the row from the clicked view's
     * tag, reads mail_id and the item's image as mailbox id, switches the button to the pause icon
     * and starts the download through getSound.
     */
    View.OnClickListener playMessage(final Button btn) {

        return new View.OnClickListener() {
            public void onClick(View v) {


                int position = (Integer) v.getTag();
                Log.i(TAG, "" + position);

                inChatItem item = getItem(position);
                String mail_id = item.getMail_id();
                String mailbox_id = item.getImage();


                btn.setBackgroundResource(R.drawable.icon_pause);

                getSound(mail_id, mailbox_id);


            }
        };

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    private class ViewHolder {
        TextView text, date;
        Button btnPlay;
    }


    /**
     * Sends the request asynchronously with enqueue; Retrofit on Android delivers both callbacks
     * on the main thread, which lets them show dialogs.
     */
    private void getSound(String mail_id, String mailbox_id) {

        Service service = Client.getClient(getContext()).create(Service.class);
        Call<ResponseBody> call = service.getSoundFileforChat(mail_id, mailbox_id);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {


                if (response.isSuccessful()) {

                    try {

                        boolean result = writeResponseBodyToDisk(response.body());


                        if (!result) {
                            // The dialog is non-cancelable, so the OK button, whose handler does
                            // nothing further, is the only way to close it.
                            new AlertDialog.Builder(getContext())
                                    .setMessage(R.string.error_message)
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {


                                        }
                                    }).show();
                            //Error
                            return;
                        }


                    } catch (NullPointerException e) {
                        // A null body makes writeResponseBodyToDisk throw, and the exception is
                        // only printed, with no dialog.
                        e.printStackTrace();
                    }


                } else {

                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.error_message)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {


                                }
                            }).show();
                }


            }


            // Called when no HTTP response arrived, such as on a network error; it shows the same
            // dialog as the other error paths.
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.error_message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {


                            }
                        }).show();
            }

        });


    }

    /**
     * Copies the body to megachatbox/lastMail.mp3 in external storage, starts playing it and
     * returns true; any IOException while opening, copying or closing the file returns false.
     * Example: a 10000-byte body is copied in reads of 4096, 4096 and 1808 bytes, logging the
     * totals 4096, 8192 and 10000.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body) {
        try {
            File folder = new File(Environment.getExternalStorageDirectory(), "megachatbox");

            //Create Folder
            if (!folder.exists()) {
                // The result of mkdirs is not checked; if the folder cannot be made, opening the
                // output file throws and the method returns false.
                folder.mkdirs();
            }

            // Stores the time of this download in dateforIntro, formatted as weekday, day, month,
            // year and 24-hour time.
            DateFormat df = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm");
            dateforIntro = df.format(Calendar.getInstance().getTime());

            //Create file inside folder

            File outputFile = new File(folder, "lastMail.mp3");


            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // contentLength is -1 when the server sends no length; the value only appears in
                // the progress log.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                // FileOutputStream truncates an existing file, so every download overwrites the
                // previous message's audio.
                outputStream = new FileOutputStream(outputFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    // read returns -1 only at end of stream; a shorter read just writes fewer
                    // bytes.
                    if (read == -1) {
                        break;

                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                // Playback uses the file just written.
                Uri location = Uri.parse(outputFile.getAbsolutePath());
                // create prepares the player itself and returns null when the file cannot be
                // played; in that case the method still returns true.
                mpintro = MediaPlayer.create(getContext(), location);

                if (mpintro != null) {
                    mpintro.setLooping(false);
                    mpintro.start();

                }


                return true;
            } catch (IOException e) {
                return false;
            } finally {
                // Closing runs on both success and failure; an IOException from close is caught by
                // the outer handler and yields false.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

}
