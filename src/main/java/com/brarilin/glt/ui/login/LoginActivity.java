/*
 * Login screen that prefills credentials, fetches the server channel list, logs in through
 * LoginPresenter and then opens a main screen chosen by the user's role. For the default login
 * type 0, initView restores saved or passed-in credentials and starts the channel request, whose
 * replies come back through handleMessage on this activity's Handler. Tapping the logo six times
 * reveals the settings button, which opens BaseUrlSettingDialog from the cached AppSettings.urlMap
 * or after a fresh request. The presenter reports back through loginSuccess or loginFail, and with
 * type 1 a successful login just closes the screen.
 */
package com.brarilin.glt.ui.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.brarilin.glt.R;
import com.brarilin.glt.base.BaseActivity;
import com.brarilin.glt.common.AppSettings;
import com.brarilin.glt.common.ChannelHelper;
import com.brarilin.glt.db.UserRoleType;
import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.login.LoginData;
import com.brarilin.glt.ui.login.contract.LoginContract;
import com.brarilin.glt.ui.login.presenter.LoginPresenter;
import com.brarilin.glt.ui.main.HuLinYuanMainActivity;
import com.brarilin.glt.ui.main.JianGuanYuanMainActivity;
import com.brarilin.glt.ui.main.ProvinceCityUserMainActivity;
import com.brarilin.glt.util.NetUtils;
import com.brarilin.glt.util.PasswordUtils;
import com.brarilin.glt.util.SharedPreferenceUtil;
import com.brarilin.glt.util.StatusBarColorUtils;
import com.brarilin.glt.util.StatusBarUtils;
import com.brarilin.glt.widget.BaseUrlSettingDialog;
import com.brarilin.glt.widget.DisableScrollView;
import com.brarilin.glt.widget.LoadingDialog;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements LoginContract.View, Handler.Callback {
    public static final int LOGIN_TYPE_SKIP_GO_TO_MAIN_ACTIVITY = 1;   //登录成功后直接关闭页面，不跳转首页
    public static final String EXTRA_ACCOUNT = "Account";
    public static final String EXTRA_PASSWORD = "Password";
    public static final String EXTRA_LOGIN_TYPE = "loginType";
    private final AppSettings mAppSettings = new AppSettings();

    @BindView(R.id.et_account)
    EditText et_account;
    @BindView(R.id.et_password)
    EditText et_password;
    @BindView(R.id.btn_settings)
    View changePortNumberView;
    @BindView(R.id.iv_login_Phone_password)
    CheckBox iv_login_Phone_password;
    @BindView(R.id.scrollView)
    DisableScrollView mScrollView;

    private Handler handler;
    private LoadingDialog loadingDialog;
    /**
     * Read from EXTRA_LOGIN_TYPE in onCreate: 0 is the full startup flow with the loading dialog
     * and channel request, and 1 skips both.
     */
    private int currentLoginType = 0;
    private int clickCount = 0;
    private boolean isShowUrlDialogRightNow; //是否立即显示baseurl的选择项
    /**
     * Set by the logo gesture so that the next settings tap refetches instead of using the cached
     * map; any handler message clears it.
     */
    private boolean forceRequestSettings;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With type 1, Back is consumed, so the screen cannot be left without logging in.
        if (keyCode == KeyEvent.KEYCODE_BACK && (currentLoginType == LOGIN_TYPE_SKIP_GO_TO_MAIN_ACTIVITY)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 24 the window pans for the keyboard; from API 24 on, initView instead scrolls
        // the view to its bottom on each layout change.
        if (Build.VERSION.SDK_INT < 24) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        currentLoginType = getIntent().getIntExtra(EXTRA_LOGIN_TYPE, 0);

        StatusBarColorUtils.darkenStatusBar(this, R.color.white);
        StatusBarUtils.setStatusBarDarkFontMode(this);

        // Clears the forced flag, which the logo gesture in initView can set to true again.
        ChannelHelper.setForceDevMode(false);
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_logo).setOnClickListener(v -> {
            if (changePortNumberView.getVisibility() == View.VISIBLE) {
                return;     //控件显示中时，不再计数
            }
            // Post-increment: taps one to five see 0 to 4, and the sixth sees 5 and reveals the
            // button. Taps are not counted while the button is visible.
            if (clickCount++ >= 5) {
                ChannelHelper.setForceDevMode(true);
                clickCount = 0;
                changePortNumberView.setVisibility(View.VISIBLE);
                forceRequestSettings = true;
            }
        });
        presenter = new LoginPresenter(this);
        // The Handler has this activity as its Callback, so AppSettings results arrive in
        // handleMessage.
        handler = new Handler(this);

        if (ChannelHelper.isDevMode() && currentLoginType == 0) {
            changePortNumberView.setVisibility(View.VISIBLE);
        }

        // Saved values take priority, and an intent extra is used only when the saved value is
        // empty or missing.
        String cacheAccount = SharedPreferenceUtil.LoadStringData("ForestManager", "UserAccount");
        String cachePassword = SharedPreferenceUtil.LoadStringData("ForestManager", "UserPassword");
        String account = TextUtils.isEmpty(cacheAccount) ? getIntent().getStringExtra(EXTRA_ACCOUNT) : cacheAccount;
        String pwd = TextUtils.isEmpty(cachePassword) ? getIntent().getStringExtra(EXTRA_PASSWORD) : cachePassword;
        if (!TextUtils.isEmpty(account)) {
            et_account.setText(account);
            et_account.setSelection(account.length());
        }
        et_password.setText(pwd);

        // The loading dialog is created only for type 0, which is why every other use checks it
        // for null.
        if (currentLoginType == 0) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            // With no network this returns early, which skips the scroll setup, the channel
            // request, the password-visibility toggle and the initial focus below.
            if (!NetUtils.canNetworking(this)) {
                ToastUtils.showShort(R.string.no_network);
                return;
            }
        }
        mScrollView.setScrollingEnabled(false);

        if (Build.VERSION.SDK_INT >= 24) {
            mScrollView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> mScrollView.smoothScrollTo(0, bottom));
        }
        if (currentLoginType == 0) {
            loadingDialog.show();
            // Startup fetch: isShowUrlDialogRightNow is still false here, so the reply only closes
            // the loading dialog and never opens the picker.
            mAppSettings.requestBaseUrlSetting(1, handler, false);
        }
        iv_login_Phone_password.setOnCheckedChangeListener((buttonView, isChecked) -> PasswordUtils.setPasswordVisible(isChecked, et_password));

        et_account.requestFocus();
    }

    @OnClick(R.id.tv_forget_password)
    public void clickForgetPassword() {
        ToastUtils.showShort("请联系当地林长办重置密码");
    }

    @OnClick(R.id.btn_login)
    public void clickLogin() {
        String account = et_account.getText().toString().trim();
        // Both values are trimmed, so input made only of spaces counts as empty and leading or
        // trailing spaces are never sent.
        String password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
        	ToastUtils.showShort("请输入用户名");
            return;
        }

        if (TextUtils.isEmpty(password)) {
        	ToastUtils.showShort("请输入密码");
            return;
        }
        // loginSuccess or loginFail closes this dialog again when the presenter reports back.
        if (null != loadingDialog) loadingDialog.show();
        ((LoginPresenter) presenter).login(account, password);
    }

    @OnClick(R.id.btn_settings)
    public void clickSetting() {
        // Uses the cached map when it holds entries and no logo gesture forced a refresh;
        // otherwise it fetches the map and lets handleMessage open the dialog.
        if (!forceRequestSettings && !AppSettings.urlMap.isEmpty()) {
            showUrlDialog();
        } else {
            isShowUrlDialogRightNow = true;
            if (null != loadingDialog) loadingDialog.show();
            mAppSettings.requestBaseUrlSetting(0, handler, false);
        }
    }

    @Override
    public void loginSuccess() {
        if (null != loadingDialog) loadingDialog.dismiss();
        ToastUtils.showShort("登录成功");
        // Type 1 finishes and returns to whatever started this screen instead of opening a main
        // activity.
        if (currentLoginType != LOGIN_TYPE_SKIP_GO_TO_MAIN_ACTIVITY) {
            goToMainActivity(0);
        } else {
            finish();
        }
    }

    /**
     * 跳转主页
     *
     * @param delay 延时
     */
    private void goToMainActivity(long delay) {
        // Posted to the main looper, so even with a delay of 0 the navigation runs after the
        // current callback returns.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            LoginData loginData = LoginData.getLoginData();
            // The order of checks matters: a patrol-tab role goes to HuLinYuanMainActivity first,
            // then province or city roles, and any other code falls through to
            // JianGuanYuanMainActivity.
            startActivity(UserRoleType.canShowPatrolTab(loginData.getOrgnaizationCode())
                    ? new Intent(LoginActivity.this, HuLinYuanMainActivity.class) //护林员角色
                    : (UserRoleType.isProvinceType(loginData.getOrgnaizationCode())|| UserRoleType.isCityType(loginData.getOrgnaizationCode())) // 省市级角色
                    ? new Intent(LoginActivity.this, ProvinceCityUserMainActivity.class)
                    : new Intent(LoginActivity.this, JianGuanYuanMainActivity.class)); //监管员角色
            finish();
        }, delay);
    }

    @Override
    public void loginFail(String msg) {
        ToastUtils.showShort(msg);
        if (null != loadingDialog) loadingDialog.dismiss();
    }

    private void showUrlDialog() {
        BaseUrlSettingDialog dialog = new BaseUrlSettingDialog(this);
        // On selection the key and URL are saved under ForestManager, and HttpService is reset
        // before the dialog closes.
        dialog.setOnSetBaseUrlListener((key, baseUrl) -> {
            SharedPreferenceUtil.putData("ForestManager", "BaseUrlKey", key);
            SharedPreferenceUtil.putData("ForestManager", "BaseUrl", baseUrl);
            HttpService.resetHttpService();
            ToastUtils.showShort("通道设置完成");
            dialog.dismiss();
        });
        dialog.showDialog(AppSettings.urlMap);
    }

    /**
     * 处理请求结果
     *
     * @param msg msg
     * @return Handler.Callback
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Every reply clears the forced refresh, so a later settings tap may use the cached map
        // again.
        forceRequestSettings = false;
        switch (msg.what) {
            case 1: // 通道配置获取结束
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // AppSettings puts the request's origin in arg1 and its state in arg2; the error
                // toast appears only when the list cannot be shown.
                boolean success = msg.arg2 == 1;
                boolean canShow = msg.arg2 == 1;
                if (canShow) {
                    // Only a fetch started from clickSetting sets this flag, and it is cleared
                    // after one use so that a later reply does not reopen the dialog.
                    if (isShowUrlDialogRightNow) {
                        showUrlDialog();
                        isShowUrlDialogRightNow = false;
                    }
                } else {
                    if (!success) {
                        ToastUtils.showShort("暂无配置信息或获取失败");
                    }
                }
                break;
            case 0: // 开始请求
                // The isShowing check keeps a repeated start message from showing the dialog a
                // second time.
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                break;
            case 500: // 请求结束
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                boolean requestSuccess = msg.arg2 == 1;
                if (!requestSuccess) {
                    ToastUtils.showShort("获取通道配置失败");
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }
}
