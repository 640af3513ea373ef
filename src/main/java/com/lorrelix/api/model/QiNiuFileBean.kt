package com.lorrelix.api.model

/** An uploaded file: its public url is host followed by key. */
class QiNiuFileBean {
    var host: String? = null
    var key: String? = null
}
