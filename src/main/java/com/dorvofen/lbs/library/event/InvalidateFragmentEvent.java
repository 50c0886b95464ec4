/*
 * Holds a list of PwBuilding objects; the constructor stores the given reference as is, and
 * getList returns that same list.
 */
package com.dorvofen.lbs.library.event;

import com.dorvofen.lbs.library.model.cme.PwBuilding;

import java.util.ArrayList;

public class InvalidateFragmentEvent {

    private ArrayList<PwBuilding> list;

    public ArrayList<PwBuilding> getList() {
        return list;
    }

    public InvalidateFragmentEvent(ArrayList<PwBuilding> list) {
        this.list = list;
    }
}
