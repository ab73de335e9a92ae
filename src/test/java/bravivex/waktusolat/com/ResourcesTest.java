/*
 * Checks under Robolectric that the id in R.string.app_name resolves to the entry named app_name
 * in the packaged resource table, and that this app's app_name and the com.ixremex.lib library's
 * app_name give the same text.
 */
package bravivex.waktusolat.com;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hand-written R classes and the packaged resource table agree (the ids are pinned). */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void pinnedIdsResolveInThePackagedResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("app_name", context.getResources().getResourceEntryName(R.string.app_name));
        assertEquals(context.getString(R.string.app_name),
                context.getString(com.ixremex.lib.R.string.app_name));
    }
}
