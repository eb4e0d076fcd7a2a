/*
 * Builds one card for a SwipePlaceHolderView, showing a profile picture that is downloaded through
 * Service.getUserImage and decoded into profileImageView. The library fills the annotated view and
 * calls the annotated methods. onResolved loads the picture only while the host reports position
 * -1. Swiping out or in moves the host's current position up or down. The context must be a
 * karussellActivity, because every callback casts it to that type. changeImage loads the picture
 * for another mailbox id into the same view.
 */
package com.evlavik.megadateapp.karussellActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;
import android.util.Log;
import android.widget.ImageView;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.View;
import com.mindorks.placeholderview.annotations.swipe.SwipeCancelState;
import com.mindorks.placeholderview.annotations.swipe.SwipeIn;
import com.mindorks.placeholderview.annotations.swipe.SwipeInState;
import com.mindorks.placeholderview.annotations.swipe.SwipeOut;
import com.mindorks.placeholderview.annotations.swipe.SwipeOutState;

import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;

@Layout(R.layout.karussellpicture)
public class pictureActivity {
    @View(R.id.profileImageView)
    private ImageView profileImageView;

    private Context mContext;
    private SwipePlaceHolderView mSwipeView;
    private String TAG = "karussellPicture";
    private String mMailboxId;

    public pictureActivity(Context context, String mailbox_id, SwipePlaceHolderView swipeView) {
        mContext = context;
        mMailboxId = mailbox_id;
        mSwipeView = swipeView;
        // Permits disk and network work on the calling thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Downloads in the background and sets the image when it arrives. A null id does nothing. A
     * failed response has no body and leaves the image unchanged, and a failed call is only logged.
     */
    public void setImage(String mailbox_id) {
        // A new client and service are created on each load.
        Service service = Client.getClient(mContext).create(Service.class);
        if (mailbox_id != null) {
            Call<ResponseBody> call = service.getUserImage(mailbox_id);
            // enqueue returns at once. On Android, Retrofit delivers the callbacks on the main
            // thread, so the image view can be set inside them directly.
            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        InputStream inputStream = body.byteStream();
                        // decodeStream returns null for data that is not a picture, and setting
                        // null clears the image.
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        profileImageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }

    }

    public void changeImage(String mailboxID) {
        setImage(mailboxID);
    }

    @Resolve
    private void onResolved() {
        // At resolve time the picture loads only when the host's position is -1. Otherwise this
        // card shows nothing until changeImage is called.
        if (((karussellActivity) mContext).getCurrentPosition() == -1) {
            setImage(mMailboxId);
        }
    }

    @SwipeOut
    private void onSwipedOut() {
        Log.d("EVENT", "onSwipedOut");
        ((karussellActivity) mContext).setCurrentPosition(((karussellActivity)mContext).getCurrentPosition() + 1);
    }

    @SwipeIn
    private void onSwipeIn() {
        Log.d("EVENT", "onSwipedIn");
        int position = ((karussellActivity)mContext).getCurrentPosition();
        // The decrement applies only above 0, so a swipe-in from 0 stays at 0, a swipe-in from 3
        // gives 2, and -1 stays -1.
        if (position > 0) {
            position = position - 1;
        }
        ((karussellActivity)mContext).setCurrentPosition(position);
    }

    @SwipeCancelState
    private void onSwipeCancelState() {
        Log.d("EVENT", "onSwipeCancelState");
    }

    @SwipeInState
    private void onSwipeInState() {
        Log.d("EVENT", "onSwipeInState");
    }

    @SwipeOutState
    private void onSwipeOutState() {
        Log.d("EVENT", "onSwipeOutState");
    }
}
