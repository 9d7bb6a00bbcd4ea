/*
 * Models one catalog item (a song, podcast episode, video, artist, collection, playlist, category
 * or similar, as set by type and content_type) that is parsed from server JSON through Gson and
 * stored locally through pack and unpack. Several getters also normalize the object as they read
 * it: they copy name into title, pull history into current and current_ts, cache the parsed
 * collection, release date and photo, and default content_type. pack calls the same normalizers
 * before writing, because name, name_hebrew and history are not stored themselves. setDbFields and
 * needsToResave are used together when a fresh server copy meets a local row, to keep local
 * download and sync state and decide whether to write again.
 */
package app.tfs.model;

import dbrecord.DbIds;
import dbrecord.ItemContract;
import dbrecord.Packer;
import dbrecord.Unpacker;
import dbrecord.DbRecord;

import util.DateUtils;
import util.DimensionUtils;
import util.DurationFormat;
import util.ErrorReporter;
import util.Json;
import util.LanguageUtils;
import util.TypeTokens;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.tfs.MyApp;
import app.tfs.R;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import settings.AppSettings;

import tiles.Tile;
import tiles.TileDefaults;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@Keep
public class TfsTile extends DbRecord implements Tile, ItemContract.Item {
    private static final String TAG = "TfsTile";

    @SerializedName("id")
    public Long id;
    @SerializedName("type")
    public String type;
    @SerializedName("content_type")
    public String content_type;
    @SerializedName("title")
    private String title;
    @SerializedName("title_hebrew")
    private String title_hebrew;
    @SerializedName("name")
    private String name;
    @SerializedName("name_hebrew")
    private String name_hebrew;
    @SerializedName("subtitle")
    private String subtitle;
    @SerializedName("subtitle_hebrew")
    private String subtitle_hebrew;
    @SerializedName("bio")
    public String bio;
    @SerializedName("img")
    public String img;
    @SerializedName("color")
    public String color;
    @SerializedName("history")
    public TfsTileHistory history;
    @SerializedName("followed")
    private Boolean followed;
    @SerializedName("in_library")
    private Boolean in_library;
    @SerializedName("is_subscribed")
    private Boolean subscribed;
    @SerializedName("ai")
    public Boolean ai;
    @SerializedName("categories")
    public ArrayList<TfsTile> categories;

    /**
     * Raw server value, kept unparsed so it can be stored as JSON text; getCollection turns it
     * into a TfsTile only when it is a JSON object.
     */
    @SerializedName("collection")
    public JsonElement collection;
    /**
     * Gson skips transient fields, so this cache is never read from or written to server JSON; it
     * is filled lazily by getCollection or set by setCollection.
     */
    private transient TfsTile collectionParsed;

    @SerializedName("length")
    public Long length; // Length in seconds.
    @SerializedName("current")
    private Long current; // Current position (in seconds) for podcasts or videos.
    @SerializedName("current_ts")
    private Long current_ts; // Timestamp the position was recorded from its source.
    @SerializedName("created_at")
    private Long created_at; // For podcasts only
    @SerializedName("_id") // This is the local database ID.
    public Integer _id;
    @SerializedName("artists")
    public ArrayList<TfsTile> artists;
    @SerializedName("release_date")
    private String release_date;
    @SerializedName("public")
    public Boolean is_public;
    @SerializedName("mine")
    public Boolean mine;
    @SerializedName("profile_id")
    public Long profile_id;
    @SerializedName("was_directly_downloaded")
    public Boolean was_directly_downloaded;
    @SerializedName("download_status")
    public String download_status;
    @SerializedName("download_date")
    public String download_date;
    @SerializedName("download_format")
    public String download_format;
    @SerializedName("download_failed_count")
    public Integer download_failed_count;
    @SerializedName("sync_status")
    public Integer sync_status;
    @SerializedName("download_audio_path")
    public String download_audio_path;
    @SerializedName("download_image_path")
    public String download_image_path;
    @SerializedName("from_migration")
    public String from_migration;
    @SerializedName("description")
    private String description;
    @SerializedName("description_hebrew")
    private String description_hebrew;
    @SerializedName("lyrics")
    public String lyrics;
    @SerializedName("lyrics_attribution")
    public String lyrics_attribution;
    @SerializedName("lyrics_sync")
    public List<LyricLine> lyrics_sync;
    /**
     * The transient fields below hold runtime state only and are absent from both Gson output and
     * the pack/unpack columns.
     */
    public transient File audioFile;
    public transient File imageFile;
    public transient boolean isPartiallyDownloaded;
    public transient boolean fileInfoChecked;
    @SerializedName("track_num")
    public Integer track_num;
    @SerializedName("artist_id")
    public Long artist_id;
    @SerializedName("collection_id")
    public Long collection_id;
    @SerializedName("audio_format")
    private String audio_format;
    @SerializedName("artwork")
    public ArrayList<TfsPhoto> artwork;
    @SerializedName("contents")
    public ArrayList<TfsTile> contents;
    public transient boolean fromAutoplay;
    @SerializedName("preview_url")
    private String preview_url;
    public transient boolean inActualQueue;

    /**
     * Known values of the type field, compared with equals in getCollection, getSubtitle,
     * getParsedReleaseDate, getArtists and isAiPlaylist.
     */
    public static final String TILE_TYPE_CONTENT = "content";
    public static final String TILE_TYPE_POLL = "poll";
    public static final String TILE_TYPE_CATEGORY = "category";
    public static final String TILE_TYPE_ARTIST = "artist";
    public static final String TILE_TYPE_COLLECTION = "collection";
    public static final String TILE_TYPE_PLAYLIST = "playlist";
    public static final String TILE_TYPE_REWIND = "rewind";

    private transient Date releaseDateParsed;
    private transient TfsPhoto photo;

    public TfsTile() {
    }

    public TfsTile(String contentType, String type, long id) {
        this.content_type = contentType;
        this.type = type;
        this.id = id;
    }

    public boolean isInLibrary() {
        return DimensionUtils.isTrue(in_library);
    }

    public boolean isFollowed() {
        return DimensionUtils.isTrue(followed);
    }

    public void setInLibrary(boolean value) {
        this.in_library = value;
    }

    /**
     * getCurrentSeconds is called first so that a position carried only in history is copied into
     * current and current_ts before the comparison. The incoming record wins only when it has both
     * values and a strictly later timestamp, or when no timestamp is held yet: with current_ts
     * 100, a position stamped 150 replaces it and one stamped 100 is ignored.
     */
    public void mergeHistoryRecord(@Nullable TfsTilePosition position) {
        // Take the given position if it is newer than the current one.
        getCurrentSeconds();
        if (position != null
                && position.current != null
                && position.current_ts != null
                && (this.current_ts == null || position.current_ts > this.current_ts)) {
            this.current = position.current;
            this.current_ts = position.current_ts;
        }
    }

    /**
     * Decides whether a server copy must be written over the local row. A remote sync_status of 1
     * always skips and 2 always forces, before any field is compared. Otherwise a difference in
     * library, subscription or follow state forces a write, and after that only title, subtitle,
     * their Hebrew forms and img are compared; a change in description, length or any other field
     * alone returns false.
     */
    public boolean needsToResave(TfsTile remoteTile) {
        if (remoteTile.sync_status != null && remoteTile.sync_status == 1) {
            return false;
        }

        if (remoteTile.sync_status != null && remoteTile.sync_status == 2) {
            return true;
        }

        if ((isInLibrary() != remoteTile.isInLibrary()) || (isSubscribed() != remoteTile.isSubscribed())
                || (isFollowed() != remoteTile.isFollowed())) {
            return true;
        }
        // Resave only if the displayed content has changed.
        return !(DimensionUtils.equalsSafe(title, remoteTile.title)
                && DimensionUtils.equalsSafe(subtitle, remoteTile.subtitle)
                && DimensionUtils.equalsSafe(title_hebrew, remoteTile.title_hebrew)
                && DimensionUtils.equalsSafe(subtitle_hebrew, remoteTile.subtitle_hebrew)
                && DimensionUtils.equalsSafe(img, remoteTile.img));
    }

    @NonNull
    public String getAudioStreamingFormat() {
        // A null or empty audio_format falls back to "m3u8".
        return TextUtils.isEmpty(audio_format) ? "m3u8" : audio_format;
    }

    /**
     * The parse runs only while collectionParsed is still null, so a value set by setCollection is
     * never overwritten. When nothing could be parsed, withStub and a known collection_id give a
     * bare collection tile carrying only content type, type and id; that stub is built anew on
     * each call and is not cached.
     */
    public TfsTile getCollection(boolean withStub) {
        if (collectionParsed == null
                && collection != null
                && collection.isJsonObject()) {
            // Try to parse it from JSON if not parsed yet
            collectionParsed = Json.gson().fromJson(collection, TfsTile.class);
        }
        if (collectionParsed == null
            && collection_id != null
            && withStub) {
            // Provide a valid stub.
            return new TfsTile(this.content_type, TfsTile.TILE_TYPE_COLLECTION, collection_id);
        }
        return collectionParsed;
    }

    public TfsTile getCollection() {
        return getCollection(true);
    }

    public void setCollection(TfsTile tile) {
        collectionParsed = tile;
    }

    public void setFollowed(boolean value) {
        this.followed = value;
    }

    public boolean isSubscribed() {
        return DimensionUtils.isTrue(subscribed);
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isEditable() {
        return DimensionUtils.isTrue(mine) && !DimensionUtils.isTrue(is_public);
    }

    public Date getParsedReleaseDate() {
        // Podcast episodes with no release_date get their date from created_at, read as seconds
        // since the epoch: created_at 1 becomes 1000 milliseconds. Every other tile parses the
        // release_date text through DateUtils. Either way the result is cached, so later edits to
        // release_date or created_at are not seen unless setReleaseDate replaces the cache.
        if (releaseDateParsed == null && (release_date == null) && created_at != null && "podcast".equals(content_type) && TILE_TYPE_CONTENT.equals(type)) {
            // Get podcast's created_at (UTC timestamp) and calculate release date.
            try {
                Date date = new Date();
                date.setTime(TimeUnit.SECONDS.toMillis(created_at));
                releaseDateParsed = date;
            } catch (Exception e) {
                ErrorReporter.report(TAG, e);
            }
        } else if (releaseDateParsed == null && !TextUtils.isEmpty(release_date)) {
            releaseDateParsed = DateUtils.parse(release_date);
        }
        return releaseDateParsed;
    }

    /**
     * Keeps the cached Date and the stored text in step; a null date clears both.
     */
    public void setReleaseDate(@Nullable Date releaseDate, SimpleDateFormat dateFormat) {
        this.releaseDateParsed = releaseDate;
        this.release_date = releaseDate == null ? null : dateFormat.format(releaseDate);
    }

    public String getContentType() {
        // A missing type is written back as "music", so once this getter has run, a later pack
        // stores "music" as well.
        if (content_type == null) {
            content_type = "music";
        }
        return content_type;
    }

    public void setContentType(@NonNull String contentType) {
        this.content_type = contentType;
    }

    /* Copy the local database fields from the given tile */
    public void setDbFields(@Nullable TfsTile localTile) {
        if (localTile == null) {
            localTile = new TfsTile();
        }
        setDbId(localTile.getDbId());
        profile_id = localTile.profile_id;
        download_status = localTile.download_status;
        download_date = localTile.download_date;
        download_format = localTile.download_format;
        was_directly_downloaded = localTile.was_directly_downloaded;
        download_failed_count = localTile.download_failed_count;
        sync_status = localTile.sync_status;
        download_audio_path = localTile.download_audio_path;
        download_image_path = localTile.download_image_path;
        from_migration = localTile.from_migration;
    }

    @Override
    public Long getId() {
        return id;
    }

    @NonNull
    @Override
    public String getIdentifier() {
        return TileDefaults.getIdentifier(this);
    }

    @Override
    public String getTitle() {
        // In Hebrew mode an empty Hebrew title is filled from name_hebrew and kept in the field;
        // if still empty, the code falls through to the default title. The default title is filled
        // from name in the same way, so this getter can change the object.
        if (LanguageUtils.Hebrew.isHebrew()) {
            if (TextUtils.isEmpty(title_hebrew) && !TextUtils.isEmpty(name_hebrew)) {
                title_hebrew = name_hebrew;
            }
            if (!TextUtils.isEmpty(title_hebrew)) {
                return title_hebrew;
            }
        }
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(name)) {
            title = name;
        }
        return title;
    }

    /**
     * Writes the same text to both language slots, so Hebrew readers see the edited title too.
     */
    public void setTitle(String title) {
        this.title = title;
        this.title_hebrew = title;
    }

    @Override
    public String getSubtitle() {
        // Collections with artists and a release date get a subtitle built here in place of the
        // stored one: two artists and one track give "A, B • 1 song • " followed by the release
        // year, and zero tracks drop the middle part. The song wording is fixed English text and
        // is not localized.
        if (TILE_TYPE_COLLECTION.equals(type) && artists != null && artists.size() > 0
                && getParsedReleaseDate() != null) {
            int tracksQty = contents == null ? 0 : contents.size();
            String tracksStatus = "";
            if (tracksQty != 0) {
                tracksStatus = tracksQty == 1 ? tracksQty + " song" : tracksQty + " songs";
            }
            return getArtistNames() + " • " + (tracksQty != 0 ? tracksStatus + " • " : "")
                    + new SimpleDateFormat("yyyy", Locale.getDefault()).format(getParsedReleaseDate());
        }

        if (LanguageUtils.Hebrew.isHebrew() && !TextUtils.isEmpty(subtitle_hebrew)) {
            return subtitle_hebrew;
        }
        return subtitle;
    }

    /**
     * Sets both language slots, like setTitle.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        this.subtitle_hebrew = subtitle;
    }

    public String getDescription() {
        // Falls back to the default description when the Hebrew one is empty.
        if (LanguageUtils.Hebrew.isHebrew()) {
            if (!TextUtils.isEmpty(description_hebrew)) {
                return description_hebrew;
            }
        }
        return description;
    }

    @Override
    public String getType() {
        return type;
    }

    @Nullable
    @Override
    public String getDownloadStatus() {
        return download_status;
    }

    @Override
    public Integer getDbId() {
        return _id;
    }

    @Override
    public void setDbId(Integer id) {
        _id = id;
    }

    public Long getDbIdAsLong() {
        // The Long conversion is done by DbIds for both directions.
        return DbIds.toLong(this);
    }

    @Override
    public void setIDAsLong(Long idAsLong) {
        DbIds.fromLong(this, idAsLong);
    }

    @Override
    public TfsPhoto getImage() {
        // The photo is built once from img, color and imageFile and then cached; later changes to
        // those fields are not reflected until setImage replaces it.
        if (photo == null && (img != null || imageFile != null)) {
            photo = new TfsPhoto(null, null, img, color, imageFile);
        }
        return photo;
    }

    public void setImage(@Nullable TfsPhoto photo) {
        this.photo = photo;
    }

    public void setPartiallyDownloaded(boolean isPartiallyDownloaded) {
        this.isPartiallyDownloaded = isPartiallyDownloaded;
    }

    /**
     * Copies history values only into fields that are still null, so a position already held, for
     * example from mergeHistoryRecord or setCurrent, is never replaced by history. Only podcasts
     * and videos report a position; any other content type returns 0 even when current is set.
     */
    public long getCurrentSeconds() {
        if (this.current == null && this.history != null) {
            this.current = this.history.current;
        }
        if (this.current_ts == null && this.history != null) {
            this.current_ts = this.history.timestamp;
        }

        if ("podcast".equals(content_type) || "video".equals(content_type)) {
            return this.current == null ? 0 : this.current;
        }
        return 0;
    }

    /**
     * Ignored for any content type other than podcast, including video. The timestamp is taken
     * from System.currentTimeMillis, so it is in milliseconds while current is in seconds.
     */
    public void setCurrent(long value) {
        if (!"podcast".equals(content_type)) {
            return;
        }
        this.current = value;
        this.current_ts = System.currentTimeMillis();
    }

    /**
     * Splits length into whole hours and leftover minutes and drops leftover seconds: 3725 seconds
     * gives one hour, 125 seconds left, two minutes. The hour part appears only when at least one
     * hour is present; the minute part is always appended.
     */
    public String getLengthAsLongText(Context context) {
        long fullTileSeconds = this.length == null ? 0 : this.length;
        TimeUnit t = TimeUnit.SECONDS;

        StringBuilder sb = new StringBuilder();

        long hours = t.toHours(fullTileSeconds);
        if (hours > 0) {
            sb.append(DurationFormat.numberFormat.format(hours)).append(" ").append(context.getString(R.string.hours_abbrev)).append(" ");
            fullTileSeconds -= t.convert(hours, TimeUnit.HOURS);
        }
        long minutes = t.toMinutes(fullTileSeconds);
        sb.append(DurationFormat.numberFormat.format(minutes)).append(" ").append(context.getString(R.string.minutes_abbrev));

        String result = sb.toString();

        // When the formatted text begins with the character 0, that single character is removed.
        if (result.length() > 1 && result.startsWith("0")) {
            result = result.substring(1);
        }

        return result;
    }

    /**
     * Returns null when there is no progress, no length, or the position has reached or passed the
     * end; otherwise it formats what is left as getLengthAsLongText does, adding the remaining
     * word. Length 3600 with current 600 leaves 3000 seconds, no hour part and 50 minutes. Only
     * podcasts and videos can have progress, so other types always give null.
     */
    public String getTimeLeftAsLongText(Context context) {
        long fullTileSeconds = this.length == null ? 0 : this.length;
        long tileProgressSeconds = getCurrentSeconds();

        long timeLeftSeconds = fullTileSeconds - tileProgressSeconds;
        if (tileProgressSeconds <= 0 || fullTileSeconds <= 0 || timeLeftSeconds <= 0) {
            return null;
        }

        TimeUnit t = TimeUnit.SECONDS;

        StringBuilder sb = new StringBuilder();

        long hours = t.toHours(timeLeftSeconds);

        if (hours > 0) {
            sb.append(DurationFormat.numberFormat.format(hours)).append(" ").append(context.getString(R.string.hours_abbrev)).append(" ");
            timeLeftSeconds -= t.convert(hours, TimeUnit.HOURS);
        }
        long minutes = t.toMinutes(timeLeftSeconds);
        sb.append(DurationFormat.numberFormat.format(minutes)).append(" ").append(context.getString(R.string.minutes_abbrev));

        // Always true here, since the minute part has just been appended.
        if (sb.length() > 0) {
            sb.append(" ").append(context.getString(R.string.remaining));
        }

        String result = sb.toString();

        if (result.length() > 1 && result.startsWith("0")) {
            result = result.substring(1);
        }

        return result;
    }

    /**
     * The first call with no profile_id resolves it from the currently selected profile after
     * making sure the app state is loaded, and keeps it on the tile. With no profile selected the
     * field stays null, so the lookup runs again on the next call.
     */
    public Long getProfileId(Context context) {
        if (profile_id != null) {
            return profile_id;
        }

        // Lazily set profile ID.
        MyApp.get(context).ensureLoaded();

        TfsProfile profile = AppSettings.currentProfile.get();
        profile_id = profile == null ? null : profile.id; // Current profile's ID

        return profile_id;
    }

    public boolean isAiPlaylist() {
        return TILE_TYPE_PLAYLIST.equals(type) && DimensionUtils.isTrue(ai);
    }

    public String getPreviewUrl() {
        return preview_url;
    }

    public boolean isPreviewUrl() {
        return preview_url != null;
    }

    /**
     * Normalizes before writing: name is copied into the titles and history into current because
     * neither name fields nor history have columns, in_library is stored from isInLibrary rather
     * than as the raw field, and podcast episodes get a release_date text derived from created_at.
     * Nested values (collection, artists, categories, lyrics_sync, artwork) are stored as Gson
     * JSON text; contents, ai, name, name_hebrew and the transient fields are not stored.
     */
    @Override
    protected void pack(Packer packer) {
        super.pack(packer);

        // Fall back to the name fields when the titles are not set.
        if (title == null && name != null) title = name;
        if (title_hebrew == null && name_hebrew != null) title_hebrew = name_hebrew;

        in_library = isInLibrary();

        getCurrentSeconds(); // Apply history

        if (release_date == null && "podcast".equals(content_type) && TILE_TYPE_CONTENT.equals(type)) {
            Date date = getParsedReleaseDate();
            if (date != null) {
                // Generate extra data
                release_date = DateUtils.defaultFormat().format(date);
            }
        }

        packer.putInteger("_id", _id);
        packer.putLong("id", id);
        packer.putLong("artist_id", artist_id);
        packer.putLong("collection_id", collection_id);
        packer.putString("color", color);
        packer.putString("content_type", content_type);
        packer.putString("title", title);
        packer.putString("title_hebrew", title_hebrew);
        packer.putString("subtitle", subtitle);
        packer.putString("subtitle_hebrew", subtitle_hebrew);
        packer.putString("img", img);
        packer.putString("type", type);
        packer.putString("bio", bio);
        packer.putBoolean("followed", followed);
        packer.putBoolean("in_library", in_library);
        packer.putString("collection", Json.gson().toJson(collection));
        packer.putLong("length", length);
        packer.putLong("current", current);
        packer.putLong("current_ts", current_ts);
        packer.putString("artists", Json.gson().toJson(artists));
        packer.putString("release_date", release_date);
        packer.putBoolean("public", is_public);
        packer.putBoolean("mine", mine);
        packer.putLong("profile_id", profile_id);
        packer.putBoolean("was_directly_downloaded", was_directly_downloaded);
        packer.putString("download_status", download_status);
        packer.putString("download_date", download_date);
        packer.putString("download_format", download_format);
        packer.putInteger("download_failed_count", download_failed_count);
        packer.putInteger("sync_status", sync_status);
        packer.putString("download_audio_path", download_audio_path);
        packer.putString("download_image_path", download_image_path);
        packer.putString("from_migration", from_migration);
        packer.putString("categories", Json.gson().toJson(categories));
        packer.putString("description", description);
        packer.putString("description_hebrew", description_hebrew);
        // Uses the primitive form from isSubscribed instead of the raw Boolean.
        packer.putBooleanValue("subscribed", isSubscribed());
        packer.putString("lyrics", lyrics);
        packer.putString("lyrics_attribution", lyrics_attribution);
        packer.putString("lyrics_sync", Json.gson().toJson(lyrics_sync));
        packer.putInteger("track_num", track_num);
        packer.putString("audio_format", audio_format);
        packer.putString("preview_url", preview_url);
        packer.putString("artwork", Json.gson().toJson(artwork));

        // When the server gave no collection object, the collection the client set or parsed is
        // written under the same key so it can be read back by unpack and getCollection.
        if ((collection == null || collection.isJsonNull()) && collectionParsed != null) {
            // If collection was not provided by server, try preserving one that the client parsed.
            packer.putString("collection", Json.gson().toJson(collectionParsed));
        }
    }

    /**
     * Reads back the same keys pack writes. The JSON text columns are decoded with parameterized
     * list types so their items come back as TfsTile, LyricLine or TfsPhoto objects.
     * collectionParsed is not restored here; getCollection parses it again from collection when
     * first needed.
     */
    @Override
    protected void unpack(Unpacker unpacker) {
        super.unpack(unpacker);
        _id = unpacker.getInteger("_id");
        id = unpacker.getLong("id");
        artist_id = unpacker.getLong("artist_id");
        collection_id = unpacker.getLong("collection_id");
        color = unpacker.getString("color");
        content_type = unpacker.getString("content_type");
        title = unpacker.getString("title");
        title_hebrew = unpacker.getString("title_hebrew");
        subtitle = unpacker.getString("subtitle");
        subtitle_hebrew = unpacker.getString("subtitle_hebrew");
        img = unpacker.getString("img");
        type = unpacker.getString("type");
        bio = unpacker.getString("bio");
        followed = unpacker.getBoolean("followed");
        in_library = unpacker.getBoolean("in_library");
        collection = Json.gson().fromJson(unpacker.getString("collection"), JsonElement.class);
        length = unpacker.getLong("length");
        current = unpacker.getLong("current");
        current_ts = unpacker.getLong("current_ts");
        artists = Json.gson().fromJson(unpacker.getString("artists"), TypeTokens.parameterized(ArrayList.class, TfsTile.class));
        release_date = unpacker.getString("release_date");
        is_public = unpacker.getBoolean("public");
        mine = unpacker.getBoolean("mine");
        profile_id = unpacker.getLong("profile_id");
        was_directly_downloaded = unpacker.getBoolean("was_directly_downloaded");
        download_status = unpacker.getString("download_status");
        download_date = unpacker.getString("download_date");
        download_format = unpacker.getString("download_format");
        download_failed_count = unpacker.getInteger("download_failed_count");
        sync_status = unpacker.getInteger("sync_status");
        download_audio_path = unpacker.getString("download_audio_path");
        download_image_path = unpacker.getString("download_image_path");
        from_migration = unpacker.getString("from_migration");
        categories = Json.gson().fromJson(unpacker.getString("categories"), TypeTokens.parameterized(ArrayList.class, TfsTile.class));
        description = unpacker.getString("description");
        description_hebrew = unpacker.getString("description_hebrew");
        subscribed = unpacker.getBoolean("subscribed");
        lyrics = unpacker.getString("lyrics");
        lyrics_attribution = unpacker.getString("lyrics_attribution");
        lyrics_sync = Json.gson().fromJson(unpacker.getString("lyrics_sync"), TypeTokens.parameterized(ArrayList.class, LyricLine.class));
        track_num = unpacker.getInteger("track_num");
        audio_format = unpacker.getString("audio_format");
        preview_url = unpacker.getString("preview_url");
        artwork = Json.gson().fromJson(unpacker.getString("artwork"), TypeTokens.parameterized(ArrayList.class, TfsPhoto.class));
    }

    /**
     * Joins the display titles of the artists with ", ", skipping any whose title is empty; a null
     * list gives an empty string.
     */
    public String getArtistNames() {
        StringBuilder sb = new StringBuilder();
        if (this.artists != null) {
            for (TfsTile artist : this.artists) {
                String name = artist.getTitle();
                if (!TextUtils.isEmpty(name)) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(name);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Artists with no content type receive this tile's type, changing the shared list in place.
     * Without an artist list, a known artist_id gives a one-item list holding a bare artist stub,
     * which cannot be changed; with neither, the result is null.
     */
    public List<TfsTile> getArtists() {
        if (artists != null && artists.size() > 0) {
            for (TfsTile tile : artists) {
                if (TextUtils.isEmpty(tile.content_type)) {
                    // Pre-populate the content type.
                    tile.content_type = getContentType();
                }
            }
            return artists;
        } else if (artist_id != null) {
            return Collections.singletonList(new TfsTile(this.content_type, TILE_TYPE_ARTIST, this.artist_id));
        } else {
            return null;
        }
    }

    @Keep
    public static class TfsTileHistory {
        @SerializedName("current")
        public Long current;
        @SerializedName("timestamp")
        public Long timestamp;
    }
}
