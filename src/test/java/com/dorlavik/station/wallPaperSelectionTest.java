/*
 * Robolectric tests of the wallPaperSelection activity, each started from an Intent carrying
 * "type" and "notice" extras. They check that the type picks both the title and what the web view
 * loads. WALL and wall21 show the notice HTML under their own titles, while WALL1 loads a redeem
 * URL. The web view client is then driven directly: a tapped link must start an ACTION_VIEW
 * activity, and an SSL error must raise a dialog whose buttons proceed or cancel. A last test
 * checks that the back button finishes the page.
 */
package com.dorlavik.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welridex.quba.and.en.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class wallPaperSelectionTest {

    /**
     * setup() runs create, start and resume, so the layout and web view exist when the page is
     * returned.
     */
    private wallPaperSelection start(String type, String notice) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), wallPaperSelection.class)
                .putExtra("type", type).putExtra("notice", notice);
        return Robolectric.buildActivity(wallPaperSelection.class, intent).setup().get();
    }

    private static String title(wallPaperSelection page) {
        return ((TextView) page.findViewById(R.id.title_bar_message)).getText().toString();
    }

    private static WebView webView(wallPaperSelection page) {
        return page.findViewById(R.id.wallPaper_webView);
    }

    @Test
    public void noticeAndAgreementShowTheirTitleAndTheHtmlOfTheIntent() {
        wallPaperSelection notice = start("WALL", "<p>prizes</p>");
        assertEquals(notice.getString(R.string.sPrizeDescription), title(notice));
        assertEquals("<p>prizes</p>", shadowOf(webView(notice)).getLastLoadDataWithBaseURL().data);

        // The type is given in lower case here, and the agreement title is still expected.
        wallPaperSelection agreement = start("wall21", "<p>terms</p>");
        assertEquals(agreement.getString(R.string.agreement), title(agreement));
        assertEquals("<p>terms</p>", shadowOf(webView(agreement)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void redeemLoadsTheUrlWithLanguageDataAndSign() throws Exception {
        // No notice is passed: for this type the page is expected to load a URL rather than HTML.
        wallPaperSelection page = start("WALL1", null);
        assertEquals(page.getString(R.string.redeem), title(page));

        // Prefixing a host lets Uri.parse read the query parameters even if the loaded URL is
        // relative.
        Uri url = Uri.parse("http://host/" + shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals(Locale.getDefault().getLanguage(), url.getQueryParameter("clientLang"));
        // The data parameter is expected to be Base64 without line breaks, wrapping a JSON object
        // that carries productCode and uid.
        JSONObject data = new JSONObject(new String(Base64.decode(url.getQueryParameter("data"), Base64.NO_WRAP)));
        assertEquals("fjdkij", data.getString("productCode"));
        assertEquals("jfkoduioueow", data.getString("uid"));
        assertEquals("jfdkfu89766h", url.getQueryParameter("sign"));
    }

    @Test
    public void aTappedLinkOpensInAnExternalViewer() {
        wallPaperSelection page = start("WALL", "<a href='https://example.org/x'>x</a>");
        WebViewClient client = shadowOf(webView(page)).getWebViewClient();

        // A true return means the web view itself won't load the link. Instead the page has
        // started a viewer, which the shadow records as the next started activity.
        assertTrue(client.shouldOverrideUrlLoading(webView(page), "https://example.org/x"));
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.parse("https://example.org/x"), viewer.getData());
    }

    @Test
    public void anSslErrorAsksWhetherToContinue() {
        wallPaperSelection page = start("WALL", "<p/>");
        WebViewClient client = shadowOf(webView(page)).getWebViewClient();
        final StringBuilder answers = new StringBuilder();
        // Records each call in order, so the final string shows which answer each dialog gave.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.append("proceed ");
            }

            @Override
            public void cancel() {
                answers.append("cancel ");
            }
        };

        // SSL_EXPIRED is expected to produce the expired-certificate wording in the dialog's
        // message.
        client.onReceivedSslError(webView(page), handler, new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, "https://example.org"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("SSL Certificate Error", shadowOf(dialog).getTitle().toString());
        assertEquals("The certificate has expired. Do you want to continue anyway?", shadowOf(dialog).getMessage().toString());
        // The positive button is expected to call proceed on the handler.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A second error, this time an untrusted certificate, whose negative button is expected to
        // call cancel.
        client.onReceivedSslError(webView(page), handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://example.org"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs anything the clicks posted before the recorded answers are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("proceed cancel ", answers.toString());
    }

    @Test
    public void theBackButtonClosesThePage() {
        wallPaperSelection page = start("WALL", "<p/>");
        // isFinishing turns true as soon as finish() is called, before the activity is destroyed.
        page.findViewById(R.id.btn_back_FL).performClick();
        assertTrue(page.isFinishing());
    }
}
