/*
 * Robolectric test of PlaqueActivity fed a list of PlaqueBean ads in the admin extra. It checks
 * that the bean of an installed package is skipped, that the next bean's texts are shown and its
 * two images loaded from a local AdServer, that each tap target opens its own url, that the
 * tracking id is stored, and that close finishes the activity.
 */
package ads.com.adsdk.admanagers.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.com.adsdk.admanagers.models.PlaqueBean;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.android.hicamera.R;
import com.zalvilor.stub.ads.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlaqueActivityTest {

    private static PlaqueBean bean(String pkg, String title, AdServer server) {
        // Parcel.obtain gives an empty parcel for the Parcelable constructor; every field is then
        // set by hand.
        PlaqueBean bean = new PlaqueBean(Parcel.obtain());
        bean.setPkg(pkg);
        bean.setTrackingId(title + "-track");
        bean.setTitle(title);
        bean.setText(title + " text");
        bean.setCtaText("Get");
        bean.setClk("market://details?id=" + pkg);
        bean.setClkTracker("market://details?id=" + pkg + "&referrer=t");
        // Image urls point at the local server so image loading runs over real HTTP.
        bean.setIconImage(server.url("/img?w=48&h=48&c=FF8F00"));
        bean.setMainImage(server.url("/img?w=320&h=160&c=1565C0"));
        return bean;
    }

    @Test
    public void showsFirstNotInstalledBeanAndOpensItsUrls() throws Exception {
        // Stopped in finally, so the server ends even when an assertion fails.
        AdServer server = AdServer.start();
        try {
            ArrayList<PlaqueBean> beans = new ArrayList<>();
            // The app itself is installed, so its bean is skipped.
            beans.add(bean(RuntimeEnvironment.getApplication().getPackageName(), "Own", server));
            beans.add(bean("com.example.plaque", "Plaque", server));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaqueActivity.class)
                    .putParcelableArrayListExtra("admin", beans);
            // setup drives create, start and resume, so the views are bound before the checks.
            PlaqueActivity activity = Robolectric.buildActivity(PlaqueActivity.class, intent).setup().get();
            assertEquals("Plaque", ((TextView) activity.findViewById(R.id.plaque_title)).getText().toString());
            assertEquals("Plaque text", ((TextView) activity.findViewById(R.id.plaque_des)).getText().toString());
            assertEquals("Get", ((TextView) activity.findViewById(R.id.plaque_btn)).getText().toString());
            ImageView icon = (ImageView) activity.findViewById(R.id.plaque_icon);
            ImageView image = (ImageView) activity.findViewById(R.id.plaque_content_img);
            // Images arrive asynchronously: up to 250 rounds of idling the main looper and
            // sleeping 20 ms, about 5 seconds, until both drawables are set.
            for (int i = 0; i < 250 && (icon.getDrawable() == null || image.getDrawable() == null); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotNull(icon.getDrawable());
            assertNotNull(image.getDrawable());

            // The main image opens clkTracker and saves the tracking id under the package name
            // plus "ad" in the admin preferences.
            image.performClick();
            assertEquals("market://details?id=com.example.plaque&referrer=t",
                    shadowOf(activity).getNextStartedActivity().getDataString());
            assertEquals("Plaque-track", activity.getSharedPreferences("admin", 0)
                    .getString("com.example.plaquead", null));
            // The button opens the plain clk url instead.
            activity.findViewById(R.id.plaque_btn).performClick();
            assertEquals("market://details?id=com.example.plaque",
                    shadowOf(activity).getNextStartedActivity().getDataString());
            activity.findViewById(R.id.plaque_close).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            server.stop();
        }
    }
}
