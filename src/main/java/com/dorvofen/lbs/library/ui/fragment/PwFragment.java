package com.dorvofen.lbs.library.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dorvofen.lbs.library.util.IPwBaseFragment;

/**
 * Base Fragment class for all fragments that utilize index to keep track
 * which page position it is
 *
 */
public class PwFragment extends Fragment implements IPwBaseFragment {

    /**
     * Stores the page index in the given arguments Bundle.
     *
     * @param args  arguments Bundle to fill
     * @param index page index of the fragment
     */
    public static void newInstance(Bundle args, int index) {
        // The assert is checked only when assertions are enabled; otherwise a null Bundle fails at
        // putInt with a NullPointerException.
        assert args != null;
        args.putInt("index", index);
    }

    /**
     * Returns index that is associated to the Bundle set in setArgument
     * <p>
     *  Must have {@link #newInstance(android.os.Bundle, int)} called before to use
     * </p>
     *
     * @return the stored page index
     */
    @Override
    public int getIndex() {
        // Returns 0 when no index was stored, and throws if no arguments Bundle was ever set.
        return getArguments().getInt("index");
    }
}
