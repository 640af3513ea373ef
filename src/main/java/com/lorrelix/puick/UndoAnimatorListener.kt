package com.lorrelix.puick

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Applies the final visibility once the slide-out animation stops.
 */
class UndoAnimatorListener(private val content: View, private val showUndo: Boolean, private val toast: View) : AnimatorListenerAdapter() {
    /**
     * Notifies the listener of the end of an animation. Note that this method is called
     * if the animation gets cancelled.
     *
     * @param animation The animation which reached its end.
     */
    override fun onAnimationEnd(animation: Animator) {
        // onAnimationEnd also runs on cancel, so the views never stay half switched.
        content.visibility = if (!showUndo) View.VISIBLE else View.GONE
        toast.visibility = if (showUndo) View.VISIBLE else View.GONE
    }

}
