/*
 * Presenter for the skin home screen that merges installed skins with a paged online catalogue and
 * hands typed SkinMultipleItem rows to a SkinHomeView. setItemChecked starts a load: for page 1 it
 * first initialises local skins on an io thread and shows the installed items, then loadSkins
 * fetches the remote list, converts it into rows with ads inserted, and delivers them on the main
 * thread. Fields such as items, adSkins, bannerSkins, nextAdIndex, adInsertCount and totalCount
 * are shared across these calls; the ad state is reset only while converting page 1, so later
 * pages build on what page 1 left. If page 1 fails, the local items are shown instead, and
 * onSkinSelected copies bundled background images from assets into a skin directory.
 */
package com.lorrelix.skin.home;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.lorrelix.api.ApiClient;
import com.lorrelix.api.model.NewSkinListEntity;
import com.lorrelix.api.model.SkinMultipleItem;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baseapp.ChannelInfo;
import com.lorrelix.baselibrary.base.BaseObserver;
import com.lorrelix.baselibrary.cache.CacheUtils;
import com.lorrelix.baselibrary.utils.FileUtils;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.RxUtils;
import com.lorrelix.skin.download.BaseDownloadPresenter;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.softkeyboard.skin.SkinHelper;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.util.KeyboardHeight;

import com.lorrelix.common.util.info.DeviceInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

import androidx.annotation.NonNull;

/**
 * The view is handed to the BaseDownloadPresenter constructor and also kept in skinHomeView;
 * onDestroy calls the superclass detach().
 */
@Deprecated
public class SkinListPresenterImpl extends BaseDownloadPresenter implements SkinHomeContract.SkinHomePresenter {


    /**
     * Passed as the URL argument of every getSkinCategories request, together with the two page
     * sizes below.
     */
    private String categoriesUrl = "https://ime-skin.example/api/skin/get_categories/";
    private int pageSize = 5;
    private int categoryPageSize = 5;
    /**
     * Overwritten from the total of each converted response; hasMoreSkinsThan compares a count of
     * type-2 rows against it.
     */
    private int totalCount = 0;
    /**
     * Rebuilt on page 1 from the banners plus banner-type ads, and passed to showInstalledSkins
     * after every load, whether it succeeds or fails.
     */
    private List<Skin> bannerSkins = new ArrayList<>();
    /**
     * List-type ads from page 1, handed out in order by createAdItem through nextAdIndex; pages
     * after 1 draw on whatever is left.
     */
    private List<Skin> adSkins = new ArrayList<>();
    /**
     * Kept across pages so the every-second-boundary pattern in insertAds continues from one page
     * into the next instead of restarting.
     */
    private int adInsertCount = 0;
    /**
     * Latest local rows from buildLocalItems; page-1 success compares the result size against this
     * list's size.
     */
    private List<SkinMultipleItem> items = new ArrayList<>();
    private int nextAdIndex = 0;
    private static final int MAX_LOCAL_SKINS = 8;
    /**
     * Matched against Skin.getSkin_type to route each ad either into the banner list or into
     * adSkins.
     */
    private int bannerAdType = 2;
    private int listAdType = 1;
    private SkinHomeContract.SkinHomeView skinHomeView;
    /**
     * Only the most recent loadSkins subscription; each new load overwrites it.
     */
    private Disposable loadDisposable;

    public SkinListPresenterImpl(SkinHomeContract.SkinHomeView view) {
        super(view);
        skinHomeView = view;
    }

    /**
     * Counts rows of item type 2 in both the view's current list and newData, and reports more
     * while that sum is below totalCount. Example: 3 old plus 2 new with totalCount 10 gives 5 <
     * 10, so true. A null view gives false; a null old list gives true without counting.
     */
    private boolean hasMoreSkinsThan(List<SkinMultipleItem> newData) {
        if (skinHomeView == null) {
            return false;
        }
        List<SkinMultipleItem> oldData = skinHomeView.getSelectedItems();
        int length = 0;
        if (oldData == null) {
            return true;
        }
        int size = oldData.size();
        for (int i = 0; i < size; i++) {
            if (oldData.get(i).getItemType() == 2) {
                length++;
            }
        }
        for (int i = 0; i < newData.size(); i++) {
            if (newData.get(i).getItemType() == 2) {
                length++;
            }
        }
        return length < totalCount;
    }


    /**
     * Emits exactly one true and completes even when initSkins throws, because both signals sit in
     * finally; this keeps the map in setItemChecked running. Only page 1 triggers initSkins.
     */
    private Observable<Boolean> prepareLocalSkins(final int page) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    if (page == 1) {
                        SkinManager.initSkins(BaseApp.context, DeviceInfo.getDeviceId(BaseApp.context), false);
                    }
                } catch (Exception e) {

                } finally {
                    emitter.onNext(true);
                    emitter.onComplete();
                }

            }
        });
    }


    /**
     * Returns the next unused list ad, or null once nextAdIndex has passed the end. Skins whose
     * info is "sdk" become type-10 placeholder rows, all others type-7 rows.
     */
    private SkinMultipleItem createAdItem() {
        int size = adSkins.size();
        if (nextAdIndex >= size) {
            return null;
        }
        Skin adSkin = adSkins.get(nextAdIndex);
        nextAdIndex++;
        if ("sdk".equals(adSkin.getInfo())) {
            return new SkinMultipleItem(10, 2, adSkin, "sdkPlaceHolder");
        } else {
            return new SkinMultipleItem(7, 2, adSkin, "listAd");
        }
    }


    /**
     * Builds at most MAX_LOCAL_SKINS type-6 rows: the default skin first unless the skin SDK is
     * enabled, then installed skins, then possibly one built-in skin chosen by name. Every add
     * checks the cap, so with the SDK off and 9 installed skins the list is default plus 7
     * installed, and nothing more is appended.
     */
    private List<SkinMultipleItem> buildLocalItems() {
        List<SkinMultipleItem> localItems = new ArrayList<>();
        List<Skin> locals = SkinManager.getInstalledSkins(BaseApp.context);
        if (!SkinHelper.isSkinSdkEnabled()) {
            localItems.add(new SkinMultipleItem(6, 1, SkinManager.defaultSkin, "local"));
        }

        for (int i = 0; i < locals.size(); i++) {
            if (localItems.size() < MAX_LOCAL_SKINS) {
                localItems.add(new SkinMultipleItem(6, 1, locals.get(i), "local"));
            }
        }

        //官方皮肤，需要手动添加到桌面已安装皮肤列表

        int firstH = KeyboardHeight.getPortraitHeight();
        String currentSkinName = PrefsUtils.getString(BaseApp.context, "current_skin_name", "");

        // A portrait height of 0 ignores the saved name and takes SkinHelper's default name;
        // otherwise an empty saved name falls back to "default".
        if (firstH == 0) {
            currentSkinName = SkinHelper.getDefaultSkinName(BaseApp.context);
        } else if (TextUtils.isEmpty(currentSkinName)) {
            currentSkinName = "default";
        }
        // With the SDK enabled the default skin was skipped at the top, so it is appended here;
        // this branch and the pic1 and pic2 branches also make that skin current.
        if (SkinHelper.isSkinSdkEnabled() && "default".equals(currentSkinName)) {
            if (localItems.size() < MAX_LOCAL_SKINS) {
                localItems.add(new SkinMultipleItem(6, 1, SkinManager.defaultSkin, "local"));
            }
            SkinManager.setCurrentSkin(BaseApp.context, "default");
        } else if ("pic1".equals(currentSkinName)) {
            if (localItems.size() < MAX_LOCAL_SKINS) {
                localItems.add(new SkinMultipleItem(6, 1, SkinManager.pic1Skin, "local"));
            }
            SkinManager.setCurrentSkin(BaseApp.context, "pic1");

        } else if ("pic2".equals(currentSkinName)) {
            if (localItems.size() < MAX_LOCAL_SKINS) {
                localItems.add(new SkinMultipleItem(6, 1, SkinManager.pic2Skin, "local"));
            }
            SkinManager.setCurrentSkin(BaseApp.context, "pic2");
        } else if (!TextUtils.isEmpty(SkinManager.lastSkinName)) {
            if (localItems.size() < MAX_LOCAL_SKINS) {

                if ("pic1".equals(SkinManager.lastSkinName)) {
                    localItems.add(new SkinMultipleItem(6, 1, SkinManager.pic1Skin, "local"));
                } else if ("pic2".equals(SkinManager.lastSkinName)) {
                    localItems.add(new SkinMultipleItem(6, 1, SkinManager.pic2Skin, "local"));
                }

                if ("default".equals(SkinManager.lastSkinName) && SkinHelper.isSkinSdkEnabled()) {
                    localItems.add(new SkinMultipleItem(6, 1, SkinManager.defaultSkin, "local"));
                }
            }
        }

        return localItems;

    }


    /**
     * When the skin's directory holds info.json, the server skin is replaced by the parsed local
     * one, keeping the server preview URL and marking it installed. Exceptions are swallowed and
     * the argument is returned; if parseSkinInfo gives null, null is returned.
     */
    private Skin loadInstalledSkin(Skin item) {
        try {
            String previewUrl = item.getPreview_url();
            File jsonFile = new File(SkinManager.getSkinDir(BaseApp.context, item) + "info.json");
            if (jsonFile.exists()) {
                item = SkinManager.parseSkinInfo(BaseApp.context, jsonFile);
                if (item != null) {
                    item.setPreview_url(previewUrl);
                    item.setInstalled(true);
                }
            }
        } catch (Exception e) {

        }
        return item;
    }

    /**
     * Page 1 goes through the cache policy, while later pages always hit the network. Any
     * exception or unsuccessful response gives null, which the load's map refuses, so the load
     * ends in onError.
     */
    private NewSkinListEntity fetchSkinList(String region, boolean useCache, Integer page) throws Exception {
        try {
            Call<NewSkinListEntity> call = ApiClient.getService().getSkinCategories(categoriesUrl, page, pageSize, categoryPageSize, region, ApiClient.getAppVersion(), ApiClient.getDeviceModel(), "com.lorrelix.softkeyboard.sa", ChannelInfo.channel);
            if (page == 1) {
                // useCache selects the policy SkinListCachePolicy builds; page 1 is the only page
                // routed through CacheUtils.
                return CacheUtils.fetchWithCache(call, new SkinListCachePolicy().build(useCache));
            } else {
                Response<NewSkinListEntity> response = call.execute();
                if (response.isSuccessful() && response.body() != null) {
                    return response.body();
                }
            }
        } catch (Exception ignored) {

        }
        return null;
    }


    /**
     * Gives an empty list for a null entity or a non-zero result code. Otherwise each special
     * category with skins yields a type-4 row, a type-3 header and its skin rows; page 1 then adds
     * a type-4 row and a header named from the data; each regular category yields a type-2 header,
     * its skin rows and a closing type-5 row.
     */
    private List<SkinMultipleItem> convertToItems(int page, NewSkinListEntity entity) throws Exception {
        List<SkinMultipleItem> items = new ArrayList<>();
        if (entity == null) {
            return items;
        }
        if (entity.getResult() != 0) {
            return items;
        }

        totalCount = entity.getData().getTotal();

        int specialCategoriesSize = entity.getData().getSpecial_categories().size();
        int categoriesSize = entity.getData().getCategories().size();
        int bannerSize = entity.getData().getBanners().size();
        int adSize = entity.getData().getAds().size();

        for (int j = 0; j < specialCategoriesSize; j++) {
            NewSkinListEntity.DataBean.SpecialCategoriesBean categoriesBean = entity.getData().getSpecial_categories().get(j);
            String remark = categoriesBean.getRemark();
            int skinSize = categoriesBean.getTop_skins().size();
            if (skinSize > 0) {
                items.add(new SkinMultipleItem(4, 2));
                // The header's flag is true when the category has more than four skins, and only
                // the first four become rows; 6 skins give 4 rows with the flag set.
                items.add(new SkinMultipleItem(3, 2, categoriesBean.getName(), categoriesBean.getId(), skinSize > 4, remark));
                for (int i = 0; i < skinSize; i++) {
                    if (i < 4) {
                        Skin skinItem = loadInstalledSkin(categoriesBean.getTop_skins().get(i));
                        items.add(new SkinMultipleItem(1, 1, skinItem, remark));
                    }
                }
            }
        }

        if (page == 1 && categoriesSize > 0) {
            items.add(new SkinMultipleItem(4, 2));

            items.add(new SkinMultipleItem(3, 2, entity.getData().getName(), -1, false, ""));
        }


        // Page 1 restarts all ad state, so the ad and banner lists come only from this response.
        if (page == 1) {
            adSkins.clear();
            bannerSkins.clear();
            adInsertCount = 0;
            nextAdIndex = 0;

            for (int i = 0; i < bannerSize; i++) {
                Skin skin = entity.getData().getBanners().get(i);
                skin = loadInstalledSkin(skin);
                bannerSkins.add(skin);
            }
            for (int i = 0; i < adSize; i++) {
                try {
                    Skin skin = entity.getData().getAds().get(i);
                    skin.setAd(true);
                    // Banner ads go in at their own position; positions below 0 or past the end
                    // are skipped, and a position equal to the size appends. With 3 banners,
                    // position 3 appends and position 4 is dropped.
                    if (skin.getSkin_type() == bannerAdType) {
                        int position = skin.getPosition();
                        if (position > bannerSkins.size() || position < 0) {
                            continue;
                        }
                        bannerSkins.add(position, skin);
                    } else if (skin.getSkin_type() == listAdType) {
                        adSkins.add(skin);
                    }
                } catch (Exception e) {
                    break;
                }

            }
        }

        for (int j = 0; j < categoriesSize; j++) {
            NewSkinListEntity.DataBean.CategoriesBean categoriesBean = entity.getData().getCategories().get(j);
            String remark = categoriesBean.getRemark();
            int skinSize = categoriesBean.getTop_skins().size();
            boolean showMore = skinSize > 4;
            if (skinSize > 0) {
                SkinMultipleItem skinMultipleItem = new SkinMultipleItem(2, 2, categoriesBean.getName(), categoriesBean.getId(), showMore, remark);
                items.add(skinMultipleItem);
                for (int i = 0; i < skinSize; i++) {
                    if (i < 4) {
                        Skin skinItem = loadInstalledSkin(categoriesBean.getTop_skins().get(i));
                        items.add(new SkinMultipleItem(1, 1, skinItem, remark));
                    }
                }
                items.add(new SkinMultipleItem(5, 2));
            }

        }
        return insertAds(items, page);
    }

    /**
     * Rebuilds and caches the local rows, then returns a separate ArrayList so the view never
     * holds the field's own list.
     */
    private List<SkinMultipleItem> loadLocalItems(Boolean hasPermission) throws Exception {
        items.clear();
        items = buildLocalItems();
        return new ArrayList<>(items);
    }


    /**
     * Builds local rows only when the cache is empty, then emits a single 1 as a ready signal; a
     * failure goes to onError.
     */
    private void prepareLocalItems(ObservableEmitter emitter) throws Exception {
        try {
            if (items.size() == 0) {
                items = buildLocalItems();
            }
            emitter.onNext(1);
            emitter.onComplete();
        } catch (Exception e) {
            emitter.onError(e);
        }

    }


    /**
     * Fetching and conversion run on the io thread with a 10-second timeout; the view is updated
     * on the main thread and the subscription is registered with RxUtils and kept in
     * loadDisposable.
     */
    private void loadSkins(int page, boolean useCache) {
        RxUtils.addDisposable(loadDisposable = Observable.just(page)
                .subscribeOn(Schedulers.io())
                .timeout(10, TimeUnit.SECONDS)
                .map(p -> fetchSkinList("saudi", useCache, p))
                .map(skinListEntity -> convertToItems(page, skinListEntity))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<SkinMultipleItem>>() {
                    @Override
                    public void onNext(List<SkinMultipleItem> skinMultipleItems) {
                        if (skinHomeView == null) {
                            return;
                        }
                        skinHomeView.setRefreshing(false);

                        skinHomeView.showInstalledSkins(bannerSkins);
                        // Page 1 counts as a full list only when it returns more rows than the
                        // cached local items; later pages only when non-empty. Example: page 1
                        // with 5 cached local rows and a 5-row result calls showMoreSkins(true,
                        // result).
                        if (page == 1 && skinMultipleItems.size() - items.size() > 0 || page != 1 && skinMultipleItems.size() > 0) {
                            skinHomeView.showSkinList(page == 1, skinMultipleItems, hasMoreSkinsThan(skinMultipleItems));
                        } else {
                            skinHomeView.showMoreSkins(page == 1, skinMultipleItems);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (skinHomeView == null) {
                            return;
                        }
                        skinHomeView.setRefreshing(false);
                        skinHomeView.showInstalledSkins(bannerSkins);
                        // A failed page 1 falls back to the local rows; a failed later page shows
                        // the empty state.
                        if (page == 1) {
                            showLocalItems();
                        } else {
                            skinHomeView.showEmptyState();

                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }


    /**
     * Runs only when list ads exist. Type-4 rows at index 8 or lower on page 1 get an ad slot
     * directly; other type-4 rows only bump adInsertCount, and each type-5 row bumps it and gets a
     * slot when the count becomes even. Slots are gathered first, then filled.
     */
    private List<SkinMultipleItem> insertAds(List<SkinMultipleItem> items, int page) {
        if (adSkins.size() > 0) {
            List<Integer> positions = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                int type = items.get(i).getItemType();
                if (type == 4) {
                    if (page == 1 && i <= 8) {
                        positions.add(i);
                    } else {
                        adInsertCount++;
                    }
                } else if (type == 5) {
                    adInsertCount++;
                    int tem = adInsertCount % 2;
                    if (tem == 0) {
                        positions.add(i);
                    }
                }
            }
            for (int i = 0; i < positions.size(); i++) {
                SkinMultipleItem skinMultipleItem = createAdItem();
                if (skinMultipleItem == null) {
                    continue;
                }
                // Each earlier insert shifts later indexes by one, hence the offset i: slots [0,
                // 7] put ads at 0 and 8. Once ads run out, every later slot stays empty.
                items.add(positions.get(i) + i, skinMultipleItem);
            }
        }
        return items;
    }


    /**
     * Shows the local rows, building them first if the cache is empty, as a fresh page-1 list; the
     * items field itself is what is passed to showMoreSkins.
     */
    private void showLocalItems() {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                prepareLocalItems(emitter);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        skinHomeView.showMoreSkins(true, items);
                    }
                });
    }

    @Override
    public void onDestroy() {
        detach();
        // loadDisposable holds only the latest load, and clear releases the rest.
        RxUtils.dispose(loadDisposable);
        RxUtils.clear();
    }

    /**
     * Returns fresh local rows followed by every row of data except type 6, so earlier local rows
     * are replaced rather than duplicated. buildLocalItems may also change the current skin as a
     * side effect.
     */
    @Override
    public List<SkinMultipleItem> filterItems(List<SkinMultipleItem> data) {
        List<SkinMultipleItem> result = new ArrayList<>();
        result.addAll(buildLocalItems());
        int size = data.size();
        for (int i = 0; i < size; i++) {
            SkinMultipleItem item = data.get(i);
            if (item.getItemType() != 6) {
                result.add(item);
            }
        }
        return result;
    }


    /**
     * Copies twelve fixed asset images into the named skin's directory under the same file names;
     * each copy's boolean result is ignored.
     */
    @Override
    public void onSkinSelected(String name) {
        checkSkinUpdate("bkg_panel.png", name, "bkg_panel.png");
        checkSkinUpdate("bkg_key_up.png", name, "bkg_key_up.png");
        checkSkinUpdate("bkg_key_down.png", name, "bkg_key_down.png");
        checkSkinUpdate("bkg_func_key_up.png", name, "bkg_func_key_up.png");
        checkSkinUpdate("bkg_func_key_down.png", name, "bkg_func_key_down.png");
        checkSkinUpdate("bkg_enter_key_up.png", name, "bkg_enter_key_up.png");
        checkSkinUpdate("bkg_enter_key_down.png", name, "bkg_enter_key_down.png");
        checkSkinUpdate("bkg_popup.png", name, "bkg_popup.png");
        checkSkinUpdate("bkg_candidates_left.png", name, "bkg_candidates_left.png");
        checkSkinUpdate("bkg_candidates_mid.png", name, "bkg_candidates_mid.png");
        checkSkinUpdate("bkg_candidates_right.png", name, "bkg_candidates_right.png");
        checkSkinUpdate("bkg_left.png", name, "bkg_left.png");
    }

    /**
     * loadSkins starts right after the local chain is subscribed, without waiting for it, so the
     * two results reach the view in whichever order they finish.
     */
    @Override
    public void setItemChecked(int page, boolean useCache) {

        if (page == 1) {
            prepareLocalSkins(page).subscribeOn(Schedulers.io())
                    .map(hasPermission -> loadLocalItems(hasPermission))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<List<SkinMultipleItem>>() {
                        @Override
                        public void onNext(@NonNull List<SkinMultipleItem> skinMultipleItems) {
                            skinHomeView.showMoreSkins(true, skinMultipleItems);
                        }
                    });
        }
        loadSkins(page, useCache);
    }

    @Override
    public void onPause() {

    }

    /**
     * 将 assets 中的背景图复制到皮肤目录
     *
     * @param srcName 源文件名
     * @param skin    SKIN 名字
     * @param desName 目标文件名
     */
    @Override
    public boolean checkSkinUpdate(String srcName, String skin, String desName) {
        AssetManager assets = BaseApp.context.getAssets();
        InputStream inputStream = null;
        OutputStream bos = null;
        try {
            // Any existing target file is deleted and parent directories are created before the
            // copy; any IOException returns false.
            File file = new File(FileUtils.getSkinDir(BaseApp.context) + skin + "/" + desName);
            if (file.exists()) {
                file.delete();
            }
            file.getParentFile().mkdirs();
            inputStream = assets.open(srcName);
            bos = new FileOutputStream(file);
            byte data[] = new byte[4096];
            int length;
            // Copies in 4096-byte chunks until read returns -1 at end of stream, or 0; streams are
            // closed in finally and close errors are ignored.
            while ((length = inputStream.read(data)) > 0) {
                bos.write(data, 0, length);
            }
            bos.flush();
            return true;
        } catch (IOException e1) {
            return false;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }


}
