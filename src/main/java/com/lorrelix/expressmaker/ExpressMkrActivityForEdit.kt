/*
 * Provides a screen for editing the sticker pages of a custom emoji pack and exporting them as a
 * zip file to a document the user picks. Page lists come from ExpressEditModel's lists LiveData,
 * and each observed value is pushed into per-page adapters that EmojiPagerAdapter creates inside a
 * ViewPager with a matching image tab strip. Tapping a sticker opens a dialog that edits its
 * stored position through PositionUtil or removes it from its page. Saving launches a
 * CreateDocument picker, and its callback runs saveEmojiPackage. That method builds a temporary
 * package directory, renames every sticker and icon by page order, writes a position JSON, zips
 * it, streams the zip to the chosen URI and then deletes the temporary files. Leaving goes through
 * a confirm dialog whose save button sets exitAfterSave, so the picker callback closes the screen
 * once a file was written.
 */
package com.lorrelix.expressmaker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.lorrelix.areatype.widget.AlertDialogBuilder
import com.lorrelix.baselibrary.RtlGridLayoutManager
import com.lorrelix.baselibrary.base.BaseActivity
import com.lorrelix.baselibrary.utils.FileCopyUtils
import com.lorrelix.baselibrary.utils.FileUtils
import com.lorrelix.baselibrary.utils.JsonUtil
import com.lorrelix.baselibrary.utils.toast.ToastUtils
import com.lorrelix.baselibrary.widgets.RtlViewPager
import com.lorrelix.baselibrary.widgets.LorrelixToolbar
import com.lorrelix.api.model.RefreshCustomEmojiEvent
import com.lorrelix.customskin.CropActivity
import com.lorrelix.expressmaker.R
import com.lorrelix.expressmaker.util.PositionUtil
import com.lorrelix.expressmaker.widget.ExpressEditAdapter
import com.lorrelix.expressmaker.widget.ExpressFontAdapter
import com.lorrelix.expressmaker.widget.RecyclerImageTabLayout
import java.io.File
import java.io.OutputStream
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import okio.buffer
import okio.sink
import okio.source
import org.greenrobot.eventbus.EventBus
import build.BuildVariant

/**
 * 表情资源编辑页面
 * fromWhere 参数为 true 时，退出前会发送刷新事件
 */
class ExpressMkrActivityForEdit : BaseActivity() {

    private var toolbar: LorrelixToolbar? = null
    private var tabLayout: RecyclerImageTabLayout? = null
    private var viewPager: RtlViewPager? = null
    /**
     * One title per page, from ExpressMkrHelper; it sets the page count and tab images, and the
     * value "EMOIJ_FONT" marks the font page.
     */
    private var titles: List<String>? = null
    private var pagerAdapter: EmojiPagerAdapter? = null
    private var dialog: AlertDialog? = null
    /**
     * Read from the launch intent; when true, exitEditor posts RefreshCustomEmojiEvent before
     * finishing.
     */
    private var fromWhere: Boolean = false
    private var progressBar: ProgressBar? = null
    /**
     * Set only by the exit dialog's save button and cleared in the picker callback, so a plain
     * toolbar save never closes the screen.
     */
    private var exitAfterSave: Boolean = false

    /**
     * Registered as a field so it exists before the activity starts, which the Activity Result API
     * needs; it writes the package and then, if the user asked to save and quit, finishes only
     * when a document was chosen and not when the picker was cancelled.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private val pickLauncher =
        registerForActivityResult(ActivityResultContracts.CreateDocument()) { uri ->
            saveEmojiPackage(uri)
            if (exitAfterSave) {
                exitAfterSave = false
                if (uri != null) {
                    exitEditor()
                }
            }
        }

    /**
     * Page adapters in the order instantiateItem created them, read by page position in
     * onPageSelected and setPageData; the font page holds an ExpressFontAdapter and every other
     * page holds an ExpressEditAdapter.
     */
    private val adapters = mutableListOf<Any>()
    /**
     * Recycler views in creation order, matched against page positions in onPageSelected to
     * restore the scroll position.
     */
    private val recyclerViews = mutableListOf<RecyclerView>()

    private val viewModel by viewModels<ExpressEditModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.express_edit_layout)
        fromWhere = intent.getBooleanExtra(FROM_WHERE_KEY, false)

        toolbar = findViewById<View>(R.id.express_make_toolbar) as LorrelixToolbar
        tabLayout = findViewById<View>(R.id.express_tab) as RecyclerImageTabLayout
        viewPager = findViewById<View>(R.id.express_page) as RtlViewPager
        progressBar = findViewById<View>(R.id.express_progress_bar) as ProgressBar
        titles = ExpressMkrHelper.getTitleList()
        pagerAdapter = EmojiPagerAdapter()
        viewPager?.adapter = pagerAdapter
        // Keeps up to 20 pages on each side of the current one alive, so pages are seldom
        // destroyed and rebuilt and the two lists above keep their entries.
        viewPager?.offscreenPageLimit = 20

        if (BuildVariant.getFlavor() == 9) {
            toolbar?.setTitleTypeface(Typeface.DEFAULT)
        }
        toolbar?.setTitle("表情资源编辑")
        toolbar?.setNavigationOnClickListener {
            onBackPressed()
        }
        toolbar?.setMenuText("保存")
        toolbar?.setMenuTextColor(resources.getColor(R.color.save_text_color))
        toolbar?.setOnMenuClickListener {
            launchExport()
        }

        // On each page switch, the page's adapter is refreshed and its list scrolled to the
        // position it saved; a missing entry or an adapter that is not an ExpressPageAdapter
        // throws, and that exception is ignored.
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (position >= 0 && position < adapters.size) {
                    val adapter = adapters[position] as RecyclerView.Adapter<*>
                    adapter.notifyDataSetChanged()
                    try {
                        val rView = recyclerViews[position]
                        val savedPosition = (adapter as ExpressPageAdapter).getSavedPosition()
                        rView.scrollToPosition(savedPosition)
                    } catch (e: Exception) {
                    }
                }
            }
        })

        initDialog()

        // Each emission reattaches the tab strip and fills every page, but setPageData only fills
        // a page whose list is still empty, so a later emission does not replace a list the user
        // is editing.
        getModel().lists.observe(this) {
            tabLayout!!.setUpWithViewPager(viewPager!!)
            for (i in it.indices) {
                val list = it[i]
                setPageData(i, list)
            }
        }
    }

    private fun getModel(): ExpressEditModel {
        return viewModel
    }


    /**
     * Built once and shown by onBackPressed: quit leaves without saving, while save sets
     * exitAfterSave and opens the export picker so its callback can finish the screen after
     * writing.
     */
    private fun initDialog() {
        val message = getString(R.string.quit_ensure)
        dialog = AlertDialog.Builder(this)
            .setMessage(message)
            .setNegativeButton(R.string.quit) { d, _ ->
                d.dismiss()
                exitEditor()
            }
            .setPositiveButton(R.string.save) { d, _ ->
                d.dismiss()
                exitAfterSave = true
                launchExport()
            }
            .create()
    }

    /**EventBus Post*/
    private fun exitEditor() {
        if (fromWhere) {
            EventBus.getDefault().post(RefreshCustomEmojiEvent())
        }
        finish()
    }


    /**
     * Builds one RecyclerView page per title and also supplies the tab icons, so page and tab
     * share an index.
     */
    inner class EmojiPagerAdapter : PagerAdapter(), RecyclerImageTabLayout.TabViewProvider {
        /**
         * The font tab uses a bundled drawable; every other title is passed to the image loader as
         * the image source; any exception is printed and yields a null tab view.
         */
        override fun getTabView(position: Int): View? {
            try {
                val imageView = ImageView(this@ExpressMkrActivityForEdit)
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER
                )
                imageView.layoutParams = layoutParams
                val nullTitles = titles!!
                if (nullTitles[position] == "EMOIJ_FONT") {
                    imageView.setImageResource(R.drawable.express_front)
                } else {
                    ExpressMkrHelper.imageLoader
                        .load(this@ExpressMkrActivityForEdit, titles!![position], imageView)
                }
                return imageView
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            return titles?.size ?: 0
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val recyclerView = RecyclerView(this@ExpressMkrActivityForEdit)
            recyclerViews.add(recyclerView)
            recyclerView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Six-column grid that follows right-to-left layout.
            recyclerView.layoutManager = RtlGridLayoutManager(this@ExpressMkrActivityForEdit, 6)
            val nullTitles = titles!!
            if (nullTitles[position] == "EMOIJ_FONT") {
                val fontAdapter = ExpressFontAdapter(this@ExpressMkrActivityForEdit)
                if (!adapters.contains(fontAdapter)) {
                    adapters.add(fontAdapter)
                }
                recyclerView.adapter = fontAdapter
                fontAdapter.setOnFontSelectedListener { _, _ ->
                }
            } else {

                // Sticker pages start with an empty list; items are filled below from the model,
                // or later by setPageData once the model emits.
                val adapter = ExpressEditAdapter(R.layout.express_edit_item, ArrayList())
                // Lets the user reorder stickers by dragging; the export numbers stickers by their
                // place in each list.
                val callback = ItemDragAndSwipeCallback(adapter)
                val itemTouchHelper = ItemTouchHelper(callback)
                adapter.enableDragItem(itemTouchHelper)
                itemTouchHelper.attachToRecyclerView(recyclerView)

                if (!adapters.contains(adapter)) {
                    adapters.add(adapter)
                }


                // Tapping a sticker opens a dialog for its x/y position, keyed by the file name in
                // PositionUtil, plus a delete button.
                adapter.setOnItemClickListener { adapter, view, position ->

                    val item = adapter.getItem(position) as String? ?: return@setOnItemClickListener

                    val builder = AlertDialogBuilder(this@ExpressMkrActivityForEdit).useDefaultStyle()
                    val layout =
                        LayoutInflater.from(this@ExpressMkrActivityForEdit).inflate(R.layout.express_edit_change, null)

                    val xx = layout.findViewById<EditText>(R.id.edit_xx)!!
                    val yy = layout.findViewById<EditText>(R.id.edit_yy)!!
                    val file = File(item)
                    val point = PositionUtil.getPoint(file.name)
                    if (point != null) {
                        xx.setText(point.x.toString())
                        yy.setText(point.y.toString())
                    }


                    builder.setView(layout)
                    builder.setNegativeButton("取消", null)
                    layout.findViewById<View>(R.id.edit_save)!!.setOnClickListener {

                        // Empty or non-numeric text leaves the dialog open without saving.
                        val x = xx.text.toString().toIntOrNull()
                        val y = yy.text.toString().toIntOrNull()
                        if (x == null || y == null) {
                            return@setOnClickListener
                        }
                        // An existing point has its fields set in place; only a newly made point
                        // is passed to PositionUtil.savePoint.
                        if (point != null) {
                            point.x = x
                            point.y = y
                        } else {
                            val p = Point()
                            p.x = x
                            p.y = y
                            PositionUtil.savePoint(file.name, p)
                        }


                        builder.dismiss()
                    }

                    layout.findViewById<View>(R.id.edit_delete)!!.setOnClickListener {
                        // Items whose path contains this marker string cannot be deleted, and the
                        // export keeps the same marker as their id.
                        if (item.contains("28988323688888")) {
                            return@setOnClickListener
                        }
                        adapter.remove(position)
                        builder.dismiss()
                    }

                    // Stickers whose path contains "face" get no position fields in the dialog.
                    if (item.contains("face")) {
                        layout.findViewById<View>(R.id.position_info)!!.visibility = View.GONE
                    }

                    builder.show()
                }
                recyclerView.adapter = adapter
                // Fills the page at once if the model already holds data for this position;
                // otherwise the observer in onCreate fills it later.
                val nullList = getModel().lists.value
                if (nullList != null && position >= 0 && position < nullList.size) {
                    adapter.setNewData(nullList[position])
                }
            }
            container.addView(recyclerView)
            return recyclerView
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }
    }


    /**
     * Back never finishes directly; it always goes through the confirm dialog, and does nothing
     * once onDestroy has cleared it.
     */
    override fun onBackPressed() {
        if (dialog != null) {
            dialog!!.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Any result other than RESULT_OK shows the failure toast, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                if (data != null && data.data != null) {
                    Intent(this, CropActivity::class.java).setData(data.data)
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
        } else {
            ToastUtils.show(this, getString(com.lorrelix.areatype.R.string.opera_fail))
        }
    }


    /**
     * Hides the progress bar on first use, then fills a sticker page only when its adapter is
     * still empty; the font page and out-of-range positions are skipped.
     */
    fun setPageData(position: Int, data: List<String>?) {
        try {
            if (progressBar!!.visibility == View.VISIBLE) {
                progressBar!!.visibility = View.GONE
            }
            if (data == null || position < 0 || position >= adapters.size) return
            val o = adapters[position] as RecyclerView.Adapter<*>
            if (o is ExpressEditAdapter) {
                if (o.data.isEmpty()) {
                    o.setNewData(data)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun getPickLauncher(): ActivityResultLauncher<String> {
        return pickLauncher
    }


    /**
     * 这里直接打开document选择目录
     *
     */

    fun launchExport() {
        // Suggests a file name built from the current time in seconds, for example 123456 gives
        // "emojiMkr123456.zip"; the result goes to pickLauncher's callback.
        pickLauncher.launch("emojiMkr" + System.currentTimeMillis() / 1000 + ".zip")
    }

    /**
     * Builds the package in a temporary folder under filesDir, zips it and copies the zip into the
     * chosen document; a null URI means the picker was cancelled and nothing is written. Any
     * exception shows the failure toast, and the finally block always closes the stream and
     * deletes the temporary folder.
     */
    private fun saveEmojiPackage(uri: Uri?) {
        if (uri == null) {
            return
        }
        //在临时目录中构建 emojiMkr 目录结构并复制图片，最后打包为 zip
        val root = filesDir

        val temp = File(root, System.currentTimeMillis().toString() + "")
        var os: OutputStream? = null
        try {

            //打开一个写流
            os = contentResolver.openOutputStream(uri, "wt")

            val packageFile = File(temp, "emojiMkr")
            packageFile.mkdirs()

            //源数据目录
            val dataDir = File(ExpressMkrHelper.emojiDir, "emojiMkr")

            //首先复制数据目录
            FileUtils.copyFolder(packageFile, dataDir, false)

            //拷贝 camera、delete、photo 图片
            FileUtils.copyFile(
                File(dataDir, "camera.png"),
                File(packageFile, "camera.png")
            )
            FileUtils.copyFile(
                File(dataDir, "delete.png"),
                File(packageFile, "delete.png")
            )
            FileUtils.copyFile(
                File(dataDir, "photo.png"),
                File(packageFile, "photo.png")
            )

            //拷贝标签页
            FileUtils.copyDir(
                File(packageFile, "tabs"),
                File(dataDir, "tabs"),
                false
            )


            // Maps each renamed sticker file name to its saved position; stickers without a saved
            // point are left out.
            val positionMap = mutableMapOf<String, Point>()

            val lists = getModel().lists.value
            // The page at index 1 is skipped, so its stickers are not renamed or added to the
            // position map.
            lists?.forEachIndexed { index, list ->
                if (index == 1) return@forEachIndexed

                val size = list.size

                // Ids count down from the list size, so in a three-item list the first sticker
                // gets id 3 and the last gets id 1; the marker item keeps its fixed id.
                list.forEachIndexed { count, path ->

                    val iconId = if (path.contains("28988323688888")) {
                        "28988323688888"
                    } else {
                        (size - count).toString()
                    }


                    val file = File(path)
                    val dirName = file.parentFile.name

                    // The icon is found by the sticker's folder and its file name with "emoji"
                    // replaced by "icon"; for example face/emoji-a.png uses icon/face/icon-a.png
                    // from the data directory.
                    val iconPath = "icon/$dirName/" + file.name.replace("emoji", "icon")

                    val iconSource = File(dataDir, iconPath)

                    val emojiSavePath = "emoji/" + file.parentFile.name
                    val iconSavePath = "icon/" + file.parentFile.name

                    val emojiSaveDir = File(packageFile, emojiSavePath)
                    val iconSaveDir = File(packageFile, iconSavePath)

                    // Continuing the example, the first of three stickers in folder face becomes
                    // emoji/face/emoji-face-3.png, with its icon at icon/face/icon-face-3.png.
                    val newEmojiName = "emoji-" + file.parentFile.name + "-" + iconId + ".png"
                    val newIconName = "icon-" + file.parentFile.name + "-" + iconId + ".png"

                    val newEmoji = File(emojiSaveDir, newEmojiName)
                    val newIcon = File(iconSaveDir, newIconName)


                    FileUtils.copyFile(file, newEmoji)
                    FileUtils.copyFile(iconSource, newIcon)

                    val point = PositionUtil.getPoint(file.name)
                    if (point != null) {
                        positionMap[newEmoji.name] = point
                    }
                }
            }

            // Any earlier file of this name is deleted first, so the JSON is written into a new,
            // empty file.
            val positionFile = File(packageFile, "positon.json")
            if (positionFile.exists()) {
                FileUtils.deleteFile(positionFile)
            }
            positionFile.createNewFile()
            val sink = positionFile.sink().buffer()

            sink.use {
                val json = JsonUtil.getInstance().toJson(positionMap)
                sink.writeString(json!!, StandardCharsets.UTF_8)
                sink.flush()
            }


            // The zip is made inside the temporary folder, so deleting that folder in finally also
            // removes it.
            val zipPath = File(temp, "emojiMkr.zip")
            FileCopyUtils.zip(packageFile, zipPath)

            // The zip is streamed into the document's output stream, which stays open until the
            // finally block closes it.
            val resSink = os?.sink()?.buffer()
            val source = zipPath.source()
            source.use {
                resSink?.writeAll(source)
            }
            resSink?.flush()
            resSink?.close()

            ToastUtils.show(this, "保存成功")
        } catch (e: Exception) {
            ToastUtils.show(this, "保存失败")
        } finally {
            try {
                os?.close()
                FileUtils.deleteDir(temp)
            } catch (e: Exception) {
            }
        }
    }


    override fun onDestroy() {
        // Removes this icon file from the emoji directory whenever the screen is destroyed.
        ExpressMkrHelper.deleteFile(ExpressMkrHelper.emojiDir + "emojiMkr/icon/face/icon-face-28988323688888.png")
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
        dialog = null
        super.onDestroy()
    }


    companion object {
        const val REQUEST_CODE_PICK_IMAGE = 22

        const val REQUEST_CODE_SAVE = 11212
        const val REQUEST_CODE_EXPORT = 11211

        const val VIEW_TYPE_TAB = 2

        const val MAX_ITEMS = 3

        const val CHARACTER_KEY = "character"

        const val FROM_WHERE_KEY = "FromWhere"

        @JvmStatic
        fun start(context: Context?, fromWhere: Boolean) {
            context ?: return
            val intent = Intent(context, ExpressMkrActivityForEdit::class.java)
            if (fromWhere) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.putExtra(FROM_WHERE_KEY, fromWhere)
            context.startActivity(intent)
        }
    }


}
