package com.dorlavik.station;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.welridex.quba.and.en.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start of the wall page: launches it as a host app would, with -Dtype (WALL, WALL21 or WALL1) and
 * -Dnotice (the HTML), then prints the title bar and what the web view was given.
 */
@RunWith(RobolectricTestRunner.class)
public class WallPageExample {

    @Test
    public void run() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), wallPaperSelection.class)
                .putExtra("type", System.getProperty("type", "WALL"))
                .putExtra("notice", System.getProperty("notice", "<p>Notice</p>"));
        wallPaperSelection page = Robolectric.buildActivity(wallPaperSelection.class, intent).setup().get();

        WebView webView = page.findViewById(R.id.wallPaper_webView);
        System.out.println("title: " + ((TextView) page.findViewById(R.id.title_bar_message)).getText());
        if (shadowOf(webView).getLastLoadDataWithBaseURL() != null) {
            System.out.println("html: " + shadowOf(webView).getLastLoadDataWithBaseURL().data);
        }
        if (shadowOf(webView).getLastLoadedUrl() != null) {
            System.out.println("url: " + shadowOf(webView).getLastLoadedUrl());
        }
    }
}
