/*
 * Glide bitmap transformation that stack-blurs each image with a fixed radius, 25 unless another
 * is passed.
 */
package com.lorrelix.util

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import net.qiujuer.genius.graphics.Blur
import java.security.MessageDigest

class BlurTransformation @JvmOverloads constructor(private val radius: Int = 25) : BitmapTransformation() {
    /**
     * The radius is part of the cache key, so images blurred with radius 10 and radius 25 are
     * cached as separate entries.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(("blur_transformation_$radius").toByteArray(Key.CHARSET))
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // outWidth, outHeight and the pool are not consulted; only the radius shapes the result.
        return Blur.onStackBlur(toTransform, radius)
    }


}
