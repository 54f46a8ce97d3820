/*
 * Checks that the package's launch intent points at ZajemActivity, and that the started screen
 * lists every seeded asset in number order.
 */
package org.solvora.mirosnt;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The app as its launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensZajemActivityListingEveryAsset() throws Exception {
        Podatki.napolni();
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals(ZajemActivity.class.getName(), launch.getComponent().getClassName());

        // The class is loaded by name from the launch intent, so the test starts whatever the
        // manifest resolves rather than a hard-wired class.
        Activity a = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        ListView lv = a.findViewById(R.id.listview);
        assertEquals(Arrays.asList("1001", "1002", "1003", "2001", "2002"), Podatki.invs(lv));
    }
}
