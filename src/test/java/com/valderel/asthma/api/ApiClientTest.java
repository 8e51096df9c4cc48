/*
 * Exercises ApiClient end to end against the stub server. It requests a verify code, has a wrong
 * code refused, then logs in and checks that the reply and the server's stored session agree.
 */
package com.valderel.asthma.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valderel.asthma.TestServer;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.LoginNewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Test
    public void sendsSignedEncryptedParamsAndHandsFlatRepliesToTheCallback() {
        StubServer server = TestServer.get();
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());

        CommonData sent = TestServer.call(cb -> client.sendVerifyCode("13800000001", "3", cb));
        assertEquals("0", sent.errorCode);
        // The code is read from the server's record for that phone.
        String code = server.lastSmsCode("13800000001");
        assertNotNull(code);

        // A wrong code comes back as an error code in the flat reply.
        LoginNewData refused = TestServer.call(cb -> client.loginWithCode("13800000001", code + "9", "43200", cb));
        assertEquals("1003", refused.errorCode);

        LoginNewData login = TestServer.call(cb -> client.loginWithCode("13800000001", code, "43200", cb));
        assertEquals("0", login.errorCode);
        assertEquals("13800000001", login.account);
        // The session is kept under the app id that the common params carried.
        String appId = AppInfo.getInstance(RuntimeEnvironment.getApplication()).getAppId();
        // The reply's userId must equal the one the server keeps for this phone.
        assertEquals(server.user("13800000001").get("userId").getAsString(), login.userId);
        // This is a substring check on the server's whole store dump. It shows the app id was
        // saved somewhere, not under which key.
        assertTrue(server.storeJson().contains(appId));
    }
}
