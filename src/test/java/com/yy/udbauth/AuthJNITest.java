/*
 * Drives the engine through UdbAuthSDKProxy with a recording callback, checking that requests go
 * out unchanged with rising sequence numbers, that a login reply comes back as an event and leaves
 * a credit and tokens for its uid, that clearCredit and logout drop them, and how the QR login URL
 * is built.
 */
package com.yy.udbauth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's calls, through UdbAuthSDKProxy and AuthSDK as the host calls them. */
@RunWith(RobolectricTestRunner.class)
public class AuthJNITest {

    private UdbAuthSDKProxy proxy;
    private TestSupport.Recorder host;

    @Before
    public void setUp() {
        // Each test inits and sets a fresh Recorder, so index 0 of its lists is this test's first
        // request or event.
        proxy = TestSupport.init();
        host = new TestSupport.Recorder();
        proxy.setIUdbAuthCallback(host);
    }

    /** The reply that a sign-in server gives to a password login. */
    static byte[] loginReply(String uid, String credit, String context) throws Exception {
        // op_cmd and json_ver are strings here; AuthEvent reads op_cmd with getInt, which accepts
        // a numeric string.
        JSONObject payload = new JSONObject().put("uid", uid).put("credit", credit).put("context", context);
        return new JSONObject().put("pwd_login", payload).put("op_cmd", "1").put("json_ver", "0")
                .toString().getBytes();
    }

    @Test
    public void requestGoesOutUnchangedAndReplyComesBackAsEvent() throws Exception {
        assertTrue(AuthSDK.initOK());
        byte[] req = new AuthRequest.LoginReq("alice", AuthSDK.getPasswdSha1("pw"), 0, null, "c1").marshall();
        assertTrue(proxy.sendRequestToAuth(req));
        assertTrue(proxy.sendRequestToAuth(req));
        assertArrayEquals(req, host.requests.get(0));
        // Two sends of the same bytes must get consecutive sequence numbers.
        assertEquals(host.seqs.get(0) + 1, (int) host.seqs.get(1));

        byte[] reply = loginReply("10001", "credit-1", "c1");
        assertTrue(proxy.handleResponseByAuth(reply));
        assertEquals(Integer.valueOf(AuthRequest.OpCmd.OP_PASSWORD_LOGIN), host.events.get(0));
        assertArrayEquals(reply, host.eventBytes.get(0));
    }

    @Test
    public void loginKeepsCreditAndTokensUntilClearedOrLoggedOut() throws Exception {
        proxy.handleResponseByAuth(loginReply("10002", "credit-2", "c2"));
        assertEquals("credit-2", AuthSDK.getCredit("10002"));
        String token = AuthSDK.getToken("10002");
        // getToken gives 40 characters while getTokenB gives 20 bytes, and getToken2 with a pid
        // must differ from the plain token.
        assertEquals(40, token.length());
        assertEquals(20, AuthSDK.getTokenB("10002").length);
        assertFalse(token.equals(AuthSDK.getToken2("10002", "pid")));
        assertNotNull(AuthSDK.getWebToken());
        assertNotNull(AuthSDK.getYYCookies());
        assertNotNull(AuthSDK.getTokenByPassport("alice", "feature"));
        assertTrue(AuthSDK.getOTP("10002", "biz").matches("\\d{6}"));

        proxy.reAuth();
        // reAuth is expected to send a credit_login request built from the credit the reply left,
        // here credit-2.
        JSONObject reauth = new JSONObject(new String(host.requests.get(0))).getJSONObject("credit_login");
        assertEquals("credit-2", reauth.getString("credit"));

        AuthSDK.clearCredit("10002");
        assertNull(AuthSDK.getCredit("10002"));
        assertNull(AuthSDK.getToken("10002"));

        proxy.handleResponseByAuth(loginReply("10003", "credit-3", "c3"));
        // logout drops the credit of the uid logged in last and makes getOTP return null.
        proxy.logout();
        assertNull(AuthSDK.getCredit("10003"));
        assertNull(AuthSDK.getOTP("x"));
    }

    @Test
    public void qrLoginUrlCarriesDeviceDataAndLeavesOutNulls() throws Exception {
        // A null clientType is left out of the URL, while appid, cbkType and devmsg follow
        // encryptType=1 in that order.
        String url = AuthSDK.getQRLoginURL("5060", null, "web", true);
        assertTrue(url.contains("?encryptType=1&appid=5060&cbkType=web&devmsg=" + AuthSDK.getDeviceData()));
        assertFalse(url.contains("clientType"));
        assertEquals("lgn.login.example", AuthSDK.getSrvNameByUri(url));
        assertEquals("5060", new JSONObject(AuthSDK.decodeQRLoginData(url)).optString("appid"));
    }
}
