/*
 * Turns failures into user-facing text taken from string resources: errorMessage maps a numeric
 * server error code to a message, and errorMessageFromThrowable maps a transport exception to one.
 * Both read resources through a context that is fetched from the application instance on first use
 * and then kept in a static field, so the application object must exist before the first call. Any
 * code or exception not singled out gets the generic error_content text.
 */
package com.belbenex.xenhan.network;

import android.content.Context;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.model.FieldsConstant;

import java.net.SocketTimeoutException;

public class ErrorUtils {

    /**
     * Application context shared by every call; getContext fills it on first use and reuses it
     * afterwards.
     */
    private static Context context;

    public static Context getContext() {
        if (context == null)
            context = ProjectApplication.getInstance().getApplicationContext();
        return context;
    }

    /**
     * Each listed FieldsConstant code selects its own string resource. For example,
     * ERROR_INVALID_EMAIL yields error_invalid_email. Any code not listed falls to the default
     * branch and yields error_content, so every input produces some message.
     */
    public static String errorMessage(int errorCode) {
        String message;

        switch (errorCode) {
            case FieldsConstant.ERROR_USER_WRONG:
                message = getContext().getString(R.string.error_user_name_failure);
                break;
            case FieldsConstant.ERROR_WRONG_PASSWORD:
                message = getContext().getString(R.string.error_wrong_password);
                break;
            case FieldsConstant.ERROR_USER_LOCKED:
                message = getContext().getString(R.string.error_account_locked);
                break;
            case FieldsConstant.ERROR_USER_ALREADY_EXISTS:
                message = getContext().getString(R.string.error_user_already_exists);
                break;
            case FieldsConstant.ERROR_ACTIVE_CODE_EXPIRED:
                message = getContext().getString(R.string.error_active_code_expired);
                break;
            case FieldsConstant.ERROR_ACTIVE_CODE_WRONG:
                message = getContext().getString(R.string.error_active_code_wrong);
                break;
            case FieldsConstant.ERROR_USER_NOT_REGISTER:
                message = getContext().getString(R.string.error_user_not_register);
                break;
            case FieldsConstant.ERROR_USER_ALREADY_REGISTERED:
                message = getContext().getString(R.string.error_user_not_active);
                break;
            case FieldsConstant.EROR_ACTIVE_CODE_LIMIT_NUMBER_RESEND:
                message = getContext().getString(R.string.error_account_over_number_resend);
                break;
            case FieldsConstant.EROR_ACTIVE_CODE_OVER_LIMIT:
                message = getContext().getString(R.string.error_active_code_over_limit);
                break;
            case FieldsConstant.EROR_ACTIVE_CODE_INFO_BLOCK:
                message = getContext().getString(R.string.error_active_code_info_block);
                break;
            case FieldsConstant.ERROR_EMPTY_PHONE_AND_EMAIL:
                message = getContext().getString(R.string.error_empty_phone_and_email);
                break;
            case FieldsConstant.ERROR_INVALID_PHONE:
                message = getContext().getString(R.string.error_invalid_phone);
                break;
            case FieldsConstant.ERROR_INVALID_EMAIL:
                message = getContext().getString(R.string.error_invalid_email);
                break;
            default:
                message = getContext().getString(R.string.error_content);
                break;
        }

        return message;

    }

    /**
     * Only a SocketTimeoutException gets the timeout text. A null throwable or any other exception
     * type gets the generic error_content message.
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
