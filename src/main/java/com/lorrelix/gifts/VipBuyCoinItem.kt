/*
 * A row that shows a description, a coin amount and a price button. It takes its first values from
 * XML attributes and can be changed at runtime. Construction reads the attributes, inflates and
 * attaches the binding, then renders the texts. setData later replaces all three values and
 * renders again. Taps on the price button go to buttonClickListener.
 */
package com.lorrelix.gifts

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import app.databinding.VipBuyCoinItemBinding
import com.lorrelix.ime.font.FontManager
import com.lorrelix.softkeyboard.kazakhstan.R

class VipBuyCoinItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {
    private var desc: String? = ""
    private var coin: String? = ""
    private var price: String? = ""
    private val binding: VipBuyCoinItemBinding

    init {
        val a =
            context.obtainStyledAttributes(attrs, R.styleable.VipDetailCoinItem, 0, 0)

        // The loop covers only the attributes set in XML, so any unset attribute keeps its
        // empty-string default.
        val count = a.indexCount
        for (i in 0 until count) {
            val attr = a.getIndex(i)
            when (attr) {
                R.styleable.VipDetailCoinItem_desc -> desc = a.getString(attr)
                R.styleable.VipDetailCoinItem_coin -> coin = a.getString(attr)
                R.styleable.VipDetailCoinItem_price -> price = a.getString(attr)
            }
        }
        a.recycle()
        binding = VipBuyCoinItemBinding.inflate(LayoutInflater.from(context),this,false)
        addView(binding.root)
        binding.descText.typeface=FontManager.getInstance().getTypeface()
        // The listener is read when the button is tapped, so assigning it after construction still
        // takes effect.
        binding.priceButton.setOnClickListener {
            buttonClickListener?.invoke()
        }
        refreshTexts()
    }

    var buttonClickListener:(()->Unit)?=null

    private fun refreshTexts() {
        binding.descText.text = desc
        binding.coinText.text = coin
        binding.priceButton.text = price
    }

    fun setData(desc: String, coin: String, price: String) {
        this.desc = desc
        this.coin = coin
        this.price = price
        refreshTexts()
    }
}
