package com.lorrelix.api.model

/** An AI job to submit: who asks (uid, pkg), the uploaded picture's url and the style. */
class AiEditRequest {
    var uid: String? = null
    var pkg: String? = null
    var img: String? = null
    var styleId: String? = null
}
