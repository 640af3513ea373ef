/*
 * Lets the user pick a zip archive, unpacks it into a private "dialog" folder, and previews what
 * it holds in a GiftPreviewDialog. onCreate empties that folder and wires the button to the system
 * file picker. The pick comes back in onActivityResult, which unzips the archive, finds the
 * unpacked folder, sorts its files by name into a background, a thumbnail and an ordered media
 * list, and passes them to showSkinDialog. The path from getDialogDir is shared by the clearing,
 * unzipping and scanning steps, and the dialog field keeps the last dialog shown.
 */
package com.lorrelix.skin.test

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.documentfile.provider.DocumentFile
import databinding.SkinDialogTestBinding
import com.lorrelix.baselibrary.utils.LogUtils
import com.lorrelix.baselibrary.utils.FileCopyUtils
import com.lorrelix.baselibrary.utils.toast.ToastUtils
import com.lorrelix.gifts.GiftPreviewDialog
import com.lorrelix.softkeyboard.sa.R
import java.io.File

class SkinDialogTest : AppCompatActivity() {

    private lateinit var binding: SkinDialogTestBinding

    private var dialog: GiftPreviewDialog? = null

    /**
     * The trailing slash is needed because callers append child names straight onto this string;
     * the cache directory is used only if reading filesDir throws.
     */
    private fun getDialogDir(): String {
        return try {
            filesDir.absolutePath + "/dialog/"
        } catch (e: Exception) {
            cacheDir.absolutePath + "/dialog/"
        }

    }

    /**
     * Runs before any pick, so folders left by an earlier run can't be chosen by the
     * first-directory fallback or mixed into a scan.
     */
    private fun clearDialogCache() {
        val file = File(getDialogDir())
        if (file.exists()) {
            file.deleteRecursively()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SkinDialogTestBinding.inflate(layoutInflater)
        setContentView(binding.root)
        clearDialogCache()
        binding.openButton.setOnClickListener {
            openFilePicker()
        }
    }


    /**
     * Each call builds a new dialog and replaces the reference held in the field.
     */
    private fun showSkinDialog(bkgPath: String, list: List<String>,thumbPath:String) {
        // 使用自定义主题创建对话框
        dialog = GiftPreviewDialog(this, R.style.DialogStyle,bkgPath,list,thumbPath)

        // 显示对话框
        dialog?.show()
    }

    /**
     * Does nothing when no dialog has been shown yet.
     */
    private fun hideDialog() {
        dialog?.let {
            it.dismiss()
        }
    }

    private fun openFilePicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // Any MIME type is accepted, so a pick that is not a zip is caught only when unzip returns
        // false.
        intent.setType("*/*")
        intent.addCategory(Intent.CATEGORY_OPENABLE)

        // The request code 123 must match the check in onActivityResult, or the result is ignored.
        startActivityForResult(intent, 123)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123 && resultCode == RESULT_OK) {
            val uri = data?.data
            if (uri == null) {
                ToastUtils.show(this, "获取异常");
            } else {
                try {
                    val inputStream = contentResolver.openInputStream(uri)
                    val res =  FileCopyUtils.unzip(inputStream, getDialogDir(), true)
                    if (!res){
                        ToastUtils.show(this,"解压失败，请重试");
                    }else{
                        val file =  DocumentFile.fromSingleUri(this,uri)

                        // Removes every ".zip" from the name, so "pack.zip" maps to dialog/pack/. A
                        // null name throws, and the catch below logs it and shows a toast.
                        val targetFile: File? = if (file != null) {
                            // 以压缩包名（去掉 .zip）命名的解压目录
                            File(getDialogDir() + file.name!!.replace(".zip", "") + "/")
                        } else {
                            // 在第一层的文件夹下面查找
                            val firstLevelDir = File(getDialogDir())
                            // If no subdirectory exists, targetFile is null and nothing is shown,
                            // with no toast.
                            firstLevelDir.listFiles()?.firstOrNull { it.isDirectory }
                        }

                        targetFile?.let {
                            var videoUrl = ""
                            var imageUrl1 = ""
                            var imageUrl2 = ""
                            var imageUrl3 = ""
                            var imageUrl4 = ""
                            var imageUrl5 = ""
                            var bkgUrl = ""
                            var thumbUrl = ""
                            val imageList = arrayListOf<String>()
                            // When the target path is not a directory, listFiles returns null, so
                            // the dialog still opens with empty paths and an empty list.
                            it.listFiles()?.forEach { file ->
                                if (file.name.contains("bkg")) {
                                    bkgUrl = file.absolutePath
                                }
                                if (file.name.contains("thumb")) {
                                    thumbUrl = file.absolutePath
                                }
                                // The else-if chain gives the lowest digit priority, so "a12.png"
                                // fills only slot 1.
                                if (file.name.contains("1")) {
                                    imageUrl1 = file.absolutePath
                                } else if (file.name.contains("2")) {
                                    imageUrl2 = file.absolutePath
                                } else if (file.name.contains("3")) {
                                    imageUrl3 = file.absolutePath
                                } else if (file.name.contains("4")) {
                                    imageUrl4 = file.absolutePath
                                }else if (file.name.contains("5")) {
                                    imageUrl5 = file.absolutePath
                                }
                                if (file.name.endsWith(".mp4")) {
                                    videoUrl = file.absolutePath
                                }
                            }
                            // The list puts the video first, then slots 1 to 5, skipping empty
                            // ones. For example, the files bkg.png, thumb.png, 2.png, 4.png and
                            // clip.mp4 give [clip.mp4, 2.png, 4.png].
                            if (videoUrl.isNotEmpty()) {
                                imageList.add(videoUrl)
                            }
                            if (imageUrl1.isNotEmpty()) {
                                imageList.add(imageUrl1)
                            }
                            if (imageUrl2.isNotEmpty()) {
                                imageList.add(imageUrl2)
                            }
                            if (imageUrl3.isNotEmpty()) {
                                imageList.add(imageUrl3)
                            }
                            if (imageUrl4.isNotEmpty()) {
                                imageList.add(imageUrl4)
                            }
                            if (imageUrl5.isNotEmpty()) {
                                imageList.add(imageUrl5)
                            }
                            showSkinDialog(bkgUrl,imageList,thumbUrl)
                        }
                    }
                } catch (e: Exception) {
                    // This catch covers failures in opening the stream, in unzipping and a null
                    // document name, and all of them end in the same toast.
                    LogUtils.debug("SkinDialogTest", e.message)
                    ToastUtils.show(this, "获取异常");
                }
            }
        }
    }
}
