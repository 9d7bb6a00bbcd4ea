/*
 * Gson model pairing a message string with a TfsTile read from the "entity" key; the fields are
 * private and reached through final getters and setters.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import app.tfs.model.TfsTile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public final class MessageAndTileResponse {

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("entity")
    private TfsTile entity;


    public final TfsTile getEntity() {
        return entity;
    }

    public final String getMessage() {
        return message;
    }

    /**
     * Replaces the tile reference; getEntity returns this same instance without copying.
     */
    public final void setEntity(TfsTile entity) {
        this.entity = entity;
    }

    public final void setMessage(String message) {
        this.message = message;
    }
}
