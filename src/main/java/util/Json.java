package util;

import com.google.gson.Gson;

/** The app's one Gson instance. */
public final class Json {
    private static final Gson GSON = new Gson();

    private Json() {
    }

    public static Gson gson() {
        return GSON;
    }
}
