/*
 * View holder that looks up the ivPlace ImageView once per inflated row, so binding need not
 * search the view tree.
 */
package com.evlavik.megadateapp.registerActivities.profilePage.recyclerViewForProfilePage;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlavik.megadateapp.R;

class PlaceViewHolder extends RecyclerView.ViewHolder{

    ImageView mPlace;

    public PlaceViewHolder(View itemView) {
        super(itemView);

        mPlace = itemView.findViewById(R.id.ivPlace);
    }
}
