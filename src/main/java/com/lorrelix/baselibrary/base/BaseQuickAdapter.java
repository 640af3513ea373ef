/*
 * Positions 0 to datas.size()-1 are data rows whose kind comes from getDefItemViewType. With
 * load-more open, one more position holds the footer, and an empty list with an empty view set
 * collapses to a single empty row. Binding the footer while it shows loading asks the listener for
 * the next page, so scrolling to the end starts a load. The caller answers through setNewData
 * (footer back to loading), loadFailed or loadEnd, and each of these rebinds the whole list.
 */
package com.lorrelix.baselibrary.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.baselibrary.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's list adapter: rows of several kinds (a layout for each view type), item clicks and
 * long clicks with the row's kind, an empty view for an empty list, and with load-more open a
 * footer row that shows loading, failed (tap to retry) or the end.
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * These view types share one number space with the subclass's types, so getDefItemViewType
     * returning 100001 or 100003 would make a data row be built and bound as the footer or the
     * empty row.
     */
    private static final int TYPE_FOOTER = 100001;
    private static final int TYPE_EMPTY = 100003;
    private static final int LOADING = 0, FAILED = 1, END = 2;

    public interface OnItemClickListener<T> {
        void onItemClick(BaseViewHolder helper, T item, int position, int viewType);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(boolean isRetry);
    }

    protected final Context context;
    protected List<T> datas;
    private final boolean openLoadMore;
    private View emptyView;
    private int loadingView, loadFailedView, loadEndView;
    private int loadState = LOADING;
    private OnLoadMoreListener loadMoreListener;
    private OnItemClickListener<T> clickListener, longClickListener;
    /**
     * Set during a retry tap so that the rebind caused by setLoadState does not request the same
     * page a second time; it is cleared after every footer bind.
     */
    private boolean retryPending;

    public BaseQuickAdapter(Context context, List<T> datas, boolean isOpenLoadMore) {
        this.context = context;
        // The adapter only ever stores a non-null list here and in setNewData, so size() and
        // isEmpty() are called without null checks.
        this.datas = datas == null ? new ArrayList<>() : datas;
        this.openLoadMore = isOpenLoadMore;
    }

    protected abstract int getLayoutId(int viewType);

    protected abstract void convert(BaseViewHolder helper, T item, int position, int viewType);

    protected int getDefItemViewType(int position, T item) {
        return 0;
    }

    public void setNewData(List<T> data) {
        datas = data == null ? new ArrayList<>() : data;
        // A fresh first page resets the footer to loading, so reaching it asks for more again,
        // even after an earlier end or failure.
        loadState = LOADING;
        notifyDataSetChanged();
    }

    public void setEmptyView(View view) {
        emptyView = view;
    }

    public void setLoadingView(int layoutId) {
        loadingView = layoutId;
    }

    public void setLoadFailedView(int layoutId) {
        loadFailedView = layoutId;
    }

    public void setLoadEndView(int layoutId) {
        loadEndView = layoutId;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemClickListener<T> listener) {
        longClickListener = listener;
    }

    public void loadEnd() {
        setLoadState(END);
    }

    public void loadFailed() {
        setLoadState(FAILED);
    }

    private void setLoadState(int state) {
        loadState = state;
        notifyDataSetChanged();
    }

    private boolean showsEmpty() {
        return datas.isEmpty() && emptyView != null;
    }

    @Override
    public int getItemCount() {
        if (showsEmpty()) {
            return 1;
        }
        // Example: 20 items with load-more open give 21 positions, and position 20 is the footer.
        // An empty list with no empty view gives only the footer, which at once asks for a page.
        return datas.size() + (openLoadMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmpty()) {
            return TYPE_EMPTY;
        }
        if (position >= datas.size()) {
            return TYPE_FOOTER;
        }
        return getDefItemViewType(position, datas.get(position));
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            // The same emptyView instance is reused for every empty row, so it is detached from
            // any earlier parent first; a view cannot be added to two parents.
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            return new BaseViewHolder(emptyView);
        }
        if (viewType == TYPE_FOOTER) {
            // The footer starts as an empty frame, and its content is inflated at each bind from
            // the current state.
            return new BaseViewHolder(new android.widget.FrameLayout(parent.getContext()));
        }
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == TYPE_EMPTY) {
            return;
        }
        if (viewType == TYPE_FOOTER) {
            ViewGroup footer = (ViewGroup) holder.itemView;
            // Content from the previous state is removed before the current state's layout is
            // inflated; a layout id left at 0 leaves the footer blank.
            footer.removeAllViews();
            int layout = loadState == LOADING ? loadingView : loadState == FAILED ? loadFailedView : loadEndView;
            if (layout != 0) {
                LayoutInflater.from(footer.getContext()).inflate(layout, footer, true);
            }
            // Only a failed footer takes taps: a tap turns it back to loading and tells the
            // listener this is a retry.
            footer.setOnClickListener(loadState == FAILED ? v -> {
                setLoadState(LOADING);
                if (loadMoreListener != null) {
                    retryPending = true;
                    loadMoreListener.onLoadMore(true);
                }
            } : null);
            if (loadState == LOADING && loadMoreListener != null && !retryPending) {
                loadMoreListener.onLoadMore(false);
            }
            retryPending = false;
            return;
        }
        T item = datas.get(position);
        convert(holder, item, position, viewType);
        // The position is read when the click happens, so it is current even if rows moved since
        // this bind; the item is the one captured at bind time.
        holder.itemView.setOnClickListener(clickListener == null ? null
                : v -> clickListener.onItemClick(holder, item, holder.getBindingAdapterPosition(), viewType));
        holder.itemView.setOnLongClickListener(longClickListener == null ? null : v -> {
            longClickListener.onItemClick(holder, item, holder.getBindingAdapterPosition(), viewType);
            // Returning true consumes the long press, so a plain click does not also fire.
            return true;
        });
    }
}
