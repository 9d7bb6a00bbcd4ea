/*
 * Turns a caught Throwable into error text for the user and shows it. The constructor first
 * unwraps RuntimeException causes. It then either reads the HTTP status and parses the error body
 * through ApiErrorFormat into message, or marks network failures as offline through errorRes. The
 * forOnline and fromLogin flags are set by chained calls before display. They steer
 * getErrorString, which picks a string resource or the parsed message, and handleAndShowDialog,
 * which turns a 401 outside login into a session-expired notice instead of a dialog.
 */
package app.tfs.web.error;

import util.ErrorReporter;
import util.JsonHelper;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.tfs.MyApp;
import app.tfs.R;

import com.google.gson.JsonObject;

import settings.AppSettings;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import common.Status;

import util.Json;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * <p>Holds a caught error and displays it</p>
 */

@Keep
public class ApiError {

    private static final String TAG = "ApiError";

    /**
     * EMPTY means the parsed message is used; OFFLINE is resolved to an offline string resource
     * only when getErrorString runs.
     */
    public static final int ERROR_RES_EMPTY = -1;
    public static final int ERROR_RES_OFFLINE = -2;

    private String debugInfo;

    /* this is resource id of string to display, the priority is:
     *     1. error resource
     *     2. error message
     *     3. if offline: no_internet_connection_found OR no_internet_connection_found_not_logged_in, depending on $fromLogin and the current profile
     *     4. unknown_error
     */
    private String message;
    private int errorRes = ERROR_RES_EMPTY;
    /**
     * Stays -1 unless the root error is an HttpException, so getHttpStatus returns -1 for network
     * and other failures.
     */
    private int http_status = -1;
    private String http_message;
    private boolean forOnline = true; // when set, an empty message falls back to the offline text if there is no connection
    private boolean fromLogin = false;

    /**
     * Set only when the root is an UnknownHostException or a SocketTimeoutException.
     */
    public boolean isOfflineError = false;

    public ApiError(@Nullable Throwable t) {

        // A null t stays null and matches no branch below, so every default is kept and
        // getErrorString later yields unknown_error or the offline text.
        t = getRootException(t);

        try {

            if (t instanceof HttpException) {

                HttpException ex = (HttpException) t;

                http_status = ex.code();
                http_message = ex.message();

                Response response = ex.response();

                // try-with-resources closes the error body whether or not parsing succeeds; a
                // missing response gives a null body, and parsing is skipped.
                try (ResponseBody errorBody = response == null ? null : response.errorBody()) {

                    if (errorBody != null) {
                        String responseStr = errorBody.string();
                        try {
                            ApiErrorFormat apiError =
                                    JsonHelper.fromJson(Json.gson(), ApiErrorFormat.class, responseStr);
                            // Gson ignores keys that ApiErrorFormat lacks, so a body such as
                            // {"title":[...]} parses with all three fields null and falls through
                            // to the second format.
                            boolean isValid = apiError != null && (apiError.error != null || apiError.errors != null || apiError.message != null);
                            if (!isValid) {
                                try {
                                    /* The other format is some resources are not showing the errors in the format
                                     * used above. These respond like that:
                                     *
                                     * {"title":["Title already exists."],"text":["Text cannot be empty."]}
                                     */
                                    JsonObject map = JsonHelper.fromJson(Json.gson(), JsonObject.class, responseStr);
                                    if (map != null && map.size() > 0) {
                                        apiError = new ApiErrorFormat();
                                        apiError.errors = map;
                                    }
                                } catch (Exception e) {
                                    // cannot parse it, no big deal
                                    ErrorReporter.log(TAG, e);
                                }
                            }
                            if (apiError != null) {
                                // Example: status 422 with {"title":["Title already exists."]}
                                // gives the message "Title already exists."; with status 500
                                // getErrorMessage returns null, so message stays null.
                                message = apiError.getErrorMessage(http_status);
                            }
                        } catch (Exception e) {
                            ErrorReporter.log(TAG, e);
                        }
                    }
                }

            } else if (t instanceof UnknownHostException) {
                isOfflineError = true;
                errorRes = ERROR_RES_OFFLINE;
            } else if (t instanceof SocketTimeoutException) {
                isOfflineError = true;
                errorRes = ERROR_RES_OFFLINE;
            }

        } catch (Exception e) {
            ErrorReporter.log(TAG, e);
        }
    }

    /**
     * Returns the logged-in variant only when fromLogin is false and a current profile exists
     * after ensureLoaded; login flows, a missing profile and any exception all give the
     * not-logged-in variant.
     */
    private int getDefaultErrorResForOffline(Context appContext) {
        try {
            if (!fromLogin) {
                MyApp.get(appContext).ensureLoaded();
                if (AppSettings.currentProfile.get() != null) {
                    return R.string.no_internet_connection_found;
                }
            }
        } catch (Exception e) {
            ErrorReporter.log(TAG, e);
        }
        return R.string.no_internet_connection_found_not_logged_in;
    }

    /**
     * Recurses while the throwable is a RuntimeException with a cause, so an exception wrapped
     * twice in RuntimeExceptions yields the inner one; null returns null.
     */
    private Throwable getRootException(Throwable t) {
        if (t instanceof RuntimeException && t.getCause() != null) {
            return getRootException(t.getCause());
        }
        return t;
    }

    /**
     * @param forOnline sets the "forOnline" flag
     * @return this apiError
     */
    public ApiError forOnline(boolean forOnline) {
        this.forOnline = forOnline;
        return this;
    }

    /**
     * @param fromLogin sets the "fromLogin" flag
     * @return this apiError
     */
    public ApiError fromLogin(boolean fromLogin) {
        this.fromLogin = fromLogin;
        return this;
    }

    /**
     * Resolves the text in priority order and stores it in message, so a later getMessage returns
     * the text that was shown.
     */
    public String getErrorString(Context appContext) {

        // set the error message
        if (errorRes != ERROR_RES_EMPTY) {
            if (errorRes == ERROR_RES_OFFLINE) {
                // Replaces the OFFLINE sentinel with a concrete resource, so later calls reuse the
                // first choice even if the profile state has changed.
                errorRes = getDefaultErrorResForOffline(appContext);
            }
            message = appContext.getString(errorRes);
        } else {
            // use the parsed message
            if (TextUtils.isEmpty(message)) {
                // Example: a 500 response leaves message null; this shows unknown_error while
                // online, and the offline text while offline with forOnline set.
                if (!forOnline || Status.online.isOnline()) {
                    message = appContext.getString(R.string.unknown_error);
                } else {
                    // when we are offline
                    message = appContext.getString(getDefaultErrorResForOffline(appContext));
                }
            }
        }

        return message;
    }

    public int getHttpStatus() {
        return http_status;
    }

    public String getMessage() {
        return message;
    }

    public AlertDialog handleAndShowDialog(Fragment fragment) {
        if (fragment == null) {
            return null;
        }

        final FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            return handleAndShowDialog(activity);
        }
        return null;
    }

    /**
     * Acts only on a 401 outside login, showing the session-expired message without an activity;
     * other errors are not shown here.
     */
    public void handleInBackground(final MyApp myApp) {
        if (!fromLogin) {
            if (http_status == 401) {
                myApp.showMessage(null, myApp.getString(R.string.session_expired));
                return;
            }
        }
    }

    public AlertDialog handleAndShowDialog(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }

        // A 401 outside login is reported as an expired session and no dialog is built, so the
        // caller gets null.
        if (!fromLogin) {
            if (http_status == 401) {
                MyApp.get(activity).showMessage(activity, activity.getString(R.string.session_expired));
                return null;
            }
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(getErrorString(activity))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();

        return dialog;
    }
}
