/*
 * Exercises the welfare list that a logged-in user reaches from the money button: the rows
 * WelfareFeedAdapter binds, the more-detail page, the claim confirmation and its send, and the
 * history page opened by a POST in the WebView. logInAsNewUser runs before MainActivity is
 * created, so the list and claim requests carry that user's token. PostRecordingWebView replaces
 * Robolectric's WebView shadow for this class, so the URL and body given to postUrl can be checked
 * afterwards.
 */
package th.go.weldeto

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.net.URLEncoder
import java.time.Duration

import th.go.weldeto.fragments.MyWelfareMoreDetailFragment
import th.go.weldeto.fragments.WebViewFragment
import th.go.weldeto.models.DOPServicesModel
import th.go.weldeto.views.welfareFeed.WelfareFeedItemView

/** Robolectric's WebView with postUrl recorded, as it records loadUrl. */
@Implements(WebView::class)
class PostRecordingWebView : ShadowWebView() {
    /**
     * The last URL and body given to postUrl, with the body decoded as UTF-8. Stays null until a
     * post happens.
     */
    var posted: Pair<String, String>? = null

    /**
     * Stands in for WebView.postUrl under this shadow. Nothing is loaded; only the arguments are
     * kept.
     */
    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) {
        posted = url to String(postData)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PostRecordingWebView::class])
class MyWelfareTest {
    private val backend = TestBackend.use()
    /**
     * Declared before main because property initializers run in order, so the main screen starts
     * with this session already in place.
     */
    private val user = logInAsNewUser()
    private val main = start<MainActivity>(Intent(DOPApp.instance, MainActivity::class.java))
    private val looper = shadowOf(Looper.getMainLooper())

    private fun shown() = main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!

    /**
     * The list fills only after its request returns. TestBackend gives this new user four
     * welfares.
     */
    private fun openList(): RecyclerView {
        main.view<View>(R.id.btMoney).performClick()
        looper.idleFor(Duration.ofSeconds(1))
        val list = shown().requireView().findViewById<RecyclerView>(R.id.welfareRecyclerView)
        idleUntil { list.adapter!!.itemCount == 4 }
        return list
    }

    /**
     * RecyclerView creates its child views only during layout. The list is measured and laid out
     * at 1080 by 4000 pixels so that the rows that fit become children that can be read.
     */
    private fun rows(list: RecyclerView): List<WelfareFeedItemView> {
        looper.idleFor(Duration.ofSeconds(1))
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) as WelfareFeedItemView }
    }

    private fun visible(row: View, id: Int) = row.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Taps the first row's request button, checks the confirmation dialog's title, and answers
     * with the given button.
     */
    private fun confirmClaim(answer: Int) {
        rows(openList())[0].findViewById<View>(R.id.bt_welfare_request).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("คุณยืนยันที่จะขอรับสิทธิใช่หรือไม่", latestDialogTitle())
        confirm.getButton(answer).performClick()
        looper.idle()
    }

    @Test
    fun theListShowsEachWelfareWithItsNumberLogoTextsAndStatusButtons() {
        val rows = rows(openList())
        // Rows are numbered from 1 in list order.
        assertEquals(listOf("1", "2", "3", "4"), rows.map { it.findViewById<TextView>(R.id.welfare_number).text.toString() })
        assertEquals(R.drawable.icon1, shadowOf(rows[0].findViewById<ImageView>(R.id.wfImageLogo).drawable).createdFromResId)
        assertEquals("ขอรับการสงเคราะห์ผู้สูงอายุในภาวะยากลำบาก", rows[0].findViewById<TextView>(R.id.wfContent).text.toString())
        assertTrue(rows[0].findViewById<TextView>(R.id.wfDescription).text.startsWith("มีภาวะยากลำบาก"))
        val buttons = listOf(R.id.bt_welfare_request, R.id.bt_welfare_request_done, R.id.bt_welfare_request_waiting)
        // Row 0 can still be requested, rows 1 and 2 show the done button, and row 3 shows none of
        // the three status buttons.
        assertEquals(listOf(true, false, false), buttons.map { visible(rows[0], it) })
        assertEquals(listOf(false, true, false), buttons.map { visible(rows[1], it) })
        assertEquals(listOf(false, true, false), buttons.map { visible(rows[2], it) })
        assertEquals(listOf(false, false, false), buttons.map { visible(rows[3], it) })
    }

    @Test
    fun moreDetailShowsTheWelfaresTextsAndIcon() {
        val row = rows(openList())[2]
        row.findViewById<View>(R.id.bt_more_detail).performClick()
        looper.idleFor(Duration.ofSeconds(1))
        val detail = shown()
        // A row bound again, as the list does with a reused row, takes a detail tap again.
        row.bindData(DOPServicesModel.WelfareModel(1, "icon1", "", "", "", "eligible", null))
        // After rebinding, the row's detail button is clickable again.
        assertTrue(row.findViewById<View>(R.id.bt_more_detail).isClickable)
        assertTrue(detail is MyWelfareMoreDetailFragment)
        val view = detail.requireView()
        assertTrue(view.findViewById<TextView>(R.id.welfare_foryou_content).text.contains("2,000 บาท"))
        assertTrue(view.findViewById<TextView>(R.id.welfare_requirement_content).text.contains("ไม่มีญาติ"))
        assertTrue(view.findViewById<TextView>(R.id.welfare_step_content).text.contains("ใบมรณบัตร"))
        // Row 2's detail page shows icon3, while row 0 shows icon1 in the list.
        assertEquals(R.drawable.icon3, shadowOf(view.findViewById<ImageView>(R.id.wfForYouIcon).drawable).createdFromResId)
    }

    @Test
    fun aConfirmedClaimIsSentAndTheListReloadsWithItWaiting() {
        // Yes sends the claim. A success dialog follows, and the list reloads.
        confirmClaim(DialogInterface.BUTTON_POSITIVE)
        idleUntil { latestDialogTitle() == "ระบบได้ส่งคำขอของคุณไปยังเจ้าหน้าที่เรียบร้อยแล้ว" }
        val list = shown().requireView().findViewById<RecyclerView>(R.id.welfareRecyclerView)
        // After the reload, row 0 shows the waiting button in place of the request button.
        idleUntil { visible(rows(list)[0], R.id.bt_welfare_request_waiting) }
        assertFalse(visible(rows(list)[0], R.id.bt_welfare_request))
    }

    @Test
    fun aClaimThatFailsShowsTheFailureDialog() {
        val list = openList()
        // The list loads first and the server stops afterwards, so only the claim request fails.
        backend.stop()
        try {
            rows(list)[0].findViewById<View>(R.id.bt_welfare_request).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idleUntil { latestDialogTitle() == "ระบบขัดข้อง กรุณาส่งคำขอใหม่หรือติดต่อเจ้าหน้าที่" }
        } finally {
            backend.start(backend.port)
        }
    }

    @Test
    fun noOnlyClosesTheDialog() {
        // No closes the dialog and sends nothing, so row 0 keeps its request button.
        confirmClaim(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val list = shown().requireView().findViewById<RecyclerView>(R.id.welfareRecyclerView)
        assertTrue(visible(rows(list)[0], R.id.bt_welfare_request))
    }

    @Test
    fun theHistoryButtonPostsTheTokenToTheHistoryPage() {
        openList()
        shown().requireView().findViewById<View>(R.id.bt_welfare_history).performClick()
        looper.idleFor(Duration.ofSeconds(1))
        assertTrue(shown() is WebViewFragment)
        val webView = shown().requireView().findViewById<WebView>(R.id.webview)
        // The history page is opened with postUrl, so the arguments are read from the recording
        // shadow and not from loadUrl.
        val posted = Shadow.extract<PostRecordingWebView>(webView).posted
        assertEquals(main.getString(R.string.dop_api_host) + "/api/welfare/history", posted!!.first)
        // The body is a single form field, token, with its value URL-encoded as UTF-8.
        assertEquals("token=" + URLEncoder.encode(DOPApp.instance.token, "UTF-8"), posted.second)
    }
}
