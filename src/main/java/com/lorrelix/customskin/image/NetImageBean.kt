package com.lorrelix.customskin.image

/** One online background picture: its preview, the full picture, its author and shape. */
class NetImageBean {
    var preview: String? = null
    var url: String? = null
    var author: String? = null
    var width: Int = 1
    var height: Int = 1

    /** Set while the picture is being downloaded for cropping; a cancelled download clears it. */
    @Transient
    var ready: Boolean = false

    val aspectRatio: Float
        get() = if (height > 0) width.toFloat() / height else 1f

    fun readDownloadUrl(): String = url ?: ""
    fun readPreviewUrl(): String = preview ?: url ?: ""
    fun readAuthor(): String? = author
}
