package com.lorrelix.api;

import com.lorrelix.api.model.ShareEntity;
import com.lorrelix.api.model.UpdateRsp;
import com.lorrelix.api.model.UpdateEntity;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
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
}
