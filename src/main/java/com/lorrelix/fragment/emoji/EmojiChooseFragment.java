/*
 * Shows the emoji styles as a list and acts on a tap according to each style's state. A style that
 * is not on the device, or that needs an update, goes to EmojiPresenter to download; a local,
 * up-to-date style is put in use through EmojiManager. initView must run first: it sets
 * EmojiManager.context, creates the presenter and asks it for the list, which arrives through
 * showEmojiList. The presenter's callbacks and the adapter share the downloading and progress
 * fields. While downloading holds a name, that row shows progress and taps are ignored, until
 * dismissDialog, showEmptyView or updateEmojiState clears it.
 */
package com.lorrelix.fragment.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.emojicon.EmojiManager;
import android.view.emojicon.bean.EmojiInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.baselibrary.base.BaseFragment;
import com.lorrelix.softkeyboard.sa.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The emoji tab's first page: the emoji styles, those on this device and those the emoji server
 * offers. A tap downloads a style (or its update) through EmojiPresenter, or puts a downloaded one
 * in use; the style in use is marked.
 */
public class EmojiChooseFragment extends BaseFragment implements EmojiContracts.EmojiView {

    private EmojiPresenter presenter;
    private final List<EmojiInfo> styles = new ArrayList<>();
    private final StyleAdapter adapter = new StyleAdapter();
    private View loading;
    private TextView status;
    /**
     * Name of the style being downloaded, or null when none is; onBindViewHolder compares it with
     * each row's EmojiInfo.getName.
     */
    private String downloading;
    /**
     * Last percentage passed to setProgress. Only the downloading row shows it, and showEmptyView
     * resets it to 0.
     */
    private int progress;

    @Override
    protected int getLayoutId() {
        return R.layout.emoji_style_fragment;
    }

    @Override
    protected void initView() {
        // Stored in EmojiManager's static field before the presenter is created. The application
        // context outlives this fragment, unlike the activity's.
        EmojiManager.context = requireContext().getApplicationContext();
        presenter = new EmojiPresenter(this);
        RecyclerView list = rootView.findViewById(R.id.emoji_style_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        loading = rootView.findViewById(R.id.emoji_style_loading);
        status = rootView.findViewById(R.id.emoji_style_status);
        // The spinner stays until hideLoading is called; the rows come later through
        // showEmojiList.
        showLoading();
        presenter.refreshList();
    }

    @Override
    public void onDestroyView() {
        // Presenter cleanup runs before super tears down the view.
        presenter.onDestroy();
        super.onDestroyView();
    }

    private void onStyleClick(EmojiInfo info) {
        // A tap during a download does nothing, so a second download cannot start and overwrite
        // downloading.
        if (downloading != null) {
            return;
        }
        // There are three cases: a style not on the device is downloaded through onEmojiClick; a
        // local but outdated one is updated through onEmojiLongClick; any other is put in use.
        // Setting downloading first makes the redraw below show that row's progress text.
        if (!info.isLocal()) {
            downloading = info.getName();
            presenter.onEmojiClick(info);
        } else if (info.isNeedUpdate()) {
            downloading = info.getName();
            presenter.onEmojiLongClick(info);
        } else {
            useStyle(info);
        }
        adapter.notifyDataSetChanged();
    }

    private void useStyle(EmojiInfo info) {
        EmojiManager.setCurrentStyle(getContext(), info.getName());
        showToast(getString(R.string.emoji_style_applied, styleTitle(info)));
        adapter.notifyDataSetChanged();
    }

    /**
     * The default style shows the localized emoji_style_default text instead of its own title. For
     * example, a row whose name equals EmojiManager.DEFAULT_STYLE reads that string.
     */
    private String styleTitle(EmojiInfo info) {
        return EmojiManager.DEFAULT_STYLE.equals(info.getName()) ? getString(R.string.emoji_style_default) : info.getTitle();
    }

    @Override
    public void dismissDialog() {
        // This clears the download state but keeps progress, unlike showEmptyView.
        downloading = null;
        status.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    /** The download came to an end (done, failed or timed out): no row shows progress. */
    @Override
    public void showEmptyView() {
        downloading = null;
        progress = 0;
        status.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmojiList(List<EmojiInfo> infos) {
        styles.clear();
        styles.addAll(infos);
        adapter.notifyDataSetChanged();
    }

    /** A line of text over the list; empty hides it. */
    @Override
    public void showError(String content) {
        status.setText(content);
        // Both null and "" hide the line; any other text shows it.
        status.setVisibility(content == null || content.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showToast(String message) {
        // Skipped when the fragment has no context (it is not attached) or there is no message.
        if (getContext() != null && message != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /** The style is downloaded (or updated) and unzipped: it is put in use. */
    @Override
    public void updateEmojiState(EmojiInfo info, boolean start) {
        // Marking it local first means the row no longer offers Download. useStyle then stores it
        // as the current style and redraws.
        info.setLocal(true);
        downloading = null;
        useStyle(info);
    }

    @Override
    public void onDownloadFailed(String error) {
        showError(error);
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    private class StyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoji_style_item, parent, false);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Labels are chosen in priority order: the downloading row first, then Download when
            // not local, Update when outdated, In use for the current style, and Use otherwise.
            // For example, a local, up-to-date style that is current reads In use.
            EmojiInfo info = styles.get(position);
            View row = holder.itemView;
            TextView sample = row.findViewById(R.id.emoji_style_sample);
            TextView name = row.findViewById(R.id.emoji_style_name);
            TextView action = row.findViewById(R.id.emoji_style_action);
            name.setText(styleTitle(info));
            sample.setTypeface(typefaceOf(info));
            // EmojiManager is asked for the current style on each bind, so a style change shows
            // after the next notifyDataSetChanged.
            boolean inUse = info.getName().equals(EmojiManager.getCurrentStyle(row.getContext()));
            if (info.getName().equals(downloading)) {
                action.setText(getString(R.string.emoji_style_progress, progress));
                action.setBackgroundColor(Color.parseColor("#90CAF9"));
            } else if (!info.isLocal()) {
                action.setText(R.string.emoji_style_download);
                action.setBackgroundColor(Color.parseColor("#1E88E5"));
            } else if (info.isNeedUpdate()) {
                action.setText(R.string.emoji_style_update);
                action.setBackgroundColor(Color.parseColor("#FB8C00"));
            } else if (inUse) {
                action.setText(R.string.emoji_style_in_use);
                action.setBackgroundColor(Color.parseColor("#9E9E9E"));
            } else {
                action.setText(R.string.emoji_style_use);
                action.setBackgroundColor(Color.parseColor("#43A047"));
            }
            // The listener is set again on each bind, so a recycled row acts on the style it now
            // shows.
            row.setOnClickListener(v -> onStyleClick(info));
        }

        private Typeface typefaceOf(EmojiInfo info) {
            // Looks for .ttf files in the style's own folder under the emoji directory and uses
            // the first one listFiles returns.
            File[] fonts = new File(EmojiManager.getEmojiDir(requireContext()), info.getName())
                    .listFiles((dir, file) -> file.endsWith(".ttf"));
            // A missing folder (listFiles returns null) or a folder with no font falls back to
            // Typeface.DEFAULT, for example for a style not yet downloaded.
            return fonts == null || fonts.length == 0 ? Typeface.DEFAULT : Typeface.createFromFile(fonts[0]);
        }

        @Override
        public int getItemCount() {
            return styles.size();
        }
    }
}
