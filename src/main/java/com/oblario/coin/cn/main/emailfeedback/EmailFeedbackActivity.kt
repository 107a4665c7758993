/*
 * Shows a feedback form with content and address fields and can add a WeChat contact block read
 * from remote config. Submission is handed to EmailFeedbackViewModel. onCreate binds the views
 * once, then observes the view model's LiveData, turning validation failures, send results and
 * loading state into toasts, a delayed exit and a loading overlay. The activity only renders what
 * the view model emits and forwards the raw text of both fields.
 */
package com.oblario.coin.cn.main.emailfeedback

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.oblario.coin.cn.BaseActivity
import com.tormerio.app.framework.AppFramework
import com.tormerio.commons.config.HSConfig
import com.ixvirel.coin.cn.R

class EmailFeedbackActivity : BaseActivity() {

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Read from config on every access rather than cached; false when the key is absent.
     */
    private val isWechatEnabled: Boolean
        get() = HSConfig.optBoolean(false, "Application", "Config", "Modules", "WechatFeedback", "Enable")

    /**
     * Like the two getters below, this re-reads config on each call, so the text shown at startup
     * and the ID used by the copy handler come from separate reads.
     */
    private fun getWechatTitle(): String {
        return HSConfig.optString("", "Application", "Config", "Modules", "WechatFeedback", "Title")
    }

    private fun getWechatID(): String {
        return HSConfig.optString("", "Application", "Config", "Modules", "WechatFeedback", "ID")
    }

    private fun getWechatDescription(): String {
        return HSConfig.optString("", "Application", "Config", "Modules", "WechatFeedback", "Description")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_feedback)
        val copy = findViewById<TextView>(R.id.copy)
        copy?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setNavigationOnClickListener { finish() }
        // When the module is off, these views keep their layout text, but the copy listener below
        // is still attached.
        if (isWechatEnabled) {
            findViewById<TextView>(R.id.wechat)?.text = getWechatTitle() + getWechatID()
            findViewById<TextView>(R.id.tip)?.text = getWechatDescription()
            copy?.text = AppFramework.getContext().getString(R.string.email_feedback_copy)
        }
        val viewModel = ViewModelProviders.of(this).get(EmailFeedbackViewModel::class.java)
        // Only a false value produces a toast; true is ignored.
        viewModel.emailError.observe(this, Observer<Boolean> { addressValid ->
            if (!addressValid) {
                showToast(AppFramework.getContext().getString(R.string.email_feedback_address_null_tip))
            }
        });
        viewModel.contentError.observe(this, Observer<Boolean> { contentValid ->
            if (!contentValid) {
                showToast(AppFramework.getContext().getString(R.string.email_feedback_content_null_tip))
            }
        })
        // On true, the success toast shows and the activity closes 2000 ms later so the toast
        // stays readable; on false, the form stays open for another try.
        viewModel.submitEnabled.observe(this, Observer<Boolean> { isSuccessful ->
            if (isSuccessful) {
                showToast(AppFramework.getContext().getString(R.string.email_feedback_send_success))
                Handler().postDelayed({ finish() },2000)
            } else {
                showToast(AppFramework.getContext().getString(R.string.email_feedback_send_falied))
            }
        })
        viewModel.loading.observe(this, Observer<Boolean> { isLoading -> findViewById<Group>(R.id.loading)?.visibility = if (isLoading) View.VISIBLE else View.GONE })
        // One watcher serves both fields. It never cuts input, only warns, and it warns again on
        // each edit while the text is 200 characters or longer: typing the 200th and 201st
        // characters gives two toasts.
        val wordLimitWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if ((s?.length ?: 0) >= 200) {
                    showToast(AppFramework.getContext().getString(R.string.email_feedback_word_limit_tip))
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        }
        findViewById<EditText>(R.id.et_emailfeedback_content)?.addTextChangedListener(wordLimitWatcher)
        findViewById<EditText>(R.id.et_emailfeedback_address)?.addTextChangedListener(wordLimitWatcher)

        // Only the ID goes to the clipboard; the toast shows title, ID and the confirmation text.
        copy?.setOnClickListener {
            val clipboard = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("", getWechatID())
            clipboard.setPrimaryClip(clip)
            showToast(getWechatTitle() + getWechatID() + AppFramework.getContext().getString(R.string.email_feedback_copy_finished))
        }
        // Content is passed first and address second, and both EditTexts must exist because of the
        // !! calls.
        findViewById<TextView>(R.id.btn_commit)?.setOnClickListener { viewModel.updateSubmitState(findViewById<EditText>(R.id.et_emailfeedback_content)!!.text.toString(), findViewById<EditText>(R.id.et_emailfeedback_address)!!.text.toString()) }
    }

}
