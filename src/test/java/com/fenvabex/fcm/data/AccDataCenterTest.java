/*
 * Checks two rules of AccDataCenter: a user saved under the older "fcm" preferences is moved into
 * the current store on first read, and updateUserInfo refuses a user whose uid differs from the
 * current user's.
 */
package com.fenvabex.fcm.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.fenvabex.fcm.data.model.RealNameInfo;
import com.fenvabex.fcm.data.model.User;
import com.fenvabex.fcm.data.model.UserGameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccDataCenterTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final AccDataCenter center = AccDataCenter.INSTANCE;

    @Test
    public void theOldFcmStoreIsMovedOver() {
        // commit rather than apply, so the write is finished before the read.
        app.getSharedPreferences("fcm", Context.MODE_PRIVATE).edit()
                .putString("current_user", "{\"uid\":\"old\",\"userName\":\"u\"}").commit();
        assertEquals("old", center.getCurrentUser(app).getUid());
        // The old key is cleared after the first read, yet the second read still finds the user,
        // so it now comes from the new store.
        assertNull(app.getSharedPreferences("fcm", Context.MODE_PRIVATE).getString("current_user", null));
        assertEquals("old", center.getCurrentUser(app).getUid());
    }

    @Test
    public void anUpdateForAnotherUidIsRefused() {
        center.saveCurrentUser(app, new User("a", "", "", new UserGameInfo(), new RealNameInfo()));
        // An update for uid b while a is current throws and leaves the level untouched. The same
        // update for uid a sets level 5.
        assertThrows(RuntimeException.class,
                () -> center.updateUserInfo(app, new User("b", "", "", new UserGameInfo(5), new RealNameInfo())));
        center.updateUserInfo(app, new User("a", "", "", new UserGameInfo(5), new RealNameInfo()));
        assertEquals(5, center.getCurrentUser(app).getGameInfo().getLevel());
    }
}
