/*
 * Checks that, with Global's context still null, log and engine calls neither throw nor take
 * effect.
 */
package com.yy.udbauth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yy.udbauth.log.DBLogManager;
import com.yy.udbauth.log.LogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the SDK does before AuthSDK.init, with Global's context still null. Nothing here inits. */
@RunWith(RobolectricTestRunner.class)
public class BeforeInitTest {

    @Test
    public void logCallsBeforeInitThrowNothingAndStoreNothing() throws Exception {
        assertNull(Global.getContext());
        LogHelper log = LogHelper.getInstance();
        log.logToDBOnError(TestSupport.APP_ID, "detail");
        log.logToDBForCommon("req_log", 1, TestSupport.APP_ID, "alice", "0", "ctx", "0", null);
        log.logToDBForCommon(1, TestSupport.APP_ID, "alice", 4, "0", "1", "0", 0, "open");
        log.logToFile("line");
        new AuthRequest.LoginReq("alice", AuthSDK.getPasswdSha1("pw"), 0, null, "ctx").marshall();
        // Waits for the log thread to drain its queue, so the empty query below means nothing was
        // stored rather than not yet stored.
        TestSupport.idleLogThread();
        // A new DBLogManager on the application opens udbauth_log.db, the file the reports are
        // kept in.
        assertTrue(new DBLogManager(RuntimeEnvironment.getApplication()).queryAll().isEmpty());
    }

    @Test
    public void engineCallsAreRefusedBeforeInit() {
        UdbAuthSDKProxy proxy = new UdbAuthSDKProxy();
        // Without init the proxy must return false for both calls instead of passing bytes to the
        // engine.
        assertFalse(proxy.sendRequestToAuth("{}".getBytes()));
        assertFalse(proxy.handleResponseByAuth("{}".getBytes()));
        assertFalse(AuthSDK.initOK());
    }
}
