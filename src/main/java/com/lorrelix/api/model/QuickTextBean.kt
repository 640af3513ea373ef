package com.lorrelix.api.model

/** A tab of the quick-text panel: its title and, for a tab of fixed phrases, their texts. */
class QuickTextBean(val title: String, val texts: List<TextInfo>?) {
    /** A quick text as the old quick-text cache file keeps it. */
    class TextInfo(val shortCut: String?, val content: String?)
}
