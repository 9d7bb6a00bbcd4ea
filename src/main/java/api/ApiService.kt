/*
 * Declares the Retrofit endpoints that ApiClient turns into a service. Paths are relative, so they
 * resolve under whatever base URL the settings hold when the service is built. Every call but the
 * stream-log upload returns an RxJava Single, which sends its request only when subscribed.
 */
package api

import app.tfs.model.TfsTile
import app.tfs.web.requests.BulkStreamLogRequestBody
import app.tfs.web.responses.ControlCenterResponse
import app.tfs.web.responses.DataWrapped
import app.tfs.web.responses.LastUsedDeviceResponse
import app.tfs.web.responses.LibraryCountsResponse
import app.tfs.web.responses.LoginResponse
import app.tfs.web.responses.MessageResponse
import app.tfs.web.responses.MusicDashboardResponse
import app.tfs.web.responses.PagedResponse
import app.tfs.web.responses.PlaylistLandingResponse
import app.tfs.web.responses.ProfilesForLoginResponse


import io.reactivex.rxjava3.core.Single

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The content API (paths relative to the base URL setting, which ends in `/api/v3/`). Flags go out
 * as 1/0 and a null parameter is left out of the query.
 */
interface ApiService {

    /**
     * Sent as a form body rather than JSON. Retrofit drops a null profileId field, so signing in
     * without a profile sends only email and password.
     */
    @FormUrlEncoded
    @POST("login")
    fun login(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("profile_id") profileId: Long?
    ): Single<LoginResponse>

    @GET("profiles")
    fun getProfilesForLogin(): Single<ProfilesForLoginResponse>

    @GET("control-center")
    fun getConfig(): Single<ControlCenterResponse>

    /**
     * Collections page by offset and limit, unlike contents, which pages by page number. random is
     * always sent, while the nullable filters and flags are left out when null.
     */
    @GET("collections")
    fun getCollectionList(
        @Query("content_type") contentType: String?,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int,
        @Query("sort") sort: String?,
        @Query("q") query: String?,
        @Query("category_id") categoryId: Long?,
        @Query("artist_id") artistId: Long?,
        @Query("featured_artist_id") featuredArtistId: Long?,
        @Query("library") library: Int?,
        @Query("random") random: Int,
        @Query("exclude_id") excludeId: Long?,
        @Query("use_popularity_logic") usePopularityLogic: Int?
    ): Single<PagedResponse<TfsTile>>

    /**
     * Unlike collections, content_type is required here and is never left out.
     */
    @GET("contents")
    fun getContentItems(
        @Query("content_type") contentType: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("sort") sort: String?,
        @Query("q") query: String?,
        @Query("category_id") categoryId: Long?,
        @Query("artist_id") artistId: Long?,
        @Query("featured_artist_id") featuredArtistId: Long?,
        @Query("library") library: Int?,
        @Query("collection_id") collectionId: Long?,
        @Query("random") random: Int,
        @Query("in_progress") inProgress: Int?
    ): Single<PagedResponse<TfsTile>>

    @GET("dashboard")
    fun getDashboard(): Single<DataWrapped<ArrayList<TfsTile>>>

    /**
     * type fills the path segment; for example, "music" requests dashboard/music.
     */
    @GET("dashboard/{type}")
    fun getMusicDashboard(@Path("type") type: String): Single<MusicDashboardResponse>

    @GET("playlists/{id}")
    fun getPlaylistLanding(@Path("id") id: Long): Single<PlaylistLandingResponse>

    @GET("library/counts")
    fun getLibraryCounts(): Single<LibraryCountsResponse>

    @GET("last-used-device")
    fun getLastUsedDevice(): Single<LastUsedDeviceResponse>

    /**
     * Returns a plain Call rather than a Single, so the caller chooses whether to execute it in
     * place or enqueue it.
     */
    @POST("stream-logs")
    fun postStreamLogs(@Body body: BulkStreamLogRequestBody): Call<MessageResponse>
}
