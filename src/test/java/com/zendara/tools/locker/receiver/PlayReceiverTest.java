/*
 * Sends the install referrer broadcast to this package and reads what PlayReceiver stored through
 * two ReferrerPrefs classes: the imported one for the referrer, the fully qualified one for client
 * id and source. One test checks that a utm_source value is stored as the source and reported; the
 * other checks that a second referrer changes nothing and sends no report.
 */
package com.zendara.tools.locker.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zendara.sdk.im.ImTestSupport;

import org.interlaken.common.referrer.ReferrerPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install referrer broadcast reaches PlayReceiver, which stores referrer and source once and reports. */
@RunWith(RobolectricTestRunner.class)
public class PlayReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void referrer(String referrer) {
        // setPackage keeps the broadcast within this app's receivers.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        // The receiver runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String clientId() {
        // Fully qualified because the imported ReferrerPrefs is a different class.
        return org.interlaken.common.utils.ReferrerPrefs.getClientId(app, null);
    }

    private String source() {
        return org.interlaken.common.utils.ReferrerPrefs.getChannelId(app, null);
    }

    @Before
    public void setUp() throws Exception {
        ImTestSupport.pointAtServer(app);
    }

    @Test
    public void theReferrerAndItsSourceAreStoredAndReported() throws Exception {
        referrer("utm_source=play&utm_medium=cpc");
        assertEquals("utm_source=play&utm_medium=cpc", ReferrerPrefs.getReferrer(app));
        assertEquals("play", source());
        // The report reached the rt host, whose answer carries the client id.
        ImTestSupport.until(app, () -> clientId() != null);
    }

    @Test
    public void onlyTheFirstReferrerIsStoredAndReported() throws Exception {
        referrer("id=77&subid=3");
        // Without utm_source, the id parameter's value, 77, becomes the source.
        assertEquals("77", source());
        ImTestSupport.until(app, () -> clientId() != null);
        // Clears the id the first report brought, so a second report's answer would show up below.
        org.interlaken.common.utils.ReferrerPrefs.saveClientId(app, "");

        referrer("utm_source=other");
        assertEquals("id=77&subid=3", ReferrerPrefs.getReferrer(app));
        assertEquals("77", source());
        // A fixed wait gives any second report time to be answered before checking that none was.
        Thread.sleep(300);
        assertNull(clientId());
    }
}
