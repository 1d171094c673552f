/*
 * Robolectric tests for the two prompt fragments. Each is added to a bare host activity, given a
 * content text and a listener that appends to heard, and then checked through assertPrompt. show
 * runs first so that the view exists when the content is set and read.
 */
package com.prisanex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromptFragmentsTest {
    /**
     * Fresh for each test, since JUnit makes a new instance of the class per test method.
     */
    private final StringBuilder heard = new StringBuilder();

    /** Shows the page in a host activity, laid out. */
    static void show(Fragment page) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow attaches the fragment at once instead of on a later pass of the main looper.
        // The idle call then runs anything still posted.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The content shows, continue calls the listener, and only the back key's press is swallowed. */
    private void assertPrompt(View page, int contentId, int continueId) {
        assertEquals("Read this first.", ((TextView) page.findViewById(contentId)).getText().toString());
        page.findViewById(continueId).performClick();
        // Exactly one call is expected: a listener fired twice would leave "continuecontinue".
        assertEquals("continue", heard.toString());

        // Only the back key's down event should return true. Its up event and other keys are
        // expected to go unhandled and return false.
        assertTrue(page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void listWallpaperFragmentShowsItsContentAndContinues() {
        listWallpaperFragment page = new listWallpaperFragment();
        show(page);
        page.setContent("Read this first.");
        page.setListener(() -> heard.append("continue"));
        assertPrompt(page.getView(), R.id.wallpaper_content, R.id.wallpaper_continue);
    }

    @Test
    public void mineWallpaperFragmentShowsItsContentAndContinues() {
        mineWallpaperFragment page = new mineWallpaperFragment();
        show(page);
        page.setContent("Read this first.");
        page.setListener(() -> heard.append("continue"));
        assertPrompt(page.getView(), R.id.list_wallpaper_content, R.id.list_wallpaper_continue);
    }
}
