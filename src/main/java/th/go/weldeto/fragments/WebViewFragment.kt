/*
 * Shows a web page in a WebView inside a fragment, with JavaScript and DOM storage turned on.
 * newInstance packs a URL and an optional token into the arguments, onCreate reads them, and
 * onViewCreated chooses between a POST carrying the token and a plain GET. Links with schemes
 * other than http or https, and file downloads, are handed to other apps through ACTION_VIEW
 * instead of the WebView. The host calls tryWebViewGoBack to step back through page history before
 * handling back itself, and it must implement the nested listener interface or attaching fails.
 */
package th.go.weldeto.fragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import java.net.URLEncoder
import th.go.weldeto.R

private const val ARG_URL = "url"
private const val ARG_TOKEN = "ARG_TOKEN"

class WebViewFragment : Fragment() {

    private var mUrl: String? = null
    /**
     * Stays empty unless a token argument is given, and is sent only for the welfare history URL.
     */
    private var mToken = ""
    private var mListener: WebViewFragment.OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mUrl = it.getString(ARG_URL)
            // The "" default keeps mToken non-null when the key is missing.
            it.getString(ARG_TOKEN,"")?.let {token->
                mToken = token
            }
        }
    }

    /**
     * True means one history step was used; false means there is no page to go back to, so the
     * caller should handle back itself. requireView throws if the view does not exist yet.
     */
    fun tryWebViewGoBack(): Boolean {
        if (requireView().findViewById<WebView>(R.id.webview).canGoBack()) {
            requireView().findViewById<WebView>(R.id.webview).goBack()
            return true
        } else {
            return false
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The welfare history page receives the token as form-encoded POST data
        if(mUrl == getString(R.string.dop_api_host)+"/api/welfare/history"){
            requireView().findViewById<WebView>(R.id.webview).postUrl(
                mUrl!!,
                "token=${URLEncoder.encode(mToken,"UTF-8")}".toByteArray()
            )
        } else{
            // mUrl!! throws if the fragment was created without a URL argument.
            requireView().findViewById<WebView>(R.id.webview).loadUrl(mUrl!!)
        }

        requireView().findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webview).settings.domStorageEnabled = true

        // Downloads are handed to another app through ACTION_VIEW; nothing happens if no app can
        // open the URL.
        requireView().findViewById<WebView>(R.id.webview).setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->

            val i = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            }
            // If no app can open the download URL, the exception is swallowed and the page stays
            // as it is.
            try { startActivity(i) } catch (e: ActivityNotFoundException) { }
        }

        requireView().findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {

            // The newer overload forwards to the string version; a null request gives a null URL,
            // which returns false so the WebView loads it.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return shouldOverrideUrlLoading(view, request?.url?.toString())
            }

            // Non-web schemes are handed to other apps instead of being loaded in the WebView
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null
                        && !url.startsWith("http:")
                        && !url.startsWith("https:")
                ) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // A scheme that no installed app handles is dropped, and the page stays.
                    try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
                    // Returning true stops the WebView from loading the URL; returning false lets
                    // it load http and https links itself.
                    return true
                }
                return false
            }
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws at attach time when the host does not implement the interface.
        if (context is WebViewFragment.OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }
    interface OnFragmentInteractionListener {
    }

    companion object {

        /**
         * A null token is stored as "", the same as leaving it out.
         */
        fun newInstance(url: String,token: String?="") =
                WebViewFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_URL, url)
                        putString(ARG_TOKEN, token ?: "")
                    }
                }
    }
}
