package com.lorrelix.expressmaker

import android.content.Context
import android.widget.ImageView
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.FileCopyUtils
import com.lorrelix.pic.util.ExpressionFileUtil
import java.io.File
import java.io.IOException

/**
 * The emoji maker's data, the folder emojiMkr under emojiDir (unpacked from the asset emojiMkr.zip
 * when missing): tabs/<part>.png (a page's tab), <part>/emoji-<part>-N.png (its pictures),
 * icon/<part>/icon-<part>-N.png (their icons), camera.png, delete.png and photo.png.
 */
object ExpressMkrHelper {

    fun interface ImageLoader {
        fun load(context: Context, path: String, view: ImageView)
    }

    val imageLoader = ImageLoader { context, path, view ->
        com.lorrelix.imagelibrary.ImageLoader.loadImage(context, File(path), 0, view)
    }

    /** The folder that holds emojiMkr; ends with a separator. */
    val emojiDir: String
        get() = ExpressionFileUtil.getExpressionDir(BaseApp.sContext) + File.separator

    fun dataDir(): File {
        val dir = File(emojiDir, "emojiMkr")
        if (!dir.exists()) {
            try {
                FileCopyUtils.unzip(BaseApp.sContext.assets.open("emojiMkr.zip"), emojiDir, true)
            } catch (e: IOException) {
            }
        }
        return dir
    }

    /** One title a page: each part's tab picture in name order, with the font page ("EMOIJ_FONT") second. */
    fun getTitleList(): List<String> {
        val titles = File(dataDir(), "tabs").listFiles().orEmpty().map { it.absolutePath }.sorted().toMutableList()
        titles.add(minOf(1, titles.size), "EMOIJ_FONT")
        return titles
    }

    fun deleteFile(path: String) {
        ExpressionFileUtil.deleteFile(File(path))
    }
}
