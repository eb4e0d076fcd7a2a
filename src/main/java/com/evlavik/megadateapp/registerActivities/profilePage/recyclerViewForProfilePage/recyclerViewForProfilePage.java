/*
 * Adapter listing image resources as avatar choices. Picasso loads each row; a tap decodes the
 * resource to a Bitmap, stores it as Base64 PNG text in the "myPref" preferences with an uploaded
 * flag, and opens the next screen. camefrom "profilePageSet" uses the register keys and
 * profilePageSet; any other value uses the menu keys and setMenuProfilePhoto.
 */
package com.evlavik.megadateapp.registerActivities.profilePage.recyclerViewForProfilePage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.setMenuProfilePhoto;
import com.evlavik.megadateapp.registerActivities.profilePage.profilePageSet;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class recyclerViewForProfilePage extends RecyclerView.Adapter<recyclerViewHolderForProfile> {
    private Context context;
    private List<modelForGenderSelectAdapter> imageList;
    /**
     * Compared with equals in onBindViewHolder, so it must not be null.
     */
    private String camefrom;



    public recyclerViewForProfilePage(Context context, List<modelForGenderSelectAdapter> imageList,String camefrom) {
        this.context = context;
        this.imageList = imageList;
        this.camefrom = camefrom;

    }

    @NonNull
    @Override
    public recyclerViewHolderForProfile onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; passing parent
        // still lets the row's layout params be resolved.
        View view =LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_custom_avatar,parent,false);
        return new recyclerViewHolderForProfile(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final recyclerViewHolderForProfile holder, final int position) {
        final modelForGenderSelectAdapter item =imageList.get(position);

        Picasso.get()
                .load(item.getImage())
                .into(holder.iv_resimi);
        if(camefrom.equals("profilePageSet"))
        {
            // A new listener replaces the previous one each time a recycled holder is rebound, so
            // a click acts on the row bound last.
            holder.iv_resimi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, profilePageSet.class);
                    // startActivity from a non-Activity Context needs FLAG_ACTIVITY_NEW_TASK, and
                    // the adapter holds only a plain Context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Decodes the resource at full size on each click; the bitmap serves only to
                    // produce the encoded string.
                    Bitmap bitmap= BitmapFactory.decodeResource(context.getResources(),item.getImage());
                    SharedPreferences settings=context.getSharedPreferences("myPref",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("profilImageforRegister",encodeToBase64(bitmap));
                    editor.putBoolean("uploadedImageforRegister",true);
                    // apply updates the in-memory preferences at once and writes to disk later, so
                    // the activity started next already reads the new values.
                    editor.apply();
                    context.startActivity(intent);
                }
            });
        }
        else {
            holder.iv_resimi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same steps as the profilePageSet branch, but with the
                    // profilImage/uploadedImage keys and setMenuProfilePhoto as target.
                    Intent intent = new Intent(context, setMenuProfilePhoto.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bitmap bitmap= BitmapFactory.decodeResource(context.getResources(),item.getImage());
                    SharedPreferences settings=context.getSharedPreferences("myPref",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("profilImage",encodeToBase64(bitmap));
                    editor.putBoolean("uploadedImage",true);
                    editor.apply();
                    context.startActivity(intent);
                }
            });
        }

    }
    /**
     * Compresses to PNG, which is lossless, so the quality value of 100 has no effect, then
     * Base64-encodes with DEFAULT flags, which wrap lines; decodeFromBase64 accepts that wrapping.
     */
    public static String encodeToBase64(Bitmap image) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] b = byteArrayOutputStream.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        Log.d("Image Log:", imageEncoded);
        return imageEncoded;
    }

    /**
     * Reverses encodeToBase64, with the same Base64.DEFAULT flag. Malformed Base64 throws
     * IllegalArgumentException, and undecodable image bytes give null.
     */
    public static Bitmap decodeFromBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory
                .decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    @Override
    public int getItemCount() {
        return  imageList.size();

    }
}
