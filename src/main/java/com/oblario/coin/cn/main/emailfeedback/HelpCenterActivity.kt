package com.oblario.coin.cn.main.emailfeedback

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.oblario.coin.cn.BaseActivity
import com.oblario.coin.cn.common.utils.FileUtils
import com.oblario.coin.cn.common.utils.NetUtils
import com.oblario.coin.cn.common.utils.TimeUtils
import com.oblario.coin.cn.main.profile.FlowerUserManager
import com.tormerio.commons.config.Config
import com.tormerio.commons.utils.Logger
import com.tormerio.commons.identifier.DeviceIdentifier
import com.ixvirel.coin.cn.R
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class HelpCenterActivity : BaseActivity() {
    /**
     * Holds the page's pending upload callback from onShowFileChooser until onActivityResult
     * replies to it; it is null when no picker is open.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    companion object{
        private val TAG = HelpCenterActivity::class.java.simpleName + ".TAG"
    }
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_center)
        val webView = findViewById<WebView>(R.id.webView)
        // Reads the help page address from the config path Application then TxcUrl, with an empty
        // string as the fallback.
        val strUrl = Config.optString("", arrayOf("Application", "TxcUrl"))
        // Without an address there is nothing to load, so the activity closes instead of showing
        // an empty WebView.
        if (strUrl.isEmpty()){
            finish()
            return
        }
        // Scripts and DOM storage are turned on for the page; the SuppressLint annotation on
        // onCreate silences the lint warning about enabling JavaScript.
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true
        webView?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                super.shouldOverrideUrlLoading(view, url)
                // Returning false lets the WebView load an empty link itself.
                if (url != null && url.isEmpty()) {
                    return false
                }
                try {
                    if (url != null && url.startsWith("weixin://")) {
                        val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
                        startActivity(intent)
                        return true
                    }
                } catch (e: Exception) {
                    return false
                }

                // Any other link is loaded in this same view, and returning true tells the WebView
                // the load was handled here.
                view?.loadUrl(url!!)
                return true
            }
        }
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // An earlier request that is still pending gets null before the new callback
                // replaces it, so no callback is left without a reply.
                this@HelpCenterActivity.filePathCallback?.onReceiveValue(null)
                this@HelpCenterActivity.filePathCallback = filePathCallback

                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                val acceptTypes = fileChooserParams?.acceptTypes
                // Only the first accept type is used; when the page gives none, for example an
                // empty array, any file type is offered.
                intent.type = if (acceptTypes != null && acceptTypes.isNotEmpty()) acceptTypes[0] else "*/*"

                // Request code 100 ties this picker to the check in onActivityResult; returning
                // true commits the app to calling the callback.
                startActivityForResult(
                    Intent.createChooser(intent, "选择文件"),
                    100
                )
                return true
            }
        }

        // The 'Z' is a literal, so the GMT time zone set below is what makes it correct; for
        // example 14:05:09.250 GMT is written as T14:05:09.250Z.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("GMT")
        val create = sdf.format(TimeUtils.getCurrentTime())

        val jObj = JSONObject()
        jObj.put("model", Build.MODEL)
        jObj.put("device", DeviceIdentifier.getDeviceId())
        jObj.put("create", create)

        // These form-style pairs go in the POST body below. The name and avatar address are
        // URL-encoded; the JSON for customInfo is added as raw text.
        val params = "&nickname=${Uri.encode(FlowerUserManager.INSTANCE.userName)}" +
                "&avatar=${Uri.encode(FlowerUserManager.INSTANCE.headImageUrl)}" +
                "&openid=${FlowerUserManager.INSTANCE.userId}" +
                "&clientInfo=android${Build.VERSION.RELEASE}" +
                "&clientVersion=1.0.0" +
                "&os=android&osVersion=${Build.VERSION.RELEASE}" +
                "&netType=${NetUtils.getNetType()}" +
                "&imei=${DeviceIdentifier.getDeviceId()}" +
                "&customInfo=$jObj"
        Logger.debug(TAG, "params=$params")
        // The string begins with "&", so the POST body starts with an empty pair before nickname.
        webView?.postUrl(strUrl, params.toByteArray())
    }

    // Result of the file chooser opened for the web page's upload field
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Only picker results with code 100 that arrive while a callback is pending are handled;
        // any other result just goes to super.
        if (requestCode == 100 && filePathCallback != null) {
            // A cancelled picker, or one that returns no intent, gives a null uri and the page
            // receives null.
            val uri = if (intent == null || resultCode != Activity.RESULT_OK) null else intent.data
            if (uri == null) {
                filePathCallback?.onReceiveValue(null)
            } else {
                // An empty path means the content URI could not be resolved to a file, so the page
                // receives null below.
                val path = FileUtils.getPath(this, uri)
                if (path.isNotEmpty()) {
                    val file = File(path)
                    val result: Uri? = Uri.fromFile(file)
                    filePathCallback?.onReceiveValue(if (result == null) null else arrayOf(result))
                    filePathCallback = null
                    return
                }
                filePathCallback?.onReceiveValue(null)
            }
            // Clearing the field after every reply lets the next onShowFileChooser start with no
            // pending callback.
            filePathCallback = null
        }
    }
}
