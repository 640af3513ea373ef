package com.lorrelix.api.model

/** The AI config: status 0 when offered, its styles, and quality (the styles' coin prices, "id:price,..."). */
class AiConfigInfo {
    var status: Int = -1
    var styles: MutableList<AiInfoBean> = mutableListOf()
    var quality: String? = null
}
