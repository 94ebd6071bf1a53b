/*
 * Base screen that inflates the subclass's layout in onCreate, registers the activity with
 * ActivityManager, reports app start to the push agent, installs MultiDex, and only then calls
 * startAction so subclasses see a ready content view. For permissions, getPermissions calls
 * doSomeThings at once if the whole list is granted; otherwise it asks through AndPermission and
 * rechecks in both result callbacks, opening a dialog that leads to app settings if anything is
 * still missing. getResources forces a default Configuration on each call, so text size ignores
 * the system font setting.
 */
package com.rensario.Q5.base

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.multidex.MultiDex

import anet.channel.util.Utils

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.umeng.message.PushAgent
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import com.yanzhenjie.permission.RationaleListener

abstract class BaseActivity : AppCompatActivity() {

    //当前加载的布局
    private lateinit var mRootView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //加载布局,设置主页解耦
        mRootView = LayoutInflater.from(this).inflate(bindLayout(), null)
        setContentView(mRootView)

        //将当前Activity添加到管理栈
        ActivityManager.getInstance().addActivity(this)

        //通知推送服务应用已启动
        PushAgent.getInstance(Utils.context).onAppStart()

        //开启多分包
        MultiDex.install(this)

        //启动页面具体功能
        startAction()
    }

    /**
     * 绑定布局文件--主动去实现
     */
    abstract fun bindLayout(): Int


    //启动页面具体功能
    abstract fun startAction()

    /***
     * 申请权限
     * @param requestCode 请求码
     */
    fun getPermissions(requestCode: Int, permissions: List<String>) {
        if (AndPermission.hasPermission(this, permissions)) {
            //有权限，直接做点什么
            doSomeThings(requestCode)
        } else {
            // The list is copied into an array so it can be spread into the vararg permission
            // call.
            val permissionArray: Array<String?> = arrayOfNulls(permissions.size)

            for (i in permissions.indices) {
                permissionArray[i] = permissions[i]
            }

            AndPermission.with(this)
                .requestCode(requestCode)
                .permission(*permissionArray)
                .rationale(RationaleListener { requestCode, rationale ->
                    // 这里的对话框可以自定义，只要调用rationale.resume()就可以继续申请。
                    rationale.resume()
                })
                .callback(object : PermissionListener {
                    // Success and failure both recheck the full requested list rather than the
                    // granted or denied lists, so a partial grant still ends in the dialog.
                    override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
                        checkPermission(requestCode, permissions)
                    }

                    override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
                        checkPermission(requestCode, permissions)
                    }

                })
                .start()
        }
    }

    /**
     * With requestCode 5, if every permission is now held, doSomeThings(5) runs; otherwise the
     * user only sees the dialog.
     */
    private fun checkPermission(requestCode: Int, permissions: List<String>) {
        if (AndPermission.hasPermission(this, permissions)) {
            doSomeThings(requestCode)
        } else {
            showPermissionsDialog()
        }
    }

    /**
     * Does nothing by default; subclasses override it and branch on requestCode.
     */
    open fun doSomeThings(requestCode: Int) {
    }

    private fun showPermissionsDialog() {
        MaterialDialog.Builder(this)
            .cancelable(false)
            .backgroundColor(Color.WHITE)
            .title("权限申请")
            .content("为保证APP正常使用,请授权!")
            .titleGravity(GravityEnum.CENTER)
            .negativeText("取消")
            .positiveText("确定")
            .canceledOnTouchOutside(false)
            .onPositive(MaterialDialog.SingleButtonCallback { dialog: MaterialDialog?, which: DialogAction? ->
                val intent: Intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // A "package:" URI for this app's package name opens its own details page, where
                // permissions can be granted by hand.
                intent.data = Uri.parse("package:" + packageName)
                startActivity(intent)
            })
            .show()
    }

    /* 使用默认Configuration,使应用不随系统字体大小变化
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        val config = Configuration()
        // setToDefaults resets fontScale to 1, which is what stops text from scaling.
        config.setToDefaults()
        res.updateConfiguration(config, res.displayMetrics)
        return res
    }
}
