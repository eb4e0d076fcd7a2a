package com.evlavik.megadateapp.premiumActivities.skulist.row;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlavik.megadateapp.R;

/**
 * Looks up the row's price image and buy button once.
 */
public class RowViewHolder extends RecyclerView.ViewHolder {

    public ImageView skuIcon;
    public Button button;

    public RowViewHolder(@NonNull View itemView) {
        super(itemView);
        skuIcon = itemView.findViewById(R.id.sku_icon);
        button = itemView.findViewById(R.id.sku_button);
    }
}
