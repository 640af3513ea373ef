package android.view.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text view that draws its emojis in the emoji style in use, as the board's cells do. */
public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypefaceProvider.get(context));
    }
}
