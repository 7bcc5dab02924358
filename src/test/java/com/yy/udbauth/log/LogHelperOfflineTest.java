/*
 * Checks that a report which cannot reach the server stays in the DBLogManager store and goes out
 * once connectivity returns. The single test points report.url at a server that was already
 * stopped, logs one record, uploads until the row's attempt_times reaches 1, then points
 * report.url at a live ReportServer, broadcasts a connectivity change and waits for the store to
 * empty.
 */
package com.yy.udbauth.log;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.yy.udbauth.Global;
import com.yy.udbauth.TestSupport;
import com.yy.udbauth.stubs.ReportServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Reports kept while the report server is down. A class of its own: the connectivity receiver
 * that init registers lasts only for the first test of a JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LogHelperOfflineTest {

    @Test
    public void failedRecordIsKeptAndSentOnceTheServerAnswers() throws Exception {
        // Starting and then stopping the server leaves a loopback URL on a port that no longer
        // answers.
        ReportServer down = new ReportServer();
        down.stop();
        System.setProperty("report.url", down.getUrl());
        TestSupport.init();
        final DBLogManager store = new DBLogManager(Global.getContext());
        LogHelper.getInstance().logToDBOnError(TestSupport.APP_ID, "offline");
        TestSupport.idleLogThread();
        // The record sits in the store because its post could not be delivered.
        assertEquals(1, store.queryAll().size());

        LogHelper.getInstance().uploadDB();
        // The count of 1 means exactly one failed upload attempt was recorded, and the row was
        // kept rather than dropped.
        TestSupport.await(() -> {
            Cursor c = store.getReadableDatabase().rawQuery("SELECT attempt_times FROM log", null);
            boolean raised = c.moveToFirst() && c.getInt(0) == 1;
            c.close();
            return raised;
        });
        assertEquals(1, store.queryAll().size());

        ReportServer server = new ReportServer();
        // Only the property changes here; init is not run again.
        System.setProperty("report.url", server.getUrl());
        Global.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so it must be idled before the wait, or
        // the receiver never runs and the wait gives up after its ten seconds (200 tries of 50
        // ms).
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        TestSupport.await(() -> store.queryAll().isEmpty());
        assertEquals(1, server.getReports().size());
        server.stop();
    }
}
