/*
 * Pairs a d_2 value with its accompanying writeHereStr text.
 */
package com.lorrelix.hand

import com.google.mlkit.vision.digitalink.recognition.d_2

class ModelTextPair(val id: d_2, val writeHereStr: String)
