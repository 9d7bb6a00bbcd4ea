package app.tfs.web.error;

import util.DimensionUtils;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashSet;

@Keep
public class ApiErrorFormat {

    private static final String TAG = "ApiErrorFormat";

    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("error")
    public String error;

    @Expose
    @SerializedName("errors")
    public JsonObject errors;

    /**
     * Always true, whatever fields were parsed.
     */
    public boolean isError() {
        return true;
    }

    /**
     * Example: message "The given data was invalid." with errors {"title":["Title already
     * exists."]} gives "Title already exists.". Duplicates are dropped and the lines keep their
     * order, the message first.
     */
    public String getErrorMessage(Integer http_status) {

        String msg = message;

        if (TextUtils.isEmpty(message) && error != null) {
            msg = error;
        }

        // A null status or status 500 always gives null, even when a message was parsed.
        if (http_status == null) {
            return null;
        } else if (http_status == 500) {
            return null;
        } else if (errors != null) {
            // it is an object, now process the values
            ArrayList<String> msgs = new ArrayList<>();

            for (String key : errors.keySet()) {
                JsonElement el = errors.get(key);
                // Only arrays are read, and only their primitive entries; objects and nested
                // arrays are skipped.
                if (el.isJsonArray()) {
                    JsonArray elMsgs = errors.getAsJsonArray(key);
                    for (int i = 0; i < elMsgs.size(); i++) {
                        if (elMsgs.get(i).isJsonPrimitive()) {
                            msgs.add(elMsgs.get(i).getAsString());
                        }
                    }
                }
            }

            if (DimensionUtils.size(msgs) > 0) {
                // prepend it with the original message
                if (msg != null) {
                    msgs.add(0, msg);
                }
                // filter duplicates
                LinkedHashSet<String> filtered = new LinkedHashSet<>(msgs);
                msg = DimensionUtils.join(filtered, "\n");
            }
        }

        if (msg != null) {
            // strip the generic validation text
            String trimmed = msg.replace("The given data was invalid.", "").trim();
            // When the generic sentence was the whole text, the untrimmed original is kept so the
            // result is not empty.
            if (trimmed.length() > 0) {
                // else none was left, leave the original message
                msg = trimmed;
            }
        }
        return msg;
    }
}
