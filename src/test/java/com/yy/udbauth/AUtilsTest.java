/*
 * Checks AUtils and two AuthSDK helpers under Robolectric: the password digest, context
 * generation, how user strings are classed, and the carrier, MCC and MNC read from a shadowed SIM
 * operator.
 */
package com.yy.udbauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AUtilsTest {

    @Test
    public void passwordSha1IsLowerCaseHexOfUtf8() {
        assertEquals("e53e230f35ee1f058832fec639bce320e95a6ebf", AuthSDK.getPasswdSha1("secret"));
    }

    @Test
    public void contextStartsWithAppIdAndNeverRepeats() {
        TestSupport.init();
        String first = AuthSDK.generateContext();
        String second = AuthSDK.generateContext();
        // The context is expected to start with the app id that TestSupport.init set, hence init
        // runs first here.
        assertTrue(first.startsWith(TestSupport.APP_ID));
        assertNotEquals(first, second);
    }

    @Test
    public void userStringsAreSortedByKind() {
        assertEquals(0, AUtils.getType(null));
        assertEquals(0, AUtils.getType(""));
        // Nine digits not starting with 1 miss the phone pattern and fall to the plain number
        // check; the phone case comes first in getType because an 11-digit number would also match
        // \d+.
        assertEquals(1, AUtils.getType("909012345"));
        assertEquals(2, AUtils.getType("13800138000"));
        assertEquals(3, AUtils.getType("alice@example.com"));
        assertEquals(4, AUtils.getType("alice"));
    }

    @Test
    public void operatorCodeGivesCarrierMccAndMnc() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(0, AUtils.getCarrierType(c));
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        // 46001 matches 460(01|06|09), giving 2, and splits into MCC 460 and MNC 01.
        shadowOf(tm).setSimOperator("46001");
        assertEquals(2, AUtils.getCarrierType(c));
        assertEquals("460", AUtils.getMCC(c));
        assertEquals("01", AUtils.getMNC(c));
        // A code outside 460 matches none of the patterns and falls back to 0.
        shadowOf(tm).setSimOperator("31026");
        assertEquals(0, AUtils.getCarrierType(c));
    }
}
