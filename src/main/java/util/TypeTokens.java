/*
 * Builds the reflective Type of a generic class with its arguments, such as a list of strings.
 */
package util;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public final class TypeTokens {
    private TypeTokens() {
    }

    public static Type parameterized(Class<?> raw, Class<?>... arguments) {
        return TypeToken.getParameterized(raw, arguments).getType();
    }
}
