package com.lorrelix.expressmaker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.imagelibrary.ImageLoader;
import com.lorrelix.pic.util.ExpressionFileUtil;

import java.io.File;

/**
 * The emoji maker's page: the pictures the maker keeps (the keyboard's emoji_maker album), five
 * a row. fromKeyboard tells whether the keyboard opened it.
 */
public class ExpressMkrActivity extends BaseActivity {
    private static final String EXTRA_FROM_KEYBOARD = "from_keyboard";

    public static void start(Context context, boolean fromKeyboard) {
        Intent intent = new Intent(context, ExpressMkrActivity.class).putExtra(EXTRA_FROM_KEYBOARD, fromKeyboard);
        if (fromKeyboard) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(5);
        int side = getResources().getDisplayMetrics().widthPixels / 5;
        File[] pictures = new File(ExpressionFileUtil.getExpressionDir(this), "emoji_maker").listFiles(File::isFile);
        for (File picture : pictures == null ? new File[0] : pictures) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            grid.addView(image, new GridLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(side, side)));
            ImageLoader.loadImage(this, picture, 0, image);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(grid);
        setContentView(scroll);
    }
}
