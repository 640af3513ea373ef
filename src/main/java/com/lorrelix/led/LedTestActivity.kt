/*
 * An editor screen for a keyboard LED light effect: form fields and a horizontal list of color
 * stops are turned into an EffectInfo, and an EffectInfo is written back into them.
 * buildEffectInfo and populateFields are the two directions of that mapping, and every menu action
 * goes through one of them. Copying the current skin's effect fills the form, applying pushes a
 * freshly built effect onto the current skin, and save and load move the same object to and from a
 * JSON document. The colorStops list is the single source of gradient colors, and the dialog, the
 * adapter and both mapping methods all read or change it.
 */
package com.lorrelix.led

import android.app.AlertDialog
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorrelix.areatype.widget.AlertDialogBuilder
import com.lorrelix.baselibrary.base.BaseActivity
import com.lorrelix.baselibrary.utils.JsonUtil
import com.lorrelix.baselibrary.utils.toast.ToastUtils
import com.lorrelix.keyboard.led.LedEffect
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.softkeyboard.skin.EffectInfo
import com.lorrelix.softkeyboard.skin.SkinManager
import databinding.LedTestBinding
import java.io.InputStreamReader
import java.io.OutputStream
import java.nio.charset.StandardCharsets
import java.util.Locale
import kotlin.math.min
import okio.buffer
import okio.sink

class LedTestActivity : BaseActivity() {
    private lateinit var binding: LedTestBinding
    /**
     * Start with a three-stop red, green and blue gradient, so an effect built before any editing
     * still has colors and positions.
     */
    private val colorStops = mutableListOf<ColorStop>(
        ColorStop(Color.RED, 0f),
        ColorStop(Color.GREEN, 0.5f),
        ColorStop(Color.BLUE, 1f),
    )
    private val adapter = ColorAdapter(R.layout.led_color_item)

    /**
     * launch can throw, for example when no app handles document creation, so the error is shown
     * as a toast rather than crashing the screen.
     */
    private fun saveDefaultFile() {
        try {
            saveLauncher.launch("led.json")
        } catch (e: Exception) {
            ToastUtils.show(this, e.message)
        }
    }

    /**
     * Type 1 shows size and X/Y speed, and type 2 shows rotation, radius and center. Types 3 and 4
     * show expand speed, radius and center, with 4 adding emit speed, and type 5 shows expand
     * speed, radius, life, count, ripple width and initial position. Hidden fields are still
     * parsed by buildEffectInfo, so they must keep valid numbers.
     */
    private fun updateFieldVisibility(type: Int) {
        binding.ledWidthTitle.visibility = if (type == 1) View.VISIBLE else View.GONE
        binding.ledWidth.visibility = if (type == 1) View.VISIBLE else View.GONE
        binding.ledHeightTitle.visibility = if (type == 1) View.VISIBLE else View.GONE
        binding.ledHeight.visibility = if (type == 1) View.VISIBLE else View.GONE
        binding.ledSpeedXTitle.visibility = if (type == 1) View.VISIBLE else View.GONE
        binding.ledSpeedX.visibility = if (type == 1) View.VISIBLE else View.GONE
        binding.ledSpeedYTitle.visibility = if (type == 1) View.VISIBLE else View.GONE
        binding.ledSpeedY.visibility = if (type == 1) View.VISIBLE else View.GONE
        binding.ledSpeedExpandTitle.visibility =
            if (type == 3 || type == 4 || type == 5) View.VISIBLE else View.GONE
        binding.ledSpeedExpand.visibility =
            if (type == 3 || type == 4 || type == 5) View.VISIBLE else View.GONE
        binding.ledSpeedRotateTitle.visibility = if (type == 2) View.VISIBLE else View.GONE
        binding.ledSpeedRotate.visibility = if (type == 2) View.VISIBLE else View.GONE
        binding.ledRadiusTitle.visibility = if (type == 2 || type == 3 || type == 4 || type == 5) View.VISIBLE else View.GONE
        binding.ledRadius.visibility = if (type == 2 || type == 3 || type == 4 || type == 5) View.VISIBLE else View.GONE
        binding.ledCenterXTitle.visibility = if (type == 2 || type == 3 || type == 4) View.VISIBLE else View.GONE
        binding.ledCenterX.visibility = if (type == 2 || type == 3 || type == 4) View.VISIBLE else View.GONE
        binding.ledCenterYTitle.visibility = if (type == 2 || type == 3 || type == 4) View.VISIBLE else View.GONE
        binding.ledCenterY.visibility = if (type == 2 || type == 3 || type == 4) View.VISIBLE else View.GONE
        binding.ledMaxLifeTitle.visibility = if (type == 5) View.VISIBLE else View.GONE
        binding.ledMaxLife.visibility = if (type == 5) View.VISIBLE else View.GONE
        binding.ledMaxCountTitle.visibility = if (type == 5) View.VISIBLE else View.GONE
        binding.ledMaxCount.visibility = if (type == 5) View.VISIBLE else View.GONE
        binding.ledRippleWidthTitle.visibility = if (type == 5) View.VISIBLE else View.GONE
        binding.ledRippleWidth.visibility = if (type == 5) View.VISIBLE else View.GONE
        binding.ledInitPosTitle.visibility = if (type == 5) View.VISIBLE else View.GONE
        binding.ledInitPos.visibility = if (type == 5) View.VISIBLE else View.GONE

        binding.ledEmmitSpeedTitle.visibility = if (type == 4) View.VISIBLE else View.GONE
        binding.ledEmmitSpeed.visibility = if (type == 4) View.VISIBLE else View.GONE

        // Only type 2 hides the tile mode choice.
        binding.ledTileMode.visibility = if (type == 2) View.GONE else View.VISIBLE
    }


    /**
     * Builds the hex text that showColorDialog later prefixes with "#" for Color.parseColor. For
     * example, alpha 0x80 with RGB 0x0A,0xFF,0x00 gives "800AFF00", and opaque red gives "FF0000".
     */
    private fun colorToHex(color: Int): String {
        val sb = StringBuilder()
        var a = Integer.toHexString(Color.alpha(color))
        var r = Integer.toHexString(Color.red(color))
        var g = Integer.toHexString(Color.green(color))
        var b = Integer.toHexString(Color.blue(color))

        // toHexString drops leading zeros, so single digits are padded to keep each channel
        // exactly two characters.
        a = if (a.length == 1) "0$a" else a
        r = if (r.length == 1) "0$r" else r
        g = if (g.length == 1) "0$g" else g
        b = if (b.length == 1) "0$b" else b

        a = a.uppercase(Locale.ROOT)
        r = r.uppercase(Locale.ROOT)
        g = g.uppercase(Locale.ROOT)
        b = b.uppercase(Locale.ROOT)

        // Opaque colors are written without the alpha part
        if ("FF" != a) {
            sb.append(a)
        }
        sb.append(r)
        sb.append(g)
        sb.append(b)

        return sb.toString()
    }

    /**
     * Edits an existing stop when data is non-null, otherwise creates a new one. The index field
     * is prefilled in neither case and is only used when adding.
     */
    private fun showColorDialog(data: ColorStop?) {
        val view = LayoutInflater.from(this).inflate(R.layout.led_color_dialog, null)
        val index = view.findViewById<EditText>(R.id.led_index_edit)!!
        val colorEdit = view.findViewById<EditText>(R.id.led_color_edit)!!
        val pos = view.findViewById<EditText>(R.id.led_position_edit)!!
        if (data != null) {
            colorEdit.setText(colorToHex(data.color))
            pos.setText(data.position.toString())
        }
        val builder = AlertDialogBuilder(this@LedTestActivity)
        builder.builder()
            .setTitle("设置名字")
            .setView(view)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { alertDialog, _ ->
                var _index = -1
                // A blank or non-numeric index is ignored and leaves -1, which means append at the
                // end.
                try {
                    _index = index.text.toString().toInt()
                } catch (e: Exception) {

                }
                // Color and position are both parsed before anything is assigned, so a bad entry
                // leaves an edited stop unchanged.
                try {
                    val color = Color.parseColor("#" + colorEdit.text.toString())
                    val p = pos.text.toString().toFloat()
                    // ColorStop is mutable, so an existing stop is changed in place inside
                    // colorStops and only a redraw is needed.
                    if (data != null) {
                        data.color = color
                        data.position = p
                    } else {
                        val stop = ColorStop(color, p)
                        // An index outside 0..size throws IndexOutOfBoundsException, which lands
                        // in the catch below as a toast.
                        if (_index != -1) {
                            colorStops.add(_index, stop)
                        } else {
                            colorStops.add(stop)
                        }
                    }
                    adapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    ToastUtils.show(this, e.message)
                    // The listener returns true after a parse or insert failure and false after
                    // success.
                    return@setPositiveButton true
                }
                return@setPositiveButton false
            }
            .show()
    }

    class ColorAdapter(layoutResId: Int) :
        BaseQuickAdapter<ColorStop, BaseViewHolder>(layoutResId) {
        /**
         * Each cell shows its stop's color as the image background and its position as text.
         * Registering the delete view makes its clicks reach the item child listener set in
         * onCreate.
         */
        override fun convert(helper: BaseViewHolder, item: ColorStop) {
            val view = helper.getView<ImageView>(R.id.feed_image)
            helper.addOnClickListener(R.id.feed_item_delete)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            helper.setVisible(R.id.feed_item_delete, true)
            view.setBackgroundColor(item.color)
            helper.setText(R.id.led_pos, item.position.toString())
        }
    }

    /**
     * The built effect replaces the skin's effect, and LedEffect.refresh() is called only after
     * the assignment so the refresh sees the new values.
     */
    private fun applyEffect() {
        val skin = SkinManager.currentSkin()
        if (skin != null) {
            skin.effectInfo = buildEffectInfo()
            LedEffect.refresh()
        } else {
            ToastUtils.show(this, "当前皮肤不能应用效果")
        }
    }

    /**
     * Copies the skin's effect into the form. populateFields may write the current stops into that
     * same object when it has no colors.
     */
    private fun applySkinEffect() {
        val skin = SkinManager.currentSkin()
        val effectInfo = skin?.effectInfo
        if (effectInfo != null) {
            populateFields(effectInfo)
        } else {
            ToastUtils.show(this, "当前皮肤无效果")
        }
    }

    /**
     * All parsing sits in one try block, so the first blank or non-numeric field stops it. Later
     * fields, including the colors and tile mode, then keep whatever EffectInfo starts with, and
     * the partly filled object is still returned.
     */
    private fun buildEffectInfo(): EffectInfo {
        val effectInfo = EffectInfo()
        try {
            // Radio ids map to types 1 to 5, with linear as the fallback, matching the mapping in
            // onCreate.
            when (binding.ledShape.checkedRadioButtonId) {
                R.id.led_linear -> effectInfo.type = 1
                R.id.led_sweep -> effectInfo.type = 2
                R.id.led_radial -> effectInfo.type = 3
                R.id.led_ripple -> effectInfo.type = 4
                R.id.led_point -> effectInfo.type = 5
                else -> effectInfo.type = 1
            }
            // Most fields are entered as hundredths: typing 150 yields 1.5f.
            effectInfo.width = binding.ledWidth.text.toString().toInt() / 100f
            effectInfo.height = binding.ledHeight.text.toString().toInt() / 100f
            effectInfo.speedX = binding.ledSpeedX.text.toString().toInt() / 100f
            effectInfo.speedY = binding.ledSpeedY.text.toString().toInt() / 100f
            effectInfo.expandSpeed = binding.ledSpeedExpand.text.toString().toInt() / 100f
            // Rotate speed, max life, max count and emit speed are stored as entered, without the
            // division.
            effectInfo.rotateSpeed = binding.ledSpeedRotate.text.toString().toInt()
            effectInfo.radius = binding.ledRadius.text.toString().toInt() / 100f
            effectInfo.centerX = binding.ledCenterX.text.toString().toInt() / 100f
            effectInfo.centerY = binding.ledCenterY.text.toString().toInt() / 100f
            effectInfo.maxLife = binding.ledMaxLife.text.toString().toInt()
            effectInfo.maxCount = binding.ledMaxCount.text.toString().toInt()
            effectInfo.emmitSpeed = binding.ledEmmitSpeed.text.toString().toInt()
            effectInfo.rippleWidth = binding.ledRippleWidth.text.toString().toInt() / 100f
            effectInfo.rippleInitPos = binding.ledInitPos.text.toString().toInt() / 100f
            // Colors and positions are copied in list order and are not sorted, so the user's
            // ordering is what the effect receives.
            effectInfo.colors = colorStops.map { it.color }.toIntArray()
            effectInfo.positions = colorStops.map { it.position }.toFloatArray()
            // With no tile button checked, mirror (2) is used.
            when (binding.ledTileMode.checkedRadioButtonId) {
                R.id.led_clamp -> effectInfo.tileMode = 0
                R.id.led_repeat -> effectInfo.tileMode = 1
                R.id.led_mirror -> effectInfo.tileMode = 2
                else -> effectInfo.tileMode = 2
            }
        } catch (e: Exception) {
        }
        return effectInfo
    }

    /**
     * Inverse of buildEffectInfo: hundredth fields are multiplied by 100 and truncated toward
     * zero, so 1.5f shows as "150". A type or tile mode outside the known values leaves no button
     * in that group checked.
     */
    private fun populateFields(effectInfo: EffectInfo) {
        binding.ledLinear.isChecked = effectInfo.type == 1
        binding.ledSweep.isChecked = effectInfo.type == 2
        binding.ledRadial.isChecked = effectInfo.type == 3
        binding.ledRipple.isChecked = effectInfo.type == 4
        binding.ledPoint.isChecked = effectInfo.type == 5
        // Visibility is set directly from the type, not derived from the checked button.
        updateFieldVisibility(effectInfo.type)
        binding.ledWidth.setText((effectInfo.width * 100).toInt().toString())
        binding.ledHeight.setText((effectInfo.height * 100).toInt().toString())
        binding.ledSpeedX.setText((effectInfo.speedX * 100).toInt().toString())
        binding.ledSpeedY.setText((effectInfo.speedY * 100).toInt().toString())
        binding.ledSpeedExpand.setText((effectInfo.expandSpeed * 100).toInt().toString())
        binding.ledSpeedRotate.setText(effectInfo.rotateSpeed.toString())
        binding.ledRadius.setText((effectInfo.radius * 100).toInt().toString())
        binding.ledCenterX.setText((effectInfo.centerX * 100).toInt().toString())
        binding.ledCenterY.setText((effectInfo.centerY * 100).toInt().toString())
        binding.ledMaxLife.setText(effectInfo.maxLife.toString())
        binding.ledMaxCount.setText(effectInfo.maxCount.toString())
        binding.ledEmmitSpeed.setText(effectInfo.emmitSpeed.toString())
        binding.ledRippleWidth.setText((effectInfo.rippleWidth * 100).toInt().toString())
        binding.ledInitPos.setText((effectInfo.rippleInitPos * 100).toInt().toString())
        binding.ledClamp.isChecked = effectInfo.tileMode == 0
        binding.ledRepeat.isChecked = effectInfo.tileMode == 1
        binding.ledMirror.isChecked = effectInfo.tileMode == 2

        val colors = effectInfo.colors
        // An effect without colors takes the current stops, which changes the passed-in object, so
        // an applied or saved effect then carries them.
        if (colors == null || colors.isEmpty()) {
            effectInfo.colors = colorStops.map { it.color }.toIntArray()
            effectInfo.positions = colorStops.map { it.position }.toFloatArray()
        } else {
            colorStops.clear()
            // Extra entries in the longer of the two arrays are dropped. positions must be
            // non-null whenever colors is non-empty.
            val count = min(colors.size, effectInfo.positions!!.size)
            for (i in 0 until count) {
                colorStops.add(ColorStop(colors[i], effectInfo.positions!![i]))
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Item 0 does nothing, and the other items map to copy, apply, save and load. The dialog
     * closes after any choice.
     */
    fun showMenu() {
        val values: Array<CharSequence> =
            arrayOf("无", "复制当前皮肤效果", "应用效果到当前皮肤", "保存", "从本地文件加载")
        AlertDialog.Builder(this).setSingleChoiceItems(values, 0) { dialog, which ->
            when (which) {
                1 -> applySkinEffect()
                2 -> applyEffect()
                3 -> saveDefaultFile()
                4 -> openLauncher.launch(arrayOf("*/*"))
            }
            dialog.dismiss()
        }.show()
    }

    // 创建文档的启动器
    val saveLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument()) { uri: Uri? ->
        if (uri == null) return@registerForActivityResult
        // The document is written from the form's current state at the moment the user picks the
        // location, not when the menu was opened.
        try {
            // A null stream makes the !! below throw, which is reported as a save failure.
            val outputStream: OutputStream? = contentResolver.openOutputStream(uri)
            val effectInfo = buildEffectInfo()
            val json = JsonUtil.getInstance().toJson(effectInfo)

            // okio buffers the UTF-8 JSON text, and flush writes it out before close releases the
            // stream.
            val sink = outputStream!!.sink().buffer()
            sink.writeString(json, StandardCharsets.UTF_8)
            sink.flush()
            sink.close()
            ToastUtils.show(this, "保存成功")
        } catch (e: Exception) {
            ToastUtils.show(this, "保存失败")
        }
    }

    /**
     * Any MIME type is accepted, so a file that is not valid EffectInfo JSON only fails at parse
     * time and shows the load failure toast.
     */
    val openLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri == null) return@registerForActivityResult
        try {
            val inputStream = contentResolver.openInputStream(uri)
            // use closes the reader, and with it the stream, even when parsing throws.
            val effectInfo: EffectInfo = InputStreamReader(inputStream).use { reader ->
                JsonUtil.getInstance().fromJson(reader, EffectInfo::class.java)
            }
            // Loading only fills the form, so the effect reaches the skin only through the apply
            // menu item.
            populateFields(effectInfo)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.show(this, "加载失败")
        }
    }


    /**
     * Both properties are var so the color dialog can edit a stop in place.
     */
    class ColorStop(var color: Int, var position: Float)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LedTestBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.titleBar.toolbar.setMenuText("菜单")
        binding.titleBar.toolbar.setTitle("光效制作")
        binding.titleBar.toolbar.setOnMenuClickListener { showMenu() }
        binding.titleBar.toolbar.setNavigationOnClickListener { finish() }
        /**
         * The initial visibility assumes the linear type until the user picks another shape.
         */
        updateFieldVisibility(1)

        binding.ledShape.setOnCheckedChangeListener { _, checkedId ->
            val type = when (checkedId) {
                R.id.led_linear -> 1
                R.id.led_sweep -> 2
                R.id.led_radial -> 3
                R.id.led_ripple -> 4
                R.id.led_point -> 5
                else -> 1
            }
            updateFieldVisibility(type)
        }

        binding.ledColors.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.ledColors.adapter = adapter
        binding.ledAddColor.setOnClickListener {
            showColorDialog(null)
        }

        /**
         * The adapter is bound to colorStops. showColorDialog looks stops up in colorStops by
         * adapter position, so the two must stay in the same order.
         */
        adapter.setNewData(colorStops)
        /**
         * The only registered child view is the delete button, so a child click removes that stop.
         */
        adapter.setOnItemChildClickListener { _, _, position ->
            adapter.remove(position)
        }
        /**
         * Tapping the cell opens the edit dialog for the stop at that position.
         */
        adapter.setOnItemClickListener { _, _, position ->
            showColorDialog(colorStops[position])
        }
    }
}
