/*
 * Shows each ComboInfo as one TextView row, with the commas of its emoji string removed. A row tap
 * is reported, with the combination and its current position, to the one optional listener.
 */
package android.view.emojicon;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.emojicon.bean.ComboInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** The emoji combinations, one a row, each shown joined. */
public class ComboListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnComboClickListener {
        void onComboClick(ComboInfo combo, int position);
    }

    private List<ComboInfo> combos;
    private OnComboClickListener listener;

    public void setCombos(List<ComboInfo> combos) {
        this.combos = combos;
        // The whole list is redrawn because any row may differ; a null list shows no rows.
        notifyDataSetChanged();
    }

    public List<ComboInfo> getCombos() {
        return combos;
    }

    public void setOnComboClickListener(OnComboClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        row.setTypeface(TypefaceProvider.get(parent.getContext()));
        // Row height equals the emoji_width dimension and each side's padding is a quarter of it;
        // for example, a 48 px width gives 48 px rows with 12 px padding.
        int size = (int) parent.getResources().getDimension(com.lorrelix.emojicon.R.dimen.emoji_width);
        row.setPadding(size / 4, 0, size / 4, 0);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ComboInfo combo = combos.get(position);
        ((TextView) holder.itemView).setText(combo.emoji.replace(",", ""));
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at tap time, so one set after binding still gets taps.
            if (listener != null) {
                // The holder's current position is used, not the bound one, because rows may have
                // moved since binding.
                listener.onComboClick(combo, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // No rows before setCombos or after setting null.
        return combos == null ? 0 : combos.size();
    }
}
