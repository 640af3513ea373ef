package com.lorrelix.baselibrary.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: inflates the layout a subclass names into rootView, lets it build its
 * views, and loads its content the first time the fragment is resumed (shown); reloadOnResume runs on
 * every resume, the first included.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    private boolean loaded;

    /** The layout to inflate; subclasses name it here or in getLayoutResId(). */
    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return 0;
    }

    protected void readArguments() {
    }

    protected void initView() {
    }

    protected void initContent() {
    }

    protected void initData() {
    }

    protected void onFirstVisible() {
    }

    protected void lazyLoad() {
    }

    protected void onLoadComplete() {
    }

    protected void reloadOnResume() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        readArguments();
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        initContent();
        initData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            loaded = true;
            onFirstVisible();
            lazyLoad();
            onLoadComplete();
        }
        reloadOnResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        loaded = false;
    }
}
