/*
 * Runs the keyboard's expression panel: a row of tab buttons for emoji, text faces, GIF albums,
 * image editor and maker sits over stacked content views, and one of those views is shown at a
 * time. A tab click goes through onClick, which swaps visibility, may save the tab to preferences,
 * unpacks bundled asset archives on first use and reports the change to the
 * ExpressionEventListener given to setExpressInterface. selectPage replays a saved or requested
 * tab by simulating a button click. The GIF tab icon comes from a bitmap cached in
 * ExpressionAlbumManager. That bitmap is loaded off the main thread at construction and refreshed
 * on AlbumIconInitializer events received through EventBus. The add buttons share one Intent that
 * opens MainActivity with an emojiType extra.
 */
package com.lorrelix.pic.expression;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.emojicon.ComboListAdapter;
import android.view.emojicon.EmojiconPage;
import android.view.emojicon.EmojiconsView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.lorrelix.MainActivity;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.base.BaseObserver;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.FileCopyUtils;
import com.lorrelix.baselibrary.utils.LogUtils;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.widgets.RtlLinearLayout;
import com.lorrelix.customskin.ai.AiSkinConfig;
import com.lorrelix.imageeditor.ImageEditorLogger;
import com.lorrelix.keyboard.Environment;
import com.lorrelix.pic.expression.face.FaceView;
import com.lorrelix.pic.expression.gallery.ExpressionGalleryView;
import com.lorrelix.pic.model.GifAlbum;
import com.lorrelix.pic.ExpressionEventListener;
import com.lorrelix.pic.util.ExpressionFileUtil;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.ExpressSkin;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.sound.SoundManager;
import com.lorrelix.util.RtlUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import stats.TabStatistics;

/**
 * 表情面板总 View
 */
public class ExpressionBoards extends RelativeLayout implements View.OnClickListener {
    private TextView toTextFaceView;
    private ImageView toGifView;
    private ImageView toImageEditorView;
    private ImageView toMakerView;
    private View emojiHintView;
    private ExpressionGalleryView gifGallery;
    private FaceView faceView;
    private ImageView toEmojiView;
    private EmojiconsView emojiconsView;
    private ExpressionGalleryView imageEditorGallery;
    private ExpressionGalleryView emojiMakerGallery;
    private Context context;
    /**
     * Receives board, tab and sound callbacks and is null until setExpressInterface runs; the
     * combine handler calls it without a null check, so that setter must run before the combine
     * button can be used.
     */
    private ExpressionEventListener keyboard;
    /**
     * Id of the tab onClick last handled, or 0 before any click; the next click's id is compared
     * against it to detect a reselect.
     */
    private int currentTab;
    /**
     * When true, tab clicks are not written to the last-used preference, so selectPage with a tab
     * of 0 keeps restoring the earlier choice.
     */
    private boolean notSaveStatus;
    private View makerRedPoint;

    public ExpressionBoards(Context context) {
        super(context);
        initView(context);
    }

    public ExpressionBoards(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExpressionBoards(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void applySkin() {
        // Any exception while styling is swallowed, so a failure part way through leaves the views
        // before it styled and the ones after it untouched.
        try {
            // Text size in pixels is the keyboard font scale times the d_18 dimension; for
            // example, a scale of 1.5 on a 36 px dimension gives 54 px.
            toTextFaceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Environment.getInstance().getFontScale() * BaseApp.appContext.getResources().getDimension(R.dimen.d_18));
            ExpressSkin skin = SkinManager.getCurrentSkin();
            // Without a skin only a fallback background colour is set, and the rest of the styling
            // is skipped.
            if (skin == null) {
                setBackgroundColor(getResources().getColor(R.color.express_bkg_sel));
                return;
            }

            SkinManager.applyViewSkin(this, true);
            findViewById(R.id.choose).setBackgroundColor(skin.parse(skin.topBkg));
            toEmojiView.setBackground(skin.getTopSelDrawable());
            toTextFaceView.setBackground(skin.getTopSelDrawable());
            toGifView.setBackground(skin.getTopSelDrawable());
            toImageEditorView.setBackground(skin.getTopSelDrawable());
            toMakerView.setBackground(skin.getTopSelDrawable());
            toTextFaceView.setTextColor(skin.parse(skin.topColor));
        } catch (Exception ignore) {

        }

    }

    private void notifyBoardChanged() {
        if (keyboard != null) {
            keyboard.onBoardChanged();
        }
    }

    private void initView(Context context) {
        // Registers for EventBus at construction, so icon events reach the board even before it is
        // attached; onAttachedToWindow registers again only after a detach has unregistered it.
        EventBus.getDefault().register(this);

        this.context = context;

        // Inflating with this as the root adds the layout's children directly to the board, so the
        // later findViewById calls on either view find the same children.
        View view = View.inflate(context, R.layout.expression_board, this);
        ((RtlLinearLayout) view.findViewById(R.id.choose)).setRtl(RtlUtils.isRtl());
        emojiconsView = view.findViewById(R.id.emojicons);
        emojiconsView.createView(RtlUtils.isRtl());
        faceView = view.findViewById(R.id.facetext);
        gifGallery = view.findViewById(R.id.gifs);
        toEmojiView = view.findViewById(R.id.to_emoji);
        toTextFaceView = view.findViewById(R.id.to_textface);
        toGifView = view.findViewById(R.id.to_gif);
        toImageEditorView = view.findViewById(R.id.to_imageEditor);
        imageEditorGallery = view.findViewById(R.id.board_image_editor);
        emojiHintView = view.findViewById(R.id.emoji_hint);
        makerRedPoint = view.findViewById(R.id.to_maker_red);
        emojiMakerGallery = findViewById(R.id.board_emoji_maker);
        toMakerView = view.findViewById(R.id.to_maker);
        if (AiSkinConfig.isEnabled()) {
            toMakerView.setImageResource(R.drawable.btn_to_maker_face);
            // The red point stays visible while the preference is unset or true; the maker tab
            // clears it once the AI skin assets exist.
            if (PrefsUtils.getBoolean(BaseApp.appContext, "AI_TITLE_RED_POINT", true)) {
                makerRedPoint.setVisibility(VISIBLE);
            }
        }

        toEmojiView.setOnClickListener(this);
        toTextFaceView.setOnClickListener(this);
        toGifView.setOnClickListener(this);
        toMakerView.setOnClickListener(this);
        toImageEditorView.setOnClickListener(this);

        emojiHintView.setOnClickListener(this::hideEmojiHint);
        // One Intent is shared by every add button, and each handler overwrites the emojiType
        // extra before starting MainActivity; NEW_TASK lets startActivity work from a non-Activity
        // context.
        final Intent intent = new Intent(this.context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("tab", 1);
        // The combine handler has the keyboard open or close its combine bar and reports whether
        // combining is on. Toggling the saved state itself is left to EmojiconsView.
        emojiconsView.setCombineClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboard.playSound();
                String action = PrefsUtils.getBoolean("IS_EMOJI_COMBINE_OPEN", false) ? "on" : "off";
                new EventTracker(getContext())
                        .setEvent("EmojiKitchen")
                        .addParam("action", action)
                        .report();
            }
        });
        emojiconsView.setAddClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // emojiType 0 marks the emoji list; the GIF, maker and image editor add buttons
                // use 1, 2 and 3.
                intent.putExtra("emojiType", 0);
                ExpressionBoards.this.context.startActivity(intent);
                SoundManager.getInstance().playSound(v);
                new EventTracker(getContext())
                        .setEvent("EmojiPage")
                        .addParam("from", "表情面板->Emoji列表")
                        .report();
            }

        });
        gifGallery.setOnAddClickListener(v -> openEmojiList(intent, v));
        emojiMakerGallery.setOnAddClickListener(v -> openCustomEmojiList(intent, v));
        imageEditorGallery.setOnAddClickListener(v -> openImageEditList(intent, v));
        gifGallery.attachDragSort();

        // Albums are queried and the icon path derived only when no icon is cached; the map step
        // that sorts and loads the bitmap runs on the io scheduler, and the result is applied on
        // the main thread.
        if (ExpressionAlbumManager.getIconBitmap() == null) {
            Observable.just(ExpressionAlbumManager.getInstance(getContext()).getDistinctDbAlbums(getContext(), false))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(list -> loadIconBitmap(context, list))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<Bitmap>() {
                        @Override
                        public void onNext(Bitmap bitmap) {
                            // A null bitmap, as loadIconBitmap returns for an empty album list,
                            // leaves the button's existing image.
                            if (bitmap == null || toGifView == null) return;
                            toGifView.setImageBitmap(bitmap);

                        }
                    });
        } else {
            Bitmap bitmap = ExpressionAlbumManager.getIconBitmap();
            if (bitmap != null) {
                toGifView.setImageBitmap(bitmap);
            }
        }

        applySkin();

    }

    private void hideEmojiHint(View view) {
        emojiHintView.setVisibility(GONE);
    }

    private void openEmojiList(Intent intent, View view) {

        intent.putExtra("emojiType", 1);
        context.startActivity(intent);
        new EventTracker(getContext())
                .setEvent("EmojiPage")
                .addParam("from", "表情面板->表情列表")
                .report();
    }

    private void openCustomEmojiList(Intent intent, View view) {

        intent.putExtra("emojiType", 2);
        context.startActivity(intent);
        new EventTracker(getContext())
                .setEvent("EmojiPage")
                .addParam("from", "表情面板->自定义表情列表")
                .report();
    }

    private void openImageEditList(Intent intent, View view) {

        intent.putExtra("emojiType", 3);
        context.startActivity(intent);
        new EventTracker(getContext())
                .setEvent("EmojiPage")
                .addParam("from", "表情面板->图片编辑列表")
                .report();
    }


    /**
     * Shows only the content view that matches the clicked tab and marks only that button
     * selected; hidden views become INVISIBLE rather than GONE, so they keep their layout space.
     */
    private void setSelectedSwitch(@IdRes final int id) {
        emojiconsView.setVisibility(id == R.id.to_emoji ? VISIBLE : INVISIBLE);
        faceView.setVisibility(id == R.id.to_textface ? VISIBLE : INVISIBLE);
        gifGallery.setVisibility(id == R.id.to_gif ? VISIBLE : INVISIBLE);
        emojiMakerGallery.setVisibility(id == R.id.to_maker ? VISIBLE : INVISIBLE);
        imageEditorGallery.setVisibility(id == R.id.to_imageEditor ? VISIBLE : INVISIBLE);
        // The GIF gallery is told whether it has just become the visible panel.
        gifGallery.setChangeCategory(gifGallery.getVisibility() == VISIBLE);
        toEmojiView.setSelected(id == R.id.to_emoji);
        toTextFaceView.setSelected(id == R.id.to_textface);
        toGifView.setSelected(id == R.id.to_gif);
        toMakerView.setSelected(id == R.id.to_maker);
        toImageEditorView.setSelected(id == R.id.to_imageEditor);
    }


    //按位置降序排列
    private static int compareByPosition(GifAlbum model1, GifAlbum model2) {
        // Descending order by expressPosition: comparing albums at 3 and 7 returns 7 - 3 = 4, so
        // the album at 7 sorts first.
        return model2.getExpressPosition() - model1.getExpressPosition();
    }

    /**
     * Sorts the list in place so the highest position comes first, points the cached icon path at
     * <expression dir>/<album name>/icon.png for that album and returns the bitmap the manager
     * then supplies; a null or empty list returns null and leaves the path as it was.
     */
    private static Bitmap loadIconBitmap(Context context, List<GifAlbum> list) throws Exception {
        if (list != null && list.size() > 0) {
            Collections.sort(list, ExpressionBoards::compareByPosition);
            ExpressionAlbumManager.setIconPath(ExpressionFileUtil.getExpressionDir(context) + "/" + list.get(0).getName() + "/icon.png");
            return ExpressionAlbumManager.getIconBitmap();
        }
        return null;
    }

    public void setEmojiSelected(boolean selected) {
        if (null != emojiconsView) {
            emojiconsView.setCombineSelected(selected);
        }
    }

    /** The board is attached to the keyboard and shown. */
    public boolean isShowingBoard() {
        // Both conditions are needed: a detached board can still report VISIBLE.
        return getParent() != null && getVisibility() == VISIBLE;
    }

    public boolean isEmojiSelected() {
        // False until onClick has handled the emoji tab, because currentTab starts at 0.
        return currentTab == R.id.to_emoji;
    }

    @Override
    public void onClick(final View v) {
        SoundManager.getInstance().playSound(v);
        final int id = v.getId();
        setSelectedSwitch(id);

        // The raw view id is stored, and selectPage later resolves it with findViewById.
        if (!notSaveStatus) {
            PrefsUtils.putInt(context, "1.18.142com.lorrelix.pic.PicsBoardView.last_time_used", id);
        }
        // Must run before the switch updates currentTab: it compares the click with the previously
        // selected tab, so onTabReselected fires only for a repeat click on the same tab.
        dispatchTabClick(v);
        switch (id) {
            case R.id.to_emoji: {
                // Each entry into the emoji tab refreshes the emojis and scrolls once; this
                // branch, unlike the others, does not call notifyBoardChanged.
                emojiconsView.refreshEmojis();

                emojiconsView.autoScrollOnce();
                TabStatistics.report(context, "EMOJI");
                currentTab = R.id.to_emoji;
                showEmojiHintOnce();
                break;
            }
            case R.id.to_textface:

                TabStatistics.report(context, "faceText");
                currentTab = R.id.to_textface;
                faceView.updateRtl(RtlUtils.isRtl());
                notifyBoardChanged();
                break;
            case R.id.to_gif: {
                // Records that the GIF tab has been opened at least once.
                PrefsUtils.putBoolean(context, "IS_EMOJI_TAB_CLICKED", true);
                gifGallery.setGalleryType(R.id.to_gif);
                TabStatistics.report(context, "GIF");
                currentTab = R.id.to_gif;
                notifyBoardChanged();
                break;
            }
            case R.id.to_imageEditor: {

                TabStatistics.report(context, "imageEditor");
                ImageEditorLogger.logTab(context);
                // The archive name only selects the asset to open. It is unpacked into the
                // expression directory only when the gif_imageEditor folder is missing there; an
                // IOException is printed and the tab still opens with whatever files exist.
                File desFile = new File(ExpressionFileUtil.getExpressionDir(context), "gif_imageEditor.zip");
                if (!new File(ExpressionFileUtil.getExpressionDir(getContext()), "gif_imageEditor").exists()) {
                    try {
                        FileCopyUtils.unzip(getContext().getAssets().open(desFile.getName()), ExpressionFileUtil.getExpressionDir(getContext()), true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                imageEditorGallery.setGalleryType(R.id.to_imageEditor);
                currentTab = R.id.to_imageEditor;
                notifyBoardChanged();

                break;
            }
            case R.id.to_maker: {

                TabStatistics.report(context, "emojiMaker");
                File desFile = new File(ExpressionFileUtil.getExpressionDir(context), "emoji_maker.zip");
                File desFile1;
                // Same first-use unpacking as the image editor tab, keyed on the emoji_maker
                // folder.
                if (!new File(ExpressionFileUtil.getExpressionDir(getContext()), "emoji_maker").exists()) {
                    try {
                        FileCopyUtils.unzip(getContext().getAssets().open(desFile.getName()), ExpressionFileUtil.getExpressionDir(getContext()), true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                // With AI skin enabled, opening this tab also unpacks that skin's assets. Once they
                // are present, it clears the red point permanently through the preference.
                if (AiSkinConfig.isEnabled()) {
                    desFile1 = new File(ExpressionFileUtil.getExpressionDir(context), AiSkinConfig.skinName + ".zip");

                    if (!new File(ExpressionFileUtil.getExpressionDir(getContext()), AiSkinConfig.skinName).exists()) {
                        try {
                            LogUtils.logDebug(AiSkinConfig.skinName, "desFil not exists");
                            FileCopyUtils.unzip(getContext().getAssets().open(desFile1.getName()), ExpressionFileUtil.getExpressionDir(getContext()), true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    // Existence is checked again after the unzip attempt, so when unpacking fails
                    // the red point stays and shows again the next time a board is built.
                    if (new File(ExpressionFileUtil.getExpressionDir(getContext()), AiSkinConfig.skinName).exists()) {
                        PrefsUtils.putBoolean(BaseApp.appContext, "AI_TITLE_RED_POINT", false);
                        makerRedPoint.setVisibility(GONE);
                    }
                }

                emojiMakerGallery.setGalleryType(R.id.to_maker);
                currentTab = R.id.to_maker;
                notifyBoardChanged();
                break;
            }
        }
        // Each tab click ends with onTabClicked, after any onTabReselected or onBoardChanged call
        // for that click.
        if (keyboard != null) {
            keyboard.onTabClicked();
        }
    }

    private void dispatchTabClick(View view) {
        if (view.getId() == currentTab) {
            if (keyboard != null) {
                keyboard.onTabReselected(view);
            }
        }
    }

    /**
     * Posted by showEmojiHintOnce and removed on detach, so a hide scheduled for a detached board
     * does not run.
     */
    public final Runnable hideHintTask = new Runnable() {
        @Override
        public void run() {
            if (emojiHintView != null) {
                emojiHintView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The guard avoids a second registration, because initView already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending hide of the emoji hint. Pairs the EventBus register done in initView and onAttachedToWindow.
        this.removeCallbacks(hideHintTask);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExpressMoveEvent(AlbumIconInitializer event) {
        if (context == null || event == null || toGifView == null)
            return;
        Bitmap bitmap = ExpressionAlbumManager.getIconBitmap();
        if (bitmap != null) {
            toGifView.setImageBitmap(bitmap);
        }
    }

    public void setExpressInterface(ExpressionEventListener keyboard) {
        // The same listener goes to the text face view and all three galleries, so a later call
        // replaces it everywhere at once.
        this.keyboard = keyboard;
        faceView.setMInterface(keyboard);
        gifGallery.setKeyboard(keyboard);
        emojiMakerGallery.setKeyboard(keyboard);
        imageEditorGallery.setKeyboard(keyboard);
    }

    public void setNotSaveStatus(boolean status) {
        // Affects only later clicks; a tab already saved stays saved.
        notSaveStatus = status;
    }

    public void setOnComboClick(ComboListAdapter.OnComboClickListener listener) {
        emojiconsView.setOnComboClick(listener);
    }

    public void setOnEmojiconBackspaceClickedListener(EmojiconsView.EmojiconBackspaceClickedListener listener) {
        emojiconsView.setOnEmojiconBackspaceClickedListener(listener);
    }

    public void setOnEmojiconCancelClickedListener(EmojiconsView.EmojiconCancelClickedListener listener) {
        // One cancel listener is shared by the emoji view and the three galleries.
        emojiconsView.setOnEmojiconCancelClickedListener(listener);
        gifGallery.setOnCancelClickedListener(listener);
        emojiMakerGallery.setOnCancelClickedListener(listener);
        imageEditorGallery.setOnCancelClickedListener(listener);
    }

    public void setOnEmojiconClickedListener(EmojiconPage.EmojiconClickedListener listener) {
        emojiconsView.setOnEmojiconClickedListener(listener);
    }

    public void resetEmojiPage() {
        emojiconsView.refreshEmojis();
    }

    public void clickEmojiTab() {
        if (toEmojiView != null) {
            // performClick runs onClick, so this saves the tab, reports statistics and notifies
            // the listener the same way a user tap does.
            toEmojiView.performClick();
        }
    }

    public void selectPage(int tab) {
        // A tab of 0 or less restores the saved tab and defaults to GIF when none is saved; if the
        // saved id matches no view in the board, GIF is clicked instead. For example,
        // selectPage(2) clicks maker and selectPage(7) clicks GIF.
        if (tab <= 0) {
            View view = this.findViewById(PrefsUtils.getInt(context, "1.18.142com.lorrelix.pic.PicsBoardView.last_time_used", R.id.to_gif));
            if (view != null) {
                view.performClick();
            } else {
                toGifView.performClick();
            }
        } else {
            switch (tab) {
                case 1:
                    toGifView.performClick();
                    break;
                case 2:
                    toMakerView.performClick();
                    break;
                case 3:
                    toEmojiView.performClick();
                    break;
                default:
                    toGifView.performClick();
            }
        }
    }

    public void showGifByName(int toWhichBoard, String gifName) {
        if (gifGallery != null) {
            // 1 selects the album in the GIF gallery, and 2 selects it in the maker gallery only
            // when the AI skin is enabled; other values, or a null GIF gallery, do nothing.
            if (toWhichBoard == 1) {
                gifGallery.selectAlbum(gifName);
            } else if (toWhichBoard == 2) {
                //maker
                if (AiSkinConfig.isEnabled()) {
                    emojiMakerGallery.selectAlbum(gifName);
                }
            }
        }

    }

    public void showEmojiHintOnce() {
        // Once the preference flag is set the hint never shows again; otherwise the hint is shown,
        // a hide is scheduled 6000 ms later and the flag is saved, and tapping the hint hides it
        // sooner.
        if (PrefsUtils.getBoolean(BaseApp.appContext, "IS_EMOJI_SUPPORT_SHOW", false)) {
            return;
        }
        emojiHintView.setVisibility(View.VISIBLE);
        this.postDelayed(hideHintTask, 6000);
        PrefsUtils.putBoolean(BaseApp.appContext, "IS_EMOJI_SUPPORT_SHOW", true);
    }
}
