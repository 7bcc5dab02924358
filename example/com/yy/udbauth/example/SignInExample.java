package com.yy.udbauth.example;

import android.content.Context;

import com.yy.udbauth.AuthEvent;
import com.yy.udbauth.AuthRequest;
import com.yy.udbauth.AuthSDK;
import com.yy.udbauth.IUdbAuthCallback;
import com.yy.udbauth.UdbAuthSDKProxy;
import com.yy.udbauth.log.LogHelper;
import com.yy.udbauth.stubs.ReportServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part, run under Robolectric: init, a password login through the engine, the
 * server's reply read back as an event, then the kept req_log report uploaded to the report
 * server stand-in. Run with: mvn -q test -Dtest=SignInExample
 */
@RunWith(RobolectricTestRunner.class)
public class SignInExample {

    @Test
    public void run() throws Exception {
        // The report server is down until step 5, so the login's req_log record is kept in SQLite.
        ReportServer down = new ReportServer();
        // Stopping at once leaves a URL that refuses connections, so the login's report cannot go
        // out and stays in the database.
        down.stop();
        // The report URL is read from this property. Step 5 points it at a live server before
        // uploading.
        System.setProperty("report.url", down.getUrl());
        Context context = RuntimeEnvironment.getApplication();

        // 1. init
        final UdbAuthSDKProxy proxy = new UdbAuthSDKProxy();
        System.out.println("1. init: " + proxy.init(context, "5060", "example-app-key"));

        // 2. the callback that carries the engine's traffic
        final byte[][] lastEvent = new byte[1][];
        proxy.setIUdbAuthCallback(new IUdbAuthCallback() {
            public void sendReqToServer(int seq, byte[] bs) {
                System.out.println("   request #" + seq + " to the server: " + new String(bs));
            }

            public void sendEventToUI(int event, byte[] bs) {
                System.out.println("   event " + event + " to the UI: " + new String(bs));
                lastEvent[0] = bs;
            }
        });
        System.out.println("2. callback set: it prints each request and event that it gets");

        // 3. a password login
        String context1 = AuthSDK.generateContext();
        AuthRequest.LoginReq login = new AuthRequest.LoginReq("alice@example.com",
                AuthSDK.getPasswdSha1("secret"), AuthRequest.STRATEGY.NONE, null, context1);
        System.out.println("3. sendRequestToAuth: " + proxy.sendRequestToAuth(login.marshall()));

        // 4. the reply that a sign-in server gives for that login
        JSONObject payload = new JSONObject().put("uid", "10001").put("credit", "c7e1a9f0")
                .put("context", context1);
        // The "pwd_login" key and op_cmd "1" match what the login request marshalls. The context
        // ties this reply back to the request from step 3.
        JSONObject reply = new JSONObject().put("pwd_login", payload).put("op_cmd", "1")
                .put("json_ver", "0");
        System.out.println("4. handleResponseByAuth: " + proxy.handleResponseByAuth(reply.toString().getBytes()));
        // Only the last event is kept. It is read right after the call, as the tests do.
        AuthEvent.AuthBaseEvent event = AuthSDK.toAuthEvent(lastEvent[0]);
        System.out.println("   event op " + event.opCmd() + ", context " + event.getContext());
        System.out.println("   credit: " + AuthSDK.getCredit("10001"));
        System.out.println("   token: " + AuthSDK.getToken("10001"));

        // 5. the kept report goes out once the report server answers
        ReportServer server = new ReportServer();
        System.setProperty("report.url", server.getUrl());
        LogHelper.getInstance().uploadDB();
        // Polls up to 100 times 100 ms, about 10 s, and stops as soon as a report arrives, since
        // the upload can finish after uploadDB returns.
        for (int i = 0; i < 100 && server.getReports().isEmpty(); i++) {
            Thread.sleep(100);
        }
        System.out.println("5. report server received: " + server.getReports());
        server.stop();
    }
}
