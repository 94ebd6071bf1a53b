package com.rensario.Q5.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.rensario.Q5.R;
import com.rensario.Q5.base.BaseActivity;
import com.rensario.Q5.utils.CustomToast;
import com.rensario.Q5.utils.SPUtils;
import com.rensario.Q5.utils.WebserviceHelper;

import java.util.List;

/*
 * 登录界面:输入客户编号,查询该客户的系统地址
 */
public class LoginActivity extends BaseActivity {
    private EditText mNumber;
    private Context mContext;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x00://查询成功
                    startActivity(new Intent(mContext, MainActivity.class));
                    finish();
                    break;
                case 0x01://编号不存在或服务不可用
                    CustomToast.showToast(mContext, "抱歉，您访问的系统不可用，请咨询系统管理员或重新输入编号!");
                    break;
            }
        }
    };

    @Override
    public int bindLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void startAction() {
        mContext = this;
        //已保存系统地址且不是切换编号时,直接进入主界面
        if (SPUtils.getString(mContext, "url2", "").length() > 10 && getIntent().getStringExtra("aa123") == null) {
            mHandler.sendEmptyMessage(0x00);
            return;
        }
        mNumber = findViewById(R.id.et_number);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String number = mNumber.getText().toString().trim();
                if (number.isEmpty()) {
                    CustomToast.showToast(mContext, "请输入客户编号!");
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //结果依次为 results, url2, strs, key123, secret123
                        List<String> info = WebserviceHelper.getCustomerInfo(number);
                        if (info != null && info.size() == 5) {
                            SPUtils.put(mContext, "number", number);
                            SPUtils.put(mContext, "results", info.get(0));
                            SPUtils.put(mContext, "url2", info.get(1));
                            SPUtils.put(mContext, "strs", info.get(2));
                            SPUtils.put(mContext, "key123", info.get(3));
                            SPUtils.put(mContext, "secret123", info.get(4));
                            mHandler.sendEmptyMessage(0x00);
                        } else {
                            mHandler.sendEmptyMessage(0x01);
                        }
                    }
                }).start();
            }
        });
    }
}
