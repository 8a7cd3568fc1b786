/*
 * Walks the app's screens from its launcher activity under Robolectric with native graphics, with
 * a ContentServer started once before the test and stopped after it. Each pass builds the activity
 * for the current intent and runs the main looper until the app starts another activity or the
 * wait ends. It then writes the current screen to a numbered PNG and follows the new intent. The
 * walk ends when no activity is started within the waits or a named class cannot be loaded.
 */
package com.zalvilor.android.hicamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zalvilor.stub.content.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone would: the content-server stand-in on 127.0.0.1 (UrlProvider's
 * setting points at it), the manifest's application, then the launcher activity; the loopers run
 * and each activity the app starts is followed. Every screen reached is written as a PNG under
 * target/start/. Run: mvn -B -o test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static ContentServer server;

    @BeforeClass
    public static void startServers() throws Exception {
        server = new ContentServer(new File("target/start-server"));
        System.out.println("content server: " + server.start());
    }

    @AfterClass
    public static void stopServers() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first launcher match in this package is used; with none, get(0) throws and the test
        // fails.
        intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0).activityInfo.getComponentName());
        new File("target/start").mkdirs();
        for (int screen = 1; intent != null; screen++) {
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> type;
            try {
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("screen " + screen + ": " + name + " is not in the build");
                break;
            }
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Running the looper before the shot lets posted layout and drawing work finish; it
            // also picks up the next started intent, if there is one.
            intent = run(2);
            File png = new File("target/start", screen + "-" + type.getSimpleName() + ".png");
            shot(activity.getWindow().getDecorView(), png);
            System.out.println("screen " + screen + ": " + type.getSimpleName() + " -> " + png.getPath());
            // If nothing started within 2 seconds, this waits up to 20 more for a delayed start;
            // the shot of this screen is already taken.
            if (intent == null) {
                intent = run(20);
            }
        }
    }

    /** Runs the loopers for up to that many seconds; the next activity started, or null. */
    private static Intent run(int seconds) throws InterruptedException {
        // There are seconds times 4 steps of 250 ms looper time, so run(2) idles 8 steps, or 2
        // seconds; the 50 ms real sleep in each step gives other threads time to post work.
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // getNextStartedActivity removes the intent it returns, so an intent with no component
            // is dropped and not seen again.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void shot(View view, File png) throws Exception {
        // With the w360dp-h640dp-xhdpi qualifiers, where xhdpi is 2 pixels per dp, a window-sized
        // decor view gives a 720 by 1280 bitmap; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
