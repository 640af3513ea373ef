package imageeditor;

import android.net.Uri;

/** A picture to crop (source) and where the cropped picture goes (output). */
public class ImageEditorConfig {
    public final Uri source;
    public final Uri output;

    public ImageEditorConfig(Uri source, Uri output) {
        this.source = source;
        this.output = output;
    }
}
