/*
 * Checks that both mall managers, each reached through getInstance, answer false for a null user
 * info, true for a JSON object, and then return that object's checkRealName string from
 * getCheckRealName.
 */
package com.list.wall.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.list.wall.mine.fatmall.mallManager;
import com.list.wall.mine.thingmall.mall2Manager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoManagersTest {

    @Test
    public void mallManagerKeepsCheckRealNameOfTheUserInfo() throws Exception {
        mallManager manager = mallManager.getInstance();
        // The null case runs first, so the value read afterwards can only come from the valid
        // object.
        assertFalse(manager.parseUserInfo(null));
        assertTrue(manager.parseUserInfo(new JSONObject("{\"checkRealName\":\"1\"}")));
        assertEquals("1", manager.getCheckRealName());
    }

    @Test
    public void mall2ManagerKeepsCheckRealNameOfTheUserInfo() throws Exception {
        mall2Manager manager = mall2Manager.getInstance();
        assertFalse(manager.parseUserInfo(null));
        assertTrue(manager.parseUserInfo(new JSONObject("{\"checkRealName\":\"0\"}")));
        assertEquals("0", manager.getCheckRealName());
    }
}
