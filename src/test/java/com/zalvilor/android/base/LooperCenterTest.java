/*
 * Exercises the named-looper registry end to end: posting to an unknown name fails,
 * getOrCreateLooper starts a looper for a name, postAndWait runs a task there, and quitLooper
 * removes it so the name no longer resolves.
 */
package com.zalvilor.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LooperCenterTest {

    @Test
    public void namedLoopersRunTasksOnTheirOwnThreadAndQuit() {
        LooperCenter center = LooperCenter.getInstance();
        assertFalse(center.post("nobody", () -> { }));
        Looper looper = center.getOrCreateLooper("worker");
        assertNotNull(looper);
        AtomicReference<String> ranOn = new AtomicReference<>();
        // The task records its thread's name, which must equal the looper's key, so each looper
        // runs on a thread named after it.
        assertTrue(center.postAndWait("worker", () -> ranOn.set(Thread.currentThread().getName())));
        assertEquals("worker", ranOn.get());
        center.quitLooper("worker");
        assertNull(center.getLooper2("worker"));
    }
}
