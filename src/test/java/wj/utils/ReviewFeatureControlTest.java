/*
 * Calls ReviewFeatureControl.getControlParam against StandInApplication's server, reached through
 * HttpUtils' client, and reads each result from the request listener. A normal answer gives false
 * and status "0". A failed request gives true and isAlreadyShied, while the status stays "0". A
 * version put under review gives status "1".
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.fenvabex.Await;
import com.fenvabex.StandInApplication;
import com.fenvabex.network.http.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ReviewFeatureControlTest {

    /**
     * Filled by the request listener; request() clears it so that only the current call's answers
     * count.
     */
    private final List<Boolean> results = new ArrayList<>();

    private boolean request(Context context) {
        results.clear();
        ReviewFeatureControl.getControlParam(context);
        Await.until(() -> !results.isEmpty());
        // The last value is taken in case more than one answer arrives.
        return results.get(results.size() - 1);
    }

    @Test
    public void reviewStatusFollowsTheServersActAndAFailureLeavesItShielded() {
        Context context = RuntimeEnvironment.getApplication();
        ReviewFeatureControl.setRequestListener(results::add);
        // the app's own request at start answers first
        long settled = System.currentTimeMillis() + 500;
        // Waiting 500 ms lets the earlier answer land before request() clears the list.
        Await.until(() -> System.currentTimeMillis() > settled);

        assertFalse(request(context));
        assertEquals("0", ReviewFeatureControl.getReviewStatus());

        // An interceptor that throws IOException fails every request before it reaches the
        // network.
        HttpUtils.initClient(new HttpUtils.ClientBuilder().addInterceptor(chain -> {
            throw new IOException("offline");
        }));
        assertTrue(request(context));
        assertTrue(ReviewFeatureControl.isAlreadyShied());
        assertEquals("0", ReviewFeatureControl.getReviewStatus());

        // Restores the route to the in-process server.
        HttpUtils.initClient(new HttpUtils.ClientBuilder().addInterceptor(StandInApplication.server.interceptor()));
        // a version of its own in review, so that no other test's app is
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "9.8";
        // Puts package, channel TAPTAP and version 9.8 under review, so the status becomes "1".
        StandInApplication.server.review.putUnderReview(context.getPackageName(), "TAPTAP", "9.8");
        assertTrue(request(context));
        assertEquals("1", ReviewFeatureControl.getReviewStatus());
        assertTrue(ReviewFeatureControl.isRequestFinish());
        // The listener is static, so it is cleared to stop later tests writing into this list.
        ReviewFeatureControl.setRequestListener(null);
    }
}
