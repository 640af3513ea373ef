package com.lorrelix.ime.util

import android.content.ClipDescription
import android.inputmethodservice.InputMethodService
import androidx.core.content.FileProvider
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.pic.expression.GifRecent
import com.lorrelix.pic.model.Gif
import java.io.File

private const val TEMP_DIR = "send_temp"

/**
 * Sends a GIF to the field: the editor gets the file as content when it accepts image/gif,
 * otherwise the GIF's address is typed. A local GIF picked outside the recent board joins the recents.
 */
fun sendGif(gif: Gif, ime: InputMethodService, isFromGifBoard: Boolean) {
    val ic = ime.currentInputConnection ?: return
    val info = ime.currentInputEditorInfo
    val file = gif.file
    // Gif(File(url)) keeps a web address with one slash after the scheme.
    val path = file.path
    val isUrl = path.startsWith("http")
    val accepts = EditorInfoCompat.getContentMimeTypes(info).any { ClipDescription.compareMimeTypes("image/gif", it) }
    if (isUrl || !file.exists() || !accepts) {
        ic.commitText(if (isUrl) path.replaceFirst(":/", "://") else path, 1)
        return
    }
    val dir = File(ime.filesDir, TEMP_DIR)
    dir.mkdirs()
    val temp = file.copyTo(File(dir, file.name), true)
    val uri = FileProvider.getUriForFile(ime, ime.packageName + ".gif", temp)
    val content = InputContentInfoCompat(uri, ClipDescription(file.name, arrayOf("image/gif")), null)
    InputConnectionCompat.commitContent(ic, info, content, InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null)
    if (!isFromGifBoard) GifRecent.addRecent(gif)
}

/** Deletes the copies sendGif handed to editors. */
fun clearTempImages() {
    File(BaseApp.mContext.filesDir, TEMP_DIR).deleteRecursively()
}

/**
 * A sticker album was downloaded: the expression board's tab icon is worked out again from the
 * album list, which now holds it.
 */
fun notifyAlbumDownloaded(name: String, context: android.content.Context?) {
    val ctx = context ?: BaseApp.context
    val albums = com.lorrelix.pic.expression.ExpressionAlbumManager.getInstance(ctx).getDistinctDbAlbums(ctx, false)
    org.greenrobot.eventbus.EventBus.getDefault().post(com.lorrelix.pic.expression.AlbumIconInitializer(ctx, albums))
}
