package com.dorvofen.lbs.library.util;

import com.dorvofen.mapping.model.PwPoint;

import java.util.Comparator;

public class PwPointNameComparator implements Comparator<PwPoint>
{
    @Override
    public int compare(PwPoint lhs, PwPoint rhs)
    {
        // If either name is null, the two points compare as equal.
        return lhs.getName() != null && rhs.getName() != null ? lhs.getName().compareTo(rhs.getName()) : 0;
    }
}
