/*
 * Robolectric test that ParcelUtils' string and map helpers round-trip null, empty and filled
 * values, each consuming exactly what it wrote. Everything is written in one sequence, the
 * position rewound to 0 and read back in the same sequence, so the trailing 42 reads correctly
 * only if no helper read too much or too little.
 */
package com.dorvofen.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParcelUtilsTest {

    @Test
    public void nullStringsAndMapsKeepTheFieldsAfterThemInPlace() {
        Parcel parcel = Parcel.obtain();
        ParcelUtils.writeString(parcel, null);
        ParcelUtils.writeString(parcel, "");
        ParcelUtils.writeMap(parcel, null);
        Map<String, String> map = new TreeMap<String, String>();
        map.put("floor", "2");
        // A null value inside the map must survive too, as the whole map is compared after
        // reading.
        map.put("note", null);
        ParcelUtils.writeMap(parcel, map);
        parcel.writeInt(42);
        parcel.setDataPosition(0);

        assertNull(ParcelUtils.readString(parcel));
        assertEquals("", ParcelUtils.readString(parcel));
        Map<String, String> none = new TreeMap<String, String>();
        // A null map reads back as nothing added to the target map.
        ParcelUtils.readMap(parcel, none);
        assertTrue(none.isEmpty());
        Map<String, String> read = new TreeMap<String, String>();
        ParcelUtils.readMap(parcel, read);
        assertEquals(map, read);
        assertEquals(42, parcel.readInt());
        parcel.recycle();
    }
}
