package com.belbenex.xenhan.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.github.kayvannj.permission_utils.Func;
import com.github.kayvannj.permission_utils.PermissionUtil;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.register.LoginActivity;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.data.AppPreferences;
import com.belbenex.xenhan.data.MyLog;
import com.belbenex.xenhan.model.FieldsConstant;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.ProgressHUD;
import com.belbenex.xenhan.util.Utils;

public class SelectRoleActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Reused for the call-phone request, so it always holds the latest request and results reach
     * the right callbacks.
     */
    private PermissionUtil.PermissionRequestObject mStoragePermissionRequest;
    ProgressHUD mProgressHUD;
    TextView copyrightText;
    private static String TAG = SelectRoleActivity.class.getSimpleName();
    AppPreferences kSharePreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_type);
        initView();
        kSharePreferences = new AppPreferences(this);
        // finishAffinity closes this screen together with the activities below it in the task, so
        // back does not return here without a user.
        if (AppConfig.user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finishAffinity();
        } else {
            int userType = AppConfig.user.getUserType();
            // 2 = shipper, 1 = merchant
            if (userType == FieldsConstant.ROLE_SHIPPER) {
                mProgressHUD = ProgressHUD.show(this, null);
                AppConfig.user.setUserType(FieldsConstant.ROLE_SHIPPER);
                setUserType();
            } else if (userType == FieldsConstant.ROLE_MERCHANT) {
                mProgressHUD = ProgressHUD.show(this, null);
                AppConfig.user.setUserType(FieldsConstant.ROLE_MERCHANT);
                setUserType();
            } else {
                // Asked only while this screen stays open, so no result comes back to a closed one.
                checkStorage();
            }
            // This footer setup still runs after setUserType, because finish() does not stop
            // onCreate.
            copyrightText = (TextView) findViewById(R.id.copyrightText);
            String versionName = "";
            PackageManager manager = this.getPackageManager();
            PackageInfo info;
            try {
                info = manager.getPackageInfo(this.getPackageName(), 0);
                if (info.versionName != null && !info.versionName.isEmpty()) {
                    versionName = " v" + info.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }

            String linkPrefix = "";
            if (AppConfig.getPrefixURL().contains("sandbox")) {
                linkPrefix = "-sandbox";
            } else if (AppConfig.getPrefixURL().contains("uat")) {
                linkPrefix = "-uat";
            }
            copyrightText.setText((getString(R.string.app_copyright) + versionName + linkPrefix).trim());
            ProjectApplication.getInstance().trackScreenView(TAG);
        }
    }

    /**
     * Runs only when Utils.checkVersionM() is true. A grant chains to the call-phone request; a
     * denial shows an error alert and the call-phone permission is never asked.
     */
    public void checkStorage() {
        if (Utils.checkVersionM()) {
            mStoragePermissionRequest = PermissionUtil.with(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            mStoragePermissionRequest.onAllGranted(new Func() {
                @Override
                protected void call() {
                    MyLog.i(TAG, "storage permission is allowed");
                    checkCallPermission();
                }
            }).onAnyDenied(new Func() {
                @Override
                protected void call() {
                    MyLog.i(TAG, "storage permission is denied");
                    Utils.showErrorAlert(SelectRoleActivity.this);
                }
            }).ask(252);
        }
    }

    /**
     * Replaces the storage request in the shared field so that later results are forwarded to
     * these callbacks; it reuses request code 252.
     */
    private void checkCallPermission() {
        if (Utils.checkVersionM()) {
            mStoragePermissionRequest = PermissionUtil.with(this).request(Manifest.permission.CALL_PHONE);
            mStoragePermissionRequest.onAllGranted(new Func() {
                @Override
                protected void call() {
                    MyLog.i(TAG, "call permission is allowed");
                }
            }).onAnyDenied(new Func() {
                @Override
                protected void call() {
                    MyLog.i(TAG, "call permission is denied");
                    Utils.showErrorAlert(SelectRoleActivity.this);
                }
            }).ask(252);
        }
    }

    public void initView() {
        findViewById(R.id.btn_shipper_role).setOnClickListener(this);
        findViewById(R.id.btn_merchant_role).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_shipper_role) {
            // The chosen type is stored on the shared AppConfig.user before MainActivity is
            // started.
            mProgressHUD = ProgressHUD.show(this, null);
            AppConfig.user.setUserType(FieldsConstant.ROLE_SHIPPER);
            setUserType();
        } else if (id == R.id.btn_merchant_role) {
            mProgressHUD = ProgressHUD.show(this, null);
            AppConfig.user.setUserType(FieldsConstant.ROLE_MERCHANT);
            setUserType();
        }
    }

    /**
     * Precondition: mProgressHUD must already be shown by the caller, as every call site does; it
     * is dismissed at once, then MainActivity starts and this screen closes.
     */
    public void setUserType() {
        mProgressHUD.dismiss();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * Passing results to the permission helper is what makes its granted and denied callbacks run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mStoragePermissionRequest != null) {
            mStoragePermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
