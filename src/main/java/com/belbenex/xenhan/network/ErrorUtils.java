package com.belbenex.xenhan.network;

import android.content.Context;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.app.ProjectApplication;

import java.net.SocketTimeoutException;

/**
 * Maps server error codes and request failures to localized messages from string resources.
 */
public class ErrorUtils {

    private static Context context;

    /**
     * Lazily caches the application context, so messages can be built without an Activity and
     * nothing shorter-lived is held.
     */
    public static Context getContext() {
        if (context == null)
            context = ProjectApplication.getInstance().getApplicationContext();
        return context;
    }

    /**
     * Codes without a case here, including the local 10001, fall back to the generic error_content
     * message.
     */
    public static String errorMessage(int errorCode) {
        String message;

        // Each case reads the string at call time, so the current locale applies.
        switch (errorCode) {
            case 302:
                message = getContext().getString(R.string.error_user_name_failure);
                break;
            case 312:
                message = getContext().getString(R.string.error_wrong_password);
                break;
            case 313:
                message = getContext().getString(R.string.error_account_locked);
                break;
            case 316:
                message = getContext().getString(R.string.error_user_already_exists);
                break;
            case 320:
                message = getContext().getString(R.string.error_active_code_expired);
                break;
            case 321:
                message = getContext().getString(R.string.error_active_code_wrong);
                break;
            case 322:
                message = getContext().getString(R.string.error_user_not_register);
                break;
            case 323:
                message = getContext().getString(R.string.error_user_not_active);
                break;
            case 325:
                message = getContext().getString(R.string.error_account_over_number_resend);
                break;
            case 326:
                message = getContext().getString(R.string.error_active_code_over_limit);
                break;
            case 327:
                message = getContext().getString(R.string.error_active_code_info_block);
                break;
            case 328:
                message = getContext().getString(R.string.error_empty_phone_and_email);
                break;
            case 329:
                message = getContext().getString(R.string.error_invalid_phone);
                break;
            case 330:
                message = getContext().getString(R.string.error_invalid_email);
                break;
            default:
                message = getContext().getString(R.string.error_content);
                break;
        }

        return message;

    }

    /**
     * Only a SocketTimeoutException gets its own message; null and every other throwable yield
     * error_content.
     */
    public static String errorMessageFromThrowable(Throwable t) {
        String errorMessage;
        if (t != null && t instanceof SocketTimeoutException) {
            errorMessage = getContext().getString(R.string.connection_timeout_exception);
        }
        else {
            errorMessage = getContext().getString(R.string.error_content);
        }

        return errorMessage;
    }
}
