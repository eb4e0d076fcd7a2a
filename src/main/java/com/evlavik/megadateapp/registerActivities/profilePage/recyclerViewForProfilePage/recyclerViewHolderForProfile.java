/*
 * Holder for one avatar row; caches the ivPlace ImageView that recyclerViewForProfilePage loads
 * images into and attaches click listeners to.
 */
package com.evlavik.megadateapp.registerActivities.profilePage.recyclerViewForProfilePage;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlavik.megadateapp.R;

public class recyclerViewHolderForProfile extends RecyclerView.ViewHolder {

    public ImageView iv_resimi;

    public recyclerViewHolderForProfile (View itemView){
        super(itemView);
        iv_resimi=itemView.findViewById(R.id.ivPlace);

    }
}
