/*
 * Shows a sign-in dialog whose onShow wires the close button, focuses the name field with the soft
 * keyboard raised, and checks input when the submit button is tapped. A non-empty name and
 * password go to FlowerUserManager.login with false as the third argument. On success
 * LaunchActivity starts with extra_from_login set and the host activity finishes; on failure a
 * toast is shown and an analytics event is logged.
 */
package com.oblario.coin.cn.main.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.brinotor.dataanalytics.DataAnalytics
import com.oblario.coin.cn.common.base.BaseDialog
import com.oblario.coin.cn.main.profile.FlowerUserManager
import com.ixvirel.coin.cn.R
import com.selvivo.util.Toasts

class SignInDialog(aty: Activity) : BaseDialog(aty) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_signin
    }

    override fun getDialogType(): String {
        return "signin"
    }

    override fun onShow() {
        super.onShow()

        findViewById<View>(com.vioet.leo.coin.cn.R.id.close)?.setOnClickListener {
            startDisappear()
        }

        val edit = findViewById(com.vioet.leo.coin.cn.R.id.et_name) as EditText?
        edit?.apply {
            requestFocus()
            // The keyboard is requested right after focus so the name can be typed at once.
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(this, 0)
        }

        findViewById<View>(com.vioet.leo.coin.cn.R.id.btn)?.setOnClickListener {
            // The fields are looked up again on each tap; if either one is missing, the tap does
            // nothing.
            val userName = findViewById(com.vioet.leo.coin.cn.R.id.et_name) as EditText? ?: return@setOnClickListener
            val password = findViewById(com.vioet.leo.coin.cn.R.id.et_pwd) as EditText? ?: return@setOnClickListener
            // The name is checked before the password, so at most one toast shows per tap.
            if (userName.text.toString().isEmpty()) {
                Toasts.showToast("请输入用户名")
                return@setOnClickListener
            }
            if (password.text.toString().isEmpty()) {
                Toasts.showToast("请输入密码")
                return@setOnClickListener
            }
            showLoading()
            // The third argument is false here, while the sign-up dialog passes true to the same
            // method; the callback's second value is ignored.
            FlowerUserManager.INSTANCE.login(userName.text.toString(),password.text.toString(), false) {
                isSuccess ,_ ->
                hideLoading()
                if (isSuccess) {
                    val intent = Intent(activity, LaunchActivity::class.java)
                    intent.putExtra("extra_from_login", true)
                    activity.startActivity(intent)
                    activity.finish()
                } else {
                    Toasts.showToast("账号密码错误，再检查看看~")
                    DataAnalytics.logEventWithParams("LoadingPage_Fail")
                }
            }
        }
    }
}
