/*
 * Parses the JSON each AuthRequest marshalls and checks its fields: the login payload under
 * pwd_login, and the two type checks that tell an SMS reglogin from a register request.
 */
package com.yy.udbauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yy.udbauth.AuthRequest.STRATEGY;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON that each request hands to the engine. */
@RunWith(RobolectricTestRunner.class)
public class AuthRequestTest {

    @Before
    public void setUp() {
        TestSupport.init();
    }

    @Test
    public void loginMarshallsItsPayloadUnderPwdLogin() throws Exception {
        String digest = AuthSDK.getPasswdSha1("pw");
        // The two flags combine to 9, which the payload carries as the string "9".
        int strategy = STRATEGY.PICCODE | STRATEGY.SMSCODE;
        JSONObject root = new JSONObject(new String(
                new AuthRequest.LoginReq("alice", digest, strategy, null, "c1").marshall()));

        assertEquals("1", root.getString("op_cmd"));
        assertEquals("0", root.getString("json_ver"));
        JSONObject payload = root.getJSONObject("pwd_login");
        assertEquals("alice", payload.getString("user"));
        assertEquals(digest, payload.getString("password"));
        assertEquals("9", payload.getString("strategy"));
        assertEquals("c1", payload.getString("context"));
        // A null strategy token is left out of the payload rather than written as null.
        assertFalse(payload.has("stra_token"));
    }

    @Test
    public void regloginAndRegisterOnlyAreToldApartByType() {
        // Both requests use the same phone number and code, so only the request type can tell them
        // apart.
        String reglogin = new String(new AuthRequest.SmsRegloginReq("13800138000", "1234", "c2").marshall());
        String register = new String(new AuthRequest.RegisterReq("13800138000", "1234", "d", "c3").marshall());

        assertTrue(AuthRequest.SmsRegloginReq.isSmsRegloginReq(reglogin));
        assertFalse(AuthRequest.RegisterReq.isRegisterReq(reglogin));
        assertTrue(AuthRequest.RegisterReq.isRegisterReq(register));
        assertFalse(AuthRequest.SmsRegloginReq.isSmsRegloginReq(register));
        // Text that isn't JSON makes either check return false instead of throwing.
        assertFalse(AuthRequest.SmsRegloginReq.isSmsRegloginReq("not json"));
        assertFalse(AuthRequest.RegisterReq.isRegisterReq("not json"));
    }
}
