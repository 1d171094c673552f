/*
 * Shows one of three screens in a WebView, chosen by the "type" string in the launching Intent.
 * For the notice and agreement types it renders the HTML passed in the "notice" extra. For the
 * redeem type it builds a query string from a Base64-encoded JSON payload and loads it. The title
 * bar follows the same type. The WebView client hands each link the page follows to an outside
 * ACTION_VIEW activity, and on a certificate error it asks the user whether to continue.
 */
package com.dorlavik.station;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONObject;

import com.welridex.quba.and.en.R;

public class wallPaperSelection extends FragmentActivity {

	public final static String tag = "wallPaperSelection";

	/**
	 * Values of the "type" extra; every comparison uses equalsIgnoreCase, so letter case does not
	 * matter.
	 */
	public static final String TAG_NOTICE = "WALL";

	public static final String TAG_REDEEM = "WALL1";

	// get agreement
	public static final String TAG_AGREEMENT = "WALL21";

	FragmentManager fm;

	private FrameLayout backFL = null;

	private WebView webView;

	public String show_type = "";

	/**
	 * HTML body for the notice and agreement screens; the redeem branch never reads it.
	 */
	public String notice = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching Intent must carry a "type" extra, because the equalsIgnoreCase calls below
		// are made on this value.
		show_type = getIntent().getStringExtra("type");
		notice = getIntent().getStringExtra("notice");
		Log.d(tag, "show_type=" + show_type);
		setContentView(R.layout.activity_wall);
		TextView titleBar = findViewById(R.id.title_bar_message);
		// If the type matches none of the three, the title keeps the layout's text and the WebView
		// loads nothing.
		if (show_type.equalsIgnoreCase(TAG_REDEEM)) {
			titleBar.setText(R.string.redeem);
		} else if (show_type.equalsIgnoreCase(TAG_AGREEMENT)) {
			titleBar.setText(R.string.agreement);
		} else if (show_type.equalsIgnoreCase(TAG_NOTICE)) {
			titleBar.setText(R.string.sPrizeDescription);
		}
		// init has to run after setContentView, since it looks up the back control in the inflated
		// layout.
		init();

		fm = getSupportFragmentManager();

		webView = this.findViewById(R.id.wallPaper_webView);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				Log.d(tag, "shouldOverrideUrlLoading");
				// hand every link to an external viewer
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d(tag, "onPageStarted");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d(tag, "onPageFinished");
			}

			@Override
			public void onReceivedSslError(WebView view,
					final SslErrorHandler handler, SslError error) {
				Log.d(tag, "onReceivedSslError");
				// The handler stays pending until the user picks a button: "continue" calls
				// proceed and the load goes on, "cancel" calls cancel and it stops.
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						wallPaperSelection.this);
				String message = "SSL Certificate error.";
				// Only these four primary errors get their own message; any other keeps the
				// generic text, and the question is appended in every case.
				switch (error.getPrimaryError()) {
				case SslError.SSL_UNTRUSTED:
					message = "The certificate authority is not trusted.";
					break;
				case SslError.SSL_EXPIRED:
					message = "The certificate has expired.";
					break;
				case SslError.SSL_IDMISMATCH:
					message = "The certificate Hostname mismatch.";
					break;
				case SslError.SSL_NOTYETVALID:
					message = "The certificate is not yet valid.";
					break;
				}
				message += " Do you want to continue anyway?";

				builder.setTitle("SSL Certificate Error");
				builder.setMessage(message);
				builder.setPositiveButton("continue",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								handler.proceed();
							}
						});
				builder.setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								handler.cancel();
							}
						});
				final AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		// These settings are applied after the client is set and before any load call below, so
		// they already hold for the first page.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(true);
		if (show_type.equalsIgnoreCase(TAG_NOTICE)) {
			Log.d(tag, "start load Notice.");
			// The notice and agreement branches load the same extra in the same way; only their
			// log lines differ.
			webView.loadDataWithBaseURL("", notice, "text/html", "utf-8", "");
		} else if (show_type.equalsIgnoreCase(TAG_AGREEMENT)) {
			Log.d(tag, "start load agreement.");
			webView.loadDataWithBaseURL("", notice, "text/html", "utf-8", "");
		} else if (show_type.equalsIgnoreCase(TAG_REDEEM)) {
			Log.d(tag, "start load RedeemCode.");
			String productCode = "fjdkij";
			String uid = "jfkoduioueow";

			// json
			JSONObject obj = new JSONObject();
			// Exceptions from put are ignored, so obj keeps whichever keys were added before any
			// failure.
			try {
				obj.put("productCode", productCode);
				obj.put("uid", uid);
			} catch (Exception e) {

			}

			// sign
			StringBuilder sb = new StringBuilder();
			sb.append("productCode=").append("hfjigjdkgj");
			sb.append("&uid=").append("923084jkfj");
			sb.append("&").append("fdgjkjfdjf89734");

			String sign = "jfdkfu89766h";

			// params
			String data = new String(Base64.encode(obj.toString().getBytes(),
					Base64.NO_WRAP));
			// For a device whose default locale language is English, the result starts
			// "?clientLang=en&data=", followed by the encoded JSON and then "&sign=" with the sign
			// value.
			String url = "?clientLang="
					+ Locale.getDefault().getLanguage() + "&data=" + data
					+ "&sign=" + sign;
			Log.d(tag, "redeem final url:" + url);
			webView.loadUrl(url);
		}
	}

	/**
	 * Makes the back control finish this activity, which returns to whatever started it.
	 */
	private void init() {
		backFL = this.findViewById(R.id.btn_back_FL);
		backFL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wallPaperSelection.this.finish();
			}

		});
	}

}
