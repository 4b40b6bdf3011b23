/*
 * Compares generated resource ids with fixed numbers, and checks that the fixed string id resolves
 * to the same text as R.string.stopped. A regenerated R class that shifts these ids makes this
 * test fail.
 */
package com.priretec.constitution;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void pinnedIdsKeepTheValuesThatTheCodeHolds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(2131820905, R.string.text_to_speech_engine_is_unavailable);
        assertEquals(2131427396, R.layout.fragment_reader);
        assertEquals(context.getString(R.string.stopped), context.getString(2131820911));
    }
}
