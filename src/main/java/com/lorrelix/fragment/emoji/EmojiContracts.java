/*
 * Defines the contract for a downloadable emoji list: a view that shows loading, progress, lists,
 * errors and toasts, a presenter driven by view events, and a data source that returns RxJava
 * streams. The presenter sits between the other two.
 */
package com.lorrelix.fragment.emoji;

import android.content.Context;
import android.view.emojicon.bean.EmojiBase;
import android.view.emojicon.bean.EmojiInfo;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

public class EmojiContracts {
    public interface EmojiView {

        void dismissDialog();

        void showLoading();

        void hideLoading();

        void showEmptyView();

        void setProgress(int progress);

        void showEmojiList(List<EmojiInfo> infos);

        void showError(String content);

        void showToast(String message);

        void updateEmojiState(EmojiInfo info, boolean start);

        void onDownloadFailed(String error);

        Context getContext();
    }

    public interface EmojiPresenter {

        void onViewReady();

        void onEmojiClick(EmojiInfo info);

        void onEmojiLongClick(EmojiInfo information);

        void refreshList();

        void onDestroy();
    }

    public interface EmojiDataSource {

        /**
         * Both fetch calls return raw response bodies and receive the view along with the emoji.
         */
        Observable<ResponseBody> fetchFile(EmojiInfo information, EmojiView view);

        Observable<ResponseBody> fetchDetail(EmojiInfo information, EmojiView view);

        /**
         * Takes no arguments and yields the whole list as one EmojiBase.
         */
        Observable<EmojiBase> loadEmojiList();
    }

}
