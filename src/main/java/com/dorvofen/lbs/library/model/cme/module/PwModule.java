/*
 * Common base of the content-page modules. It adds one string naming the kind of module to the
 * base item. Parcel support is layered: the base item's fields come first, then module, then each
 * subclass's own fields. This fixes the order every subclass constructor and writeToParcel must
 * follow.
 */
package com.dorvofen.lbs.library.model.cme.module;

import android.os.Parcel;

import com.dorvofen.core.ParcelUtils;
import com.dorvofen.lbs.library.model.cme.PwBaseItem;

/**
 * Base of the content detail modules. The "module" field names the kind, which picks the subclass.
 */
public class PwModule extends PwBaseItem {

    private String module;

    /**
     * Public no-argument constructor, used by subclasses that are not rebuilt from a Parcel.
     */
    public PwModule() {
    }

    public PwModule(Parcel source) {
        super(source);
        module = ParcelUtils.readString(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields and before any subclass fields, so subclasses must call
        // super first.
        ParcelUtils.writeString(dest, module);
    }

    @Override
    public String toString() {
        // Shows the module kind and then the base item's own text, which helps when logging
        // modules.
        return "PwModule{module='" + module + "'} " + super.toString();
    }
}
