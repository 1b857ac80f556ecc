/*
 * Adapts Retrofit's callback to the app's RequestCallback. Each reply is judged by the
 * ResponseServer status field: a success passes the body on, and an error code is turned into
 * display text by ErrorUtils. An expired session is handled separately. The request URL is
 * recovered from the client's LoggingInterceptor, and unless it targets the other role's
 * endpoints, the user is logged out and sent to the login screen instead of getting a failure.
 * setCallback must be called before the request completes, because the result paths call the
 * stored callback without a null check.
 */
package com.belbenex.xenhan.retrofit;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.belbenex.xenhan.activity.register.LoginActivity;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.model.FieldsConstant;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ErrorUtils;
import com.belbenex.xenhan.util.AppConfig;
import com.squareup.okhttp.Interceptor;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ResponseCallback<T> implements Callback<T> {

    ////////////////////////////////////////////////////////////////////
    // Properties
    ////////////////////////////////////////////////////////////////////
    private RequestCallback<T> callback;

    ////////////////////////////////////////////////////////////////////
    // Set callback
    ////////////////////////////////////////////////////////////////////
    public void setCallback(RequestCallback<T> callback){
        this.callback = callback;
    }

    ////////////////////////////////////////////////////////////////////
    // Implement callback from Retrofit
    ////////////////////////////////////////////////////////////////////
    @Override
    public void onResponse(Response<T> response, Retrofit retrofit) {
        // A missing response or body is reported with code 10001. A body that is not a
        // ResponseServer triggers neither callback method.
        if (response != null && response.body() != null) {
            if(response.body() instanceof ResponseServer) {
                ResponseServer responseServer = (ResponseServer) response.body();
                if (responseServer.getResponseStatus() == 1) {
                    callback.onResponse(response.body());
                }
                else{
                    if (responseServer.getErrorCode() == FieldsConstant.ERROR_SESSION_EXPIRED){
                        // SESSION EXPIRED
                        String requestUrl = null;
                        // Only the first LoggingInterceptor found supplies the URL. If none is
                        // installed, requestUrl stays null, which leads to the login redirect
                        // below.
                        List<Interceptor> interceptors = retrofit.client().interceptors();
                        if (interceptors != null && interceptors.size() > 0) {
                            for (int i = 0; i < interceptors.size(); i++) {
                                if (interceptors.get(i) instanceof HomeShipRetrofit.LoggingInterceptor) {
                                    HomeShipRetrofit.LoggingInterceptor loggingInterceptor = (HomeShipRetrofit.LoggingInterceptor) interceptors.get(i);
                                    requestUrl = loggingInterceptor.getRequestUrl();
                                    break;
                                }
                            }
                        }

                        // A true result means the expired-session code came from a request to the
                        // other role's path. In that case it is passed to onFailure like any other
                        // error instead of logging out.
                        if(!checkIfRequestInvalidRoleType(requestUrl)){
                            Log.e("gotoLoginActivity", requestUrl);
                            gotoLoginActivity();
                            return;
                        }

                    }
                    callback.onFailure(ErrorUtils.errorMessage(responseServer.getErrorCode()), responseServer.getErrorCode());
                }
            }
        }
        else {
            callback.onFailure(ErrorUtils.errorMessage(10001), 10001);
        }
    }

    /**
     * Example: for a shipper and the path "/api/merchant/orders", indexOf returns 4, which is
     * above 0, so the result is true. A match at index 0, a null URL or no logged-in user gives
     * false. Users of any other type match either path.
     */
    public static boolean checkIfRequestInvalidRoleType(String requestUrl){

        if (requestUrl == null || AppConfig.user == null) {
            return false;
        }

        int userType = AppConfig.user.getUserType();
        if(userType == FieldsConstant.ROLE_SHIPPER){
            return requestUrl.indexOf("/merchant/") > 0;
        } else if(userType == FieldsConstant.ROLE_MERCHANT){
            return requestUrl.indexOf("/shipper/") > 0;
        } else {
            return requestUrl.indexOf("/shipper/") > 0 || requestUrl.indexOf("/merchant/") > 0;
        }

    }



    @Override
    public void onFailure(Throwable t) {
        // Every transport failure uses code 10002; only the message differs, with timeouts getting
        // their own text.
        callback.onFailure(ErrorUtils.errorMessageFromThrowable(t), 10002);
    }

    ////////////////////////////////////////////////////////////////////
    // Internal Methods
    ////////////////////////////////////////////////////////////////////
    private void gotoLoginActivity(){
        // Clears the Facebook login, the stored session id and user, and closes the database
        // before starting LoginActivity.
        Context context = ProjectApplication.getInstance().getApplicationContext();
        LoginManager.getInstance().logOut();
        AppConfig.session_id = null;
        AppConfig.user = null;
        ProjectApplication.getInstance().closeDB();

        Intent mIntent = new Intent(context, LoginActivity.class);
        // NEW_TASK is required to start an activity from the application context. CLEAR_TASK drops
        // the existing back stack, so the user cannot navigate back into screens of the ended
        // session.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mIntent.putExtra("com.belbenex.xenhan.key.session.expired", true);
        context.startActivity(mIntent);
    }
}
