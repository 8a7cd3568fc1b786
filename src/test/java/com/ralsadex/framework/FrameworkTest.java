/*
 * Checks several framework utilities under Robolectric. LogUtils must keep one debug switch behind
 * all its alias getters and must not throw on bad input. NotificationCenter must deliver events by
 * exact class, once per listener, and must hop posts made on other threads onto the main looper.
 * NetworkHelper must turn connectivity broadcasts into status callbacks. PreferenceUtils must read
 * stored values back as strings. NotificationCenter and NetworkHelper are process-wide singletons,
 * so the network test reinitialises its helper.
 */
package com.ralsadex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ralsadex.framework.log.LogUtils;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.NotificationListener;
import com.ralsadex.framework.notification.Subscriber;
import com.ralsadex.framework.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    @Test
    public void loggingSwitchCoversEveryAliasAndSurvivesBadFormats() {
        LogUtils.setDebug(false);
        // All three aliases must follow the flag that setDebug sets.
        assertFalse(LogUtils.isDebug() || LogUtils.isEnabled() || LogUtils.isLoggable());
        LogUtils.setDebug(true);
        assertTrue(LogUtils.isDebugEnabled() && LogUtils.isLogEnabled() && LogUtils.isDebugMode());
        // A mismatched format argument, a null message and an Error must all be swallowed; the
        // test passes simply by reaching the end.
        LogUtils.debug("t", "value %d", "not a number");
        LogUtils.error("t", null);
        LogUtils.logException(new OutOfMemoryError());
        // Leaves logging off for the tests that follow.
        LogUtils.setDebug(false);
    }

    static class Ping {
    }

    @Test
    public void eventsReachOnlyTheListenersOfTheirClassOnce() throws Exception {
        final List<Object> got = new ArrayList<>();
        NotificationListener<Ping> listener = new NotificationListener<Ping>() {
            @Override
            public void onEvent(Ping event) {
                got.add(event);
            }
        };
        Subscriber<String> other = new Subscriber<String>() {
            @Override
            public void onEvent(String event) {
                got.add(event);
            }
        };
        NotificationCenter center = NotificationCenter.getInstance();
        center.register(Ping.class, listener);
        // The same listener is registered twice, under register and subscribe; the count of one
        // checked below shows that it is not called twice.
        center.subscribe(Ping.class, listener);
        center.register(String.class, other);
        // A plain Object matches no registered class, so it reaches nobody.
        center.publish(new Object());
        Ping ping = new Ping();
        // post on the main thread delivers at once, since the count is checked without idling.
        center.post(ping);
        assertEquals(1, got.size());
        assertEquals(ping, got.get(0));

        Thread background = new Thread(() -> center.publish(new Ping()));
        background.start();
        background.join();
        // An event published from another thread is queued to the main looper; nothing arrives
        // until that looper runs.
        assertEquals(1, got.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());

        // One unregister is enough to stop delivery, even though the listener was added through
        // two calls.
        center.unregister(Ping.class, listener);
        center.post(new Ping());
        assertEquals(2, got.size());
    }

    @Test
    public void connectivityChangesReachTheListener() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkHelper helper = NetworkHelper.getInstance();
        // The singleton outlives each test's application (HiApplication inits it): start it anew.
        ReflectionHelpers.setField(helper, "context", null);
        helper.init(context);
        final List<NetworkHelper.NetworkStatus> seen = new ArrayList<>();
        // Only the last two entries are checked, so any status reported during init does not
        // matter.
        helper.addListener(seen::add);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Each broadcast's receiver runs only when the main looper is idled, so each network
        // change is settled before the next.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(NetworkHelper.NetworkStatus.NetworkReachableViaWiFi, seen.get(seen.size() - 2));
        assertEquals(NetworkHelper.NetworkStatus.NotReachable, seen.get(seen.size() - 1));
        assertFalse(helper.isConnected());
    }

    @Test
    public void preferenceValuesComeBackAsText() {
        Context context = RuntimeEnvironment.getApplication();
        // An int that was put is read back through getString as "7"; a key never written returns
        // the given default "0".
        PreferenceUtils.put(context, "mask_version", 7);
        assertEquals(7, (int) Integer.valueOf(PreferenceUtils.getString(context, "mask_version", "0")));
        assertEquals("0", PreferenceUtils.getString(context, "frame_version", "0"));
    }
}
