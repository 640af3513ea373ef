package menu;

import android.content.Context;

import com.lorrelix.view.common.LabelView;

/** First handler of a candidate-bar menu item: a disabled item is consumed and does nothing. */
public class MenuHandler {
    public static final MenuHandler INSTANCE = new MenuHandler();

    public boolean handle(Context keyboard, LabelView labelView) {
        return !labelView.isEnabled();
    }
}
