/*
 * Collects three face photos, one per card, by launching a capture screen and loading the JPEG it
 * leaves in a "rensario" folder on external storage. Submitting needs all three image views
 * visible. It then posts the first and second images to a face-compare endpoint, and if that match
 * scores above 50, the second and third. Two passing scores lead to a SOAP upload of all three
 * images on a worker thread, whose outcome returns to the main thread through mHandler. mPhoto
 * carries the chosen slot from the click, across the permission request, to the capture launch,
 * while saveDir and the path fields are shared between result handling, comparison and upload.
 */
package com.rensario.Q5.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.jaeger.library.StatusBarUtil;
import com.rensario.Q5.R;
import com.rensario.Q5.base.BaseActivity;
import com.rensario.Q5.utils.DeviceIdUtil;
import com.rensario.Q5.utils.Loads;
import com.rensario.Q5.utils.SPUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class FaceActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mBacks;
    private RelativeLayout mCommit;
    private CardView mCard, mCard2, mCard3;
    private ImageView mIv, mIv2, mIv3;
    private ImageView mIv_aa, mIv_bb, mIv_cc;
    private String mCompareUrl = "https://api-cn.faceplusplus.com/facepp/v3/compare";
    /**
     * Set only in the submit branch of onClick, then read by initHead2's caller and by commit() on
     * its worker thread; they stay null until the first submit.
     */
    private String path, path2, path3;
    /**
     * Holds the last base64Code result; every call overwrites it, including calls made from
     * commit()'s worker thread.
     */
    private String uploadBuffer;
    /**
     * Slot the next capture fills: "aa", "bb" or "cc", set by the card clicks and read in
     * doSomeThings.
     */
    private String mPhoto = "aa";
    private String mId, mStr, mUrls, mResult,mTrue;//mTrue判断是否强制进入
    private Context mContext;
    /**
     * Assigned by saveHead and by each onActivityResult branch that shows a photo; the submit
     * branch builds its three paths from it.
     */
    private File saveDir;
    private Loads mLoads;
    /**
     * Runs on the main thread, so commit() reports through it from its worker thread. Code 0 means
     * no match, 1 means the upload was accepted and closes the screen, and 2 means the server
     * rejected it or could not be reached.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Only case 0 hides the loading dialog here; before cases 1 and 2 can arrive,
                    // initHead2 has already hidden it ahead of calling commit().
                    if (mLoads.isShowing()){
                        mLoads.dismiss();
                    }
                    Toast.makeText(mContext, "未识别出一个人!", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(mContext, "上传成功!", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 2:
                    Toast.makeText(mContext, "上传失败,请稍后重试!", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    @Override
    public int bindLayout() {
        return R.layout.activity_face;
    }

    @Override
    public void startAction() {
        mContext = this;
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_login));
        Intent intent = getIntent();
        // All five extras are read once here; mTrue and mStr are later compared with equals, and
        // mId is parsed as an int for the upload.
        mId = intent.getStringExtra("mId");
        mStr = intent.getStringExtra("str");
        mUrls = intent.getStringExtra("url");
        mResult = intent.getStringExtra("result");
        mTrue = intent.getStringExtra("mnot");
        //人脸对比服务地址,可由设置"faceurl"改指
        mCompareUrl = SPUtils.getString(mContext, "faceurl", mCompareUrl);
        //加载图标
        mLoads = new Loads(mContext);
        //返回键和提交键
        mBacks = findViewById(R.id.backs_face);
        mCommit = findViewById(R.id.commit_face);
        //三张照片的View
        mIv = findViewById(R.id.iv_face);
        mIv2 = findViewById(R.id.iv_face2);
        mIv3 = findViewById(R.id.iv_face3);
        //三个人脸的图
        mIv_aa = findViewById(R.id.iv_face_aa);
        mIv_bb = findViewById(R.id.iv_face_bb);
        mIv_cc = findViewById(R.id.iv_face_cc);
        //三个Cardview
        mCard = findViewById(R.id.card);
        mCard2 = findViewById(R.id.card2);
        mCard3 = findViewById(R.id.card3);

        // The three cards and both buttons share this activity as listener, and onClick tells them
        // apart by view id.
        mBacks.setOnClickListener(this);
        mCommit.setOnClickListener(this);
        mCard.setOnClickListener(this);
        mCard2.setOnClickListener(this);
        mCard3.setOnClickListener(this);

    }

    /**
     * 保存方法
     */
    private void saveHead(Bitmap bitmap, String name) {
        try {
            // mkdir creates only this one level, directly under the external storage root.
            saveDir = new File(Environment.getExternalStorageDirectory(), "rensario");
            if (!saveDir.exists()) {
                saveDir.mkdir();
            }
            File file = new File(saveDir.getAbsolutePath(), name);
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 writes the least-compressed JPEG, and opening the stream replaces any
            // existing file with the same name.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            // Write failures are only printed, so the caller gets no signal.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backs_face:
                // Leaving is allowed only when the mnot extra was "true"; otherwise the click does
                // nothing.
                if (mTrue.equals("true")){
                    finish();
                }else{
                    //false时禁止退出页面
                }
                break;
            case R.id.commit_face:
                // Each onActivityResult branch that makes one of these views visible also assigns
                // saveDir, which the paths below depend on.
                if (mIv.getVisibility() == View.VISIBLE && mIv2.getVisibility() == View.VISIBLE && mIv3.getVisibility() == View.VISIBLE) {
                    path = saveDir.getAbsolutePath() + "/q1Head.jpg";
                    path2 = saveDir.getAbsolutePath() + "/q2Head.jpg";
                    path3 = saveDir.getAbsolutePath() + "/q3Head.jpg";

                    // The loader stays up across both comparisons; the base64 text of both files
                    // is computed on the main thread while the request is built, and base64Code
                    // gives null for a missing file.
                    if (!mLoads.isShowing()){
                        mLoads.show();
                    }
                    //第一次的数据
                    OkGo.<String>post(mCompareUrl)
                            .params("api_key", SPUtils.getString(mContext, "key123", ""))
                            .params("api_secret", SPUtils.getString(mContext, "secret123", ""))
                            .params("image_base64_1", base64Code(path))
                            .params("image_base64_2", base64Code(path2))
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    try {
                                        JSONObject object = new JSONObject(response.body());
                                        if (object.has("confidence")) {
                                            // The score must be strictly above 50: 50.0 fails and
                                            // 50.1 passes, and a pass goes straight on to the
                                            // second comparison.
                                            if (object.getDouble("confidence") > 50) {
                                                initHead2(path2, path3);
                                            } else {

                                                mHandler.sendEmptyMessage(0);
                                            }
                                        } else {
                                            // A reply without a confidence field counts as a
                                            // mismatch, the same as a low score.
                                            mHandler.sendEmptyMessage(0);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // A network or HTTP error only hides the loader; no toast is
                                // shown.
                                @Override
                                public void onError(Response<String> response) {
                                    super.onError(response);
                                    if (mLoads.isShowing()){
                                        mLoads.dismiss();
                                    }
                                }
                            });


                } else {
                    Toast.makeText(mContext, "需要上传3张!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.card:
                mPhoto = "aa";
                initPermissions();
                break;
            case R.id.card2:
                mPhoto = "bb";
                initPermissions();
                break;
            case R.id.card3:
                mPhoto = "cc";
                initPermissions();
                break;
        }
    }

    /**
     * The parameters shadow the fields of the same name; the caller passes path2 and path3, so
     * this compares the second photo with the third.
     */
    private void initHead2(String path, String path2) {
        //第二次的数据
        OkGo.<String>post(mCompareUrl)
                .params("api_key", SPUtils.getString(mContext, "key123", ""))
                .params("api_secret", SPUtils.getString(mContext, "secret123", ""))
                .params("image_base64_1", base64Code(path))
                .params("image_base64_2", base64Code(path2))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The loader is hidden before the reply is parsed, because this is the
                        // last comparison and commit() shows no loader of its own.
                        if (mLoads.isShowing()){
                            mLoads.dismiss();
                        }
                        try {
                            JSONObject object = new JSONObject(response.body());
                            if (object.has("confidence")) {
                                // Same strict threshold of 50 as the first comparison; only two
                                // passes in a row reach commit().
                                if (object.getDouble("confidence") > 50) {
                                    Toast.makeText(mContext, "检测成功!", Toast.LENGTH_SHORT).show();
                                    commit();
                                } else {
                                    mHandler.sendEmptyMessage(0);
                                }
                            } else {
                                mHandler.sendEmptyMessage(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (mLoads.isShowing()){
                            mLoads.dismiss();
                        }
                    }
                });
    }

    private void commit() {
        // The SOAP call blocks, so it runs off the main thread and reports back only through
        // mHandler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String nameSpace = "http://www.vendor.example/";
                String methodName = "SaveUserFace";
                // substring(1) drops the first character of the result extra, so a value of "abc/"
                // yields "bc/WebService/WS4Mobile.asmx".
                String endPoint = mResult.substring(1) + "WebService/WS4Mobile.asmx";
                HttpTransportSE transportSE = new HttpTransportSE(endPoint);
                transportSE.debug = true;
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                SoapObject request = new SoapObject(nameSpace, methodName);

                // The three faces are read from disk again here, on the worker thread, through the
                // shared base64Code.
                request.addProperty("userId", Integer.parseInt(mId));
                request.addProperty("face1", base64Code(path));
                request.addProperty("face2", base64Code(path2));
                request.addProperty("face3", base64Code(path3));
                request.addProperty("did", DeviceIdUtil.getSerialNumber());
                // The "tyu" value maps to an empty dbName; any other value is sent unchanged.
                if (mStr.equals("tyu")) {
                    request.addProperty("dbName", "");
                } else {
                    request.addProperty("dbName", mStr);
                }
                envelope.bodyOut = request;
                // dotNet makes ksoap2 format the body the way an ASP.NET service expects, and the
                // SOAP action passed below is the namespace joined with the method name.
                envelope.dotNet = true;

                try {
                    transportSE.call(nameSpace+methodName,envelope);
                    // Only the exact text "true" counts as success; a null response sends no
                    // message, so neither toast appears.
                    if (envelope.getResponse() != null) {
                        if (envelope.getResponse().toString().equals("true")){
                            mHandler.sendEmptyMessage(1);
                        }else {
                            mHandler.sendEmptyMessage(2);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(2);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * 二进制转码
     */
    private String base64Code(String path) {
        // On any read failure this returns null, never an earlier call's value.
        try {
            // Reads 1024 bytes at a time until read returns -1; for example, a 2500-byte file
            // takes reads of 1024, 1024 and 452.
            FileInputStream fis = new FileInputStream(path);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = fis.read(buffer)) >= 0) {
                bos.write(buffer, 0, count);
            }
            // Encoding uses the kobjects Base64, while stringToBitmap decodes with
            // android.util.Base64.
            uploadBuffer = Base64.encode(bos.toByteArray());
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            uploadBuffer = null;
        }
        return uploadBuffer;
    }

    private void initPermissions() {
        ArrayList<String> list = new ArrayList<>();
        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        list.add(Manifest.permission.CAMERA);


        // Code 124 is the one doSomeThings acts on to launch the capture screen for the slot in
        // mPhoto.
        getPermissions(124, list);
    }

    @Override
    public void doSomeThings(int requestCode) {
        super.doSomeThings(requestCode);
        // Other request codes get only the base handling.
        if (requestCode == 124) {
            Intent intent = new Intent(mContext, FaceOpenCVActivity2.class);
            // Slots aa, bb and cc send a1, a2 and a3 as the "a1" extra, and request code 26 routes
            // the reply to onActivityResult.
            if (mPhoto.equals("aa")) {
                intent.putExtra("a1", "a1");
            } else if (mPhoto.equals("bb")) {
                intent.putExtra("a1", "a2");
            } else if (mPhoto.equals("cc")) {
                intent.putExtra("a1", "a3");
            }
            startActivityForResult(intent, 26);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This path sets the first image but leaves its visibility unchanged, so it does not count
        // toward the three-photo check.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            mIv.setImageBitmap(stringToBitmap(data.getStringExtra("test")));
        }

        // Result codes 1, 2 and 6 fill the first, second and third slot; each loads the JPEG at
        // its fixed name in the rensario folder and swaps the placeholder for the photo.
        if (requestCode == 26) {
            if (resultCode == 1) {
                saveDir = new File(Environment.getExternalStorageDirectory(), "rensario");
                Bitmap bitmap = BitmapFactory.decodeFile(saveDir.getAbsolutePath() + "/q1Head.jpg");
                mIv.setVisibility(View.VISIBLE);
                mIv_aa.setVisibility(View.GONE);
                mIv.setImageBitmap(bitmap);
            } else if (resultCode == 2) {
                saveDir = new File(Environment.getExternalStorageDirectory(), "rensario");
                Bitmap bitmap = BitmapFactory.decodeFile(saveDir.getAbsolutePath() + "/q2Head.jpg");
                mIv2.setVisibility(View.VISIBLE);
                mIv_bb.setVisibility(View.GONE);
                mIv2.setImageBitmap(bitmap);
                // The decoded photo is re-encoded and written back over the same file at quality
                // 100, a step the first slot skips.
                saveHead(bitmap, "q2Head.jpg");
            } else if (resultCode == 6) {
                saveDir = new File(Environment.getExternalStorageDirectory(), "rensario");
                Bitmap bitmap = BitmapFactory.decodeFile(saveDir.getAbsolutePath() + "/q3Head.jpg");
                mIv3.setVisibility(View.VISIBLE);
                mIv_cc.setVisibility(View.GONE);
                mIv3.setImageBitmap(bitmap);
                saveHead(bitmap, "q3Head.jpg");
            }
        }
    }

    /**
     * Returns null when the text is not valid base64 or its bytes are not an image, since the
     * first failure is caught and the second makes decodeByteArray return null.
     */
    public Bitmap stringToBitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray = android.util.Base64.decode(string, android.util.Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, so the system never closes the screen on its own;
        // finish() runs only when mTrue is "true".
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                if (mTrue.equals("true")){
                    finish();
                }else{
                    //禁止退出页面
                }
                return true;
        }
        // Every other key keeps the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
