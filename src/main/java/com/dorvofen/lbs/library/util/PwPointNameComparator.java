package com.dorvofen.lbs.library.util;

import com.dorvofen.mapping.model.PwPoint;

import java.util.Comparator;

public class PwPointNameComparator implements Comparator<PwPoint>
{
    @Override
    public int compare(PwPoint lhs, PwPoint rhs)
    {
        // A point without a name sorts after every named point; two unnamed points compare as equal.
        return lhs.getName() != null && rhs.getName() != null ? lhs.getName().compareTo(rhs.getName()) : Boolean.compare(lhs.getName() == null, rhs.getName() == null);
    }
}
