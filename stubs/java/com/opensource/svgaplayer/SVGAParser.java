// Stand-in for SVGAPlayer's SVGAParser (com.opensource.svgaplayer, served by no registry here): it
// does not decode the SVGA format; an animation file found in the assets is handed on as an
// entity, a missing one is a parse error.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

/** Reads animations from the app's assets. */
public class SVGAParser {
    private static final SVGAParser SHARED = new SVGAParser();
    private Context context;

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public static SVGAParser shareParser() {
        return SHARED;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Answers on the main thread, as the parser does after decoding in the background. */
    public void decodeFromAssets(String name, ParseCompletion callback) {
        Handler main = new Handler(Looper.getMainLooper());
        try (InputStream in = context.getAssets().open(name)) {
            SVGAVideoEntity entity = new SVGAVideoEntity();
            main.post(() -> callback.onComplete(entity));
        } catch (IOException | RuntimeException e) {
            main.post(callback::onError);
        }
    }
}
