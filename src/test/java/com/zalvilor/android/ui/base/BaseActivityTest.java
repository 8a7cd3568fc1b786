/*
 * Drives BaseActivity and BaseFragment through small subclasses that append the name of each hook
 * they reach to a calls list, so the test can compare the order. One Robolectric activity is set
 * up and checked for hook order and for returning the same toolbar each time. The fragment is then
 * placed inside the activity's own root view, and the activity is paused and resumed to check the
 * wait dialog. Last, the activity is fed permission answers; its calls list is cleared first, so
 * only the permission callbacks are compared.
 */
package com.zalvilor.android.ui.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalvilor.android.hicamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Each override records its hook, and the permission hooks also record the request code, so
     * one list shows both the order and which outcome fired.
     */
    public static class ScreenActivity extends BaseActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void setContent() {
            calls.add("setContent");
            // The root view gets the id R.id.toolbar, which the test later uses as the container
            // id when it adds the fragment.
            FrameLayout root = new FrameLayout(this);
            root.setId(R.id.toolbar);
            setContentView(root);
        }

        @Override
        protected void initView() {
            calls.add("initView");
        }

        @Override
        protected void initData() {
            calls.add("initData");
        }

        @Override
        protected void onPermissionSuccess(int requestCode) {
            calls.add("success " + requestCode);
        }

        @Override
        protected void onPermissionFailed(int requestCode) {
            calls.add("failed " + requestCode);
        }
    }

    public static class PageFragment extends BaseFragment {
        final List<String> calls = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            calls.add("inflate");
            // The framework's list-item layout is passed to inflateView, so this fragment needs no
            // layout of its own.
            return inflateView(inflater, android.R.layout.simple_list_item_1);
        }

        @Override
        protected void initView() {
            // Records whether the activity field is already set when initView runs; the test
            // expects true, so the field is filled before this hook.
            calls.add("initView " + (activity != null));
        }

        @Override
        protected void initData() {
            calls.add("initData");
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Test
    public void screensStartInOrderShowTheWaitHudAndAnswerPermissions() {
        ActivityController<ScreenActivity> controller = Robolectric.buildActivity(ScreenActivity.class).setup();
        ScreenActivity activity = controller.get();
        // setup takes the activity through to resumed, and by then the three hooks must have fired
        // in exactly this order.
        assertEquals(Arrays.asList("setContent", "initView", "initData"), activity.calls);
        // Repeated calls must return the same toolbar object.
        assertSame(activity.getToolBar(), activity.getToolBar());

        PageFragment fragment = new PageFragment();
        // commitNow attaches the fragment at once; idling the main looper then runs anything it
        // posted before its calls are read.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.toolbar, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("inflate", "initView true", "initData"), fragment.calls);

        // The wait HUD shows until the screen pauses.
        activity.showWaitProgress();
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        // Pausing must close the dialog; resume puts the activity back in the resumed state before
        // permissions are tried.
        controller.pause();
        assertFalse(hud.isShowing());
        controller.resume();
        activity.calls.clear();

        // Not held: asked for, then the answer decides.
        String[] camera = {Manifest.permission.CAMERA};
        ShadowActivity shadow = shadowOf(activity);
        // The camera permission is not yet granted, so requestPermissions returns true and the
        // shadow records request 1 with exactly that array.
        assertTrue(activity.requestPermissions(1, camera));
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(camera, shadow.getLastRequestedPermission().requestedPermissions);
        // Each result is judged on its own: denied gives failed, granted gives success, and an
        // empty results array also counts as failed.
        activity.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(1, camera, new int[0]);
        assertEquals(Arrays.asList("failed 1", "success 1", "failed 1"), activity.calls);

        // Held: nothing is asked and false tells the caller to go on (onPermissionSuccess).
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the permission is granted, requestPermissions returns false and makes no new
        // request, so the last recorded code is still 1, not 2.
        assertFalse(activity.requestPermissions(2, camera));
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);
    }
}
