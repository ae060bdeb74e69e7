/*
 * Decides where the app goes at launch: the login screen or one of three role-specific home
 * screens. onCreate runs once per task root, ensures a persisted device id exists and clears
 * stored logs once more than a day has passed since the previous launch. The first onResume checks
 * runtime permissions, and the routing in intentToMainActivity starts only once all of them are
 * granted, either at once or through onRequestPermissionsResult. Routing uses the saved account,
 * password and organisation code. It may attempt a background login before handing off through a
 * delayed Handler post that starts the next activity and finishes this one.
 */
package com.brarilin.glt.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.R;
import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.db.DBHelper;
import com.brarilin.glt.db.ReLoginConfig;
import com.brarilin.glt.db.UserRoleType;
import com.brarilin.glt.network.bean.login.LoginData;
import com.brarilin.glt.ui.login.LoginActivity;
import com.brarilin.glt.ui.login.contract.LoginContract;
import com.brarilin.glt.ui.login.presenter.LoginPresenter;
import com.brarilin.glt.ui.main.HuLinYuanMainActivity;
import com.brarilin.glt.ui.main.JianGuanYuanMainActivity;
import com.brarilin.glt.ui.main.ProvinceCityUserMainActivity;
import com.brarilin.glt.util.CommonUtil;
import com.brarilin.glt.util.DisplayUtil;
import com.brarilin.glt.util.MLog;
import com.brarilin.glt.util.MLog.LogType;
import com.brarilin.glt.util.NetUtils;
import com.brarilin.glt.util.SharedPreferenceUtil;
import com.brarilin.glt.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity implements LoginContract.View {

    /**
     * Shown only while the automatic online login runs, and dismissed by whichever login callback
     * fires.
     */
    private LoadingDialog loadingDialog;

    private LoginPresenter presenter;

    /**
     * Makes onResume run the permission check once. It is set back to true when the user is sent
     * to system settings, so returning re-checks.
     */
    private boolean isFirst;

    /**
     * All six must be granted before routing; the same array is passed with request code 0 in
     * onResume.
     */
    private String[] mPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CALL_PHONE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirst = true;
        // When this activity was launched on top of an existing task, for example by a second
        // launcher tap, it closes itself instead of restarting the flow.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        DisplayUtil.setCustomDensity(this, BaseApplication.getMyApplication());
        setContentView(R.layout.activity_splash);
        initView();
        MLog.initStagey();
        SharedPreferences sp = getSharedPreferences("MLog",MODE_PRIVATE);
        // Zero means no previous launch was recorded, so nothing is deleted on the first run.
        long time = sp.getLong("time",0);
        if(time > 0){
            long now = System.currentTimeMillis();
            long temp = now - time;
            // 86400000 ms is one day. If the last launch was 25 hours ago, temp is 90,000,000, so
            // the log table is cleared in the background.
            if(temp > 86400000L) {
                deleteAllLog();
            }
        }
        // Stored after the comparison so the next launch measures from this one.
        sp.edit().putLong("time",System.currentTimeMillis()).apply();
    }

    /**
     * Returns true at once below API 23, where permissions are granted at install. Otherwise it
     * requests only the denied ones and returns false, and the answer arrives in
     * onRequestPermissionsResult with questCode. If only CAMERA and CALL_PHONE are denied, a
     * two-element request is made.
     */
    protected boolean isPermissionsAllGranted(String[] permArray, int questCode) {
        //6.0才用动态权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        //创建一个mList，将需要权限缓存。
        List<String> mList = new ArrayList<>();
        for (int i = 0; permArray != null && i < permArray.length; i++) {
            if (checkSelfPermission(permArray[i]) != PackageManager.PERMISSION_GRANTED) {
                mList.add(permArray[i]);
            }
        }

        //如果mList不为空则需要去申请权限
        int size = mList.size();
        if (size != 0) {
            String[] stringArray = mList.toArray(new String[size]);
            requestPermissions(stringArray, questCode);
            return false;
        }
        return true;
    }

    private static void deleteAllLog(){
        // Runs on its own thread so the database delete does not block onCreate.
        new Thread(() -> DBHelper.getInstance().getLogDao().deleteAll(),"thread-deleteLog").start();
    }

    /**
     * Generates the unique id only when none is stored, so later launches keep the same value.
     */
    private void initView() {
        String uniqueId = SharedPreferenceUtil.LoadStringData("ForestManager", "UniqueId");
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = CommonUtil.getUniqueId(getApplicationContext());
            SharedPreferenceUtil.putData("ForestManager", "UniqueId", uniqueId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isFirst) {
            boolean result = isPermissionsAllGranted(mPermissions, 0);
            if (result) {
                intentToMainActivity();
            } else {
                ToastUtils.showShort("请打开该应用的权限");
            }
            isFirst = false;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        if (loadingDialog != null) {
            loadingDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result (an interrupted request) leaves the screen as is and does not route or
        // show the dialog.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 0:
                // Every result must be granted before continuing to the main flow.
                boolean allGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    intentToMainActivity();
                    ToastUtils.showShort("恭喜，您已经获得所有权限");
                } else {
                    // A refusal of any single permission leads here. The dialog offers to open
                    // this app's settings page or to close the app.
                    popAlterDialog("权限", "权限被禁止，功能无法正常使用。是否开启权限？(步骤：应用信息->权限->'勾选' 每个权限)");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 弹出Dialog
     */
    private void popAlterDialog(final String msgFlg, String msgInfo) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("使用警告")
                .setMessage(msgInfo)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancelling closes the splash without routing anywhere.
                        finish();
                    }
                })
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 进入权限设置界面
                        isFirst = true;
                        try {
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            // Required because the settings screen is launched as a separate task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils.showShort("跳转失败");
                        }
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }


    /**
     * 根据保存的账号跳转到主页或登录页
     */
    private void intentToMainActivity() {
        // Account and password are captured before clear() and logout() run, and these captured
        // values are what later steps use.
        String lastAccount = CustomUtils.getUserAccount();
        String lastPassword = CustomUtils.getUserPassword();

        CustomUtils.clear();
        // After an upgrade that requires re-login, the session is dropped and the device id
        // regenerated. The user still lands on the login screen with the old credentials
        // prefilled.
        if (ReLoginConfig.upgrade()) {
            CustomUtils.logout();
            SharedPreferenceUtil.putData("ForestManager", "UniqueId",
                    CommonUtil.getUniqueId(BaseApplication.getApplication()));
            goLoginActivity(lastAccount, lastPassword);
            return;
        }

        if (TextUtils.isEmpty(lastAccount) || TextUtils.isEmpty(lastPassword)) {
            goLoginActivity(lastAccount, lastPassword);
        } else {
            String ograCodeTmp = SharedPreferenceUtil.LoadStringData("ForestManager", "OrgnaizationCode");
            // A stored organisation code means a usable session, so the app goes home after one
            // second with no network login.
            if (!TextUtils.isEmpty(ograCodeTmp)) {
                goToMainActivity(1000);
            } else if (!NetUtils.canNetworking(BaseApplication.getApplication())) {
                // Without a network an online login cannot succeed, so the login screen is shown
                // instead.
                goLoginActivity(lastAccount, lastPassword);
            } else {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.show();
                // The anonymous view, not this activity, receives the result; each callback
                // switches to the UI thread before touching the dialog or starting activities.
                new LoginPresenter(new LoginContract.View() {
                    @Override
                    public void loginSuccess() {
                        // Skips navigation if the user already left the splash while the login was
                        // running.
                        if (!isFinishing()) {
                            runOnUiThread(() -> {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                goToMainActivity(0);
                            });
                        }
                    }

                    @Override
                    public void loginFail(String errorMsg) {
                        runOnUiThread(() -> {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            goLoginActivity(lastAccount, lastPassword);
                        });
                    }
                }).login(lastAccount, lastPassword);
            }
        }
    }

    /**
     * Waits one second, then opens login with only the non-empty credentials as extras and
     * finishes the splash.
     */
    private void goLoginActivity(final String lastAccount, final String lastPassword) {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (!TextUtils.isEmpty(lastAccount)) {
                    intent.putExtra("Account", lastAccount);
                }
                if (!TextUtils.isEmpty(lastPassword)) {
                    intent.putExtra("Password", lastPassword);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }


    @Override
    public void loginSuccess() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        goToMainActivity(0);
    }

    @Override
    public void loginFail(String errorMsg) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // For an error message such as "timeout" the toast reads "timeout，请重新登录"; an empty message
        // shows only the re-login text.
        ToastUtils.showShort(TextUtils.isEmpty(errorMsg) ? "请重新登录" : errorMsg + "，请重新登录");
        // Unlike goLoginActivity, this opens login without prefilled credentials and without
        // delay.
        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * delax is the delay in milliseconds: 1000 for the saved-session path and 0 after an online
     * login.
     */
    private void goToMainActivity(long delax) {
        Handler mHandler = new Handler();
        mHandler.postDelayed(() -> {
            LoginData data = LoginData.getLoginData();
            MLog.report(LogType.TYPE_LOGIN,"进入首页!loginData:"+data);
            Intent intent;
            // Order matters: a code that allows the patrol tab goes to the patrol home even if it
            // is also a province or city code; any other code falls to the supervisor-type home.
            if (UserRoleType.canShowPatrolTab(data.getOrgnaizationCode())) {
                MLog.report(LogType.TYPE_LOGIN,"进入了巡护首页");
                intent = new Intent(SplashActivity.this, HuLinYuanMainActivity.class);
            } else if (UserRoleType.isProvinceType(data.getOrgnaizationCode())
                    || UserRoleType.isCityType(data.getOrgnaizationCode())) {
                MLog.report(LogType.TYPE_LOGIN,"进入了省市级首页");
                intent = new Intent(SplashActivity.this, ProvinceCityUserMainActivity.class);
            } else {
                MLog.report(LogType.TYPE_LOGIN,"进入了同监管员类型首页");
                intent = new Intent(SplashActivity.this, JianGuanYuanMainActivity.class);
            }
            startActivity(intent);
            finish();
        }, delax);
    }

    // 判断设备是否支持
    boolean mIsSupportedBade = true;

    /**
     * Asks a launcher content provider, through its change_badge method, to show num on this app's
     * icon. Any exception, such as the provider being absent, is caught and only clears
     * mIsSupportedBade.
     */
    public void setBadgeNum(int num) {
        try {
            Bundle bunlde = new Bundle();
            bunlde.putString("package", "com.brarilin.forestmanager");//包名
            bunlde.putString("class", "com.brarilin.glt.ui.SplashActivity");//launcher Activity 华为手机是项目首页
            bunlde.putInt("badgenumber", num);
            SplashActivity.this.getContentResolver().call(Uri.parse
                    ("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bunlde);
        } catch (Exception e) {
            mIsSupportedBade = false;
        }
    }
}
