/*
 * Declares the HTTP endpoints the app calls, as a Retrofit interface. Retrofit builds an
 * implementation whose methods each return an unsent Call, and nothing goes over the network until
 * the caller runs execute() or enqueue() on it. Almost every method takes the endpoint's relative
 * path as its first argument, so one shape serves many server routes, and the method chosen mostly
 * decides how the reply body is decoded. POST methods send their map as a form-encoded body, GET
 * methods send theirs as query parameters, and one method uploads multipart data. A Call can run
 * only once, so clone() it to retry.
 */
package vn.com.mimenix.nhac.vn.api.service;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.Map;

import vn.com.mimenix.nhac.vn.account.online.AlbumListResponse;
import vn.com.mimenix.nhac.vn.response.account.AccountListResponse;
import vn.com.mimenix.nhac.vn.response.randomkey.RandomKeyResponse;
import vn.com.mimenix.nhac.vn.response.common.EmptyResponse;
import vn.com.mimenix.nhac.vn.model.AccountJson;
import vn.com.mimenix.nhac.vn.model.AlbumCheckJson;
import vn.com.mimenix.nhac.vn.model.ArtistJson;
import vn.com.mimenix.nhac.vn.model.CheckShowDownload;
import vn.com.mimenix.nhac.vn.model.PackageJson;
import vn.com.mimenix.nhac.vn.model.SongJson;
import vn.com.mimenix.nhac.vn.model.SongRecommendResponse;
import vn.com.mimenix.nhac.vn.model.SongStreamingObjectJson;
import vn.com.mimenix.nhac.vn.model.VideoJsonRespone;
import vn.com.mimenix.nhac.vn.model.VideoStreamingObjectJson;
import vn.com.mimenix.nhac.vn.model.album.AlbumJsonResonse;
import vn.com.mimenix.nhac.vn.model.albumcategories.AlbumCategories;
import vn.com.mimenix.nhac.vn.model.checkprofiledownload.CheckProfileDownload;
import vn.com.mimenix.nhac.vn.model.checkversion.VersionAppResponse;
import vn.com.mimenix.nhac.vn.model.comment.CommentResponse;
import vn.com.mimenix.nhac.vn.model.genre.GenreCategory;
import vn.com.mimenix.nhac.vn.model.home.DataResponse;
import vn.com.mimenix.nhac.vn.model.notification.StatusNotificationResponse;
import vn.com.mimenix.nhac.vn.model.notification.TotalNotificationResponse;
import vn.com.mimenix.nhac.vn.model.searchsuggestion.SearchSuggestionResponse;
import vn.com.mimenix.nhac.vn.popupnew.playlist.PlaylistResponse;
import vn.com.mimenix.nhac.vn.search.ArtistSearchResult;
import vn.com.mimenix.projectbase.network.api.BaseResponse;

/**
 * Retrofit rejects a method here unless it has exactly one HTTP annotation and a Call return type.
 * The check happens when that method is first invoked, or at create() if eager validation is on.
 * To add an endpoint, copy one of the shapes below and pick the response class it should decode
 * into.
 */
public interface ApiService {

    /**
     * Interface fields are implicitly public static final. The value is the fully qualified name
     * "vn.com.mimenix.nhac.vn.api.service.ApiService", which can serve as a log tag.
     */
    String TAG = ApiService.class.getName();

    /**
     * encoded = true puts methodName into the relative URL without escaping '/' or '%', so it can
     * name a nested route. With a base path ending in "api/", "user/info" resolves to
     * ".../api/user/info", while "/user/info" with a leading slash resolves from the host root.
     * Spaces, '?' and '#' are still percent-escaped, so query text belongs in the map, not in
     * methodName. A null methodName makes Retrofit throw IllegalArgumentException.
     */
    @POST("{methodName}")
    @FormUrlEncoded
    Call<AccountJson> postAccount(@Path(value = "methodName", encoded = true) String methodName,
                                  @FieldMap Map<String, String> params);


    @POST("{methodName}")
    @FormUrlEncoded
    Call<BaseResponse> postComment(@Path(value = "methodName", encoded = true) String methodName,
                                   @FieldMap Map<String, String> params);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<BaseResponse> postNotificationStatus(@Path(value = "methodName", encoded = true) String methodName,
                                              @FieldMap Map<String, String> params);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<VersionAppResponse> postVersionCheck(@Path(value = "methodName", encoded = true) String methodName,
                                              @FieldMap Map<String, String> params);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<CheckProfileDownload> postProfileDownloadCheck(@Path(value = "methodName", encoded = true) String methodName,
                                                        @FieldMap Map<String, String> params);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<BaseResponse> postFeedback(@Path(value = "methodName", encoded = true) String methodName,
                                    @FieldMap Map<String, String> params);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<BaseResponse> postPlaylistChange(@Path(value = "methodName", encoded = true) String methodName,
                                          @FieldMap Map<String, String> params);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<BaseResponse> postAlbumAction(@Path(value = "methodName", encoded = true) String methodName,
                                       @FieldMap Map<String, String> params);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<AlbumCategories> postAlbumCategories(@Path(value = "methodName", encoded = true) String methodName,
                                              @FieldMap Map<String, String> params);

    @GET("{methodName}")
    Call<GenreCategory> getGenreCategories(@Path(value = "methodName", encoded = true) String methodName,
                                           @QueryMap Map<String, String> params);

    @GET("{methodName}")
    Call<CheckShowDownload> getShowDownloadCheck(@Path(value = "methodName", encoded = true) String methodName,
                                                 @QueryMap Map<String, String> params);

    /**
     * There are no parameters besides the path, so every input the server needs must be in
     * methodName. The body decodes into RandomKeyResponse, whatever the method name suggests.
     */
    @GET("{methodName}")
    Call<RandomKeyResponse> getArtistDetail(@Path(value = "methodName", encoded = true) String methodName);

    /**
     * limit is converted to text and sent as a query parameter, so 20 becomes limit=20. Because it
     * is a primitive, it can never be omitted.
     */
    @GET("{methodName}")
    Call<SongRecommendResponse> getRecommendedSongs(@Path(value = "methodName", encoded = true) String methodName,
                                                    @Query("limit") int limit);


    @Multipart
    @POST("{methodName}")
    Call<BaseResponse> uploadAvatar(@Path(value = "methodName", encoded = true) String methodName,
                                    @Part MultipartBody.Part file,
                                    @Part("id") RequestBody id);

    /**
     * The reply decodes into EmptyResponse, so only what that type declares is available to the
     * caller.
     */
    @GET("{methodName}")
    Call<EmptyResponse> getSearchResults(@Path(value = "methodName", encoded = true) String methodName,
                                         @QueryMap Map<String, String> params);

    /**
     * The reply decodes into AccountListResponse, and the path alone identifies what is fetched.
     */
    @GET("{methodName}")
    Call<AccountListResponse> getHomeDetail(@Path(value = "methodName", encoded = true) String methodName);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<BaseResponse> postUserEvent(@Path(value = "methodName", encoded = true) String methodName,
                                     @FieldMap Map<String, String> params);

    @GET("{methodName}")
    Call<AccountJson> getAccountInfo(@Path(value = "methodName", encoded = true) String methodName);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<BaseResponse> postNotificationRead(@Path(value = "methodName", encoded = true) String methodName,
                                            @FieldMap Map<String, String> params);

    @GET("{methodName}")
    Call<PackageJson> getPackageInfo(@Path(value = "methodName", encoded = true) String methodName);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<CommentResponse> postCommentRequest(@Path(value = "methodName", encoded = true) String methodName,
                                             @FieldMap Map<String, String> params);

    @GET("{methodName}")
    Call<BaseResponse> getServerStatus(@Path(value = "methodName", encoded = true) String methodName);

    /**
     * The reply is a StatusNotificationResponse. postNotificationStatus and postNotificationRead
     * decode only into BaseResponse, so use this one when the caller needs the returned status.
     */
    @POST("{methodName}")
    @FormUrlEncoded
    Call<StatusNotificationResponse> postNotificationStatusUpdate(@Path(value = "methodName", encoded = true) String methodName,

                                                                  @FieldMap Map<String, String> params);

    @GET("{methodName}")
    Call<SearchSuggestionResponse> getSearchSuggestions(@Path(value = "methodName", encoded = true) String methodName);

    /**
     * Same request shape and response type as postNotificationCount; the two differ only in the
     * path the caller passes.
     */
    @POST("{methodName}")
    @FormUrlEncoded
    Call<TotalNotificationResponse> postNotificationTotal(@Path(value = "methodName", encoded = true) String methodName,
                                                          @FieldMap Map<String, String> params);

    @GET("{methodName}")
    Call<DataResponse> getHomeData(@Path(value = "methodName", encoded = true) String methodName);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<TotalNotificationResponse> postNotificationCount(@Path(value = "methodName", encoded = true) String methodName,
                                                          @FieldMap Map<String, String> params);

    /**
     * The reply decodes into the AlbumListResponse type from the account.online package.
     */
    @GET("{methodName}")
    Call<AlbumListResponse> getOnlineAccount(@Path(value = "methodName", encoded = true) String methodName);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<BaseResponse> postCategoryUpdate(@Path(value = "methodName", encoded = true) String methodName,
                                          @FieldMap Map<String, String> params);

    @GET("{methodName}")
    Call<PlaylistResponse> getPopupNew(@Path(value = "methodName", encoded = true) String methodName);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<BaseResponse> postPlayRecord(@Path(value = "methodName", encoded = true) String methodName,
                                      @FieldMap Map<String, String> params);

    @GET("{methodName}")
    Call<ArtistSearchResult> getSearchPage(@Path(value = "methodName", encoded = true) String methodName);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<BaseResponse> postSongUpdate(@Path(value = "methodName", encoded = true) String methodName,
                                      @FieldMap Map<String, String> params);

    // Fetches the body of an absolute URL as plain text
    @GET
    Call<String> getRawUrl(@Url String url);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<BaseResponse> postFavouriteToggle(@Path(value = "methodName", encoded = true) String methodName,
                                           @FieldMap Map<String, String> params);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<BaseResponse> postSongAction(@Path(value = "methodName", encoded = true) String methodName,
                                      @FieldMap Map<String, String> params);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<BaseResponse> postDownloadRecord(@Path(value = "methodName", encoded = true) String methodName,
                                          @FieldMap Map<String, String> params);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<BaseResponse> postOfflineSync(@Path(value = "methodName", encoded = true) String methodName,
                                       @FieldMap Map<String, String> params);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<BaseResponse> postLogin(@Path(value = "methodName", encoded = true) String methodName,
                                 @FieldMap Map<String, String> params);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<BaseResponse> postLogout(@Path(value = "methodName", encoded = true) String methodName,
                                  @FieldMap Map<String, String> params);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<BaseResponse> postRegister(@Path(value = "methodName", encoded = true) String methodName,
                                    @FieldMap Map<String, String> params);


    /**
     * The GET methods from here to getAlbumCheck all take a query map. They differ only in the
     * model the body decodes into, AlbumJsonResonse in this case.
     */
    @GET("{methodName}")
    Call<AlbumJsonResonse> getAlbumJson(@Path(value = "methodName", encoded = true) String methodName,
                                        @QueryMap Map<String, String> params);

    @GET("{methodName}")
    Call<VideoJsonRespone> getVideoJson(@Path(value = "methodName", encoded = true) String methodName,
                                        @QueryMap Map<String, String> params);


    @GET("{methodName}")
    Call<SongJson> getSongJson(@Path(value = "methodName", encoded = true) String methodName,
                               @QueryMap Map<String, String> params);


    /**
     * The reply decodes into SongStreamingObjectJson. Which song is looked up is decided by the
     * entries in params, not by this method.
     */
    @GET("{methodName}")
    Call<SongStreamingObjectJson> getSongStreamingUrl(@Path(value = "methodName", encoded = true) String methodName,
                                                      @QueryMap Map<String, String> params);


    @GET("{methodName}")
    Call<VideoStreamingObjectJson> getVideoStreamingUrl(@Path(value = "methodName", encoded = true) String methodName,
                                                        @QueryMap Map<String, String> params);

    @GET("{methodName}")
    Call<ArtistJson> getArtistJson(@Path(value = "methodName", encoded = true) String methodName,
                                   @QueryMap Map<String, String> params);


    /**
     * Returns the same AccountJson as postAccount and getAccountInfo, but fetched by GET with
     * query parameters. Choose by the verb and parameter placement the route expects.
     */
    @GET("{methodName}")
    Call<AccountJson> getAccountJson(@Path(value = "methodName", encoded = true) String methodName,
                                     @QueryMap Map<String, String> params);

    @GET("{methodName}")
    Call<AlbumCheckJson> getAlbumCheck(@Path(value = "methodName", encoded = true) String methodName,
                                       @QueryMap Map<String, String> params);


    @POST("{methodName}")
    @FormUrlEncoded
    Call<BaseResponse> postPasswordChange(@Path(value = "methodName", encoded = true) String methodName,
                                          @FieldMap Map<String, String> params);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<BaseResponse> postEmailChange(@Path(value = "methodName", encoded = true) String methodName,
                                       @FieldMap Map<String, String> params);

    @POST("{methodName}")
    @FormUrlEncoded
    Call<BaseResponse> postSessionUpdate(@Path(value = "methodName", encoded = true) String methodName,
                                         @FieldMap Map<String, String> params);

    /**
     * Generic form POST with no fixed meaning; the route in methodName alone decides what it does.
     */
    @POST("{methodName}")
    @FormUrlEncoded
    Call<BaseResponse> postAction(@Path(value = "methodName", encoded = true) String methodName,
                                  @FieldMap Map<String, String> params);


}
