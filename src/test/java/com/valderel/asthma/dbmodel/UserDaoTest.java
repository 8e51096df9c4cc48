/*
 * Walks one user row through UserDao in the LitePal database: insert from a login reply, a profile
 * edit, clearing the bound devices, then removal by CommonUtils.clearUserCaches.
 */
package com.valderel.asthma.dbmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {

    /**
     * Builds a login reply with a fixed id, height and predictFEV1; only the nickname, bound
     * device list and first-login flag vary between calls.
     */
    private LoginNewData user(String nickname, String bindDeviceTypes, String isFirst) {
        LoginNewData data = new LoginNewData();
        data.userId = "7";
        data.nickname = nickname;
        data.height = "170";
        data.predictFEV1 = "3.2";
        data.bindDeviceTypes = bindDeviceTypes;
        data.isFirst = isFirst;
        return data;
    }

    @Test
    public void storesUpdatesAndClearsTheSignedInUser() {
        UserDao dao = new UserDao(RuntimeEnvironment.getApplication());
        dao.insertUser(user("amy", "10,30", "1"));
        // findFirst is enough because the test only ever stores one user. predictFEV1 from the
        // reply is read back through getFev1.
        UserInfoDbModel stored = DataSupport.findFirst(UserInfoDbModel.class);
        assertEquals("amy", stored.getNickname());
        assertEquals("3.2", stored.getFev1());

        // An edit leaves the bound devices and the first-login flag as they were.
        dao.updateEditUserInfo(user("bob", null, null));
        stored = DataSupport.findFirst(UserInfoDbModel.class);
        assertEquals("bob", stored.getNickname());
        assertEquals("10,30", stored.getBindDeviceTypes());
        assertEquals("1", stored.getIsFirst());

        // Unbinding every device clears the stored list.
        dao.updatebindDeviceTypes(null);
        // A null device list is stored as an empty string, not as a null column.
        assertEquals("", DataSupport.findFirst(UserInfoDbModel.class).getBindDeviceTypes());

        CommonUtils.clearUserCaches(RuntimeEnvironment.getApplication());
        // After clearUserCaches no user row remains, so findFirst returns null.
        assertNull(DataSupport.findFirst(UserInfoDbModel.class));
    }
}
