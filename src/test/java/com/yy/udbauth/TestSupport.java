package com.yy.udbauth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.HandlerThread;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the Robolectric tests: the host's init, and waits for the SDK's threads. */
public class TestSupport {

    public static final String APP_ID = "5060";

    /** Requests and events that the engine hands to the host. */
    public static class Recorder implements IUdbAuthCallback {
        public final List<Integer> seqs = new ArrayList<Integer>();
        public final List<byte[]> requests = new ArrayList<byte[]>();
        public final List<Integer> events = new ArrayList<Integer>();
        public final List<byte[]> eventBytes = new ArrayList<byte[]>();

        public void sendReqToServer(int seq, byte[] bs) {
            seqs.add(seq);
            requests.add(bs);
        }

        public void sendEventToUI(int event, byte[] bs) {
            events.add(event);
            eventBytes.add(bs);
        }
    }

    /** Inits the SDK as a host does, once per JVM, and returns its proxy. */
    public static UdbAuthSDKProxy init() {
        Context app = RuntimeEnvironment.getApplication();
        // ANDROID_ID is given a fixed value before proxy.init, so anything init reads from it sees
        // the same value every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        UdbAuthSDKProxy proxy = new UdbAuthSDKProxy();
        // A failed init fails the calling test here, so later steps never run against a
        // half-set-up SDK.
        assertTrue(proxy.init(app, APP_ID, "key"));
        return proxy;
    }

    /** Runs every message queued on LogHelper's thread. */
    public static void idleLogThread() {
        // LogHelper's thread is found by name among the live threads. If no thread has that name,
        // nothing runs and no error is raised.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && "log_manager".equals(t.getName())) {
                shadowOf(((HandlerThread) t).getLooper()).idle();
            }
        }
    }

    /** Waits up to ten seconds for the condition. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 200 tries of 50 ms make the ten seconds. The condition is checked once more after the
        // loop, so a condition met during the last sleep still passes.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue("condition not met in time", condition.call());
    }
}
