/*
 * Shows a list of Emojicon as centred text cells that are one emoji_width tall. The column count
 * comes from the layout manager the caller sets. Taps and long presses go to the listener given at
 * construction.
 */
package android.view.emojicon;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.emojicon.emoji.Emojicon;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** The emojis of a page as a grid of text cells. */
public class EmojiGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnEmojiClickListener {
        void onClick(Emojicon emojicon);

        void onLongClick(Emojicon emojicon);
    }

    private List<Emojicon> emojis;
    /**
     * Must not be null, since both click handlers call it directly.
     */
    private final OnEmojiClickListener listener;

    public EmojiGridAdapter(List<Emojicon> emojis, OnEmojiClickListener listener) {
        this.emojis = emojis;
        this.listener = listener;
    }

    /**
     * Only swaps the list; the caller then calls notifyDataSetChanged, as RecentsPage does, or the
     * grid keeps showing the old cells.
     */
    public void setEmojis(List<Emojicon> emojis) {
        this.emojis = emojis;
    }

    public List<Emojicon> getEmojis() {
        return emojis;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView cell = new TextView(parent.getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        cell.setTypeface(TypefaceProvider.get(parent.getContext()));
        // The width fills the column while the height is fixed at emoji_width, so rows stay one
        // emoji tall whatever the column count.
        int size = (int) parent.getResources().getDimension(com.lorrelix.emojicon.R.dimen.emoji_width);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Emojicon emojicon = emojis.get(position);
        ((TextView) holder.itemView).setText(emojicon.getEmoji());
        holder.itemView.setOnClickListener(v -> listener.onClick(emojicon));
        // Returning true consumes the long press, so a plain click does not fire after it.
        holder.itemView.setOnLongClickListener(v -> {
            listener.onLongClick(emojicon);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // No cells when the list is null.
        return emojis == null ? 0 : emojis.size();
    }
}
