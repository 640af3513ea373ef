/*
 * Shows the five Typeface constants in FONTS as "Aa" samples, each 56 dp tall. A tap passes the
 * tapped typeface and its index to the listener set through setOnFontSelectedListener.
 */
package com.lorrelix.expressmaker.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** The fonts the maker's text can take (the system's families), each shown as a sample; a tap picks one. */
public class ExpressFontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnFontSelectedListener {
        void onFontSelected(Typeface typeface, int position);
    }

    /**
     * Positions passed to the listener are indexes into this array, and getItemCount is its
     * length.
     */
    private static final Typeface[] FONTS = {Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.SANS_SERIF,
            Typeface.SERIF, Typeface.MONOSPACE};
    private final Context context;
    private OnFontSelectedListener listener;

    public ExpressFontAdapter(Context context) {
        this.context = context;
    }

    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView sample = new TextView(context);
        sample.setText("Aa");
        sample.setGravity(Gravity.CENTER);
        // 56 dp is converted to pixels by screen density, for example 168 pixels at density 3.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, context.getResources().getDisplayMetrics());
        sample.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return new RecyclerView.ViewHolder(sample) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setTypeface(FONTS[position]);
        // The position is read at tap time rather than captured at bind, so it follows the holder
        // if items move. With no listener set, a tap does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onFontSelected(FONTS[holder.getBindingAdapterPosition()], holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return FONTS.length;
    }
}
