package com.lorrelix.ime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrelix.api.model.InputHelperItem;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.view.HelperClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The input helper row over the keys: suggestions for the field being typed in (email endings,
 * url parts, password characters, emojis for Instagram, an emoji repeated ×N), and a close
 * button. A suggestion "x×3" shows x with the rate ×3.
 */
public class InputHelperView extends FrameLayout {
    /** Told which suggestion was tapped. */
    public interface OnTextClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    private RecyclerView recyclerView;
    private ImageView closeView;
    private Adapter adapter;
    private OnTextClickListener textClickListener;
    private HelperClickListener listener;
    private List<String> instagramEmojis;
    private int type;

    public InputHelperView(Context context) {
        super(context);
    }

    public InputHelperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView() {
        removeAllViews();
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
        int closeSize = getResources().getDimensionPixelSize(R.dimen.candidate_height);
        LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listParams.setMarginEnd(closeSize);
        addView(recyclerView, listParams);
        closeView = new ImageView(getContext());
        closeView.setId(R.id.input_helper_close);
        closeView.setImageResource(R.drawable.ic_close);
        closeView.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams closeParams = new LayoutParams(closeSize, LayoutParams.MATCH_PARENT);
        closeParams.gravity = android.view.Gravity.END;
        addView(closeView, closeParams);
    }

    public boolean isInitialized() {
        return adapter != null;
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        textClickListener = listener;
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    public void setListener(HelperClickListener listener) {
        this.listener = listener;
    }

    public boolean hasData() {
        return adapter != null && !adapter.getData().isEmpty();
    }

    /** Shows the suggestions of a helper type; "x×N" becomes x with the rate ×N. */
    public void setData(List<String> data, int type) {
        this.type = type;
        List<InputHelperItem> items = adapter.getData();
        items.clear();
        for (String text : data) {
            int times = text.lastIndexOf('×');
            if (times > 0) {
                items.add(new InputHelperItem(text.substring(0, times), text.substring(times)));
            } else {
                items.add(new InputHelperItem(text, null));
            }
        }
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
    }

    /** The emojis offered in Instagram's fields. */
    public List<String> getInstagramEmojiSource() {
        if (instagramEmojis == null && isInitialized()) {
            instagramEmojis = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.input_helper_instagram)));
        }
        return instagramEmojis;
    }

    /** Takes the colours of the current skin's candidate bar. */
    public void applySkin(Context context) {
        if (adapter != null) {
            adapter.textColor = SkinManager.getColor("color_candidates_text", 0xFF202124);
            adapter.notifyDataSetChanged();
        }
        if (closeView != null) {
            closeView.setColorFilter(SkinManager.getColor("color_candidates_text", 0xFF202124));
        }
    }

    private final class Adapter extends BaseQuickAdapter<InputHelperItem, BaseViewHolder> {
        int textColor = 0xFF202124;

        Adapter() {
            super(R.layout.item_input_helper, new ArrayList<>());
        }

        @Override
        protected void convert(BaseViewHolder helper, InputHelperItem item) {
            TextView text = helper.getView(R.id.input_helper_text);
            text.setText(item.getRate() == null ? item.getText() : item.getText() + item.getRate());
            text.setTextColor(textColor);
            helper.itemView.setOnClickListener(v -> {
                if (textClickListener != null) {
                    textClickListener.onItemClick(this, v, helper.getAdapterPosition());
                }
            });
        }
    }
}
