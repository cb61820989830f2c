/*
 * Checks how the ad-removal purchase state, kept as "GET_ADSFREE" in the "pref" file, is set and
 * what the ads area shows for it. Two tests start MainFragmentActivity and read the stored value
 * and the visibility of the ads views. A third drives BillingManager directly on a bare Activity,
 * first with no billing connection and then with an unverifiable purchase, and expects the state
 * to stay OFF each time.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.ZentaRia.Main.MainFragmentActivity;
import com.ZentaRia.gen.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The ad-removal purchase gate and the ads area it switches. */
@RunWith(RobolectricTestRunner.class)
public class AdsBillingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String adsFree() {
        return app.getSharedPreferences("pref", 0).getString("GET_ADSFREE", "");
    }

    /**
     * Unlike Host.start, this advances the looper clock 100 ms in each of 20 rounds, two seconds
     * of delayed work, with short real sleeps so background threads can post back.
     */
    private MainFragmentActivity start() throws Exception {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return main;
    }

    @Test
    public void withoutPurchaseAdsFreeIsOffAndTheFallbackAdShows() throws Exception {
        MainFragmentActivity main = start();
        // With no purchase the app writes OFF itself, and the fallback custom ad stays visible.
        assertEquals("OFF", adsFree());
        assertEquals(View.VISIBLE, main.findViewById(R.id.uCustomAds).getVisibility());
    }

    @Test
    public void storedAdsFreeHidesTheAdsArea() throws Exception {
        app.getSharedPreferences("pref", 0).edit().putString("GET_ADSFREE", "ON").commit();
        // Runs without an active network, so the hidden ads area comes from the stored ON alone.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainFragmentActivity main = start();
        assertEquals(View.GONE, main.findViewById(R.id.mAdsLinearLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.uCustomAds).getVisibility());
    }

    @Test
    public void purchaseWithoutStoreOrWithBadSignatureStaysUnpaid() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager billing = new BillingManager(activity, 102);
        // Under Robolectric the billing connection fails, and the failure is shown as a toast
        // beginning with Error.
        billing.connectAndLaunch();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
        assertEquals("OFF", adsFree());

        // A purchase for the ad-free product whose signature does not verify; an OK response with
        // it must still leave the state OFF and show the invalid-purchase toast.
        Purchase forged = new Purchase("{\"productId\":\"adsfree_012\",\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}", "bm90IGEgc2lnbmF0dXJl");
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(forged));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error : Invalid Purchase", ShadowToast.getTextOfLatestToast());
        assertEquals("OFF", adsFree());
    }
}
