// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library, served by no registry here):
// a small working replacement with the members the project calls.
package com.chad.library.adapter.base.loadmore;

import android.view.View;

/** The "load more" footer: its layout and the views it shows while loading, on failure, at the end. */
public abstract class LoadMoreView {

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();

    /** Shows the row's loading, fail or end view, whichever is true. */
    public void convert(View row, boolean loading, boolean fail, boolean end) {
        row.findViewById(getLoadingViewId()).setVisibility(loading ? View.VISIBLE : View.GONE);
        row.findViewById(getLoadFailViewId()).setVisibility(fail ? View.VISIBLE : View.GONE);
        row.findViewById(getLoadEndViewId()).setVisibility(end ? View.VISIBLE : View.GONE);
    }

    /** The row's fail view; a click on it asks again. */
    public View getFailView(View row) {
        return row.findViewById(getLoadFailViewId());
    }
}
