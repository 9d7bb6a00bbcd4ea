/*
 * Gson model of the music dashboard with seventeen sections: fifteen of TfsTile, featured of
 * TfsFeaturedCategory and banners of TfsBanner. Each section is a List that stays null when the
 * server omits its key. Gson writes the private fields directly by reflection, so the final
 * getters and setters serve other code, and each getter hands back the stored list itself.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import app.tfs.model.TfsBanner;
import app.tfs.model.TfsFeaturedCategory;
import app.tfs.model.TfsTile;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public final class MusicDashboardResponse {

    @SerializedName("recent")
    private List<TfsTile> recent;

    @SerializedName("continue")
    private List<TfsTile> continueWatching;

    @SerializedName("playlists")
    private List<TfsTile> playlists;

    @SerializedName("myPlaylists")
    private List<TfsTile> myPlaylists;

    @SerializedName("popular")
    private List<TfsTile> popular;

    @SerializedName("newest")
    private List<TfsTile> newest;

    @SerializedName("artists")
    private List<TfsTile> artists;

    @SerializedName("categories")
    private List<TfsTile> categories;

    @SerializedName("trending")
    private List<TfsTile> trending;

    @SerializedName("newAlbums")
    private List<TfsTile> newAlbums;

    @SerializedName("newSingles")
    private List<TfsTile> newSingles;

    @SerializedName("releases")
    private List<TfsTile> releases;

    @SerializedName("newArtists")
    private List<TfsTile> newArtists;

    @SerializedName("next")
    private List<TfsTile> next;

    /**
     * featured holds TfsFeaturedCategory entries rather than tiles, so code that reads it cannot
     * treat it like the other sections.
     */
    @SerializedName("featured")
    private List<TfsFeaturedCategory> featured;

    @SerializedName("newStories")
    private List<TfsTile> newStories;

    /**
     * banners uses TfsBanner, the second section whose element type is not TfsTile.
     */
    @SerializedName("banners")
    private List<TfsBanner> banners;


    /**
     * Getters return the field itself, so a caller that adds to or clears the list changes this
     * response, and a missing section comes back as null.
     */
    public final List<TfsTile> getArtists() {
        return artists;
    }

    public final List<TfsBanner> getBanners() {
        return banners;
    }

    public final List<TfsTile> getCategories() {
        return categories;
    }

    /**
     * Reads the JSON section named continue.
     */
    public final List<TfsTile> getContinueWatching() {
        return continueWatching;
    }

    public final List<TfsFeaturedCategory> getFeatured() {
        return featured;
    }

    public final List<TfsTile> getMyPlaylists() {
        return myPlaylists;
    }

    public final List<TfsTile> getNewAlbums() {
        return newAlbums;
    }

    public final List<TfsTile> getNewArtists() {
        return newArtists;
    }

    public final List<TfsTile> getNewSingles() {
        return newSingles;
    }

    public final List<TfsTile> getNewStories() {
        return newStories;
    }

    public final List<TfsTile> getNewest() {
        return newest;
    }

    public final List<TfsTile> getNext() {
        return next;
    }

    public final List<TfsTile> getPlaylists() {
        return playlists;
    }

    public final List<TfsTile> getPopular() {
        return popular;
    }

    public final List<TfsTile> getRecent() {
        return recent;
    }

    public final List<TfsTile> getReleases() {
        return releases;
    }

    public final List<TfsTile> getTrending() {
        return trending;
    }

    /**
     * Setters replace the whole list reference and accept null; nothing merges with or copies the
     * previous list.
     */
    public final void setArtists(List<TfsTile> artists) {
        this.artists = artists;
    }

    public final void setBanners(List<TfsBanner> banners) {
        this.banners = banners;
    }

    public final void setCategories(List<TfsTile> categories) {
        this.categories = categories;
    }

    /**
     * Sets the list that is serialized under the continue key.
     */
    public final void setContinueWatching(List<TfsTile> continueWatching) {
        this.continueWatching = continueWatching;
    }

    public final void setFeatured(List<TfsFeaturedCategory> featured) {
        this.featured = featured;
    }

    public final void setMyPlaylists(List<TfsTile> myPlaylists) {
        this.myPlaylists = myPlaylists;
    }

    public final void setNewAlbums(List<TfsTile> newAlbums) {
        this.newAlbums = newAlbums;
    }

    public final void setNewArtists(List<TfsTile> newArtists) {
        this.newArtists = newArtists;
    }

    public final void setNewSingles(List<TfsTile> newSingles) {
        this.newSingles = newSingles;
    }

    public final void setNewStories(List<TfsTile> newStories) {
        this.newStories = newStories;
    }

    public final void setNewest(List<TfsTile> newest) {
        this.newest = newest;
    }

    public final void setNext(List<TfsTile> next) {
        this.next = next;
    }

    public final void setPlaylists(List<TfsTile> playlists) {
        this.playlists = playlists;
    }

    public final void setPopular(List<TfsTile> popular) {
        this.popular = popular;
    }

    public final void setRecent(List<TfsTile> recent) {
        this.recent = recent;
    }

    public final void setReleases(List<TfsTile> releases) {
        this.releases = releases;
    }

    public final void setTrending(List<TfsTile> trending) {
        this.trending = trending;
    }
}
