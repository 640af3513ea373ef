package com.lorrelix.fragment.emoji.ai;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lorrelix.baselibrary.base.BaseActivity;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import app.databinding.EmojiCropBinding;

/**
 * Crops the AI sticker's photo (ImageEditorContract): the picture in the intent's data, cropped
 * to the output Uri on confirm, which is returned as the result's data.
 */
public class EmojiCropActivity extends BaseActivity {
    public static final String EXTRA_OUTPUT = "output";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EmojiCropBinding binding = EmojiCropBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.cropImage.setImageUri(getIntent().getData());
        binding.cropImage.setCropSaveCompleteListener(uri -> {
            setResult(RESULT_OK, new Intent().setData(uri));
            finish();
        });
        binding.cropImage.setErrorListener(e -> finish());
        binding.cancel.setOnClickListener(v -> finish());
        Uri output = getIntent().getParcelableExtra(EXTRA_OUTPUT);
        binding.confirm.setOnClickListener(v -> binding.cropImage.crop(new CropIwaSaveConfig.Builder(output).build()));
    }
}
