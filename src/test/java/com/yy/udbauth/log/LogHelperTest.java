/*
 * Runs LogHelper against a fresh ReportServer for each test, with report.url set before init runs.
 * One test logs an error record and checks that it has arrived once the log thread is idled:
 * uppercase hex whose length is a multiple of 128, with nothing left in the store. The other
 * writes to the external-files log and checks the timestamp prefix, then pads the file past one
 * megabyte and checks that the next write starts the file over.
 */
package com.yy.udbauth.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.yy.udbauth.Global;
import com.yy.udbauth.TestSupport;
import com.yy.udbauth.stubs.ReportServer;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** LogHelper as AuthSDK.init starts it, reporting to the report server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LogHelperTest {

    private ReportServer server;
    private DBLogManager store;

    @Before
    public void setUp() throws Exception {
        server = new ReportServer();
        System.setProperty("report.url", server.getUrl());
        TestSupport.init();
        store = new DBLogManager(Global.getContext());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void recordReachesServerAsHexCiphertext() throws Exception {
        LogHelper.getInstance().logToDBOnError(TestSupport.APP_ID, "online");
        TestSupport.idleLogThread();
        assertEquals(1, server.getReports().size());
        String report = server.getReports().get(0);
        assertTrue(report.matches("[0-9A-F]+"));
        // 128 hex characters are 64 bytes, so a multiple of 128 means whole cipher blocks.
        assertEquals(0, report.length() % 128);
        assertTrue(store.queryAll().isEmpty());
    }

    @Test
    public void fileLogIsTimestampedAndStartsOverAtOneMegabyte() throws Exception {
        // The file checked below lives under getExternalFilesDir, so external storage is marked
        // mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context c = Global.getContext();
        File file = new File(c.getExternalFilesDir(null), "/yysdk/udbauth.txt");
        LogHelper.getInstance().logToFile("first");
        TestSupport.idleLogThread();
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(text, text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} first\n"));

        FileWriter filler = new FileWriter(file, true);
        // Appends 1024 * 1024 NUL characters, which pushes the file past one megabyte.
        filler.write(new char[1024 * 1024]);
        filler.close();
        LogHelper.getInstance().logToFile("second");
        TestSupport.idleLogThread();
        text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Under 100 characters means the padding and the first line are gone, and only the new
        // timestamped line is left.
        assertTrue(text, text.endsWith(" second\n") && text.length() < 100);
    }
}
