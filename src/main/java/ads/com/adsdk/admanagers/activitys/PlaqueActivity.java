/*
 * Shows a full-screen interstitial ad built from a list of PlaqueBean objects passed in the
 * launching Intent. onCreate removes entries whose package is already installed. It fills the
 * title, description and button from the first remaining entry, and starts two load tasks that
 * hand bitmaps back through onIconLoaded and onImageLoaded. A click on the main image or the
 * button records the ad's package and tracking id in the "admin" shared preferences, then opens a
 * URL; the close view finishes the activity. onCreate and onClick both read beans, so its first
 * element is both the ad shown and the ad clicked.
 */
package ads.com.adsdk.admanagers.activitys;

import ads.com.adsdk.admanagers.callback.IconCallback;
import ads.com.adsdk.admanagers.callback.ImageCallback;
import ads.com.adsdk.admanagers.task.IconLoadTask;
import ads.com.adsdk.admanagers.task.ImageLoadTask;
import ads.com.adsdk.admanagers.models.PlaqueBean;
import ads.com.adsdk.admanagers.util.AdUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PlaqueActivity extends AppCompatActivity implements IconCallback,
        ImageCallback, View.OnClickListener {
    /**
     * Ads from the "admin" Intent extra after installed packages are removed; null if no Intent or
     * no extra was delivered.
     */
    private ArrayList beans;
    private ImageView iconView;
    private ImageView closeView;
    private ImageView contentImageView;
    private TextView titleView;
    private TextView descView;
    private TextView buttonView;

    /**
     * Opens the URL with a VIEW intent so the system picks the handling app; an empty or null URL
     * is ignored.
     */
    private void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri contentUrl = Uri.parse(url);
            intent.setData(contentUrl);
            startActivity(intent);
        }
    }

    /**
     * Called by IconLoadTask with the downloaded icon; relies on onCreate having bound iconView
     * before the task was started.
     */
    @Override
    public final void onIconLoaded(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }

    @Override
    public final void onImageLoaded(Bitmap bitmap) {
        contentImageView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {

        // View ids are resolved by name through AdUtils.getResourceId on every click, since the
        // layout comes from the host app's R class looked up by reflection.
        int id = v.getId();
        if (id == AdUtils.getResourceId(this, "id", "plaque_close")) {
            finish();
        } else if (id == AdUtils.getResourceId(this, "id", "plaque_content_img")) {
            // The image opens the click-tracker URL, while the button below opens the plain click
            // URL; both first mark the package as clicked.
            if (beans != null && beans.size() > 0) {
                PlaqueBean bean = ((PlaqueBean) beans.get(0));
                String trackingId = ((PlaqueBean) beans.get(0)).getTrackingId();
                String pkg = ((PlaqueBean) beans.get(0)).getPkg();
                // Stores true under the package name and the tracking id under the package name
                // plus "ad", e.g. keys "com.x.app" and "com.x.appad".
                AdUtils.saveFlag(PlaqueActivity.this, pkg, true);
                AdUtils.saveString(PlaqueActivity.this, pkg + "ad", trackingId);
                openUrl(bean.getClkTracker());
            }
        } else if (id == AdUtils.getResourceId(this, "id", "plaque_btn")) {
            if (beans != null && beans.size() > 0) {

                PlaqueBean bean = ((PlaqueBean) beans.get(0));
                String trackingId = ((PlaqueBean) beans.get(0)).getTrackingId();
                String pkg = ((PlaqueBean) beans.get(0)).getPkg();
                AdUtils.saveFlag(PlaqueActivity.this,
                        pkg, true);
                AdUtils.saveString(PlaqueActivity.this, pkg + "ad", trackingId);
                openUrl(bean.getClk());
            }
        }
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // The layout and every view id come from the host app's resources by name; a name that is
        // not found resolves to id 0.
        setContentView(AdUtils.getResourceId(this, "layout", "activity_plaque"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        iconView = (ImageView) findViewById(AdUtils.getResourceId(this, "id", "plaque_icon"));
        closeView = (ImageView) findViewById(AdUtils.getResourceId(this, "id", "plaque_close"));
        contentImageView = (ImageView) findViewById(AdUtils.getResourceId(this, "id", "plaque_content_img"));
        titleView = (TextView) findViewById(AdUtils.getResourceId(this, "id", "plaque_title"));
        descView = (TextView) findViewById(AdUtils.getResourceId(this, "id", "plaque_des"));
        buttonView = (TextView) findViewById(AdUtils.getResourceId(this, "id", "plaque_btn"));
        Intent intent = getIntent();
        if (intent != null) {
            beans = intent.getParcelableArrayListExtra("admin");
            if (beans != null && beans.size() > 0) {
                // Drop ads for apps that are already installed.
                List packages = AdUtils.getInstalledPackageNames(this);
                if (packages != null) {
                    for (int i = 0; i < packages.size(); i++) {
                        String s = ((String) packages.get(i));
                        if (!TextUtils.isEmpty(s)) {
                            for (int j = 0; j < beans.size(); ++j) {
                                if (s.equals(((PlaqueBean) beans
                                        .get(j)).getPkg())) {
                                    // j-- makes the loop recheck the same index after a removal:
                                    // with beans [A, B] and A installed, A is removed, j goes to
                                    // -1 and then 0, and B is checked next.
                                    beans.remove(j--);
                                }
                            }
                        }
                    }
                }
                // Only the first remaining ad is displayed; if every ad was for an installed app,
                // the views are left unfilled.
                if (beans != null && beans.size() > 0) {
                    PlaqueBean bean = (PlaqueBean) beans.get(0);
                    titleView.setText(bean.getTitle());
                    descView.setText(bean.getText());
                    buttonView.setText(bean.getCtaText());
                    // Both tasks run asynchronously and call back into this activity, which
                    // implements IconCallback and ImageCallback.
                    IconLoadTask iconTask = new IconLoadTask(this, this);
                    iconTask.execute(bean.getIconImage());
                    ImageLoadTask imageTask = new ImageLoadTask(this, this);
                    imageTask.execute(bean.getMainImage());
                }
            }
        }
        // Listeners are attached even when no ad survived; onClick then only has an effect for the
        // close view.
        closeView.setOnClickListener(this);
        contentImageView.setOnClickListener(this);
        buttonView.setOnClickListener(this);
    }
}
