package com.lorrelix.customskin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lorrelix.api.model.AiInfoBean;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.FileUtils;
import com.lorrelix.keyboard.led.LedEffect;
import com.lorrelix.softkeyboard.skin.CustomSkin;
import com.lorrelix.softkeyboard.skin.KeyAnimator;
import com.lorrelix.softkeyboard.skin.Skin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The custom skin editor's state, shared by its pages: the chosen AI style (skinKey), the effect
 * and its key animator, the particle switch, the AI styles' prices, and the save, which writes
 * the skin with CustomSkinBuilder off the main thread and posts the stored skin or an error.
 */
public class CustomSkinVm extends ViewModel {
    private static final ExecutorService SAVER = Executors.newSingleThreadExecutor();

    public final List<AiInfoBean> aiInfos = new ArrayList<>();
    private final MutableLiveData<EffectResult> effectResult = new MutableLiveData<>();
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private final MutableLiveData<Skin> skinResult = new MutableLiveData<>();
    private final MutableLiveData<Boolean> effectToggle = new MutableLiveData<>(true);
    private final MutableLiveData<KeyAnimator> keyAnimator = new MutableLiveData<>();
    private final Map<String, Drawable> keyEffects = new HashMap<>();
    private final Map<String, Integer> prices = new HashMap<>();
    private final LedPreview ledController = new LedPreview();
    private final Playback primaryData = new Playback();
    private final Playback secondaryData = new Playback();
    private String skinKey = "";
    private String fromPage = "";
    private String skinName = "";
    private boolean pendingSave;
    private volatile boolean skinSaved;

    /** The light effect of a colourful key style, played over the preview once it has a size. */
    public static class LedPreview {
        private LedEffect effect;
        private View view;
        private int width;
        private int height;

        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void setEffect(LedEffect effect) {
            this.effect = effect;
        }

        public void attach(View view) {
            this.view = view;
        }

        public void stop() {
            effect = null;
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /** Whether a part of the editor's data is running (resumed/started) or held (paused/stopped). */
    public static class Playback {
        private boolean running;

        public void resume() { running = true; }
        public void pause() { running = false; }
        public void start() { running = true; }
        public void stop() { running = false; }
        public boolean isRunning() { return running; }
    }

    public String getSkinKey() { return skinKey; }
    public void setSkinKey(String skinKey) { this.skinKey = skinKey; }
    public String getFromPage() { return fromPage; }
    public void setFromPage(String fromPage) { this.fromPage = fromPage; }
    public String getSkinName() { return skinName; }
    public void setSkinName(String skinName) { this.skinName = skinName; }
    public boolean isPendingSave() { return pendingSave; }
    public void setPendingSave(boolean pendingSave) { this.pendingSave = pendingSave; }
    public boolean isSkinSaved() { return skinSaved; }
    public Playback getPrimaryData() { return primaryData; }
    public Playback getSecondaryData() { return secondaryData; }
    public LedPreview getLedController() { return ledController; }
    public MutableLiveData<EffectResult> getEffectResult() { return effectResult; }
    public MutableLiveData<String> getErrorMessage() { return errorMessage; }
    public MutableLiveData<Skin> getSkinResult() { return skinResult; }
    public MutableLiveData<Boolean> getEffectToggle() { return effectToggle; }
    public MutableLiveData<KeyAnimator> getKeyAnimator() { return keyAnimator; }
    public Map<String, Drawable> getKeyEffects() { return keyEffects; }

    public void trackPageView() {
        new EventTracker(BaseApp.context).setEvent("AISkin").addParam("AISkinPage_show", fromPage).send();
    }

    /** The AI styles' coin prices, as the AI config gives them: "styleId:price,...". */
    public void setPriceList(String priceList) {
        prices.clear();
        for (String entry : priceList.split(",")) {
            String[] pair = entry.split(":");
            if (pair.length == 2) {
                try {
                    prices.put(pair[0].trim(), Integer.parseInt(pair[1].trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    public Integer getPriceForStyle(String styleId) {
        return prices.get(styleId);
    }

    /** A re-edited skin keeps its effect in its own folder: loaded from there again. */
    public void loadEffectFromSkin(Skin skin) {
        File dir = new File(FileUtils.getSkinDir(BaseApp.context), skin.getName());
        if (new File(dir, "effect").isDirectory()) {
            effectResult.setValue(new EffectResult(dir.getAbsolutePath(), "", true));
        }
    }

    /**
     * Writes the skin (CustomSkinBuilder) with the chosen effect copied into its folder, then
     * posts it to getSkinResult, or the failure to getErrorMessage.
     */
    public void saveSkin(Activity activity, Skin skin, CustomSkin customSkin, Bitmap preview, File tempDir) {
        Context context = activity.getApplicationContext();
        EffectResult effect = effectResult.getValue();
        SAVER.execute(() -> {
            try {
                Skin saved = new CustomSkinBuilder().generate(context, skin, customSkin, preview);
                if (saved == null) {
                    errorMessage.postValue("info.json not saved");
                    return;
                }
                if (effect != null && !effect.getPathValue().isEmpty()) {
                    FileUtils.copyDir(new File(FileUtils.getSkinDir(context), saved.getName() + "/effect"), new File(effect.getPathValue(), "effect"), true);
                }
                skinSaved = true;
                pendingSave = false;
                skinResult.postValue(saved);
            } catch (Exception e) {
                errorMessage.postValue(String.valueOf(e.getMessage()));
            }
        });
    }
}
