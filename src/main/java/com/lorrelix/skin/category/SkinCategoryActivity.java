/*
 * Shows the skin store's categories as a vertical list of text rows, and a tap opens
 * SkinCategoryDetailActivity with the category's name, id and remark. The categories come from one
 * background request made in onCreate. When the result is 0, they are appended on the main thread
 * and the adapter is refreshed, while a thrown error shows a connect-to-network toast. The request
 * is disposed in onDestroy so its callbacks do not run after the screen is gone.
 */
package com.lorrelix.skin.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.api.ApiClient;
import com.lorrelix.api.model.NewSkinListEntity;
import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.baseapp.ChannelInfo;
import com.lorrelix.skin.detail.SkinCategoryDetailActivity;
import com.lorrelix.softkeyboard.sa.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/** The skin store's categories by name (the home's category button); a tap opens the category's skins. */
public class SkinCategoryActivity extends BaseActivity {
    /**
     * Backing list shared by the inline adapter and the request callback; it is filled once, on
     * the main thread.
     */
    private final List<NewSkinListEntity.DataBean.CategoriesBean> categories = new ArrayList<>();
    private Disposable request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_category);
        LorrelixToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.skin_category);
        toolbar.setNavigationOnClickListener(v -> finish());
        RecyclerView list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The row layout's root must be a TextView, since binding casts itemView to one.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.skin_category_row, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                NewSkinListEntity.DataBean.CategoriesBean category = categories.get(position);
                ((TextView) holder.itemView).setText(category.getName());
                // The detail screen uses the id to page its skins and attaches the remark to each
                // skin item.
                holder.itemView.setOnClickListener(v -> SkinCategoryDetailActivity.start(
                        SkinCategoryActivity.this, category.getName(), category.getId(), category.getRemark()));
            }

            @Override
            public int getItemCount() {
                return categories.size();
            }
        };
        list.setAdapter(adapter);
        // every category on one page, without their skins
        request = Observable.fromCallable(() -> ApiClient.getService().getSkinCategories(
                        "https://ime-skin.example/api/skin/get_categories/", 1, 100, 0, "saudi", ApiClient.getAppVersion(),
                        ApiClient.getDeviceModel(), "com.lorrelix.softkeyboard.sa", ChannelInfo.channel).execute().body())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // A non-zero result or missing data leaves the list empty with no message. A
                    // null body becomes an error, because RxJava refuses null values, so it shows
                    // the toast.
                    if (entity.getResult() == 0 && entity.getData() != null) {
                        categories.addAll(entity.getData().getCategories());
                        adapter.notifyDataSetChanged();
                    }
                }, e -> ToastUtils.show(this, R.string.try_after_connect_network));
    }

    @Override
    protected void onDestroy() {
        // request is assigned in onCreate, so it is non-null here; disposing drops a response
        // still pending.
        request.dispose();
        super.onDestroy();
    }
}
