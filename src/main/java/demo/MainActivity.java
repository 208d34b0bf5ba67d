/*
 * Starts the app. It sets a fullscreen window and checks runtime permissions on Android 6.0 and
 * later, then initialises ExclusiveAgent. In the SDK callback it shows a splash, loads config.ini,
 * checks the network and the optional APK update, and starts the game engine only when the update
 * result is 1. It adds the ad layout over the content and passes itself and its banner containers
 * to InsideNativeBridge. Lifecycle events reach the engine only after isLoad is set, and the
 * engine pause is delayed through InsideNativeBridge.GMainHandler with the activity as token.
 * Returning from the network settings re-runs the update check.
 */
package demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.m4399.ea.api.ExclusiveAgent;
import cn.m4399.ea.spi.OnInitGlobalListener;

import com.cxyyx.qskldapk.m4399.R;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.config.config;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends Activity implements EasyPermissions.PermissionCallbacks {

    public static final String TAG = "tsdk." + MainActivity.class.getSimpleName();
    /**
     * Request code for the network settings screen. onActivityResult runs the update check again
     * when that screen returns.
     */
    public static final int AR_CHECK_UPDATE = 1;

    /**
     * The engine plugin and its runtime proxy exist only after initEngine, and isLoad guards every
     * lifecycle call on them.
     */
    private IPlugin mPlugin = null;
    private IPluginRuntimeProxy mProxy = null;

    /**
     * Set at the end of initEngine, after the engine view has been added.
     */
    boolean isLoad = false;
    public static SplashDialog mSplashDialog = null;
    boolean isExit = false;

    public static final int REQUEST_CODE = 1911;

    /**
     * hasPermissions is true only when every entry is held, so one missing permission leads to a
     * request for the whole list.
     */
    private static String[] permissions = {
            "android.permission.WAKE_LOCK", "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
            "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.ACCESS_WIFI_STATE",
            "android.permission.READ_PHONE_STATE", "android.permission.VIBRATE", "android.permission.REQUEST_INSTALL_PACKAGES",
            "android.permission.ACCESS_FINE_LOCATION"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is added, which is why it comes first
        // in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        InitFirst();
    }

    private void InitFirst() {
        // Below API 23, permissions are granted at install time, so the SDK starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        } else {
            InitSDK();
        }
    }

    private void InitSDK() {
        // The activation callback moves on to InitGameMain for every reported state, so the game
        // starts whether activation succeeded or not.
        ExclusiveAgent.init(this, "128625", false, new OnInitGlobalListener() {
            @Override
            public void onActivationState(int state, String retMessage) {
                Log.d(TAG, "ExclusiveAgent.init: " + retMessage + "    =>  " + state);
                InitGameMain();
            }
        });
    }


    public void ShowSplashDialog() {
        // The activity is handed to JSBridge before the splash is shown.
        JSBridge.mMainActivity = this;
        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();
    }

    /**
     * 游戏显示主界面
     */
    public void InitGameMain() {
        // The splash goes first, so that the network dialog of checkApkUpdate shows above it.
        ShowSplashDialog();
        // initEngine puts the engine view under the ad layout added below, whether the update
        // callback runs it now or later.
        checkApkUpdate(this);

        // The layout is inflated without a parent and added full size on top of the existing
        // content with addContentView.
        LayoutInflater inflater = LayoutInflater.from(this);
        RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View content = inflater.inflate(R.layout.activity_game_main, null);
        addContentView(content, adViewLayoutParams);

        // The activity and both banner containers are handed to InsideNativeBridge here, and its
        // banner methods need them.
        InsideNativeBridge.GMainActivity = this;
        InsideNativeBridge.GNativeBannerAdAdvanceContainer  = findViewById(R.id.native_banner_ad_container);
        InsideNativeBridge.GNativeBannerAdSubContainer      = findViewById(R.id.native_banner_ad_sub_container);

        Log.d(TAG, "view: " + InsideNativeBridge.GNativeBannerAdAdvanceContainer + ", v2: " + InsideNativeBridge.GNativeBannerAdSubContainer);

        InsideNativeBridge.Initialize();
    }

    public void initEngine() {

        // The proxy is attached before game_plugin_init runs.
        mProxy = new RuntimeProxy(this);
        mPlugin = new GameEngine(this);

        mPlugin.game_plugin_set_runtime_proxy(mProxy);

        // 使用本地 h5 资源运行
        mPlugin.game_plugin_set_option("localize", "true");
        mPlugin.game_plugin_set_option("gameUrl", "http://stand.alone.version/index.js");

        mPlugin.game_plugin_init(3);
        ((ViewGroup) findViewById(android.R.id.content)).addView(mPlugin.game_plugin_get_view(), 0);

        // Lifecycle methods call mPlugin only once this is true.
        isLoad = true;

    }

    public boolean isOpenNetwork(Context context) {
        // When the config turns the network check off, the device counts as online without
        // querying ConnectivityManager.
        if (!config.GetInstance().m_bCheckNetwork) {
            return true;
        }
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Online means an active network exists that is both available and connected. With no
        // active network the first test fails and the others are skipped.
        return connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isAvailable() && connManager.getActiveNetworkInfo().isConnected();

    }

    public void settingNetwork(final Context context, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("连接失败，请检查网络或与开发商联系").setMessage("是否对网络进行设置?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A failure to open the settings is only printed; the dialog is already gone and
                // no result comes back.
                try {
                    Intent intent = null;
                    //先判断当前系统版本
                    if (Integer.valueOf(Build.VERSION.SDK) > 10) {//3.0以上打开设置界面，也可以直接用ACTION_WIRELESS_SETTINGS打开到wifi界面
                        intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                        intent.setComponent(comp);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Declining closes the activity, so the game never starts without a network.
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ((Activity) context).finish();
            }
        });

        final AlertDialog mAlertDialog = builder.create();
        // Touching outside the dialog doesn't dismiss it.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
    }

    public void checkApkUpdate(final Context context, final ValueCallback<Integer> callback) {
        // When offline, only the dialog is shown and the callback is not called. The check resumes
        // through onActivityResult when the settings screen returns with AR_CHECK_UPDATE.
        if (!isOpenNetwork(context)) {
            settingNetwork(context, AR_CHECK_UPDATE);
            return;
        } else {
            // IsHandleUpdateAPK defaults to "0". "0" skips the update and reports 1; any other
            // value hands the check to AutoUpdateAPK and forwards its result.
            String IsHandleUpdate = config.GetInstance().getProperty("IsHandleUpdateAPK", "0");
            if (!"0".equals(IsHandleUpdate)) {
                Log.e("0", "==============Java流程 checkApkUpdate");
                new AutoUpdateAPK(context, new ValueCallback<Integer>() {
                    @Override
                    public void onReceiveValue(Integer mResult) {
                        //=========== 返回更新结果 , 1 成功
                        Log.e("", ">>>>>>>>>>>>>>>>>>");
                        callback.onReceiveValue(mResult);
                    }
                });
            } else {
                Log.e("0", "==============Java流程 checkApkUpdate 不许要自己管理update");
                callback.onReceiveValue(1);
            }
        }

    }

    public void checkApkUpdate(final Context context) {
        // config.ini is read from the assets on the classpath and loaded before the check, since
        // isOpenNetwork and the update property read it. Each retry reloads it.
        InputStream in = getClass().getResourceAsStream("/assets/config.ini");
        config.GetInstance().init(in);
        checkApkUpdate(context, new ValueCallback<Integer>() {

            @Override
            public void onReceiveValue(Integer mResult) {
                // Only 1 starts the engine; any other result closes the activity.
                if (mResult == 1) {

//                    更新完成，进入引擎
                    initEngine();


                } else {

//                    更新失败
                    finish();
                }
            }
        });

    }

    protected void onPause() {
        super.onPause();
        // The bridge pauses first and the engine 1000 ms later, unless onResume comes first.
        // isLoad is checked again when the delayed runnable runs.
        if (isLoad && InsideNativeBridge.GMainHandler != null) {
            InsideNativeBridge.OnPause();
            // Posting with the activity as token lets onResume remove this pending pause by token.
            InsideNativeBridge.GMainHandler.postAtTime(new Runnable(){
                @Override
                public void run() {
                    if(isLoad) {
                        mPlugin.game_plugin_onPause();
                    }
                }
            }, this, SystemClock.uptimeMillis() + 1000);
        } else {
            // Without the main handler, the engine is paused at once.
            if (isLoad) {
                mPlugin.game_plugin_onPause();
            }
        }
    }

    protected void onResume() {
        super.onResume();
        // A pending engine pause from onPause is dropped. The engine resumes immediately, with no
        // delay. InsideNativeBridge.OnResume acts only once GMainActivity has been set.
        InsideNativeBridge.GMainHandler.removeCallbacksAndMessages(this);
        if (isLoad) {
            mPlugin.game_plugin_onResume();
        }
        InsideNativeBridge.OnResume();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Engine teardown happens only if initEngine ran.
        if (isLoad) {
            mPlugin.game_plugin_onDestory();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @AfterPermissionGranted(REQUEST_CODE)
    private void checkPermission() {
        // When all permissions are held it goes straight to InitSDK; otherwise the system request
        // is shown with the rationale text.
        if (EasyPermissions.hasPermissions(this, permissions)) {
            InitSDK();
        } else {
            EasyPermissions.requestPermissions(this, "欢迎使用,我们需要以下权限", REQUEST_CODE, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions passes the result to onPermissionsGranted or onPermissionsDenied and,
        // when all are granted, to checkPermission. In the check below, permissions is the
        // parameter with the requested names, not the static field.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // The SDK is started after every permission result. When all were granted, EasyPermissions
        // has already started it through checkPermission.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            InitSDK();
        }
    }

    /**
     * Only logs; starting the SDK is left to onRequestPermissionsResult and checkPermission.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //成功获取权限
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size() + Arrays.deepToString(perms.toArray()));
    }

    /**
     * Denied permissions are only logged, and onRequestPermissionsResult still starts the SDK.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //未获得的权限
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size() + Arrays.deepToString(perms.toArray()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从应用设置界面返回
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // A return from the app settings screen only shows a toast; nothing is checked again.
            Toast.makeText(this, R.string.returned_from_app_settings_to_activity, Toast.LENGTH_SHORT).show();
        } else if (requestCode == AR_CHECK_UPDATE) {
            // Back from the network settings: check again.
            checkApkUpdate(this);
        }
    }

}
