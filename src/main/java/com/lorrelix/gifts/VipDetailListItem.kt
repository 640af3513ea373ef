/*
 * Shows one task entry: title, description, a bonus shown as +N, an action button with an icon, a
 * flag image for the time multiplier, and a finish button. Its values start from XML attributes
 * read in the constructor and are displayed by bindData. setData replaces them later and rebinds
 * them all. Clicks on the two buttons go to the listener properties, which are read at click time,
 * so they can be set after inflation.
 */
package com.lorrelix.gifts

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import databinding.VipDetailListItemBinding
import com.lorrelix.ime.font.FontManager
import com.lorrelix.softkeyboard.sa.R

class VipDetailListItem : RelativeLayout {
    /**
     * Nullable because TypedArray.getString returns null for an attribute with no string value.
     */
    private var title: String? = ""
    private var description: String? = ""
    private var buttonText: String? = ""
    private var buttonIcon = 0
    private var timeMultiplier = 0
    private var bonus = 0
    private lateinit var binding: VipDetailListItemBinding
    var finishClickListener: (() -> Unit)? = null
    var buttonClickListener: (() -> Unit)? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        val a: TypedArray = context.obtainStyledAttributes(
            attrs,
            com.lorrelix.softkeyboard.kazakhstan.R.styleable.VipDetailListItem, 0, 0
        )
        // Only the attributes actually set are visited through indexCount and getIndex, so unset
        // ones keep the defaults above; with no taskBonus attribute, bonus stays 0 and shows as
        // +0.
        val n = a.indexCount
        for (i in 0 until n) {
            val attr = a.getIndex(i)
            // Attribute indices within the VipDetailListItem styleable
            when (attr) {
                R.styleable.VipDetailListItem_taskTimeMultiplier -> timeMultiplier = a.getInt(attr, 0)
                R.styleable.VipDetailListItem_taskButtonText -> buttonText = a.getString(attr)
                R.styleable.VipDetailListItem_taskBonus -> bonus = a.getInt(attr, 0)
                R.styleable.VipDetailListItem_taskDescription -> description = a.getString(attr)
                // Falls back to vip_task_gift when the attribute holds no resource id; when the
                // attribute is absent, buttonIcon keeps its default of 0.
                R.styleable.VipDetailListItem_taskButtonIcon -> buttonIcon = a.getResourceId(
                    attr, R.drawable
                        .vip_task_gift
                )
                R.styleable.VipDetailListItem_taskTitle -> title = a.getString(attr)
            }
        }
        a.recycle()
        // The styled values are shown once the views exist; setData replaces them later.
        initViews(context)
        bindData()

    }

    private fun initViews(context: Context) {
        // Inflated without attaching, then added by hand, so binding.root becomes a child of this
        // layout.
        binding = VipDetailListItemBinding.inflate(LayoutInflater.from(context), this, false)
        addView(binding.root)
        binding.titleText.typeface = (FontManager.getInstance().getTextTypeface())
        binding.descText.typeface = (FontManager.getInstance().getTextTypeface())
        binding.button.typeface = (FontManager.getInstance().getTextTypeface())
        binding.bonusText.typeface = (FontManager.getInstance().getNumberTypeface())
        binding.button.setOnClickListener { buttonClickListener?.invoke() }
        binding.finishButton.setOnClickListener { finishClickListener?.invoke() }
    }

    @SuppressLint("SetTextI18n")
    private fun bindData() {
        binding.titleText.text = title
        binding.descText.text = description
        binding.button.text = buttonText
        binding.bonusText.text = "+$bonus"
        binding.iconImage.setImageResource(buttonIcon)
        // A multiplier of 0 or less hides the flag but keeps its space; a value above 3 shows the
        // flag with whatever image it already had.
        when {
            timeMultiplier <= 0 -> {
                binding.timeFlagImage.visibility = View.INVISIBLE
            }
            else -> {
                binding.timeFlagImage.visibility = View.VISIBLE
                when (timeMultiplier) {
                    1 -> binding.timeFlagImage.setImageResource(R.drawable.task_time_x1)
                    2 -> binding.timeFlagImage.setImageResource(R.drawable.task_time_x2)
                    3 -> binding.timeFlagImage.setImageResource(R.drawable.task_time_x3)
                }
            }
        }
    }

    /**
     * Leaves buttonIcon unchanged, so the icon from XML stays.
     */
    fun setData(title: String, desc: String, bonus: Int, button: String, timeMultiplier: Int) {
        this.title = title
        this.description = desc
        this.bonus = bonus
        this.buttonText = button
        this.timeMultiplier = timeMultiplier
        bindData()
    }

    /**
     * Nothing here reverses this; a later setData shows the flag again when timeMultiplier is
     * above 0, but the action button stays hidden.
     */
    fun showFinished() {
        binding.timeFlagImage.visibility = View.INVISIBLE
        binding.button.visibility = View.INVISIBLE
        binding.finishButton.visibility = View.VISIBLE
    }

    fun setButtonBackground(resId: Int) {
        binding.button.setBackgroundResource(resId)
    }

    /**
     * Changes only the button label, unlike setData, which rebinds every field.
     */
    fun setButtonText(button: String) {
        buttonText = button
        binding.button.text = buttonText
    }
}
