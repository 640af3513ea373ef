package com.lorrelix.customskin.me;

import com.lorrelix.softkeyboard.skin.Skin;

import java.util.List;

/** The user's own skins: the screen that lists them and the presenter that loads them. */
public interface CustomSkinContract {

    interface SkinView {
        void showSkinList(List<Skin> skins);

        void showError(String message);
    }

    interface Presenter {
        void getLocalSkin();

        void onDestroy();
    }
}
