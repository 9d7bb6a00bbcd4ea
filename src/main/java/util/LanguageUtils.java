package util;

import java.util.Locale;

public final class LanguageUtils {
    private LanguageUtils() {
    }

    public static final class Hebrew {
        private Hebrew() {
        }

        /** True when the device language is Hebrew (new code "he" or old "iw"). */
        public static boolean isHebrew() {
            String language = Locale.getDefault().getLanguage();
            return "he".equals(language) || "iw".equals(language);
        }
    }
}
