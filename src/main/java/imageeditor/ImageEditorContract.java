/*
 * Adapts the crop screen to the activity result API: the config's source travels as the intent's
 * data and its output Uri as an extra.
 */
package imageeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorrelix.fragment.emoji.ai.EmojiCropActivity;

/** Opens the crop screen on a picture; its result is the cropped picture's Uri, null when cancelled. */
public class ImageEditorContract extends ActivityResultContract<ImageEditorConfig, Uri> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, ImageEditorConfig config) {
        return new Intent(context, EmojiCropActivity.class).setData(config.source)
                .putExtra(EmojiCropActivity.EXTRA_OUTPUT, config.output);
    }

    @Override
    public Uri parseResult(int resultCode, @Nullable Intent intent) {
        // A result code other than RESULT_OK, or a missing intent, yields null, so callers see
        // both as a cancel.
        return resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
    }
}
