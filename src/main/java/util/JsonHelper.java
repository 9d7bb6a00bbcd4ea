package util;

import com.google.gson.Gson;

public final class JsonHelper {
    private JsonHelper() {
    }

    /** Parses json into type; throws on malformed JSON, gives null for empty input. */
    public static <T> T fromJson(Gson gson, Class<T> type, String json) {
        return gson.fromJson(json, type);
    }
}
