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

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private static <T> Callback<T> into(final AtomicReference<T> result) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                result.set(response.body());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                throw new AssertionError(t);
            }
        };
    }

    @Test
    public void sendsSignedEncryptedParamsAndHandsFlatRepliesToTheCallback() {
        StubServer server = TestServer.get();
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());

        AtomicReference<CommonData> sent = new AtomicReference<>();
        client.postCommonPair("13800000001", "3", into(sent));
        TestServer.await(() -> sent.get() != null);
        assertEquals("0", sent.get().errorCode);
        String code = server.lastSmsCode("13800000001");
        assertNotNull(code);

        // A wrong code comes back as an error code in the flat reply.
        AtomicReference<LoginNewData> refused = new AtomicReference<>();
        client.fetchLoginByThree("13800000001", code + "9", "43200", into(refused));
        TestServer.await(() -> refused.get() != null);
        assertEquals("1003", refused.get().errorCode);

        AtomicReference<LoginNewData> login = new AtomicReference<>();
        client.fetchLoginByThree("13800000001", code, "43200", into(login));
        TestServer.await(() -> login.get() != null);
        assertEquals("0", login.get().errorCode);
        assertEquals("13800000001", login.get().account);
        // The session is kept under the app id that the common params carried.
        String appId = AppInfo.getInstance(RuntimeEnvironment.getApplication()).getAppId();
        assertEquals(server.user("13800000001").get("userId").getAsString(), login.get().userId);
        assertTrue(server.storeJson().contains(appId));
    }
}
