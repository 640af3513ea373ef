package com.lorrelix.setting.music;

import com.lorrelix.api.model.VovInfo;

import java.util.List;

/** The sound page (VovView) and its sound pack presenter (VovPresenter). */
public interface VovContract {
    interface VovView {
        void onInfoListLoaded(List<VovInfo> infoList);

        void onSoundDownloaded(int location, VovInfo vovInfo);

        void setRefreshing(boolean refreshing);

        void onNetworkError(String msg);

        void onLoadFailed(int location, String msg);
    }

    interface VovPresenter {
        /** Loads the pack list; showLoading shows the page's spinner meanwhile. */
        void setLoading(boolean showLoading);

        /** The pack at location is wanted: downloaded first when it is not on the device. */
        void selectVoice(int location, VovInfo vovInfo);

        void onDestroy();
    }
}
