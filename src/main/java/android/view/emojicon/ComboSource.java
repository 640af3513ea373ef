package android.view.emojicon;

import android.view.emojicon.bean.ComboInfo;

import java.util.List;

/** Where more emoji combinations come from. */
public interface ComboSource {

    interface ComboListener {
        /** The combinations of an app changed; the list should be loaded again. */
        void onComboChanged(String appName);

        void onComboLoaded(List<ComboInfo> list);
    }

    void load(ComboListener listener);
}
