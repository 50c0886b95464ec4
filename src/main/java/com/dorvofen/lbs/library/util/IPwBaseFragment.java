package com.dorvofen.lbs.library.util;

/**
 * The base interface for fragments.
 */
public interface IPwBaseFragment
{
    /**
     * Argument key for supplying an index.
     */
    String ARG_KEY_INDEX = "index";

    /**
     * Gets the index of the object that a subclass
     * of the fragment is listening for.
     *
     * @return the index of the object.
     */
    int getIndex();
}
