package com.lorrelix.api.model

/** One AI style of the server's AI config: its id, name, preview and whether it is offered. */
class AiInfoBean {
    var id: String? = null
    var name: String? = null
    var preview_img: String? = null
    var available: Boolean = true
    var isSelected: Boolean = false
    /** The AI sticker style's price in coins. */
    var price: Int? = null
}
