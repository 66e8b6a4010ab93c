/*
 * Robolectric test that starts a BaseActivity subclass and waits until it has been told network
 * status 1. It then removes the active network from the shadow ConnectivityManager and waits for
 * status 0.
 */
package com.fenvalor.android.base;

import android.content.Context;
import android.net.ConnectivityManager;

import com.fenvalor.android.base.activity.BaseActivity;
import com.fenvalor.android.wdasubtitle.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SysApplicationTest {

    /** A screen that records what the network watch tells it. */
    public static class Watcher extends BaseActivity {
        /**
         * Filled by displayNetworkStatus in the order the calls arrive.
         */
        final List<Integer> statuses = new ArrayList<>();

        @Override
        public void displayNetworkStatus(int status) {
            statuses.add(status);
        }
    }

    @Test
    public void theNetworkWatchTellsRegisteredScreensOnThenOff() {
        // setup drives create, start, resume and visible.
        Watcher watcher = Robolectric.buildActivity(Watcher.class).setup().get();
        Host.idleUntil(() -> watcher.statuses.contains(1));

        ConnectivityManager manager = (ConnectivityManager) watcher.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes getActiveNetworkInfo return null, the off case.
        shadowOf(manager).setActiveNetworkInfo(null);
        Host.idleUntil(() -> watcher.statuses.contains(0));
    }
}
