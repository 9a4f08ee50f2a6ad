/*
 * Checks that enabling the process restarter starts its Service and exactly one child process of
 * the test JVM, and that disabling stops both. Child processes are counted through ProcessHandle
 * before and after each call.
 */
package com.telnolin.android.continuousexecution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IkarusProcessRestarterTest {

    @Test
    public void enablingStartsTheServiceAndTheWatcherAndDisablingStopsBoth() {
        Application app = RuntimeEnvironment.getApplication();
        // The baseline, because the JVM may already have other children.
        long children = ProcessHandle.current().children().count();

        assertTrue(IkarusProcessRestarter.enable(app, true));
        assertTrue(IkarusProcessRestarter.isEnabled());
        // peekNextStartedService leaves the start recorded instead of consuming it.
        assertEquals(IkarusProcessRestarter.Service.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        assertEquals(children + 1, ProcessHandle.current().children().count());

        assertTrue(IkarusProcessRestarter.enable(app, false));
        assertFalse(IkarusProcessRestarter.isEnabled());
        assertEquals(IkarusProcessRestarter.Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Disabling brings the child count back to the baseline, so the spawned watcher has ended.
        assertEquals(children, ProcessHandle.current().children().count());
    }
}
