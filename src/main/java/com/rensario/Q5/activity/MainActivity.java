/*
 * Runs a web app inside a WebView and gives its pages native features through one JavaScript
 * bridge named mAndroid. Pages send invokeArg a '+'-separated command; it stores the fields and
 * asks for permissions with codes 0x7a–0x82 (122–130), and doSomeThings then starts the camera,
 * location, scanner, contacts, download, face check or printing. Results come back through
 * activity results, listeners, broadcasts and worker threads, which post a code to mHandler. That
 * handler runs on the main thread and calls a page function through loadUrl("JavaScript:...").
 * Fields such as mArg, mFace, mPos and mFileName carry each request's data from the command to its
 * callback, so a second command of the same kind sent before the first finishes overwrites them.
 * Printing goes either to the built-in PosApi printer on 5501 models or to a Bluetooth TSC label
 * printer reached through DeviceConnFactoryManager.
 */
package com.rensario.Q5.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.posapi.PosApi;
import android.posapi.PrintQueue;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;
import com.jaeger.library.StatusBarUtil;
import com.rensario.Q5.MyApplication;
import com.rensario.Q5.R;
import com.rensario.Q5.base.BaseActivity;
import com.rensario.Q5.utils.ContactUtil2s;
import com.rensario.Q5.utils.CustomToast;
import com.rensario.Q5.utils.DeviceIdUtil;
import com.rensario.Q5.utils.Loads;
import com.rensario.Q5.utils.NetUtil;
import com.rensario.Q5.utils.PhotoUtils;
import com.rensario.Q5.utils.PlatformUtil;
import com.rensario.Q5.utils.SPUtils;
import com.rensario.Q5.utils.SelectPicPipupWindow;
import com.rensario.Q5.utils.Utils;
import com.rensario.Q5.utils.WebUtils;
import com.rensario.Q5.utils.WebserviceHelper;
import com.rensario.Q5.utils.getPhotoFromPhotoAlbum;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.tencent.bugly.Bugly;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/*
 * 主界面
 */
public class MainActivity extends BaseActivity {
    private WebView mWebView;
    private String mUrl;
    private String mArg;
    private String mArg2;
    private String mTakePhoto;
    private Context mContext;
    /**
     * Request codes for the gallery picker and the camera; onActivityResult matches the returned
     * request code against them.
     */
    private final static int CODE_GALLERY_REQUEST = 0xa0;
    private final static int CODE_CAMERA_REQUEST = 0xa1;
    private final static int CODE_RESULT_REQUEST = 0xa2;
    /**
     * Request codes for the two WebView file-chooser paths; onActivityResult uses them to decide
     * whether mUploadMessage or mUploadMessage5 gets the result.
     */
    public static final int FILECHOOSER_RESULTCODE = 5173;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 5174;
    private Uri imageUri;
    private Uri cropImageUri;
    private SelectPicPipupWindow menuWindow2;
    /**
     * The camera writes to fileUri and the photo is read back through fileCropUri; both name the
     * same q5.jpg at the storage root, so the read gets the photo just taken.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/q5.jpg");
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/q5.jpg");
    private String mImagePath;//照片地址
    private Bitmap bitmap;//压缩后图片
    String methodName = "UploadImage";
    String fileName = Environment.getExternalStorageDirectory().getPath() + "/q5.jpg";
    private String mScan;
    /**
     * initComparison posts two Base64 images here, with an api key and secret read from saved
     * settings.
     */
    private String mCompareUrl = "https://api-cn.faceplusplus.com/facepp/v3/compare";
    private HashMap<String, String> mMap = new HashMap<>();
    /**
     * Holds the entries of a readcontactdetail command; handler case 0x06 empties it after the
     * details reach the page, so each request starts from an empty list.
     */
    private ArrayList<String> mList_Name = new ArrayList<>();
    private String mAddressList;
    private JSONObject jsonObject2;
    private JSONArray contactData2;
    private String mPhoneDetail;
    private String mStr;
    private String mId;
    private String uploadBuffer;
    private ProgressDialog progressDialog;
    /**
     * The "rensario" folder under external storage. initDownFile, savePicture and saveHead set it,
     * while initCommit and handler case 0x07 read it, so one of the setters must run first.
     */
    private File rensario;
    private String mFileUrl;
    private String mFileName;
    private String results;
    private String mFace;
    private Loads mLoads;
    private String mLatitude;
    private String mLongitude;
    private String mPhone;
    private String mPos;
    private String mUUID;
    private String mWifi;
    private String mRed;
    private String mAlias;
    private String mTrue;
    private PushAgent mPushAgent;
    private LocationService locationService;
    /**
     * Handler case 0x15 re-posts itself every 200 ms for as long as this stays "aa".
     */
    private String mDone = "aa";
    /**
     * Set from a "loaddone+value" command. "0" makes case 0x1a call loaddone() in the page after
     * 500 ms; any other value hides the loader and placeholder.
     */
    private String mDone2 = "123";
    private String custom;
    /**
     * Stays "aa" until onPageFinished sets "bb". Case 0x17 polls it every 800 ms, so a custom page
     * from the launch intent loads only after a page has finished.
     */
    private String mPushTag = "aa";
    private int mFaceNum = 0;
    /**
     * Starts at 0 and becomes 1 on the first finished page, so onPageFinished calls identityFace()
     * for that first page only.
     */
    private int mFaceNum2 = 0;
    private Boolean mBlean = false;
    private int REQUEST_CODE_SCAN = 111;
    /**
     * Slot index into DeviceConnFactoryManager.getDeviceConnFactoryManagers() for the Bluetooth
     * label printer; a request-17 result replaces it with that result's "id" extra.
     */
    private int id = 0;
    /**
     * "aa" until receiver hears that the Bluetooth printer is connected, then "bb".
     * doSomeThings(130) opens the device list while it is "aa" and prints directly afterwards.
     */
    private String mStatus = "aa";
    private byte mGpioPower = 0x1e; //条码模块电源控制引脚
    /**
     * Created by initPrinter, which startAction calls on 5501 models; openDevice, printImg,
     * scanDown and run all call it.
     */
    private static PosApi mPosSDK = null;
    private int mCurSerialNo = 3;
    private int mBaudrate = 4;
    /**
     * startAction sets type and mSign to "bb" together on 5501 models. type gates openDevice in
     * onResume and the printimg2 branch, and mSign gates the unregistering in onDestroy.
     */
    private String type = "aa";//设备型号 5501为bb
    private String mPic;
    private byte mGpioTrig = 0x29;
    private String mSign = "aa";
    private String mHeight;
    private String mWidth;
    private Bitmap mBitmap;
    private static PrintQueue mPrintQueue;
    private MediaPlayer player;
    /**
     * receiver2 puts each scanned code into this intent as "data" and broadcasts it.
     */
    private Intent myIntent1 = new Intent("hibory.intent.action_input_data");
    private WebSettings settings;
    private static final String APP_CACHE_DIRNAME = "/webcache";//WebView缓存目录
    /**
     * Pending file-chooser callbacks from the page; onActivityResult answers each one once with
     * onReceiveValue and then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessage5;
    private ThreadPool threadPool;
    private static final int PRINTER_COMMAND_ERROR = 0x1b;
    private static final int CONN_MOST_DEVICES = 0x11;
    private static final int CONN_PRINTER = 0x1c;
    private String mEm4;
    private String mMob;
    private String mEm2;
    private String mEm;
    private String mJob12;
    private String mJob;
    private String mFilePath;
    private ImageView mIvs;
    private ImageView mIvs22;
    private ScanBroadcastReceiver scanBroadcastReceiver;

    /**
     * The point where results are handed back to the page, on the main thread. Worker threads,
     * listeners and invokeArg post a what code here, and the matching case calls a page function,
     * shows a toast or starts a screen.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x00://拍照后处理
                    // msg.obj is the upload reply that connectWebService posted with what 0. mArg
                    // is the tag the page sent with takephoto and is returned unchanged.
                    mWebView.loadUrl("JavaScript:afterTakePhoto('" + mArg + "','" + msg.obj.toString() + "')");
                    break;
                case 0x01://定位结果
                    String lat = msg.getData().getString("latitude");
                    String lon = msg.getData().getString("longitude");
                    // LinkedHashMap keeps insertion order, so the JSON reads latitude, longitude,
                    // Source, e.g. {"latitude":"31.2","longitude":"121.4","Source":"Baidu"}.
                    LinkedHashMap map2 = new LinkedHashMap();
                    map2.put("latitude", lat);
                    map2.put("longitude", lon);
                    map2.put("Source", "Baidu");
                    JSONObject json = new JSONObject(map2);
                    // mPos records which command asked: "aa" for getposition and "bb" for
                    // getposition4attend. A null mPos sends nothing.
                    if (mPos != null) {
                        if (mPos.equals("aa")) {
                            mWebView.loadUrl("JavaScript:afterGetPosition('" + json.toString() + "')");
                        } else if (mPos.equals("bb")) {
                            mWebView.loadUrl("JavaScript:afterGetPosition4Attend('" + json.toString() + "')");
                        }
                    }
                    break;
                case 0x02://扫描二维码
                    // jsText escapes the scanned text before it goes between single quotes. mArg2
                    // is the tag from the scancode command.
                    mWebView.loadUrl("JavaScript:afterScanCode('" + jsText(mScan) + "','" + mArg2 + "')");
                    break;
                case 0x03://获取网络类型
                    mWebView.loadUrl("JavaScript:afterGetNetworkType('" + jsText(mWifi) + "')");
                    break;
                case 0x04://获取UUID
                    mWebView.loadUrl("JavaScript:afterGetUUID('" + mUUID + "')");
                    break;
                case 0x05://读取通讯录
                    mWebView.loadUrl("JavaScript:afterReadContactors('" + jsText(mAddressList) + "')");
                    break;
                case 0x06://读取通讯录详情
                    // The detail array built by initName arrives in msg.obj. The name list is
                    // cleared after the call so the next readcontactdetail starts empty.
                    mWebView.loadUrl("JavaScript:afterReadContactorDetail ('" + jsText(msg.obj.toString()) + "')");
                    mList_Name.clear();
                    break;
                case 0x07://保存附件
                    // initDownFile set rensario, and invokeArg set mFileName, before the download
                    // began, so this path is where FileCallback saved the file.
                    String path = rensario.getAbsolutePath() + "/" + mFileName;
                    mWebView.loadUrl("JavaScript:afterSaveAttachment ('" + path + "')");
                    break;
                case 0x08:
                    Intent switchIntent = new Intent(mContext, LoginActivity.class);
                    switchIntent.putExtra("aa123", "aa");
                    startActivity(switchIntent);
                    break;
                case 0x09://设置推送别名
                    mPushAgent = PushAgent.getInstance(mContext);
                    // Registers the alias from the logindone command with alias type "Q5"; the
                    // result callback is left empty.
                    mPushAgent.setAlias(mAlias, "Q5", new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean isSuccess, String message) {

                        }
                    });
                    break;
                case 0x0a://人脸识别
                    Intent faceIntent = new Intent(mContext, FaceActivity.class);
                    faceIntent.putExtra("mId", mId);
                    faceIntent.putExtra("str", mStr);
                    faceIntent.putExtra("url", mUrl);
                    faceIntent.putExtra("result", results);
                    faceIntent.putExtra("mnot", mTrue);
                    startActivity(faceIntent);
                    break;
                case 0x0B://设置角标数字
                    // mRed comes straight from the setbadge command; Integer.parseInt throws
                    // NumberFormatException on a non-numeric count.
                    ShortcutBadger.applyCount(mContext, Integer.parseInt(mRed));
                    break;
                case 0x0C:
                    // Counts the stored badge down by one. "3" becomes 2 and the badge shows 2.
                    // "1" or "0" store 0 or -1, and the badge is set to 0, never negative.
                    String str = SPUtils.getString(mContext, "red", "0");
                    int i = Integer.parseInt(str) - 1;
                    SPUtils.put(mContext, "red", String.valueOf(i));
                    if (i > 0) {
                        ShortcutBadger.applyCount(mContext, i);
                    } else {
                        ShortcutBadger.applyCount(mContext, 0);
                    }
                    break;
                case 0x0d://获取客户编号
                    String number = SPUtils.getString(mContext, "number", "");
                    mWebView.loadUrl("JavaScript:afterGetCustCode('" + number + "')");
                    break;
                case 0x0e://人脸识别成功
                    CustomToast.showToast(mContext, "检测成功!");
                    // Cases 0x0e, 0x0f and 0x12 report the face comparison to the page with mFace,
                    // the tag from the identityface command, plus true or false, and hide the
                    // placeholder.
                    mWebView.loadUrl("JavaScript:afterIdentityFace('" + mFace + "',true)");
                    mIvs.setVisibility(View.GONE);
                    break;
                case 0x0f://人脸识别失败
                    CustomToast.showToast(mContext, "未检测出是同一人!");
                    mWebView.loadUrl("JavaScript:afterIdentityFace('" + mFace + "',false)");
                    mIvs.setVisibility(View.GONE);
                    break;
                case 0x10://加载
                    // Cases 0x10 and 0x11 show and hide the loader; the isShowing checks make a
                    // repeated request harmless.
                    if (!mLoads.isShowing()) {
                        mLoads.show();
                    }
                    break;
                case 0x11://取消加载
                    if (mLoads.isShowing()) {
                        mLoads.dismiss();
                    }
                    break;
                case 0x12:
                    CustomToast.showToast(mContext, "请重新检测!");
                    mWebView.loadUrl("JavaScript:afterIdentityFace('" + mFace + "',false)");
                    mIvs.setVisibility(View.GONE);
                    break;
                case 0x13:
                    // Shown with the application context because finish() follows at once, and the
                    // toast has to outlive this activity.
                    CustomToast.showToast(Bugly.applicationContext, "抱歉，您访问的系统不可用，请咨询系统管理员或重新输入编号!");
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    startActivity(loginIntent);
                    finish();
                    break;
                case 0x14:
                    if (mLoads.isShowing()) {
                        mLoads.dismiss();
                    }
                    mIvs.setVisibility(View.GONE);
                    break;
                case 0x15:
                    // Keeps calling loaddone() in the page every 200 ms until mDone is no longer
                    // "aa", then hides the placeholder.
                    if (mDone.equals("aa")) {
                        mWebView.loadUrl("JavaScript:loaddone()");
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mHandler.sendEmptyMessage(0x15);
                            }
                        }, 200);
                    } else {
                        mIvs.setVisibility(View.GONE);
                    }
                    break;
                case 0x16:
                    // Opens the page saved under "push", then clears the saved value so later page
                    // loads do not open it again.
                    String url = SPUtils.getString(mContext, "push", "");
                    mWebView.loadUrl("JavaScript:loadSpecPage('" + url + "')");
                    SPUtils.put(mContext, "push", null);
                    break;
                case 0x17:
                    // Waits in 800 ms steps until onPageFinished has set mPushTag, then opens the
                    // custom page from the launch intent.
                    if (mPushTag.equals("aa")) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mHandler.sendEmptyMessage(0x17);
                            }
                        }, 800);
                    } else {
                        mWebView.loadUrl("JavaScript:loadSpecPage('" + custom + "')");
                    }
                    break;
                case 0x18:
                    // Starts a new MainActivity without animation and finishes this one, so
                    // startAction runs again and reads the "url2" just saved by setlan.
                    Intent restartIntent = new Intent(mContext, MainActivity.class);
                    restartIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(restartIntent);
                    finish();
                    break;
                case 0x19:
                    mWebView.loadUrl("JavaScript:loaddone()");
                    break;
                case 0x1a:
                    // Case 0x1a acts on the value from "loaddone+value". "0" runs loaddone() (case
                    // 0x19) after 500 ms; any other value ends the loading state.
                    if (mDone2.equals("0")) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mHandler.sendEmptyMessage(0x19);
                            }
                        }, 500);
                    } else {
                        if (mLoads.isShowing()) {
                            mLoads.dismiss();
                        }
                        mIvs.setVisibility(View.GONE);
                    }
                    break;
                // CONN_PRINTER and PRINTER_COMMAND_ERROR are posted from btnLabelPrint's worker
                // thread so the toasts show on the main thread.
                case CONN_PRINTER://打印机未连接
                    CustomToast.showToast(mContext, "请先连接打印机!");
                    break;
                case PRINTER_COMMAND_ERROR://打印机不是TSC指令
                    CustomToast.showToast(mContext, "打印机指令错误!");
                    break;
            }
        }
    };
    /**
     * Listens for the Bluetooth printer's connection broadcasts. On "connected" it sets mStatus
     * and prints at once, which finishes a print that had to connect first.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case DeviceConnFactoryManager.ACTION_CONN_STATE:
                    int state = intent.getIntExtra("state", -1);
                    int id1 = intent.getIntExtra("id", -1);
                    switch (state) {
                        case DeviceConnFactoryManager.CONN_STATE_DISCONNECT://未连接
                            // Only a disconnect of this activity's printer slot shows a toast; the
                            // other states toast whatever slot sent them.
                            if (id == id1) {
                                Toast.makeText(context, "未连接", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case DeviceConnFactoryManager.CONN_STATE_CONNECTING://连接中
                            Toast.makeText(context, "连接中", Toast.LENGTH_SHORT).show();
                            break;
                        case DeviceConnFactoryManager.CONN_STATE_CONNECTED://已连接
                            Toast.makeText(context, "已连接", Toast.LENGTH_SHORT).show();
                            mStatus = "bb";
                            btnLabelPrint();
                            break;
                        case DeviceConnFactoryManager.CONN_STATE_FAILED://连接失败
                            Utils.toast(MainActivity.this, getString(R.string.str_conn_fail));
                            Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    mHandler.obtainMessage(7).sendToTarget();
                    break;
            }
        }
    };

    /**
     * Registers the location listener each time the activity becomes visible. onStop removes it,
     * so location fixes arrive only while the activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        locationService = ((MyApplication) getApplication()).locationService;
        locationService.registerListener(mListener);
    }

    /**
     * Builds the screen: status bar color, launch-intent page, saved server URL, 5501 hardware,
     * the printer receiver, and the WebView with its bridge and clients. The other methods use
     * mContext, mWebView, mIvs and mLoads, which are set here.
     */
    @SuppressLint({"JavascriptInterface", "ObsoleteSdkInt"})
    @Override
    public void startAction() {
        mContext = this;
        EventBus.getDefault().register(this);
        // A color saved by setbarcolor takes priority; without one the theme color resource is
        // used.
        if (SPUtils.getString(mContext, "color", "") != null && !SPUtils.getString(mContext, "color", "").equals("")) {
            StatusBarUtil.setColor(this, Color.parseColor(SPUtils.getString(mContext, "color", "")), 0);
        } else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.colors), 0);
        }
        mWebView = findViewById(R.id.mWebView);
        mIvs = findViewById(R.id.iv_placeholder);
        Intent intent1 = getIntent();
        // A "custom" extra names a page to open. Case 0x17 holds it back until a page has finished
        // loading.
        if (intent1.getStringExtra("custom") != null) {
            custom = intent1.getStringExtra("custom");
            mHandler.sendEmptyMessage(0x17);
        }
        mLoads = new Loads(this);
        //人脸对比服务地址,可由设置"faceurl"改指
        mCompareUrl = SPUtils.getString(mContext, "faceurl", mCompareUrl);
        // mUrl is replaced only by a saved "url2" longer than 10 characters, and then results and
        // strs load with it. results, minus its first character, is the base of the service and
        // download URLs.
        if (SPUtils.getString(mContext, "url2", "").length() > 10) {
            mUrl = SPUtils.getString(mContext, "url2", "");
            results = SPUtils.getString(mContext, "results", "");
            mStr = SPUtils.getString(mContext, "strs", "");
        }
        // 5501 models get the built-in printer and scanner: initPrinter, a receiver for the scan
        // key broadcast, receiver2 for scanned data, and a beep player.
        if (Build.MODEL.contains("5501")) {
            type = "bb";
            mSign = "bb";
            initPrinter();
            //注册广播
            scanBroadcastReceiver = new ScanBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ismart.intent.scandown");
            registerReceiver(scanBroadcastReceiver, intentFilter);
            //扫描广播
            IntentFilter intentFilter2 = new IntentFilter();
            intentFilter2.addAction("cn.ismart1.pos.commStatus");
            registerReceiver(receiver2, intentFilter2);
            //音效
            player = MediaPlayer.create(getApplicationContext(), R.raw.beep);
        }
        IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
        filter.addAction(DeviceConnFactoryManager.ACTION_CONN_STATE);
        registerReceiver(receiver, filter);
        settings = mWebView.getSettings();
        WebUtils.webSetting(settings);
        // Makes this activity's @JavascriptInterface methods (invokeArg here) callable from page
        // script as mAndroid.
        mWebView.addJavascriptInterface(this, "mAndroid");
        mWebView.loadUrl(mUrl);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //站外链接交给浏览器打开,其页面不能调用 mAndroid
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mUrl).getHost())) {
                    // TextUtils.equals treats two null hosts as equal. If no app can open the
                    // link, the error is logged and the link is still consumed.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Links on the same host load in this WebView, where the mAndroid bridge is
                // available.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start shows the placeholder image and the loader; handler cases such
                // as 0x14 and 0x1a hide them again.
                mIvs.setVisibility(View.VISIBLE);
                if (!mLoads.isShowing()) {
                    mLoads.show();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书校验失败时取消加载
                handler.cancel();
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Defines invokeAPP in each loaded page as a wrapper over mAndroid.invokeArg, so
                // page script can call invokeAPP("getuuid") and the other commands.
                mWebView.loadUrl("JavaScript: function invokeAPP(arg){mAndroid.invokeArg(arg);}");
                if (mFaceNum2 <= 0) {
                    mFaceNum2++;
                    mWebView.loadUrl("JavaScript:identityFace()");
                }
                mPushTag = "bb";
                // A saved push page longer than 4 characters opens now. Setting mPushTag to "bb"
                // above also releases case 0x17.
                if (SPUtils.getString(mContext, "push", "").length() > 4) {
                    mHandler.sendEmptyMessage(0x16);
                }
                // First-run check. With no "one" flag the flag is stored and loaddone() is called
                // (case 0x19); on later runs the loader and placeholder are simply hidden (case
                // 0x14).
                if (SPUtils.getString(mContext, "one", "") != null && SPUtils.getString(mContext, "one", "").length() > 4) {
                    mHandler.sendEmptyMessage(0x14);
                } else {
                    SPUtils.put(mContext, "one", "123456789");
                    mHandler.sendEmptyMessage(0x19);
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            // 网页选择文件的回调
            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                // These overloads are for WebView versions before onShowFileChooser. They all lead
                // to the three-argument version.
                openFileChooser(uploadFile, "*/*");
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                openFileChooser(uploadFile, acceptType, null);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                // acceptType and capture are ignored; the chooser offers files of any type.
                mUploadMessage = uploadFile;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT); // 选择文件
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }


            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // A callback still pending is answered with null before the new one is stored, so
                // the page's earlier request ends.
                if (mUploadMessage5 != null) {
                    mUploadMessage5.onReceiveValue(null);
                    mUploadMessage5 = null;
                }
                mUploadMessage5 = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
                } catch (ActivityNotFoundException e) {
                    // If no app can pick files, the callback is dropped, and returning false tells
                    // WebView that no chooser opened.
                    mUploadMessage5 = null;
                    return false;
                }
                return true;
            }
        });
    }


    private void initPrinter() {
        // Sets up the built-in printer: choose a device string from Build.MODEL and Build.DISPLAY,
        // register mCommEventListener, then create and start the PrintQueue. The tests run in
        // order, so a 5501 device whose Build.DISPLAY matches an earlier test takes that branch's
        // string.
        mPosSDK = PosApi.getInstance(this);
        if (Build.MODEL.contains("LTE")) {
            mPosSDK.initPosDev("ima35s09");
        } else if (Build.DISPLAY.contains("3508")) {
            mPosSDK.initPosDev("ima35s09");
        } else if (Build.DISPLAY.contains("403")) {
            mPosSDK.initPosDev("ima35s09");
        } else if (Build.DISPLAY.contains("35S09")) {
            mPosSDK.initPosDev("ima35s09");
        } else {
            if (Build.MODEL.contains("5501")) {
                mPosSDK.initPosDev("ima35s12");
            } else {
                mPosSDK.initPosDev("ima80m01");
            }
        }
        mPosSDK.setOnComEventListener(mCommEventListener);
        mPrintQueue = new PrintQueue(this, mPosSDK);
        mPrintQueue.init();

        mPrintQueue.setOnPrintListener(new PrintQueue.OnPrintListener() {
            @Override
            public void onFinish() {
                Toast.makeText(getApplicationContext(), "打印完成", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(int state) {
                // Failure states 1–4 each open a dialog through showTip; other state values are
                // ignored.
                switch (state) {
                    case 1:
                        showTip("打印缺纸");
                        break;
                    case 2:
                        showTip("打印失败");
                        break;
                    case 3:
                        showTip("电压过低");
                        break;
                    case 4:
                        showTip("电压过高");
                        break;
                }
            }

            @Override
            public void onGetState(int code) {

            }

            @Override
            public void onPrinterSetting(int state) {
                switch (state) {
                    case 0:
                        Toast.makeText(MainActivity.this, "持续有纸", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(MainActivity.this, "缺纸", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(MainActivity.this, "检测到黑标", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @JavascriptInterface
    public void invokeArg(final String arg) {
        // Handles the commands page script sends through invokeAPP. WebView calls this off the
        // main thread, so all work moves to the UI thread. Commands are '+'-separated, e.g.
        // "takephoto+tag+1" or "downloadfile+a.pdf+12+db". Branches test with equals or contains
        // in order and the first match wins, so "printimg2+..." enters the printimg branch. A
        // command with fewer fields than its branch reads throws ArrayIndexOutOfBoundsException on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("zxcv", arg);
                if (arg.contains("takephoto")) {
                    String[] split = arg.split("\\+");
                    // The mode in split[2] picks the source in doSomeThings(122): "1" camera, "0"
                    // pick up to 9 images, "2" pick one. The code 0x7a is 122.
                    mArg = split[1];
                    mTakePhoto = split[2];
                    ArrayList<String> strings = new ArrayList<>();
                    strings.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    strings.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    strings.add(Manifest.permission.CAMERA);
                    getPermissions(0x7a, strings);
                } else if (arg.equals("getposition")) {
                    // getposition and getposition4attend differ only in mPos, which picks the page
                    // callback in case 0x01. Both request code 0x7b (123).
                    mPos = "aa";
                    ArrayList<String> strings2 = new ArrayList<>();
                    strings2.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    strings2.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    strings2.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    strings2.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    getPermissions(0x7b, strings2);
                } else if (arg.equals("getposition4attend")) {
                    mPos = "bb";
                    ArrayList<String> strings2 = new ArrayList<>();
                    strings2.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    strings2.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    strings2.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    strings2.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    getPermissions(0x7b, strings2);
                } else if (arg.contains("scancode")) {
                    String[] split = arg.split("\\+");
                    // The tag in split[1] goes back with the scanned text. Code 0x7c (124) opens
                    // the scanner.
                    mArg2 = split[1];
                    ArrayList<String> strings3 = new ArrayList<>();
                    strings3.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    strings3.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    strings3.add(Manifest.permission.CAMERA);
                    getPermissions(0x7c, strings3);
                } else if (arg.equals("getnetworktype")) {
                    // On Wi-Fi the network name is reported; any other connection, or none,
                    // reports "1".
                    if (NetUtil.isWifiConnected(mContext)) {
                        mWifi = NetUtil.getWifiName(mContext);
                    } else {
                        mWifi = "1";
                    }
                    mHandler.sendEmptyMessage(0x03);
                } else if (arg.contains("callnum")) {
                    String[] split2 = arg.split("\\+");
                    // Code 0x7d (125) opens the dialer with this number through ACTION_DIAL; the
                    // user still places the call.
                    mPhone = split2[1];
                    ArrayList<String> strings4 = new ArrayList<>();
                    strings4.add(Manifest.permission.CALL_PHONE);
                    getPermissions(0x7d, strings4);
                } else if (arg.equals("clearcache")) {
                    clearCaches();
                } else if (arg.equals("getuuid")) {
                    getUUID();
                } else if (arg.equals("readcontacts")) {
                    ArrayList<String> strings5 = new ArrayList<>();
                    strings5.add(Manifest.permission.READ_CONTACTS);
                    strings5.add(Manifest.permission.READ_PHONE_STATE);
                    // Code 0x7e (126) reads every contact's ID and name for the page.
                    getPermissions(0x7e, strings5);
                } else if (arg.contains("readcontactdetail")) {
                    String[] split3 = arg.split("\\+");
                    // The comma-separated entries are appended to mList_Name, and initName later
                    // splits each one on '@'. "readcontactdetail+A@1,B@2" adds "A@1" and "B@2".
                    mPhoneDetail = split3[1];
                    String[] split4 = mPhoneDetail.split(",");
                    for (int i = 0; i < split4.length; i++) {
                        mList_Name.add(split4[i]);
                    }
                    ArrayList<String> strings6 = new ArrayList<>();
                    strings6.add(Manifest.permission.READ_CONTACTS);
                    strings6.add(Manifest.permission.READ_PHONE_STATE);
                    getPermissions(0x7f, strings6);
                } else if (arg.contains("downloadfile")) {
                    String[] split5 = arg.split("\\+");
                    mFileName = split5[1];
                    // split5[1] is the file name to save as, [2] the id and [3] the dbn. Code 0x80
                    // (128) then runs initDownFile.
                    mFileUrl = results.substring(1) + "FileUpload/FileDownload.ashx?id=" + split5[2] + "&dbn=" + split5[3];
                    ArrayList<String> strings7 = new ArrayList<>();
                    strings7.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    strings7.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    //动态获取权限
                    getPermissions(0x80, strings7);
                } else if (arg.contains("sharefile")) {
                    final String[] split5 = arg.split("\\+");
                    // Opens the share sheet. The customize callback sets content per platform:
                    // Wechat gets title, logo and the download URL, and QQ gets title and title
                    // URL, both built as in downloadfile.
                    OnekeyShare oks = new OnekeyShare();
                    oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                        @Override
                        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                            if ("Wechat".equals(platform.getName())) {
                                paramsToShare.setTitle(split5[1]);
                                paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.logos, null));
                                paramsToShare.setUrl(results.substring(1) + "FileUpload/FileDownload.ashx?id=" + split5[2] + "&dbn=" + split5[3]);
                                paramsToShare.setShareType(4);
                            } else if ("QQ".equals(platform.getName())) {
                                paramsToShare.setTitle(split5[1]);
                                paramsToShare.setTitleUrl(results.substring(1) + "FileUpload/FileDownload.ashx?id=" + split5[2] + "&dbn=" + split5[3]);
                            }
                        }
                    });
                    oks.setCallback(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                        }
                    });
                    oks.show(mContext);
                } else if (arg.contains("sharelink")) {
                    final String[] split5 = arg.split("\\+");
                    // Works like sharefile, but shares the link in split5[2] exactly as the page
                    // sent it.
                    OnekeyShare oks = new OnekeyShare();
                    oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                        @Override
                        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                            if ("Wechat".equals(platform.getName())) {
                                paramsToShare.setTitle(split5[1]);
                                paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.logos, null));
                                paramsToShare.setUrl(split5[2]);
                                paramsToShare.setShareType(4);
                            } else if ("QQ".equals(platform.getName())) {
                                paramsToShare.setTitle(split5[1]);
                                paramsToShare.setTitleUrl(split5[2]);
                            }
                        }
                    });
                    oks.setCallback(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                        }
                    });
                    oks.show(mContext);
                } else if (arg.equals("swtichcode")) {
                    mHandler.sendEmptyMessage(0x08);
                } else if (arg.contains("sharetext")) {
                    final String[] split5 = arg.split("\\+");
                    // For Wechat the text is shared directly. For QQ, when its app is installed, a
                    // plain-text ACTION_SEND goes straight to its JumpActivity; otherwise a toast
                    // says it must be installed.
                    OnekeyShare oks = new OnekeyShare();
                    oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                        @Override
                        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                            if ("Wechat".equals(platform.getName())) {
                                paramsToShare.setText(split5[1]);
                                platform.share(paramsToShare);
                            } else if ("QQ".equals(platform.getName())) {
                                if (PlatformUtil.isInstallApp(mContext, "com.tencent.mobileqq")) {
                                    Intent intent1 = new Intent(Intent.ACTION_SEND);
                                    intent1.setType("text/plain"); // 纯文本
                                    intent1.putExtra(Intent.EXTRA_SUBJECT, "分享");
                                    intent1.putExtra(Intent.EXTRA_TEXT, split5[1]);
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent1.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
                                    mContext.startActivity(intent1);
                                } else {
                                    Toast.makeText(mContext, "您需要安装QQ客户端", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                    oks.setCallback(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                        }
                    });
                    oks.show(mContext);
                } else if (arg.contains("collectface")) {
                    String[] split6 = arg.split("\\+");
                    // Format is collectface+id with an optional flag. The flag defaults to "true"
                    // and reaches FaceActivity as the "mnot" extra through case 0x0A.
                    mId = split6[1];
                    if (split6.length > 2) {
                        mTrue = split6[2];
                    } else {
                        mTrue = "true";
                    }
                    mHandler.sendEmptyMessage(0x0A);
                } else if (arg.contains("logindone")) {
                    String[] split7 = arg.split("\\+");
                    mAlias = split7[1];
                    mHandler.sendEmptyMessage(0x09);
                } else if (arg.contains("setbadge")) {
                    String[] split8 = arg.split("\\+");
                    // The count is also saved under "red" so that decrebadge can count down from
                    // it.
                    mRed = split8[1];
                    SPUtils.put(mContext, "red", mRed);
                    mHandler.sendEmptyMessage(0x0B);
                } else if (arg.equals("decrebadge")) {
                    mHandler.sendEmptyMessage(0x0C);
                } else if (arg.equals("getcustcode")) {
                    mHandler.sendEmptyMessage(0x0d);
                } else if (arg.contains("identityface")) {
                    // A bare "identityface" does nothing. With a suffix, the suffix becomes mFace,
                    // the tag returned with the result, and both branches request code 0x81 (129),
                    // which opens the face capture screen.
                    if (!arg.equals("identityface")) {
                        String[] split10 = arg.split("\\+");
                        mFace = split10[1];
                        if (mFace.equals("login")) {
                            ArrayList<String> strings6 = new ArrayList<>();
                            strings6.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            strings6.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                            strings6.add(Manifest.permission.CAMERA);
                            //动态获取权限
                            getPermissions(0x81, strings6);
                        } else {
                            ArrayList<String> strings6 = new ArrayList<>();
                            strings6.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            strings6.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                            strings6.add(Manifest.permission.CAMERA);
                            //动态获取权限
                            getPermissions(0x81, strings6);
                        }
                    }
                } else if (arg.contains("loaddone")) {
                    // Only forms longer than 9 characters, such as "loaddone+0", carry a value; a
                    // bare "loaddone" is ignored.
                    if (arg.length() > 9) {
                        String[] loaddone = arg.split("\\+");
                        mDone2 = loaddone[1];
                        mHandler.sendEmptyMessage(0x1a);
                    }
                } else if (arg.contains("setlan")) {
                    String[] language = arg.split("\\+");
                    if (language.length > 1) {
                        // When a language is already in the URL, everything after the last '=' is
                        // replaced: "...&al=1&lan=zh" with "en" becomes "...&al=1&lan=en". Either
                        // way the URL is saved as "url2" and case 0x18 restarts the screen to load
                        // it.
                        if (mUrl.contains("&al=1&lan=")) {
                            mUrl = mUrl.substring(0, mUrl.lastIndexOf("=") + 1) + language[1];
                            SPUtils.put(mContext, "url2", mUrl);
                            mHandler.sendEmptyMessage(0x18);
                        } else {
                            SPUtils.put(mContext, "url2", mUrl + "&al=1&lan=" + language[1]);
                            mHandler.sendEmptyMessage(0x18);
                        }
                    }
                } else if (arg.contains("printimg")) {
                    // Format is printimg+width+height+imageUrl. Glide loads the image as a Bitmap
                    // first. printimg2 scales and prints at once on built-in-printer devices and
                    // does nothing elsewhere. printimg requests code 0x82 (130) for the Bluetooth
                    // label path, which uses mWidth and mHeight as the label size.
                    final String[] split11 = arg.split("\\+");
                    mWidth = split11[1];
                    mHeight = split11[2];
                    mPic = split11[3];
                    Glide.with(mContext).load(mPic).asBitmap().into(new SimpleTarget<Bitmap>() {
                              @Override
                              public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                  mBitmap = resource;
                                  if (split11[0].equals("printimg2")) {
                                      if (!type.equals("aa")) {
                                          //缩放至384点宽后打印
                                          mBitmap = zoomImg(mBitmap);
                                          printImg();
                                      }
                                  } else {
                                      ArrayList<String> strings6 = new ArrayList<>();
                                      strings6.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                      strings6.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                                      //动态获取权限
                                      getPermissions(0x82, strings6);
                                  }
                              }
                          }
                    );
                } else if (arg.contains("setbarcolor")) {
                    String[] color = arg.split("\\+");
                    //颜色有效才保存,免得下次启动时解析失败
                    try {
                        StatusBarUtil.setColor(MainActivity.this, Color.parseColor(color[1]), 0);
                        SPUtils.put(mContext, "color", color[1]);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /*
     * 动态获取权限后
     * */
    @Override
    public void doSomeThings(int id) {
        // Each id is an invokeArg hex code in decimal (0x7a = 122 … 0x82 = 130). It runs the step
        // for the command that asked, using the fields that command stored.
        super.doSomeThings(id);
        if (id == 122) {//拍照
            // Any mTakePhoto value other than "1", "0" or "2" starts nothing.
            if (mTakePhoto.equals("1")) {
                initPhoto();
            } else if (mTakePhoto.equals("0")) {
                initPhoto2();
            } else if (mTakePhoto.equals("2")) {
                initPhoto3();
            }
        } else if (id == 123) {//定位
            // The service starts only when stopped; the location listener stops it again after the
            // first usable fix.
            if (!locationService.isStart()) {
                locationService.start();
            }
        } else if (id == 124) {//扫描
            scan();
        } else if (id == 125) {//拨号
            Intent intent2 = new Intent(Intent.ACTION_DIAL);
            intent2.setData(Uri.parse("tel:" + mPhone));
            startActivity(intent2);
        } else if (id == 126) {//读取通讯录列表
            try {
                //获取通讯录
                mAddressList = getAllContacts();
                mHandler.sendEmptyMessage(0x05);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else if (id == 127) {//通讯录详情&通讯录多选获取
            initName();
        } else if (id == 128) {//下载文件
            initDownFile();
        } else if (id == 129) {//人脸登录识别
            initface();
        } else if (id == 130) {//打印图片
            // Without a connected printer the device list opens and its result comes back as
            // request 1. Once connected, the label prints directly.
            if (mStatus.equals("aa")) {
                Intent serverIntent = new Intent(this, BluetoothDeviceList.class);//打开蓝牙列表
                startActivityForResult(serverIntent, 1);
            } else {//已连接可进行打印
                btnLabelPrint();
            }
        } else if (id == 131) {
            printImg();
        }
    }

    /**
     * 文件下载
     */
    private void initDownFile() {
        //显示进度条
        progressDialog = new ProgressDialog(this);
        // Shows a progress dialog that cannot be cancelled, running 0–100, and creates the
        // rensario folder. It checks that mFileName stays inside that folder, then downloads
        // mFileUrl there with OkGo. Success posts 0x07 so the page gets the saved path.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage("请稍后...");
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.show();
        progressDialog.setCancelable(false);
        rensario = new File(Environment.getExternalStorageDirectory(), "rensario");
        if (!rensario.exists()) {
            rensario.mkdir();
        }
        // A name that resolves outside rensario, such as "../x.pdf", closes the dialog and stops;
        // the page then gets no callback.
        if (!isInsideDir(rensario, mFileName)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        }
        OkGo.<File>get(mFileUrl).tag(this).execute(new FileCallback(rensario.getAbsolutePath(), mFileName) {
            @Override
            public void onSuccess(Response<File> response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                mHandler.sendEmptyMessage(0x07);
            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);
                // fraction runs from 0 to 1, so 0.437 becomes round(43.7) = 44 on the 0–100 bar.
                progressDialog.setProgress(Math.round(progress.fraction * 100));

            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The failure shows only as a toast; afterSaveAttachment is not called.
                Toast.makeText(mContext, response.getException().toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static boolean isInsideDir(File dir, String name) {
        // Compares canonical paths, which resolve ".." and links. With dir /sdcard/rensario,
        // "a.pdf" gives /sdcard/rensario/a.pdf, which passes. "../a.pdf" gives /sdcard/a.pdf,
        // which fails. The added separator keeps a sibling such as /sdcard/rensario2/a.pdf from
        // matching the prefix.
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取索引
     */
    public int getIndex(int num) {
        //编译正则,使用逗号分割
        Pattern pattern = Pattern.compile(",");
        // Returns the index just past the num-th comma in mPhoneDetail. For "A@1,B@2,C@3" and num
        // 2, the second comma is at index 7, so the result is 8. num must not exceed the comma
        // count: otherwise the last find fails, no match remains, and end() throws
        // IllegalStateException.
        Matcher matcher = pattern.matcher(mPhoneDetail);
        int i = 0;
        while (matcher.find()) {
            i++;
            if (i == num) {
                break;
            }
        }
        return matcher.end();
    }

    /*
     * 获取UUID
     * */
    private void getUUID() {
        // The serial number from DeviceIdUtil goes to the page through case 0x04.
        mUUID = DeviceIdUtil.getSerialNumber();
        mHandler.sendEmptyMessage(0x04);
    }

    private void clearCaches() {
        //WebView 缓存文件
        try {
            // The database deletions are wrapped so that an error is only logged and the directory
            // cleanup below still runs.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //WebView 缓存文件
        File appCacheDir = new File(getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME);
        File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
        //删除webview 缓存目录
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        //删除webview 缓存 缓存目录
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    /**
     * Deletes depth-first: each child goes through this method before its directory, because a
     * directory has to be empty before it can be deleted. Paths that don't exist are skipped.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    private void printImg() {
        // Converts mBitmap with BitmapTools.bitmap2PrinterBytes and sends it to the built-in
        // printer. mPosSDK is set only by initPrinter, which startAction runs on 5501 models.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = BitmapTools.bitmap2PrinterBytes(mBitmap);
                mPosSDK.printImage(45, 0, mBitmap.getWidth(), mBitmap.getHeight(), bytes);
                mPosSDK.printerSetting(1, 0);
            }
        });
    }

    private void btnLabelPrint() {
        // Checks the connection and the command set on the shared thread pool. A failure returns
        // through mHandler as a CONN_PRINTER or PRINTER_COMMAND_ERROR toast, and only a connected
        // TSC printer gets the label.
        threadPool = ThreadPool.getInstantiation();
        threadPool.addTask(new Runnable() {
            @Override
            public void run() {
                //判断打印机是否处于正常连接状态
                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] == null || !DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()) {
                    mHandler.obtainMessage(CONN_PRINTER).sendToTarget();
                    return;
                }
                //判断打印机所使用指令是否是TSC指令
                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand() == PrinterCommand.TSC) {
                    sendLabel();
                } else {
                    mHandler.obtainMessage(PRINTER_COMMAND_ERROR).sendToTarget();
                }
            }
        });
    }

    private void sendLabel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds a TSC label from mWidth, mHeight and mBitmap. Integer.valueOf throws
                // NumberFormatException on non-numeric sizes. A width of "60" gives (60 − 10) × 8
                // = 400 as the bitmap width argument.
                LabelCommand tsc = new LabelCommand();
                tsc.addSize(Integer.valueOf(mWidth), Integer.valueOf(mHeight)); // 设置标签尺寸，按照实际尺寸设置
                tsc.addGap(2); // 设置标签间隙，按照实际尺寸设置，如果为无间隙纸则设置为0
                tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);// 设置打印方向
                tsc.addQueryPrinterStatus(LabelCommand.RESPONSE_MODE.ON);// 开启带Response的打印，用于连续打印
                tsc.addReference(0, 0);// 设置原点坐标
                tsc.addTear(EscCommand.ENABLE.ON); // 撕纸模式开启
                tsc.addCls();// 清除打印缓冲区

                tsc.addBitmap(0, 0, LabelCommand.BITMAP_MODE.OVERWRITE, (Integer.valueOf(mWidth) - 10) * 8, mBitmap);
                /**
                 * 打印标签(纸张张数)，第一个参数为打印的标签张数，第二个参数为每张标签的打印份数。
                 */
                tsc.addPrint(1, 1);
                tsc.addSound(2, 100); // 打印标签后 蜂鸣器响
                tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);
                Vector<Byte> datas = tsc.getCommand(); // 获取指令数据
                // The slot is read again because the connection can be removed between
                // btnLabelPrint's check and this Runnable.
                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] == null) {
                    return;
                }
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(datas);
            }
        });
    }

    private void initface() {
        // Opens the face capture screen with request code 25. onActivityResult handles both its
        // failure code and result 22.
        Intent intent2 = new Intent(mContext, FaceOpenCVActivity2.class);
        intent2.putExtra("a1", "a22");
        startActivityForResult(intent2, 25);
    }

    private void initName() {
        // Builds a JSON array with one detail object per mList_Name entry. Each entry is split on
        // '@' into the two values getContactDetail takes, and the array text goes to the page
        // through case 0x06. A JSON error drops the whole reply.
        try {
            JSONArray jsonArray2 = new JSONArray();
            for (int i = 0; i < mList_Name.size(); i++) {
                String[] split2 = mList_Name.get(i).split("@");
                /*反回json格式串*/
                String source = ContactUtil2s.getContactDetail(mContext, split2[0], split2[1]);
                JSONObject obj2 = new JSONObject(source);
                jsonArray2.put(obj2);
            }
            Message message2 = Message.obtain();
            message2.what = 0x06;
            message2.obj = jsonArray2.toString();
            mHandler.sendMessage(message2);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /*
     * 打开扫描界面扫描条形码或二维码
     */
    private void scan() {
        // The scanner screen returns with REQUEST_CODE_SCAN, and onActivityResult reads the
        // "codedContent" extra.
        Intent intent = new Intent(this, CaptureActivity.class);
        /*ZxingConfig是配置类  可以设置是否显示底部布局，闪光灯，相册，是否播放提示音  震动等动能
         * */
        ZxingConfig zxingConfig = new ZxingConfig();
        zxingConfig.setPlayBeep(true);//是否播放扫描声音
        zxingConfig.setShake(false);//是否震动
        zxingConfig.setDecodeBarCode(true);//是否扫描条形码
        zxingConfig.setFullScreenScan(true);//是否全屏扫描
        intent.putExtra("zxingConfig", zxingConfig);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    private void initCommit() {
        try {
            // Reads rensario/q5.jpg, which savePicture wrote, then Base64-encodes it and uploads
            // it. Any error is only logged, and the page then gets no afterTakePhoto.
            FileInputStream inputSream = new FileInputStream(rensario.getAbsoluteFile() + "/q5.jpg");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] bytesTmp = new byte[1024];
            int len = 0;
            while ((len = inputSream.read(bytesTmp)) != -1) {
                bos.write(bytesTmp, 0, len);
            }
            connectWebService(Base64.encode(bos.toByteArray()));
            inputSream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 访问service并获取服务端返回结果
    private void connectWebService(String imageBase64) {
        // Calls the UploadImage SOAP method on a new thread, because network calls may not run on
        // the main thread. The reply is posted with what 0 so that case 0x00 passes it to the page
        // together with mArg.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 调用WebService上传图片，并取得返回值
                String uploadImage = WebserviceHelper.UploadImage("UploadImage", imageBase64, results.substring(1) + "WebService/WS4Mobile.asmx", "http://www.q5soft.example/", "http://www.q5soft.example/UploadImage");
                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                msg.obj = uploadImage;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private void initPhoto3() {
        // Picker for one image, with a camera option that saves through the app's FileProvider
        // authority. Both pickers return as request 233.
        Matisse.from(MainActivity.this)
                .choose(MimeType.ofImage()) // 选择 mime 的类型
                .showSingleMediaType(true)
                .countable(true)
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true, "com.rensario.Q5.fileprovider", "test"))
                .maxSelectable(1) // 图片选择的最多数量
                .forResult(233);
    }

    private void initPhoto2() {
        // Same picker, but it lets the user choose up to 9 images.
        Matisse.from(MainActivity.this)
                .choose(MimeType.ofImage()) // 选择 mime 的类型
                .showSingleMediaType(true)
                .countable(true)
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true, "com.rensario.Q5.fileprovider", "test"))
                .maxSelectable(9) // 图片选择的最多数量
                .forResult(233);
    }

    /**
     * [启动相册]
     */
    private void setImage() {
        // Opens the gallery with CODE_GALLERY_REQUEST; the chosen image is uploaded through
        // initCommit2.
        PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
    }

    private void initPhoto() {
        if (hasSdcard()) {
            imageUri = Uri.fromFile(fileUri);
            //通过FileProvider创建一个content类型的Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(this, "com.rensario.Q5.fileprovider", fileUri);
            }
            PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
        }
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch handles RESULT_OK results only. The checks after it run for every result, and
        // each one tests its own request and result codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //在相册中选取图片
                case CODE_GALLERY_REQUEST:
                    //向服务器发送照片
                    String path = getPhotoFromPhotoAlbum.getRealPathFromUri(this, data.getData());
                    initCommit2(path);
                    break;
                //调用照相机返回图片文件
                case CODE_CAMERA_REQUEST:
                    //打开相机后返回的Uri类型的照片地址，用于加载bitmap
                    cropImageUri = Uri.fromFile(fileCropUri);
                    // Reads the photo back from q5.jpg, re-saves it under rensario at quality 100
                    // and uploads it from there.
                    bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                    mImagePath = savePicture(bitmap, 100);
                    break;
                case 1:
                    // Any open port in the current slot is closed before the new Bluetooth
                    // connection to the chosen address is built. openPort runs on the pool because
                    // connecting blocks; the "connected" broadcast then reaches receiver, which
                    // prints.
                    closeport();
                    String address = data.getStringExtra("address");
                    new DeviceConnFactoryManager.Build()
                            .setId(id)
                            .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
                            .setMacAddress(address)
                            .build();
                    threadPool = ThreadPool.getInstantiation();
                    threadPool.addTask(new Runnable() {
                        @Override
                        public void run() {
                            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort();
                        }
                    });
                    break;
                case 17:
                    id = data.getIntExtra("id", -1);
                    if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] == null || !DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()) {
                        Toast.makeText(this, "失去连接", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
        if (resultCode == RESULT_OK && requestCode == 233) {
            if (data != null) {
                // Each chosen image is compressed and uploaded separately, so 3 images lead to 3
                // afterTakePhoto calls with the same mArg.
                List<String> picpath = Matisse.obtainPathResult(data);
                int size = picpath.size();
                for (int i = 0; i < size; i++) {
                    initLubanPic(new File(picpath.get(i)));
                }
            }
        }
        if (requestCode == 25 && resultCode == FaceOpenCVActivity2.RESULT_FAIL) {
            mHandler.sendEmptyMessage(0x12);
        }
        //处理二维码扫描结果
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                mScan = data.getStringExtra("codedContent");
                mHandler.sendEmptyMessage(0x02);
            }
        }
        // Result code 22 starts the comparison. The first existing image among q1Head, q2Head and
        // q3Head is compared with the new q22Head. If none exists, a reference is fetched from the
        // server first.
        if (requestCode == 25 && resultCode == 22) {
            File faceDir = new File(Environment.getExternalStorageDirectory(), "rensario");
            if (faceDir.exists()) {
                File faceFile = new File(faceDir.getAbsolutePath() + "/q1Head.jpg");
                File faceFile2 = new File(faceDir.getAbsolutePath() + "/q2Head.jpg");
                File faceFile3 = new File(faceDir.getAbsolutePath() + "/q3Head.jpg");
                File faceFile4 = new File(faceDir.getAbsolutePath() + "/q22Head.jpg");
                if (!faceFile.exists()) {
                    if (!faceFile2.exists()) {
                        if (!faceFile3.exists()) {
                            //从服务器下载
                            initDownFace(faceFile4);
                        } else {
                            //人脸对比
                            initComparison(faceFile3, faceFile4);
                        }
                    } else {
                        initComparison(faceFile2, faceFile4);
                    }
                } else {
                    initComparison(faceFile, faceFile4);
                }
            }
        }
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            // A cancel or missing data gives null, which is still sent so that the page's chooser
            // request finishes.
            Uri result = null;
            if (data != null && resultCode == RESULT_OK)
                result = data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessage5) {
                return;
            }
            // parseResult yields null on a cancelled result, which ends the request in the same
            // way.
            mUploadMessage5.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            mUploadMessage5 = null;
        }
    }

    /**
     * Luban压缩
     *
     * @param file
     */
    private void initLubanPic(File file) {
        // Compresses one picked image, then uploads it through initCommit2. The filter returns
        // false for empty paths and .gif files, so Luban leaves those uncompressed. Compression
        // errors are ignored, and that image is then never uploaded.
        Luban.with(this)
                .load(file)//传人要压缩的图片
                .ignoreBy(100)//忽略不压缩图片的大小
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        //压缩成功后向服务器发送照片
                        initCommit2(file.getPath());
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }).launch();//启动压缩
    }

    /**
     * 关闭端口
     */
    private void closeport() {
        // Negative slot ids are skipped. The reader is cancelled before its port closes, and mPort
        // is cleared so a new connection can set its own.
        if (id < 0) {
            return;
        }
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].mPort != null) {
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].reader.cancel();
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].mPort.closePort();
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].mPort = null;
        }
    }

    private void initCommit2(String path) {
        try {
            // Same read, encode and upload as initCommit, but for any path; the gallery and Luban
            // results use it.
            FileInputStream inputSream = new FileInputStream(path);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] bytesTmp = new byte[1024];
            int len = 0;
            while ((len = inputSream.read(bytesTmp)) != -1) {
                bos.write(bytesTmp, 0, len);
            }
            connectWebService(Base64.encode(bos.toByteArray()));
            inputSream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在手机上保存图片
     *
     * @param bitmap
     * @param mQuality
     */
    private String savePicture(Bitmap bitmap, int mQuality) {
        // Writes the bitmap as JPEG to rensario/q5.jpg, replacing any earlier file, and starts the
        // upload from inside through initCommit. The path is returned even when writing fails.
        String path = "";
        try {
            rensario = new File(Environment.getExternalStorageDirectory(), "rensario");
            if (!rensario.exists()) {
                rensario.mkdir();
            }
            File file = new File(rensario.getAbsoluteFile(), "q5.jpg");
            path = file.getPath();
            if (file.exists()) {//路径存在则删除表示照片重名
                file.delete();
            }
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, mQuality, fos);
            initCommit();
            fos.flush();//刷新缓存区
            fos.close();//关闭文件流
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onStart so the listener is never registered twice.
        locationService.unregisterListener(mListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView together with the activity; onResume resumes it.
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        // On built-in-printer devices the scanner module is powered and its serial port opened
        // 1000 ms after each resume.
        if (!type.equals("aa")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openDevice();
                }
            }, 1000);
        }
    }

    /*
     * 打开设备
     * */
    private void openDevice() {
        // The module is powered before its serial port is opened. mCurSerialNo and mBaudrate go to
        // extendSerialInit unchanged.
        mPosSDK.gpioControl(mGpioPower, 0, 1);//先上电
        //打开串口
        mPosSDK.extendSerialInit(mCurSerialNo, mBaudrate, 1, 1, 1, 1);
    }

    /*
     * 打开设备回调函数
     * */
    PosApi.OnCommEventListener mCommEventListener = new PosApi.OnCommEventListener() {

        @Override
        public void onCommState(int cmdFlag, int state, byte[] respData, int respLen) {
            // Only cmdFlag 0 is handled: state 1 shows a success toast and any other state a
            // failure toast.
            switch (cmdFlag) {
                case 0:
                    if (state == 1) {
                        Toast.makeText(getApplicationContext(), "设备初始化成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "设备初始化失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Receivers are unregistered to match startAction: scanBroadcastReceiver and receiver2,
        // and the device, only when mSign is not "aa" (5501 models); receiver in every case.
        EventBus.getDefault().unregister(this);
        if (mLoads.isShowing()) {
            mLoads.dismiss();
        }
        //销毁广播
        if (!mSign.equals("aa")) {
            unregisterReceiver(scanBroadcastReceiver);
            unregisterReceiver(receiver2);
            mPosSDK.closeDev();
        }
        unregisterReceiver(receiver);
        mWebView.destroy();
    }

    /**
     * 接管返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first; only with no history left does it fall
        // through to the default action.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判断是否有外部存储设备sdcard
     *
     * @return true | false
     */
    public static boolean hasSdcard() {
        // Returns true only when external storage is mounted; initPhoto uses it as its gate.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    private void initDownFace(final File file22) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Fetches a stored face image for this device over SOAP (GetUserFace, faceIndex 2)
                // on a new thread. It saves the image as q12Head.jpg and compares it with file22.
                HttpTransportSE transport = new HttpTransportSE(results.substring(1) + "WebService/WS4Mobile.asmx");
                transport.debug = true;

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
                SoapObject request = new SoapObject("http://www.q5soft.example/", "GetUserFace");
                request.addProperty("did", DeviceIdUtil.getSerialNumber());
                request.addProperty("faceIndex", 2);
                // An mStr of "tyu" is sent as an empty dbName; any other value is sent unchanged.
                if (mStr.equals("tyu")) {
                    request.addProperty("dbName", "");
                } else {
                    request.addProperty("dbName", mStr);
                }
                envelope.bodyOut = request;
                envelope.dotNet = true;
                try {
                    // 调用WebService
                    transport.call("http://www.q5soft.example/" + "GetUserFace", envelope);
                    if (envelope.getResponse() != null) {
                        Object response = envelope.getResponse();
                        // A reply of 30 characters or fewer is not decoded; case 0x0a then opens
                        // FaceActivity.
                        if (response != null && response.toString().length() > 30) {
                            String head = response.toString();
                            Bitmap bitmap = initBitmap(head);
                            saveHead(bitmap, "q12Head.jpg");
                            File faceDir2 = new File(Environment.getExternalStorageDirectory(), "rensario");
                            File faceFile32 = new File(faceDir2.getAbsolutePath() + "/q12Head.jpg");
                            initComparison(file22, faceFile32);
                        } else {
                            mHandler.sendEmptyMessage(0x0a);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private Bitmap initBitmap(String head) {
        // Decodes the Base64 text from GetUserFace into bytes, then into a Bitmap.
        byte[] decode = android.util.Base64.decode(head, android.util.Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    /**
     * 人脸对比
     */
    private void initComparison(File file, File file2) {
        // Shows the loader and posts both images as Base64 to mCompareUrl; every reply, success or
        // error, hides it again through 0x11.
        mHandler.sendEmptyMessage(0x10);
        OkGo.<String>post(mCompareUrl)
                .params("api_key", SPUtils.getString(mContext, "key123", ""))
                .params("api_secret", SPUtils.getString(mContext, "secret123", ""))
                .params("image_base64_1", base64Code(file.getAbsolutePath()))
                .params("image_base64_2", base64Code(file2.getAbsolutePath())).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                mHandler.sendEmptyMessage(0x11);
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.has("confidence")) {
                        double confidence = jsonObject.getDouble("confidence");
                        // confidence must be above 50. 73.2 posts 0x0E (match), while 50 or a
                        // reply without confidence posts 0x0F. A JSON parse error posts neither,
                        // and the placeholder stays.
                        if (confidence > 50) {
                            mHandler.sendEmptyMessage(0x0E);
                        } else {
                            mHandler.sendEmptyMessage(0x0F);
                        }
                    } else {
                        mHandler.sendEmptyMessage(0x0F);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                mHandler.sendEmptyMessage(0x11);
            }
        });
    }

    /**
     * 保存头像
     *
     * @param bitmap
     */
    private void saveHead(Bitmap bitmap, String str) {
        // Writes the bitmap as JPEG at quality 100 into rensario under the given name, replacing
        // any file of that name.
        try {
            rensario = new File(Environment.getExternalStorageDirectory(), "rensario");
            if (!rensario.exists()) {
                rensario.mkdir();
            }
            File file = new File(rensario.getAbsolutePath(), str);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * base64
     */
    private String base64Code(String src) {
        // Reads the whole file in 1024-byte chunks and returns its Base64 text.
        try {
            FileInputStream inputSream = new FileInputStream(src);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] bytesTmp = new byte[1024];
            int len = 0;
            while ((len = inputSream.read(bytesTmp)) != -1) {
                bos.write(bytesTmp, 0, len);
            }

            uploadBuffer = Base64.encode(bos.toByteArray());
            inputSream.close();
        } catch (Exception e) {
            e.printStackTrace();
            //读取失败不沿用上一张图片
            uploadBuffer = null;
        }
        return uploadBuffer;
    }

    /**
     * 获取所有联系人
     */
    public String getAllContacts() throws Throwable {
        // Returns every contact as JSON, e.g. [{"ID":"1","Name":"A"}]. A null cursor or a JSON
        // error escapes as a Throwable, which the caller in doSomeThings(126) only logs.
        contactData2 = new JSONArray();
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Cursor cur = this.getContentResolver().query(uri, null, null, null, null);

        while (cur.moveToNext()) {
            jsonObject2 = new JSONObject();

            /*读取通讯录的联系人 id*/
            String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
            jsonObject2.put("ID", id);
            /*读取通讯录的联系人姓名*/
            String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            jsonObject2.put("Name", name);

            contactData2.put(jsonObject2);
        }
        cur.close();
        return contactData2.toString();
    }

    private void showTip(String str) {
        // Shows str in a simple dialog with one close button; the PrintQueue failure callbacks use
        // it.
        new AlertDialog.Builder(this).setTitle("提示").setMessage(str).setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /*
     * 定位  百度
     * */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
            if (location != null && location.getLocType() != BDLocation.TypeServerError) {
                //获取纬度信息 获取经度信息
                mLatitude = String.valueOf(location.getLatitude());
                mLongitude = String.valueOf(location.getLongitude());
                Message msg = new Message();
                msg.what = 0x01;
                Bundle bundle = new Bundle();
                bundle.putString("latitude", mLatitude);
                bundle.putString("longitude", mLongitude);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                if (locationService.isStart()) {
                    locationService.stop();
                }
            }
        }
    };

    /**
     * 文字放进脚本的单引号字符串:转义反斜杠、引号和换行,% 写作 %25(javascript: 地址会先被解码)
     */
    private static String jsText(String text) {
        // Escapes text for a single-quoted JavaScript string inside a javascript: URL. Backslashes
        // come first so the escapes added later are not doubled. a'b%c becomes a\'b%25c, and a
        // line break becomes \n.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
    }

    public Bitmap zoomImg(Bitmap bitmap) {
        // 获得图片的宽高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 设定图片新的宽高
        int newWidth = 384;
        float newHeight = 384 * height / (float) width;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = newHeight / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return bitmap;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void push2(String str) {
        // Any String event posted on EventBus opens the saved push page on the main thread through
        // case 0x16.
        mHandler.sendEmptyMessage(0x16);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_main;
    }

    class ScanBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every scan key broadcast triggers a scan through scanDown.
            scanDown();
        }

    }

    /**
     * True while the scan trigger is held. scanDown, receiver2 and run keep it in step with the
     * trigger pin.
     */
    boolean isScan = false;

    public void scanDown() {
        // The first press pulls the trigger pin to 0. A press during a scan raises it to 1 and
        // pulls it back to 0 to restart the scan. Either way the 3000 ms timeout in run starts
        // over.
        if (isScan == false) {
            mPosSDK.gpioControl(mGpioTrig, 0, 0);
            isScan = true;
            handler.removeCallbacks(run);
            handler.postDelayed(run, 3000);
        } else {
            mPosSDK.gpioControl(mGpioTrig, 0, 1);
            mPosSDK.gpioControl(mGpioTrig, 0, 0);
            isScan = true;
            handler.removeCallbacks(run);
            handler.postDelayed(run, 3000);
        }
    }

    BroadcastReceiver receiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // cmdFlag 20 carries scanned bytes. They are decoded as GBK, shown, and broadcast
            // trimmed through myIntent1; then the trigger is released and the timeout cancelled. A
            // null buffer is ignored.
            if (action.equalsIgnoreCase("cn.ismart1.pos.commStatus")) {
                int cmdFlag = intent.getIntExtra("cmdFlag", -1);

                byte[] buffer = intent.getByteArrayExtra("buffer");
                switch (cmdFlag) {
                    case 20:
                        if (buffer == null)
                            break;
                        player.start();
                        try {
                            String scanned = new String(buffer, "GBK");
                            Toast.makeText(getApplicationContext(), scanned, Toast.LENGTH_LONG).show();
                            myIntent1.putExtra("data", scanned.trim());
                            sendBroadcast(myIntent1);
                        } catch (UnsupportedEncodingException e2) {
                            e2.printStackTrace();
                        }
                        isScan = false;
                        mPosSDK.gpioControl(mGpioTrig, 0, 1);
                        handler.removeCallbacks(run);
                        break;
                }
            }
        }
    };

    /**
     * Schedules only run, the scan timeout, and is kept apart from mHandler's message codes.
     */
    Handler handler = new Handler();
    /**
     * Fires 3000 ms after a scan starts with no result: it raises the trigger pin and clears
     * isScan, so the next press starts a new scan.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            mPosSDK.gpioControl(mGpioTrig, 0, 1);
            isScan = false;
        }
    };


    private View.OnClickListener itemsOnClick2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is dismissed before acting, then the take-photo or pick-photo button
            // starts the camera or the gallery.
            menuWindow2.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    //拍照
                    initPhoto();
                    break;
                case R.id.btn_pick_photo:
                    //相册选取
                    setImage();
                    break;
                default:
                    break;
            }
        }
    };
}
