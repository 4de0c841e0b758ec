/*
 * RecyclerView adapter for a single-choice list of labels, each row a RadioButton. A click stores
 * the row index in selectedPosition, copies it into the shared Constant fields that the settings
 * dialogs read on OK, and rebinds every row so that only the chosen one stays checked.
 */
package com.dormenix.playlistmx.onlinewatcher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dormenix.playlistmx.onlinewatcher.R;
import com.dormenix.playlistmx.onlinewatcher.utils.Constant;

import java.util.List;

public class AdapterViewType extends RecyclerView.Adapter<AdapterViewType.ViewHolder> {

    Context context;
    List<String> items;
    /**
     * -1 leaves every row unchecked until a row is clicked.
     */
    int selectedPosition = -1;

    public AdapterViewType(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setListData(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        RadioButton radioButton;

        public ViewHolder(RadioButton radioButton) {
            super(radioButton);
            this.radioButton = radioButton;
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of item_view_type must be a RadioButton, or this cast fails.
        return new ViewHolder((RadioButton) LayoutInflater.from(context).inflate(R.layout.item_view_type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.radioButton.setText(items.get(position));
        // Each bind sets the checked state explicitly, so a recycled holder cannot carry a stale
        // check.
        holder.radioButton.setChecked(position == selectedPosition);
        // One adapter serves the three dialogs of ActivitySettings; each reads its own field on OK.
        holder.itemView.setOnClickListener(v -> {
            // getBindingAdapterPosition gives the row's current index rather than the position it
            // was bound with.
            selectedPosition = holder.getBindingAdapterPosition();
            Constant.selectedChannelPosition = selectedPosition;
            Constant.selectedCategoryPosition = selectedPosition;
            Constant.selectedPlayerModePosition = selectedPosition;
            // A full rebind unchecks the old row; for example, clicking row 2 after row 1 rebinds
            // both rows, and only row 2 stays checked.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
