/*
 * Checks two parts of the coordinator layout under Robolectric. The first is that layout params
 * read their gravity, anchor and keyline from XML attributes. The second is that saved child
 * states survive a Parcel round trip with their keys, their contents and the shared empty state
 * intact.
 */
package app.coordinator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;

import androidx.coordinatorlayout.R;
import androidx.coordinatorlayout.widget.CoordinatorLayoutParams;
import androidx.customview.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoordinatorTest {

    @Test
    public void layoutParamsReadGravityAnchorAndKeyline() {
        // Robolectric builds the attributes a layout file would carry, and the anchor, given as a
        // resource reference, must come back as its id.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "wrap_content")
                .addAttribute(android.R.attr.layout_height, "wrap_content")
                .addAttribute(android.R.attr.layout_gravity, "bottom|end")
                .addAttribute(R.attr.layout_anchor, "@android:id/content")
                .addAttribute(R.attr.layout_keyline, "2")
                .build();
        CoordinatorLayoutParams params = new CoordinatorLayoutParams(RuntimeEnvironment.getApplication(), attrs);
        assertEquals(Gravity.BOTTOM | Gravity.END, params.gravity);
        assertEquals(android.R.id.content, params.anchorId);
        assertEquals(2, params.keyline);
        // No behavior attribute is given, so none is set.
        assertEquals(null, params.behavior);
    }

    @Test
    public void savedStateComesBackThroughAParcel() {
        CoordinatorSavedState state = new CoordinatorSavedState(AbsSavedState.EMPTY_STATE);
        Bundle child = new Bundle();
        child.putString("text", "kept");
        state.childStates = new SparseArray();
        state.childStates.append(7, child);
        // Keys are appended in ascending order, which SparseArray.append handles fastest, and the
        // second value is the shared empty state.
        state.childStates.append(42, AbsSavedState.EMPTY_STATE);

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds so that reading starts where writing began.
        parcel.setDataPosition(0);
        // The ClassLoaderCreator overload supplies the test's class loader for reading the nested
        // states.
        CoordinatorSavedState copy = (CoordinatorSavedState) ((Parcelable.ClassLoaderCreator) CoordinatorSavedState.CREATOR)
                .createFromParcel(parcel, getClass().getClassLoader());
        parcel.recycle();

        assertEquals(2, copy.childStates.size());
        // SparseArray keeps its keys sorted, so the smallest key, 7, is at index 0.
        assertEquals(7, copy.childStates.keyAt(0));
        assertEquals("kept", ((Bundle) copy.childStates.get(7)).getString("text"));
        // The check uses == rather than equals, because the empty state must come back as the same
        // instance, for a child here and for the super state below.
        assertTrue(copy.childStates.get(42) == AbsSavedState.EMPTY_STATE);
        assertTrue(copy.getSuperState() == AbsSavedState.EMPTY_STATE);
    }
}
