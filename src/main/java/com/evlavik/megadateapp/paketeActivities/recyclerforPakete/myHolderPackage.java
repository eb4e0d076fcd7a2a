/*
 * Caches the views of one package row so that binding does not search the view tree again. The
 * fields are public so myAdapterPackage can set them directly. The buy button is looked up, but no
 * listener is attached to it here.
 */
package com.evlavik.megadateapp.paketeActivities.recyclerforPakete;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlavik.megadateapp.R;

public class myHolderPackage extends RecyclerView.ViewHolder {

    public TextView paketeName, paketeCredits, paketePrice;
    public Button paketeBuy;

    public myHolderPackage(@NonNull View itemView) {
        super(itemView);
        paketeName = itemView.findViewById(R.id.paketeName);
        paketeCredits = itemView.findViewById(R.id.paketeCredits);
        paketePrice = itemView.findViewById(R.id.paketePrice);
        paketeName = itemView.findViewById(R.id.paketeName);
        paketeBuy = itemView.findViewById(R.id.paketeBuy);
    }
}
