/*
 * Binds a list of billing packages to rows inflated from pakete_row, one row per list element, so
 * the row count always equals the list size. The list is kept by reference as passed in, and
 * myHolderPackage supplies the row views.
 */
package com.evlavik.megadateapp.paketeActivities.recyclerforPakete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.model.billing;

import java.util.List;

public class myAdapterPackage extends RecyclerView.Adapter<myHolderPackage> {

    private Context context;
    private List<billing> billings;

    public myAdapterPackage(Context context, List<billing> billings) {
        this.context = context;
        this.billings = billings;
    }

    @NonNull
    @Override
    public myHolderPackage onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params from the
        // RecyclerView while leaving the actual attaching to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pakete_row, parent, false);
        return new myHolderPackage(view);
    }

    @Override
    public void onBindViewHolder(@NonNull myHolderPackage holder, int position) {
        billing paket = billings.get(position);
        holder.paketeName.setText(paket.getName());
        // The credits line repeats the package name; for example, name "Gold" with 50 coins reads
        // "Gold 50 credits". The price is printed with String.valueOf, without currency
        // formatting.
        holder.paketeCredits.setText(paket.getName() + " " + String.valueOf(paket.getCoins()) + " credits");
        holder.paketePrice.setText(String.valueOf(paket.getPrice()));
    }

    @Override
    public int getItemCount() {
        return billings.size();
    }
}
