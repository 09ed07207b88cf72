/*
 * An Android activity for adding a device record. The user types the UID, name and credentials,
 * scans a QR code, or runs a LAN search and picks a result; save() then checks the input and
 * writes a DeviceRecord to the device database. SDK search results arrive through
 * SearchDevCallBack, which posts messages to LoginHandler. The handler rebuilds a result popup,
 * and when the user picks a UID the popup sends a message back that fills the form. init() reads
 * the intent extras and sets the origin flags, which decide where back and save navigate, while
 * mLinkModel, switched by two radio buttons, picks which validation branch save() runs.
 * mBackClickFlag, set before each deliberate exit, tells onDestroy whether to call
 * CloudEyeAPP.finishActivitys().
 */
package com.ml.saxxon;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;
import com.ml.saxxon.activity.DevWifiConfigActivity;
import com.ml.saxxon.activity.DeviceManageActivity;
import com.ml.saxxon.activity2.MainActivity2;
import com.ml.saxxon.application.CloudEyeAPP;
import com.ml.saxxon.model.DeviceLoginInfo;
import com.ml.saxxon.model.DeviceRecord;
import com.ml.saxxon.model.IP4Dev;
import com.ml.saxxon.utils.AppUtil;
import com.ml.saxxon.utils.ConstUtil;
import com.ml.saxxon.utils.NetworkUtil;
import com.ml.saxxon.utils.Popup4PortraitUtil;
import com.ml.saxxon.utils.SharedPreferencesUtil;
import com.ml.saxxon.zxing.activity.CaptureActivity;
import com.p2p.cloudclientsdk.CloudEyeAPI;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import rx.functions.Action1;

/**
 * A single onClick handles every clickable view registered in init and dispatches on the view id,
 * so a new button needs both a setOnClickListener call and a case there.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to true by the back view, by a successful save, and by the back key when an origin flag
     * is set, each time before finish(). onDestroy calls CloudEyeAPP.finishActivitys() only while
     * it is still false, so any exit that skips these paths also triggers that call.
     */
    boolean mBackClickFlag = false;
    /**
     * The origin flags are set together in init, and at most one of them ends up true. save()
     * opens MainActivity2 when the main or boot flag is set and DeviceManageActivity otherwise.
     * Back and the back key open a screen only for the device-manager and main origins; with
     * neither, they just finish.
     */
    boolean mFromDeviceManagerFlag = false;
    boolean mFromMainActivityFlag = false;
    boolean mFromBeautyBootActivityFlag = false;

    EditText mDevUid, mDevName, mUserName, mPassword;
    EditText mIP, mPort;
    ImageButton mSearchQRCodeButton;
    ImageButton mSearchPushButton;
    ImageView mSearchLineView;
    RelativeLayout mPreviewRelativeLayout;
    RelativeLayout mSaveRelativeLayout;
    ImageView mSearchBackView;
    RadioButton mP2PRadioButton;
    RadioButton mDirectRadioButton;
    ImageView mIPImageView;
    LinearLayout mIPLayout;
    ToggleButton mEyeButton;
    TextView mWifiConfigTextView;

    /**
     * Starts at 2, so init checks the P2P radio and hides the IP and port fields. After that only
     * the two radio listeners change it, and save() and message 806 read it.
     */
    int mLinkModel = 2; // 1-访问模式，2-P2P模式
    /**
     * Created with the activity, before init runs. It takes the search and popup messages, and
     * also runs the delayed privacy popup and mStopSearchRunnable, so removeCallbacks on it can
     * cancel a pending stop.
     */
    LoginHandler mLoginHandler = new LoginHandler(this);
    /**
     * Holds the UIDs accepted by filtrateDev in message 805, in the order they arrive, and is
     * cleared on each search press. Entries are not de-duplicated, so a UID reported twice is
     * listed twice in the popup.
     */
    List<String> mDevLists = new ArrayList<String>();

    /**
     * Maps each searched UID to the IP4Dev parsed from its payload. SearchDevCallBack writes it,
     * message 806 reads it, and each search press clears it; a later report for the same UID
     * replaces the earlier entry.
     */
    ConcurrentHashMap<String, IP4Dev> mIP4UidMap = new ConcurrentHashMap<String, IP4Dev>();
    /**
     * One Gson instance is reused to parse every search payload into an IP4Dev.
     */
    Gson mGson = new Gson();

    /**
     * The checkbox state is saved under "privacy_agree" as "1" or "0" on every toggle, and save is
     * refused while it is unchecked.
     */
    CheckBox mPrivacyCheckBox;
    TextView mPrivacyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        init();
    }

    public void init() {
        // The runnable is posted 50 ms later rather than run inline, so it executes after init
        // returns. By then mDevUid, which it uses as the popup anchor, has been assigned further
        // down in init.
        mLoginHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String privacyagreeflag = (String) SharedPreferencesUtil.get(CloudEyeAPP.getInstance(), "privacy_show", "");
                if (TextUtils.isEmpty(privacyagreeflag)) {
                    Popup4PortraitUtil.initShowPrivacyWindow(LoginActivity.this);
                    // This toggles the popup: if it is already showing, the call closes it instead
                    // of showing it again.
                    if (!Popup4PortraitUtil.mShowPrivacy.isShowing()) {
                        Popup4PortraitUtil.showPrivacyWindow(mDevUid);
                    } else {
                        Popup4PortraitUtil.mShowPrivacy.dismiss();
                    }
                }
            }
        }, 50);

        mPrivacyTextView = findViewById(R.id.mail_rgs_privacy);
        String agreeText = getString(R.string.mail_login_agree);
        String privacyText = getString(R.string.mail_login_privacy);
        // The visible text is agreeText, a space, then privacyText. The span runs from
        // agreeText.length() to the end, so it covers the space and the privacy words. For
        // example, with 10 and 6 characters the string has 17 and the span covers indices 10 to
        // 16.
        SpannableString privacySpannable = new SpannableString(agreeText + " " + privacyText);
        ClickableSpan privacyClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping the link uses the same show-or-dismiss toggle as the delayed popup, but
                // anchors the popup to the text view itself.
                Popup4PortraitUtil.initShowPrivacyWindow(LoginActivity.this);
                if (!Popup4PortraitUtil.mShowPrivacy.isShowing()) {
                    Popup4PortraitUtil.showPrivacyWindow(mPrivacyTextView);
                } else {
                    Popup4PortraitUtil.mShowPrivacy.dismiss();
                }
            }

            // Called each time the span is drawn: super applies the default link colour and
            // underline, which the next two lines then replace.
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.lan)); //链接文字颜色
                ds.setUnderlineText(false); //去掉下划线
            }
        };
        privacySpannable.setSpan(privacyClickSpan, agreeText.length(), privacySpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not route touches to ClickableSpan, so the
        // privacy link would never respond.
        mPrivacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mPrivacyTextView.setText(privacySpannable);
        mPrivacyTextView.setTextColor(getResources().getColor(R.color.hei_m));
        // A transparent highlight means tapping the link leaves no selection background behind.
        mPrivacyTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        mPrivacyCheckBox = findViewById(R.id.mail_rgs_checkbox);
        mPrivacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean flag) {
                if (flag) {
                    SharedPreferencesUtil.put(CloudEyeAPP.getInstance(), "privacy_agree", "1");
                } else {
                    SharedPreferencesUtil.put(CloudEyeAPP.getInstance(), "privacy_agree", "0");
                }
            }
        });
        String privacyagreeflag = (String) SharedPreferencesUtil.get(CloudEyeAPP.getInstance(), "privacy_agree", "");
        // An empty value (never saved) or "0" leaves the box unchecked; any other stored value
        // checks it. setChecked(true) fires the listener registered just above, which writes "1"
        // again, so the stored value does not change.
        if (TextUtils.isEmpty(privacyagreeflag) || privacyagreeflag.equals("0")) {
            mPrivacyCheckBox.setChecked(false);
        } else {
            mPrivacyCheckBox.setChecked(true);
        }

        // These form fields are looked up after the privacy runnable has been posted; that is safe
        // only because the runnable reads mDevUid later, when it runs.
        mDevUid = findViewById(R.id.devuid);
        mDevName = findViewById(R.id.devname);
        mUserName = findViewById(R.id.username);
        mPassword = findViewById(R.id.password);

        mIP = findViewById(R.id.login_ip);
        mPort = findViewById(R.id.login_port);

        mSearchPushButton = findViewById(R.id.search_push);
        mSearchQRCodeButton = findViewById(R.id.search_qrcode);
        mSearchLineView = findViewById(R.id.search_line);
        mPreviewRelativeLayout = findViewById(R.id.search_preview);
        mP2PRadioButton = findViewById(R.id.login_p2p);
        mDirectRadioButton = findViewById(R.id.login_direct);
        mIPImageView = findViewById(R.id.login_iv_ip);
        mIPLayout = findViewById(R.id.login_ly_ip);

        mEyeButton = findViewById(R.id.eye);
        mEyeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //如果选中，显示密码
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //否则隐藏密码
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method resets the text's cursor, so it is moved back
                // to the end of the password to keep typing position.
                mPassword.setSelection(mPassword.getText().length());
            }
        });

        // The back and save views are registered separately, inside the intent-extras branches
        // below, because which of them are set up depends on where the screen was opened from.
        mSearchPushButton.setOnClickListener(this);
        mSearchQRCodeButton.setOnClickListener(this);
        mPreviewRelativeLayout.setOnClickListener(this);
        mWifiConfigTextView = findViewById(R.id.search_devwificonfig);
        mWifiConfigTextView.setOnClickListener(this);

        // 获取权限
        RxPermissions.getInstance(this)
                .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_NOTIFICATION_POLICY, Manifest.permission.CAMERA)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // RxPermissions.request emits one combined result for all six permissions,
                        // so a single refusal produces one toast. Nothing here blocks use of the
                        // screen.
                        if (!granted) {
                            AppUtil.showToast( getString(R.string.please_open_permission_for_use) );
                        }
                    }
                });

        // The default case matches case 2, so any mLinkModel value other than 1 shows the P2P
        // layout.
        switch (mLinkModel) {
            case 1: {
                mP2PRadioButton.setChecked(false);
                mDirectRadioButton.setChecked(true);
                mIPImageView.setVisibility(View.VISIBLE);
                mIPLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                mP2PRadioButton.setChecked(true);
                mDirectRadioButton.setChecked(false);
                mIPImageView.setVisibility(View.GONE);
                mIPLayout.setVisibility(View.GONE);
                break;
            }
            default: {
                mP2PRadioButton.setChecked(true);
                mDirectRadioButton.setChecked(false);
                mIPImageView.setVisibility(View.GONE);
                mIPLayout.setVisibility(View.GONE);
                break;
            }
        }
        // The two listeners mirror each other. Checking Direct runs its listener, whose
        // setChecked(false) on P2P runs the P2P listener once; there every setChecked call finds
        // the state unchanged and fires nothing more. Both listeners therefore leave mLinkModel at
        // 1 with the IP fields shown, and the same holds in reverse for P2P.
        mP2PRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean flag) {
                if (flag) {
                    mLinkModel = 2;
                    mP2PRadioButton.setChecked(true);
                    mDirectRadioButton.setChecked(false);
                    mIPImageView.setVisibility(View.GONE);
                    mIPLayout.setVisibility(View.GONE);
                } else {
                    mLinkModel = 1;
                    mP2PRadioButton.setChecked(false);
                    mDirectRadioButton.setChecked(true);
                    mIPImageView.setVisibility(View.VISIBLE);
                    mIPLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        mDirectRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean flag) {
                if (flag) {
                    mLinkModel = 1;
                    mP2PRadioButton.setChecked(false);
                    mDirectRadioButton.setChecked(true);
                    mIPImageView.setVisibility(View.VISIBLE);
                    mIPLayout.setVisibility(View.VISIBLE);
                } else {
                    mLinkModel = 2;
                    mP2PRadioButton.setChecked(true);
                    mDirectRadioButton.setChecked(false);
                    mIPImageView.setVisibility(View.GONE);
                    mIPLayout.setVisibility(View.GONE);
                }
            }
        });

        // getIntent is checked for null anyway, and a null intent is treated the same as one
        // without extras.
        Intent intent = getIntent();
        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
        }
        // With no extras, back is hidden, save is shown and only mFromBeautyBootActivityFlag is
        // set, so a save then opens MainActivity2.
        if (extras == null) {
            // 开机引导
            mSearchBackView = findViewById(R.id.search_back);
            mSaveRelativeLayout = findViewById(R.id.search_save);
            mSearchBackView.setOnClickListener(this);
            mSaveRelativeLayout.setOnClickListener(this);

            mFromDeviceManagerFlag = false;
            mFromMainActivityFlag = false;
            mSearchBackView.setVisibility(View.GONE);
            mSaveRelativeLayout.setVisibility(View.VISIBLE);
            mPreviewRelativeLayout.setVisibility(View.GONE);

            mFromDeviceManagerFlag = false;
            mFromMainActivityFlag = false;
            mFromBeautyBootActivityFlag = true;
        } else {
            // getBoolean returns false for a missing key. Extras without "FromDevManager" or
            // "FromMain" therefore leave all three flags false, register no listener on the back
            // or save views, and keep their layout visibility.
            boolean devflag = extras.getBoolean("FromDevManager");
            if (devflag) {
                // 设备管理
                mSearchBackView = findViewById(R.id.search_back);
                mSaveRelativeLayout = findViewById(R.id.search_save);
                mSearchBackView.setOnClickListener(this);
                mSaveRelativeLayout.setOnClickListener(this);

                mSearchBackView.setVisibility(View.VISIBLE);
                mSaveRelativeLayout.setVisibility(View.VISIBLE);
                mPreviewRelativeLayout.setVisibility(View.GONE);

                mFromDeviceManagerFlag = true;
                mFromMainActivityFlag = false;
                mFromBeautyBootActivityFlag = false;
            } else {
                boolean mainflag = extras.getBoolean("FromMain");
                if (mainflag) {
                    // 新版首页
                    mSearchBackView = findViewById(R.id.search_back);
                    mSaveRelativeLayout = findViewById(R.id.search_save);
                    mSearchBackView.setOnClickListener(this);
                    mSaveRelativeLayout.setOnClickListener(this);
                    mSearchBackView.setVisibility(View.VISIBLE);
                    mSaveRelativeLayout.setVisibility(View.VISIBLE);
                    mPreviewRelativeLayout.setVisibility(View.GONE);

                    mFromDeviceManagerFlag = false;
                    mFromMainActivityFlag = true;
                    mFromBeautyBootActivityFlag = false;
                }
            }
        }
    }

    /**
     * Request code 11003 is answered in onRequestPermissionsResult, which calls this method again
     * once the camera is granted. The scanner is started with 11002, which onActivityResult
     * matches.
     */
    private void startQRCode() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    11003);
        } else {
            Intent openCameraIntent = new Intent(this, CaptureActivity.class);
            startActivityForResult(openCameraIntent, 11002);
        }
    }

    /**
     * The returned flag reflects only whether WRITE_EXTERNAL_STORAGE is already granted at the
     * moment of the synchronous check. Neither the RxPermissions callback nor the request below
     * changes it.
     */
    private boolean checkPermission() {
        boolean flag = false;
        RxPermissions.getInstance(this)
                .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (!granted) {
                            AppUtil.showToast( getString(R.string.please_open_permission_for_use) );
                        }
                    }
                });
        if (ActivityCompat.checkSelfPermission(LoginActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale toast appears only when the system reports that the user refused this
            // permission before. Request code 11111 falls through to the default case of
            // onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AppUtil.showToast( getString(R.string.failed_open_app_by_nopermission) );
            }
            ActivityCompat.requestPermissions(LoginActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11111);
        } else {
            AppUtil.showToast( getString(R.string.authorization_succeed) );
            flag = true;
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                // The flag is set first so that onDestroy, which runs after finish(), does not
                // call finishActivitys. With neither origin flag set, no screen is opened and the
                // activity just finishes.
                mBackClickFlag = true;
                if (mFromDeviceManagerFlag) {
                    // 说明是通过设备管理页面点击搜索
                    Intent intent = new Intent(LoginActivity.this, DeviceManageActivity.class);
                    startActivity(intent);
                }
                if (mFromMainActivityFlag) {
                    // 说明是通过首页点击搜索
                    Intent intent = new Intent(LoginActivity.this, MainActivity2.class);
                    startActivity(intent);
                }
                LoginActivity.this.finish();
                break;
            case R.id.search_devwificonfig:{
                // When NetworkUtil.getNetWorkState returns anything other than 1, a dialog offers
                // to open the system Wi-Fi picker; otherwise DevWifiConfigActivity opens directly.
                if (NetworkUtil.getNetWorkState(this) != 1) {
                    new AlertDialog.Builder(this).setTitle(getString(R.string.prompt))
                            .setMessage(getString(R.string.dev_wifi_config_string_conn_wifi))
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    Intent intent = new Intent(LoginActivity.this, DevWifiConfigActivity.class);
                    startActivity(intent);
                }
                break;
            }
            case R.id.search_push:
                // 清空，然后开始搜索，5秒后停止搜索
                mDevLists.clear();
                mIP4UidMap.clear();
                CloudEyeAPI.StopSearch();
                CloudEyeAPI.StartSearch(ConstUtil.SEARCH_PORT, this);
                if (mStopSearchRunnable != null) {
                    mLoginHandler.removeCallbacks(mStopSearchRunnable);
                }
                mLoginHandler.postDelayed(mStopSearchRunnable, 5000);
                break;
            case R.id.search_qrcode:
                // 摄像头权限自动获取
                startQRCode();
                break;
            case R.id.search_save:
                // The break inside the if leaves the switch, so save() is skipped while privacy is
                // unchecked.
                if(!mPrivacyCheckBox.isChecked()) {
                    AppUtil.showToast(getString(R.string.mail_login_please_agree_privacy));
                    break;
                }
                save();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the scanner (code 11002) is handled. The generated name
        // starts at record count plus one and increases until checkDevReocrdByName finds it free.
        // For example, with 3 records and DeviceName4 taken, the result is DeviceName5.
        if (requestCode == 11002 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("QRScanResult");
            try {
                if (AppUtil.filtrateDev(scanResult)) {
                    int devcount = CloudEyeAPP.getDeviceDB().getDeviceRecordCount();
                    devcount++;
                    String devname = "DeviceName" + devcount;
                    while (CloudEyeAPP.getDeviceDB().checkDevReocrdByName(devname)) {
                        devcount++;
                        devname = "DeviceName" + devcount;
                    }
                    // The scan fills only the UID, name and username. The password, IP, port and
                    // link mode are left as they are.
                    mDevUid.setText( scanResult );
                    mDevName.setText( devname );
                    mUserName.setText("admin");
                } else {
                    AppUtil.showToast( getString(R.string.qrcode_is_not_match) );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 11003: {
                // An empty grantResults, which Android delivers when the request is interrupted,
                // is treated as a refusal.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startQRCode();
                } else {
                    AppUtil.showToast(getString(R.string.please_open_camerapermission));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 停止搜索的任务
     */
    Runnable mStopSearchRunnable = new Runnable() {

        // One shared instance is posted by onClick with a 5000 ms delay. Because it is the same
        // object each time, removeCallbacks in onClick and onDestroy can cancel a stop that is
        // still pending.
        @Override
        public void run() {
            CloudEyeAPI.StopSearch();
        }
    };


    /**
     * 将设备记录保存到数据库
     */
    public void save() {
        // uid ends up as the P2P UID in mode 2 or a composite key in mode 1. For any other mode it
        // stays empty and goes straight to the filtrateDev check.
        String uid = "";
        if (TextUtils.isEmpty(mUserName.getText().toString())) {
            AppUtil.showToast( getString(R.string.dev_username_cannot_null) );
            return;
        }
        if (TextUtils.isEmpty(mDevName.getText().toString())) {
            AppUtil.showToast( getString(R.string.dev_name_cannot_null) );
            return;
        }
        // The limit check is strict: with exactly 50 stored records a 51st can still be added, and
        // only at 51 or more is saving refused.
        if (CloudEyeAPP.getDeviceDB().getDeviceRecordCount() > 50) {
            AppUtil.showToast( getString(R.string.over_dev_count) );
            return;
        }

        // The login entry is built before the mode checks but goes into mLoginMap only if every
        // check passes. Its state 3 and device type 0xFF match the values written to the
        // DeviceRecord below.
        DeviceLoginInfo devicesta = new DeviceLoginInfo();
        devicesta.setHandle(0L);
        devicesta.setState( 3 );
        devicesta.setDevname( mDevName.getText().toString() );
        devicesta.setUsername( mUserName.getText().toString() );
        devicesta.setPassword( mPassword.getText().toString() );
        devicesta.setNatType( 0 );
        devicesta.setDevType( 0xFF );
        devicesta.setAlarmInNum( 0 );
        devicesta.setDiskNum( 0 );
        devicesta.setTryCount( 0 );
        devicesta.setOnline( false );
        devicesta.setErrorCode( 0 );

        switch (mLinkModel) {
            case 1: {
                mIPImageView.setVisibility(View.VISIBLE);
                mIPLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mIP.getText().toString())) {
                    AppUtil.showToast( getString(R.string.login_ip_can_not_null) );
                    return;
                }
                if (TextUtils.isEmpty(mPort.getText().toString())) {
                    AppUtil.showToast( getString(R.string.login_port_can_not_null) );
                    return;
                }

                // An IP is accepted only if it contains a dot and AppUtil.isIP accepts it.
                if (!mIP.getText().toString().contains(".") || !AppUtil.isIP(mIP.getText().toString())) {
                    AppUtil.showToast( getString(R.string.login_ip_is_invialble) );
                    return;
                }
                if (!AppUtil.isInteger(mPort.getText().toString())) {
                    AppUtil.showToast( getString(R.string.login_port_is_invialble) );
                    return;
                }
                // Both bounds are exclusive, so ports 1025 to 65534 pass while 1024 and 65535 are
                // rejected.
                if ((Integer.valueOf(mPort.getText().toString()) <= 1024)
                        || (Integer.valueOf(mPort.getText().toString()) >= 65535)) {
                    AppUtil.showToast( getString(R.string.login_port_is_invialble) );
                    return;
                }

                // In this mode the UID is optional. If it is given, it must not already exist on
                // its own, and the composite key built below must not exist either.
                if (!TextUtils.isEmpty(mDevUid.getText().toString())) {
                    if (CloudEyeAPP.getDeviceDB().checkValidDeviceByKey(mDevUid.getText().toString())) {
                        AppUtil.showToast( getString(R.string.dev_is_already_exist) );
                        return;
                    }
                }
                uid = mDevUid.getText().toString();
                if (TextUtils.isEmpty( uid )) {
                    uid = "null";
                }
                uid = uid + ":" + mIP.getText().toString() + ":" + mPort.getText().toString();
                if (CloudEyeAPP.getDeviceDB().checkValidDeviceByKey(uid)) {
                    AppUtil.showToast( getString(R.string.dev_is_already_exist) );
                    return;
                }
                break;
            }
            case 2: {
                mIPImageView.setVisibility(View.GONE);
                mIPLayout.setVisibility(View.GONE);
                if (TextUtils.isEmpty(mDevUid.getText().toString())) {
                    AppUtil.showToast( getString(R.string.dev_uid_cannot_null) );
                    return;
                }
                // A P2P UID with "." or ":" gets the same toast as an empty one. Refusing ":"
                // means a P2P key can never equal a mode-1 composite key, which always contains
                // colons.
                if (mDevUid.getText().toString().contains(".")
                        || mDevUid.getText().toString().contains(":")) {
                    AppUtil.showToast( getString(R.string.dev_uid_cannot_null) );
                    return;
                }
                if ( CloudEyeAPP.getDeviceDB().checkValidDeviceByKey( mDevUid.getText().toString() ) ) {
                    AppUtil.showToast( getString(R.string.dev_is_already_exist) );
                    return;
                }
                uid = mDevUid.getText().toString();
                break;
            }
            default:
                break;
        }

        // filtrateDev is applied to the final key, which in mode 1 is the whole composite string.
        // If it fails, nothing is stored and the screen stays open.
        if (!AppUtil.filtrateDev(uid)) {
            AppUtil.showToast( getString(R.string.qrcode_is_not_match) );
        } else {
            // The put holds the lock on the shared mLoginMap object, so any other code that also
            // locks it cannot run its own access at the same time.
            synchronized (CloudEyeAPP.mLoginMap) {
                CloudEyeAPP.mLoginMap.put(uid, devicesta);
            }
            DeviceRecord devicerecord = new DeviceRecord();
            devicerecord.setUid( uid );
            devicerecord.setDevName( mDevName.getText().toString() );
            devicerecord.setUserName( mUserName.getText().toString() );
            devicerecord.setPassword( mPassword.getText().toString() );
            devicerecord.setDevType( 0xFF );
            devicerecord.setDevState( 3 );
            CloudEyeAPP.getDeviceDB().addDeviceRecord(devicerecord);
            // Set before navigating so that onDestroy leaves the other activities alone.
            mBackClickFlag = true;
            // The preview fields are set only when the new record is the only one stored, that is,
            // when the count is exactly 1 after adding.
            if(mFromMainActivityFlag || mFromBeautyBootActivityFlag) {
                if(CloudEyeAPP.getDeviceDB().getDeviceRecordCount() == 1) {
                    CloudEyeAPP.mLogin2Preview = true;
                    CloudEyeAPP.mUid4Preview = devicerecord.getUid();
                }
                Intent intent = new Intent(LoginActivity.this, MainActivity2.class);
                startActivity(intent);
            }else {
                Intent intent = new Intent(LoginActivity.this, DeviceManageActivity.class);
                startActivity(intent);
            }
            LoginActivity.this.finish();
        }
    }

    /**
     * 搜索到的设备信息
     *
     * @param szDevUID
     * @param szBuf
     * @param nBufSize
     * @param lpUserCtx
     */
    public void SearchDevCallBack(byte[] szDevUID, byte[] szBuf, int nBufSize, Object lpUserCtx) {
        // Called by the SDK for each device found by the search that onClick starts with this
        // activity as context. Message 805 is queued before the parsed IP4Dev is stored. Case 806
        // reads the map after the user picks a UID; where info did not parse or a new search
        // cleared the map there is no entry, and the IP and port are left as they are.
        // The whole szBuf array is decoded as JSON, and nBufSize is not used.
        String tmpUid = new String( szDevUID );
        Message devmessage = new Message();
        devmessage.obj = tmpUid;
        devmessage.what = 805;
        mLoginHandler.sendMessage(devmessage);
        mIP4UidMap.put(tmpUid, mGson.fromJson(new String(szBuf), IP4Dev.class));
        LogUtils.i("call SearchDevCallBack UID="+tmpUid+" BufSize="+new String(szBuf));
    }

    @Override
    protected void onDestroy() {
        // The search is stopped on every destroy, and the pending stop is removed so it cannot run
        // after the activity is gone.
        super.onDestroy();

        // 停止SDK搜索
        CloudEyeAPI.StopSearch();
        if (mStopSearchRunnable != null) {
            mLoginHandler.removeCallbacks(mStopSearchRunnable);
        }
        if (!mBackClickFlag) {
            CloudEyeAPP.getInstance().finishActivitys();
        }
        AppUtil.saveLog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This mirrors the back view, except that mBackClickFlag is set only when an origin flag
        // is true. Leaving the boot or no-origin screen with the back key therefore makes
        // onDestroy call finishActivitys.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.i("按下了back键 onKeyDown()");
            if (mFromDeviceManagerFlag) {
                mBackClickFlag = true;
                Intent intent = new Intent(LoginActivity.this, DeviceManageActivity.class);
                startActivity(intent);
            }
            if (mFromMainActivityFlag) {
                mBackClickFlag = true;
                Intent intent = new Intent(LoginActivity.this, MainActivity2.class);
                startActivity(intent);
            }
            LoginActivity.this.finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A non-static inner class, so handleMessage calls the activity's getString and fields
     * directly. It processes messages on the thread whose Looper it was created on.
     */
    private class LoginHandler extends Handler {
        private final WeakReference<LoginActivity> loginActivity;

        public LoginHandler(LoginActivity activity){
            loginActivity = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int devcount;
            String devname;
            switch (msg.what) {
                case 836:
                    // Messages 836, 837 and 838 each show a single login-failure toast and change
                    // no state.
                    AppUtil.showToast( getString(R.string.dev_login_failed) );
                    break;
                case 837:
                    AppUtil.showToast( getString(R.string.dev_login_failed_nameorpassword) );
                    break;
                case 838:
                    AppUtil.showToast( getString(R.string.dev_login_failed_server) );
                    break;

                case 805:
                    // UIDs rejected by filtrateDev are dropped. Each accepted UID rebuilds the
                    // popup from scratch with the full list and this handler, so with three
                    // devices found it is rebuilt three times and the last copy lists all three.
                    if (AppUtil.filtrateDev((String) msg.obj)) {
                        mDevLists.add((String) msg.obj);
                        if (Popup4PortraitUtil.mSerarchWindow != null) {
                            Popup4PortraitUtil.mSerarchWindow.dismiss();
                        }
                        Popup4PortraitUtil.mSerarchWindow = null;
                        Popup4PortraitUtil.initSearchWindow(LoginActivity.this, mDevLists, mLoginHandler);
                        // The window was created just above, so it is shown unless it already
                        // reports showing, in which case it is dismissed instead.
                        if (!Popup4PortraitUtil.mSerarchWindow.isShowing()) {
                            Popup4PortraitUtil.showSearchWindow(mSearchLineView);
                        } else {
                            Popup4PortraitUtil.mSerarchWindow.dismiss();
                        }
                    }
                    break;

                // Sent with the UID chosen in the search window, which gets mLoginHandler in
                // initSearchWindow. Searching stops and the form is filled from the IP4Dev stored
                // for that UID, if any. The username defaults to "admin".
                case 806:
                    CloudEyeAPI.StopSearch();
                    // Names a new device the same way as a QR scan: start at record count plus one
                    // and increase until checkDevReocrdByName finds the name free.
                    devcount = CloudEyeAPP.getDeviceDB().getDeviceRecordCount();
                    devcount++;
                    devname = "DeviceName" + devcount;
                    while (CloudEyeAPP.getDeviceDB().checkDevReocrdByName(devname)) {
                        devcount++;
                        devname = "DeviceName" + devcount;
                    }
                    // The IP fields are made visible only in mode 1. In P2P mode the IP and port
                    // are still filled below but stay hidden.
                    if(mLinkModel == 1) {
                        mIPImageView.setVisibility(View.VISIBLE);
                        mIPLayout.setVisibility(View.VISIBLE);
                    }
                    IP4Dev ip4Dev = mIP4UidMap.get((String) msg.obj);
                    if (ip4Dev != null) {
                        mIP.setText( ip4Dev.getRemoteIP() );
                        mPort.setText( ip4Dev.getDirectPort()+"" );
                    }
                    mDevUid.setText( (String) msg.obj );
                    mDevName.setText( devname );
                    mUserName.setText("admin");
                    break;
                default:
                    break;
            }
        }
    }
}
