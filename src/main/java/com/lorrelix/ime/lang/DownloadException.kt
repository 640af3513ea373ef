/*
 * A runtime exception whose message is one of the companion's type codes, defaulting to TYPE_KNOW
 * when none is given.
 */
package com.lorrelix.ime.lang

class DownloadException(val msg: String = TYPE_KNOW) : RuntimeException(msg) {
    companion object {
        const val TYPE_BODY_NULL = "TYPE_BODY_NULL"
        const val TYPE_FILENAME_NULL = "TYPE_FILENAME_NULL"
        const val TYPE_KNOW = "TYPE_KNOW"
        const val TYPE_CANCEL = "TYPE_CANCEL"
        const val TYPE_TIME_OUT = "TYPE_TIME_OUT"
    }
}
