/*
 * Pages through one category's skins with CategorySkinPresenter, PAGE_SIZE at a time, into a
 * two-column grid whose load-more listener asks for the next page. Each showSkins call appends a
 * page, advances page, and ends loading once the list holds data.getTotal() skins. A tap reports
 * the selection, then either prepares an installed skin or opens a progress dialog and downloads
 * the skin. onSkinReady then makes the skin current and opens the typing try-out, and dismissing
 * the progress dialog cancels the download.
 */
package com.lorrelix.skin.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.api.model.SkinMultipleItem;
import com.lorrelix.api.model.SkinSingleResp;
import com.lorrelix.areatype.widget.AlertDialogBuilder;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.skin.adapter.SkinMultipleItemAdapter;
import com.lorrelix.skin.home.SkinLoadMoreView;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.softkeyboard.view.InputTestActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One category's skins, a page at a time (CategorySkinPresenter); a tap applies an installed skin
 * and downloads the others, then opens the typing try-out.
 */
public class SkinCategoryDetailActivity extends BaseActivity implements CategorySkinContract.View {
    private static final int PAGE_SIZE = 20;
    private CategorySkinPresenter presenter;
    private SkinMultipleItemAdapter adapter;
    private AlertDialogBuilder progressDialog;
    private int categoryId;
    private String remark;
    /**
     * 1-based number of the next page to request. Only showSkins advances it, so a failed load
     * asks for the same page again.
     */
    private int page = 1;

    public static void start(Activity activity, String title, int id, String remark) {
        activity.startActivity(new Intent(activity, SkinCategoryDetailActivity.class)
                .putExtra("title", title).putExtra("id", id).putExtra("remark", remark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_category_detail);
        categoryId = getIntent().getIntExtra("id", 0);
        remark = getIntent().getStringExtra("remark");
        LorrelixToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationOnClickListener(v -> finish());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new SkinMultipleItemAdapter(new ArrayList<>());
        adapter.setLoadMoreView(new SkinLoadMoreView());
        // The listener reads page when it fires, so each load-more asks for the page after the
        // last one shown.
        adapter.setOnLoadMoreListener(() -> presenter.loadCategorySkins(page, categoryId, PAGE_SIZE), recyclerView);
        adapter.setOnItemClickListener((a, view, position) -> onSkinClick(adapter.getItem(position).getSkin()));
        // The shimmer shows while the adapter has no data; showError swaps it for the failure
        // layout.
        adapter.setEmptyView(R.layout.shimmer_skin_loading, (ViewGroup) recyclerView.getParent());
        recyclerView.setAdapter(adapter);
        presenter = new CategorySkinPresenter(this);
        presenter.loadCategorySkins(page, categoryId, PAGE_SIZE);
    }

    private void onSkinClick(Skin skin) {
        presenter.reportSelectSkin(skin);
        if (skin.isInstalled()) {
            presenter.prepareSkin(skin);
        } else {
            // onDownloadStarted ignores the empty title and message and builds its dialog from the
            // installing string. Opening the dialog first means it is up before the download
            // reports progress.
            onDownloadStarted("", "");
            presenter.downloadSkin(skin);
        }
    }

    @Override
    public void showSkins(SkinSingleResp.DataBean data) {
        List<SkinMultipleItem> items = new ArrayList<>();
        for (Skin skin : data.getSkins()) {
            items.add(new SkinMultipleItem(1, 1, skin, remark));
        }
        adapter.addData(items);
        page++;
        // With a total of 45 and pages of 20, the list grows to 20, then 40, then 45. After the
        // third page 45 >= 45 ends loading, and page has reached 4.
        if (adapter.getData().size() >= data.getTotal()) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void showError(String message) {
        // The load-more is marked failed while page stays unchanged, so the next request asks for
        // the same page.
        adapter.setEmptyView(R.layout.empty_fail_layout, (ViewGroup) findViewById(R.id.recycler_view).getParent());
        adapter.loadMoreFail();
    }

    @Override
    public void onProgress(int progress) {
        // Progress only rises: a value at or below what the dialog shows is ignored, and nothing
        // happens while no dialog is open.
        if (progressDialog != null && progressDialog.getProgress() < progress) {
            progressDialog.setProgress(progress);
        }
    }

    @Override
    public void onDownloadFailed() {
        ToastUtils.show(BaseApp.appContext, R.string.skin_install_fail);
    }

    /** The skin is unpacked (or was installed): it becomes the keyboard's and the try-out opens. */
    @Override
    public void onSkinReady(Skin skin) {
        skin.setInstalled(true);
        SkinManager.setSkin(BaseApp.appContext, skin);
        PrefsUtils.putString(this, "current_skin_name", skin.getName());
        // The grid is rebound so every tile reflects the newly installed and applied skin.
        adapter.notifyDataSetChanged();
        InputTestActivity.launchFrom(this, "skin_category");
    }

    @Override
    public void onSkinDownloaded(Skin skin) {
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next download builds a fresh one.
        progressDialog = null;
    }

    @Override
    public void onDownloadStarted(String title, String message) {
        // Only one dialog exists at a time: while it is open, another tap neither replaces it nor
        // resets its progress.
        if (progressDialog == null) {
            progressDialog = new AlertDialogBuilder(this).builder().setLayout(R.layout.dialog_progress)
                    .setProgressView(getString(R.string.installing), R.id.tv_title, R.id.progress_bar, R.color.save_text_color)
                    .create().setOnDismissListener(d -> {
                        // Runs on every dismissal, including the one from hideProgress after a
                        // download ends, so cancelDownload is called then too.
                        presenter.cancelDownload();
                        progressDialog = null;
                    });
            progressDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // presenter.onDestroy runs first, and the dismissal in hideProgress then still calls
        // cancelDownload through the dialog's listener.
        presenter.onDestroy();
        hideProgress();
        super.onDestroy();
    }
}
