/*
 * Checks how AuthSDK.toAuthEvent reads event bytes that the engine passes to the host's callback:
 * a login reply, a timeout read under both timeout modes, and bytes that don't parse.
 */
package com.yy.udbauth;

import static org.junit.Assert.assertEquals;

import com.yy.udbauth.AuthRequest.OpCmd;
import com.yy.udbauth.UdbAuthSDKProxy.AuthNetState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthEventTest {

    @Test
    public void replyEventGivesItsOpCodeAndContext() throws Exception {
        UdbAuthSDKProxy proxy = TestSupport.init();
        TestSupport.Recorder host = new TestSupport.Recorder();
        proxy.setIUdbAuthCallback(host);
        proxy.handleResponseByAuth(AuthJNITest.loginReply("10001", "credit", "ctx-7"));

        AuthEvent.AuthBaseEvent event = AuthSDK.toAuthEvent(host.eventBytes.get(0));
        assertEquals(OpCmd.OP_PASSWORD_LOGIN, event.opCmd());
        assertEquals("ctx-7", event.getContext());
    }

    @Test
    public void timeoutReadsByTheModeSetLast() throws Exception {
        UdbAuthSDKProxy proxy = TestSupport.init();
        TestSupport.Recorder host = new TestSupport.Recorder();
        proxy.setIUdbAuthCallback(host);
        // With the net closed the SMS request gets no answer, and the test expects the first
        // recorded event to be its timeout once the net is ready again.
        proxy.setNetStatus(AuthNetState.UDBAUTH_NETSTATUS_CLOSE.ordinal());
        proxy.sendRequestToAuth(new AuthRequest.SendSmsReq("13800138000", 1, 0, null, "ctx-8").marshall());
        proxy.setNetStatus(AuthNetState.UDBAUTH_NETSTATUS_READY.ordinal());
        byte[] timeout = host.eventBytes.get(0);

        AuthSDK.setTimeoutMode(AuthSDK.Mode.Merge);
        // The same bytes are read under each mode, since unmarshall checks useSeparateTimeoutEvent
        // when the event is built.
        assertEquals(AuthEvent.OP_TIMEOUT, AuthSDK.toAuthEvent(timeout).opCmd());
        AuthSDK.setTimeoutMode(AuthSDK.Mode.Separate);
        // A null mode is expected to leave Separate in place, so the timeout reads as the SMS
        // request's own op code and context.
        AuthSDK.setTimeoutMode(null);
        AuthEvent.AuthBaseEvent event = AuthSDK.toAuthEvent(timeout);
        assertEquals(OpCmd.OP_SEND_SMS, event.opCmd());
        assertEquals("ctx-8", event.getContext());
    }

    @Test
    public void malformedBytesGiveInvalidOpCode() {
        assertEquals(OpCmd.OP_INVALID_REQ, AuthSDK.toAuthEvent("not json".getBytes()).opCmd());
        // Valid JSON whose op_cmd isn't a number fails in getInt and lands in the same catch as
        // unparsable text.
        assertEquals(OpCmd.OP_INVALID_REQ, AuthSDK.toAuthEvent("{\"op_cmd\":\"x\"}".getBytes()).opCmd());
    }
}
