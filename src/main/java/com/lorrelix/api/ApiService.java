package com.lorrelix.api;

import com.lorrelix.api.model.CommonListEntity;
import com.lorrelix.api.model.FeedResponse;
import com.lorrelix.api.model.SplashItem;
import com.lorrelix.api.model.GboardTranslateNew;
import com.lorrelix.api.model.GifListEntity;
import com.lorrelix.api.model.GifTypeEntity;
import com.lorrelix.api.model.NewAdConfig;
import com.lorrelix.api.model.ShareEntity;
import com.lorrelix.api.model.UpdateRsp;
import com.lorrelix.api.model.UpdateEntity;
import com.lorrelix.api.model.NewSkinListEntity;
import com.lorrelix.api.model.CommonRespBean;
import com.lorrelix.api.model.InputPreviewAdBean;
import com.lorrelix.api.model.NewInputTestAd;
import com.lorrelix.api.model.SkinSingleResp;
import com.lorrelix.softkeyboard.skin.BaseResp;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import org.jetbrains.annotations.NotNull;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The server calls of the app, as Retrofit builds them (ApiClient).
 */
public interface ApiService {

    /** The newest version of the package on the version server, against the installed version code. */
    @GET
    Observable<UpdateRsp> getUpdateInfo(@Url String url, @Query("pkg") String pkg, @Query("channel") String channel,
                                        @Query("ver_code") int versionCode);

    /** The texts and links the app shares itself with. */
    @GET("api/share/get_info/")
    Observable<ShareEntity> getShareInfo();

    /** The newest version as the settings' update check asks for it: url with params as its query. */
    @GET
    Observable<UpdateEntity> getVersion(@Url String url, @QueryMap Map<String, String> params);

    /** The GIF categories offered to this app version. */
    @GET("api/gif/get_types/")
    Observable<GifTypeEntity> getGifTypes(@Query("ver_code") int versionCode);

    /** The GIFs of a category (type), or those found for the search words (q). */
    @GET("api/gif/get_list/")
    Observable<GifListEntity> getGifList(@Query("type") String type, @Query("q") String query);

    /** One list of the common-list server; url carries its topic, limit and offset. */
    @GET
    Call<@NotNull CommonListEntity> getCommonList(@Url String url);

    /** One page of the skin store: pageSize categories from page (from 1), each with its first skinSize skins. */
    @GET
    Call<NewSkinListEntity> getSkinCategories(@Url String url, @Query("page") int page, @Query("page_size") int pageSize,
                                              @Query("skin_size") int skinSize, @Query("region") String region,
                                              @Query("ver_code") int versionCode, @Query("model") String model,
                                              @Query("pkg") String pkg, @Query("channel") String channel);

    /** The cloud translation API: q into target, source null for detection. */
    @GET
    Observable<GboardTranslateNew> translateCloud(@Url String url, @Query("key") String key, @Query("target") String target,
                                                  @Query("format") String format, @Query("q") String q,
                                                  @Query("source") String source);

    /** The answer text of a request whose whole url the caller built. */
    @GET
    Observable<String> requestText(@Url String url);

    /** A translate_a/single request: the dt parts asked for, the text q from sl into tl; its JSON answer as text. */
    @GET
    Observable<String> translateSingle(@Url String url, @Query("client") String client, @Query("dt") String dt1,
                                       @Query("dt") String dt2, @Query("dt") String dt3, @Query("dt") String dt4,
                                       @Query("dt") String dt5, @Query("dt") String dt6, @Query("dt") String dt7,
                                       @Query("ie") String ie, @Query("oe") String oe, @Query("q") String q,
                                       @Query("sl") String sl, @Query("tl") String tl);

    /** The ad statistics config (batch sizes, log intervals, muted events). */
    @GET("api/ad/report_config/")
    Call<NewAdConfig> getNewAdReportConfig();

    /** The typing preview's ads (new style), with the placement's data id and next request time. */
    @GET("api/ad/input_preview/")
    Call<CommonRespBean<NewInputTestAd>> getNewInputTestAd();

    /** The typing preview's ads (old style); the url carries topic, offset, limit and the area filter. */
    @GET
    Call<InputPreviewAdBean> getInputPreviewAd(@Url String url);

    /** Sends the user's feedback: the text, contact, uploaded image paths and the device's report. */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> postFeedback(@Url String url, @Field("version") String version, @Field("android_id") String androidId,
                                          @Field("device_id") String deviceId, @Field("app_info") String appInfo,
                                          @Field("device") String device, @Field("channel") String channel,
                                          @Field("network") String network, @Field("contact") String contact,
                                          @Field("rom") String rom, @Field("content") String content,
                                          @Field("images") List<String> images, @Field("feed_info") String feedInfo);

    /** Stores one feedback image on the feedback server; its answer names the stored path. */
    @POST
    Observable<FeedResponse.Upload> uploadFeedImage(@Url String url, @Query("device_id") String deviceId, @Body RequestBody image);

    /** The replies to this device's feedback written after time t (server time). */
    @GET
    Observable<FeedResponse> getFeedReply(@Url String url, @Query("device_id") String deviceId,
                                          @Query("version") String version, @Query("t") long time);

    /** The splash screen's entries (url carries topic, offset, limit and the area filter). */
    @GET
    Observable<SplashItem> getSplash(@Url String url);

    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);

    /** One page (from 1) of number skins of the category id. */
    @GET
    Observable<SkinSingleResp> getCategorySkins(@Url String url, @Query("page_size") int number, @Query("page") int page,
                                                @Query("ver_code") int versionCode, @Query("id") int id,
                                                @Query("device_id") String deviceId, @Query("pkg") String pkg,
                                                @Query("channel") String channel);

    /** A page (from 1) of the skins the keyword finds. */
    @GET
    Observable<SkinSingleResp> searchSkins(@Url String url, @Query("keyword") String keyword, @Query("page") int page,
                                           @Query("page_size") int pageSize);

    /** The skin of that name as the server has it now (its ver_code and update_url). */
    @GET
    Observable<BaseResp> getSkinByName(@Url String url, @Query("region") String region, @Query("name") String name,
                                       @Query("ver_code") int versionCode);

    /** The emoji styles of the emoji server. */
    @GET
    Observable<android.view.emojicon.bean.EmojiBase> getEmojiList(@Url String url);

    /** The sticker albums of the emoji tab and the albums its banner shows. */
    @GET("api/album/get_list/")
    Observable<com.lorrelix.api.model.AlbumListEntity> getAlbums();

    // custom skin editor: its online lists (effects, background pictures a page at a time, key sound packs)
    @GET
    Call<CommonRespBean<com.lorrelix.api.model.EffectBean>> getEffectList(@Url String url);

    @GET
    Call<CommonRespBean<com.lorrelix.customskin.image.NetImageBean>> getNetImages(@Url String url, @Query("page") int page,
                                                                               @Query("page_size") int pageSize);

    @GET
    Call<CommonRespBean<com.lorrelix.api.model.VovInfo>> getSoundPacks(@Url String url);
}
