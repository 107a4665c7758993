/*
 * Shows a sign-up dialog built like the sign-in one, with an extra password confirmation field.
 * When the submit button is tapped it requires a non-empty name, password and confirmation, and
 * requires that both passwords match. It then calls FlowerUserManager.login with true as the third
 * argument. Success starts LaunchActivity with extra_from_login set and finishes the host
 * activity; failure shows a toast saying the account is already registered and logs an analytics
 * event.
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

class SignUpDialog(aty: Activity) : BaseDialog(aty) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_signup
    }

    override fun getDialogType(): String {
        return "signup"
    }

    override fun onShow() {
        super.onShow()

        findViewById<View>(com.vioet.leo.coin.cn.R.id.close)?.setOnClickListener {
            startDisappear()
        }
        val edit = findViewById(com.vioet.leo.coin.cn.R.id.et_name) as EditText?
        edit?.apply {
            requestFocus()
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(this, 0)
        }

        findViewById<View>(com.vioet.leo.coin.cn.R.id.btn)?.setOnClickListener {
            val userName = findViewById(com.vioet.leo.coin.cn.R.id.et_name) as EditText? ?: return@setOnClickListener
            val password = findViewById(com.vioet.leo.coin.cn.R.id.et_pwd) as EditText? ?: return@setOnClickListener
            // All three fields must be found, or the tap is ignored.
            val confirmPwd = findViewById(com.vioet.leo.coin.cn.R.id.et_pwd_confirm) as EditText? ?: return@setOnClickListener
            // The checks run in order and stop at the first failure; for example name "a",
            // password "x" and confirmation "y" pass the empty checks and fail only at the match.
            if (userName.text.toString().isEmpty()) {
                Toasts.showToast("请输入用户名")
                return@setOnClickListener
            }
            if (password.text.toString().isEmpty()) {
                Toasts.showToast("请输入密码")
                return@setOnClickListener
            }
            if (confirmPwd.text.toString().isEmpty()) {
                Toasts.showToast("请输入确认密码")
                return@setOnClickListener
            }
            if (password.text.toString() != confirmPwd.text.toString()) {
                Toasts.showToast("两次密码输入不一致")
                return@setOnClickListener
            }
            showLoading()
            // The confirmation text is sent, which equals the password because of the check above.
            FlowerUserManager.INSTANCE.login(userName.text.toString(), confirmPwd.text.toString(), true) {
                    isSuccess,_ ->
                hideLoading()
                if (isSuccess) {
                    val intent = Intent(activity, LaunchActivity::class.java)
                    intent.putExtra("extra_from_login", true)
                    activity.startActivity(intent)
                    activity.finish()
                } else {
                    // Every failure shows this same already-registered message, whatever its
                    // cause.
                    Toasts.showToast("本账号已经被注册过啦，换一个吧")
                    DataAnalytics.logEventWithParams("LoadingPage_Fail")
                }
            }
        }
    }
}
