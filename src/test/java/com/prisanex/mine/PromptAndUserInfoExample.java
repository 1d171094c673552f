/*
 * A Robolectric run that prints rather than asserts. It shows listWallpaperFragment and
 * mineWallpaperFragment in host activities through PromptFragmentsTest.show, gives each the
 * -Dcontent text and a printing listener, and uses each page: print what it displays, tap
 * continue, report whether a back press was swallowed. It then parses -DuserInfo, or a default
 * object, with both mall managers. For each it prints the parse result, the kept checkRealName and
 * the answer for null.
 */
package com.prisanex.mine;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.list.wall.mine.fatmall.mallManager;
import com.list.wall.mine.thingmall.mall2Manager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start of the prompt pages and the user info managers, doing the host app's part: shows each page
 * with -Dcontent, taps continue and presses back; then parses -DuserInfo (a JSON object) and null.
 */
@RunWith(RobolectricTestRunner.class)
public class PromptAndUserInfoExample {

    @Test
    public void run() throws Exception {
        String content = System.getProperty("content", "Please read the terms before you go on.");

        listWallpaperFragment list = new listWallpaperFragment();
        // Content and listener are set only after show, once the fragment's view exists.
        PromptFragmentsTest.show(list);
        list.setContent(content);
        list.setListener(() -> System.out.println("listWallpaperFragment: continue clicked"));
        use("listWallpaperFragment", list.getView(), R.id.wallpaper_content, R.id.wallpaper_continue);

        mineWallpaperFragment mine = new mineWallpaperFragment();
        PromptFragmentsTest.show(mine);
        mine.setContent(content);
        mine.setListener(() -> System.out.println("mineWallpaperFragment: continue clicked"));
        use("mineWallpaperFragment", mine.getView(), R.id.list_wallpaper_content, R.id.list_wallpaper_continue);

        JSONObject userInfo = new JSONObject(System.getProperty("userInfo", "{\"checkRealName\":\"1\"}"));
        // Java evaluates the concatenation left to right, so checkRealName is read after the
        // object is parsed and before the null call.
        System.out.println("mallManager.parseUserInfo: " + mallManager.getInstance().parseUserInfo(userInfo)
                + ", checkRealName: " + mallManager.getInstance().getCheckRealName()
                + ", null: " + mallManager.getInstance().parseUserInfo(null));
        System.out.println("mall2Manager.parseUserInfo: " + mall2Manager.getInstance().parseUserInfo(userInfo)
                + ", checkRealName: " + mall2Manager.getInstance().getCheckRealName()
                + ", null: " + mall2Manager.getInstance().parseUserInfo(null));
    }

    private static void use(String name, View page, int contentId, int continueId) {
        TextView continueView = page.findViewById(continueId);
        System.out.println(name + " shows: " + ((TextView) page.findViewById(contentId)).getText()
                + " [" + continueView.getText() + "]");
        continueView.performClick();
        // Only a key-down is sent, so the printed result reflects the press alone.
        boolean swallowed = page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        System.out.println(name + ": back key swallowed: " + swallowed);
    }
}
