/*
 * Shows a bottom sheet offering gallery, camera or cancel, and reports the choice to the parent
 * through the fragment result API. Picking a source sets the result "photo_source" with "source"
 * set to "gallery" or "camera", then closes the sheet. Cancel closes it without setting any
 * result, so a listener receives nothing in that case.
 */
package com.lorrelix.fragment.emoji.ai

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorrelix.softkeyboard.sa.R
import databinding.DialogPhotoSourceBinding

class PhotoSourceDialog : BottomSheetDialogFragment() {
    private lateinit var binding: DialogPhotoSourceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the custom theme changes the look.
        setStyle(0, R.style.CustomBottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Assigned here, before onViewCreated reads it to attach the click listeners.
        binding = DialogPhotoSourceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.gallery.setOnClickListener {
            setFragmentResult("photo_source", bundleOf("source" to "gallery"))
            dismiss()
        }
        binding.camera.setOnClickListener {
            setFragmentResult("photo_source", bundleOf("source" to "camera"))
            dismiss()
        }
        binding.cancel.setOnClickListener { dismiss() }
    }
}
