/*
 * Checks two rules the screens depend on without starting any screen. First, CME model objects
 * parsed by Gson must come back unchanged after being written to a Parcel and read back. Second,
 * FilterCursorWrapper must keep only rows whose name matches a query, while letting callers reach
 * each kept row's place in the wrapped cursor. roundTrip also fails the test when a creator leaves
 * written bytes unread.
 */
package com.dorvofen.lbs.library.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.MatrixCursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.lbs.library.database.FilterCursorWrapper;
import com.dorvofen.lbs.library.model.cme.PwFeaturedItem;
import com.dorvofen.lbs.library.model.cme.PwMenuItem;
import com.dorvofen.lbs.library.model.cme.PwSocialConfig;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the venue screens rest on: CME items survive the parcels screens pass, search filtering. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreensRulesTest {

    private static <T extends Parcelable> T roundTrip(T item, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it must be rewound or the creator
        // would read nothing of what was written.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // The read must consume exactly what was written; a creator that skips a trailing field
        // leaves dataPosition below dataSize, so write/read order mismatches fail here.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return copy;
    }

    @Test
    public void cmeItemsKeepTheirFieldsThroughAParcel() {
        Gson gson = new Gson();
        PwMenuItem menuItem = gson.fromJson("{\"id\":\"mi\",\"index\":3,\"menuTitle\":\"Visit\",\"type\":\"content\","
                + "\"itemType\":\"singleItem\",\"singleItemIndex\":1,\"email\":\"a@b.c\",\"pinterestUrl\":\"p\"}", PwMenuItem.class);
        // Position is not in the JSON, so it is set directly; the later check for 4 shows the
        // parcel carries it too.
        menuItem.setPosition(4);
        PwMenuItem menuCopy = roundTrip(menuItem, PwMenuItem.CREATOR);
        assertEquals("mi", menuCopy.getId());
        assertEquals("Visit", menuCopy.getMenuTitle());
        assertEquals("singleItem", menuCopy.getItemType());
        assertEquals("a@b.c", menuCopy.getEmail());
        assertEquals("p", menuCopy.getPinterestUrl());
        assertEquals(1, menuCopy.getSingleItemIndex());
        assertEquals(4, menuCopy.getPosition());

        PwFeaturedItem featured = roundTrip(gson.fromJson("{\"pointOfInterestId\":1006,\"title\":\"Cafe\","
                + "\"cellImage_Regular\":\"r\",\"cellImage_Retina\":\"x\"}", PwFeaturedItem.class), PwFeaturedItem.CREATOR);
        assertEquals(1006, featured.getPointOfInterestId());
        assertEquals("Cafe", featured.getTitle());
        // The image URL is picked by density name: "hdpi" must give the cellImage_Regular value
        // and "xhdpi" the cellImage_Retina value.
        assertEquals("r", featured.getCellImageUrl("hdpi"));
        assertEquals("x", featured.getCellImageUrl("xhdpi"));

        PwSocialConfig social = roundTrip(gson.fromJson("{\"appStoreShareUrl\":\"a\",\"googlePlayShareUrl\":\"g\","
                + "\"socialHashTag\":\"#t\"}", PwSocialConfig.class), PwSocialConfig.CREATOR);
        assertEquals("a", social.getAppStoreShareUrl());
        assertEquals("g", social.getGooglePlayShareUrl());
        assertEquals("#t", social.getSocialHashTag());
    }

    @Test
    public void theSearchFilterKeepsMatchingNamedRowsAndTheirPlaceInTheFullList() {
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "name"});
        rows.addRow(new Object[]{1, "Bookshop"});
        // A row with a null name checks that unnamed rows are dropped rather than matched or
        // crashing.
        rows.addRow(new Object[]{2, null});
        rows.addRow(new Object[]{3, "Lecture Room"});
        rows.addRow(new Object[]{4, "Restrooms"});

        // Matching is case-insensitive on column 1: with "RE", "Bookshop" fails, the null row is
        // dropped, and "Lecture Room" and "Restrooms" both contain "re", giving a count of 2.
        FilterCursorWrapper filtered = new FilterCursorWrapper(rows, "RE", 1);
        assertEquals(2, filtered.getCount());
        filtered.moveToPosition(1);
        assertEquals("Restrooms", filtered.getString(1));
        // Filtered position 1 is "Restrooms", row 3 of the full cursor; moving the wrapper moves
        // the wrapped cursor, so its position gives the row's place in the full list.
        assertEquals(3, filtered.getWrappedCursor().getPosition());
        assertFalse(filtered.moveToNext());

        // An empty query keeps every named row, 3 of 4; the null-named row is still dropped.
        assertEquals(3, new FilterCursorWrapper(rows, "", 1).getCount());
    }
}
