/*
 * Rebuilds CoordinatorSavedState objects from a Parcel and creates typed arrays of them for
 * Android's Parcelable machinery.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.coordinator.CoordinatorSavedState;

/**
 * Creator of CoordinatorSavedState (kind 14), with or without a class loader for the child states.
 */
public final class SavedStateCreator implements Parcelable.ClassLoaderCreator<CoordinatorSavedState> {
    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public CoordinatorSavedState createFromParcel(Parcel parcel, ClassLoader loader) {
        // The loader is passed on to the CoordinatorSavedState constructor.
        return new CoordinatorSavedState(parcel, loader);
    }

    @Override
    public CoordinatorSavedState createFromParcel(Parcel parcel) {
        // Without a loader, null is passed, leaving class loading to the state's own constructor.
        return new CoordinatorSavedState(parcel, null);
    }

    @Override
    public CoordinatorSavedState[] newArray(int size) {
        return new CoordinatorSavedState[size];
    }
}
