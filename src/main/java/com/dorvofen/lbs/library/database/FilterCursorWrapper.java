/*
 * Filters a cursor by a substring in one text column without running a new query. The constructor
 * scans the wrapped cursor once and records the positions of matching rows in a list. Every move
 * override then maps a filtered position to its recorded row and moves the wrapped cursor there.
 * Reads then come through the wrapper from that row. The wrapper keeps its own filtered position,
 * from -1 for before the first row to the row count for after the last.
 */
package com.dorvofen.lbs.library.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows only the rows of a cursor whose text in one column contains the filter (case-insensitive;
 * rows without text are left out).
 * Moving this cursor moves the wrapped cursor to the matching row, so the wrapped position is the
 * row's index in the full cursor.
 */
public class FilterCursorWrapper extends CursorWrapper {
    /**
     * Positions in the wrapped cursor of the matching rows, in ascending order. For example, with
     * values "Cafe", null and "Cabin" and the filter "ca", this holds [0, 2].
     */
    private final List<Integer> mRows = new ArrayList<>();
    /**
     * The filtered position. It is -1 before the first row and equals mRows.size() after the last
     * row.
     */
    private int mPosition = -1;

    public FilterCursorWrapper(Cursor cursor, String filter, int column) {
        super(cursor);
        // A null filter is treated as empty, which every non-null value contains, so all rows that
        // have text are kept.
        String term = filter == null ? "" : filter.toLowerCase(Locale.getDefault());
        if (cursor.moveToFirst()) {
            do {
                String value = cursor.getString(column);
                if (value != null && value.toLowerCase(Locale.getDefault()).contains(term)) {
                    mRows.add(cursor.getPosition());
                }
            } while (cursor.moveToNext());
        }
        // Puts the wrapped cursor back before its first row, matching mPosition = -1.
        cursor.moveToPosition(-1);
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public int getPosition() {
        return mPosition;
    }

    @Override
    public boolean moveToPosition(int position) {
        if (position < 0 || position >= mRows.size()) {
            // Clamps the position to one of the two ends. For example, moving to 5 with 2 matches
            // leaves mPosition at 2 and the wrapped cursor after its last row.
            mPosition = position < 0 ? -1 : mRows.size();
            super.moveToPosition(mPosition < 0 ? -1 : getWrappedCursor().getCount());
            return false;
        }
        mPosition = position;
        // Moves the wrapped cursor to the full-cursor index of the match. With mRows [0, 2],
        // position 1 moves it to row 2.
        return super.moveToPosition(mRows.get(position));
    }

    @Override
    public boolean move(int offset) {
        // Relative moves all go through moveToPosition, so the same clamping and mapping apply to
        // them.
        return moveToPosition(mPosition + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(mRows.size() - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(mPosition + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(mPosition - 1);
    }

    @Override
    public boolean isFirst() {
        return mPosition == 0 && !mRows.isEmpty();
    }

    @Override
    public boolean isLast() {
        return !mRows.isEmpty() && mPosition == mRows.size() - 1;
    }

    @Override
    public boolean isBeforeFirst() {
        // An empty result counts as both before the first row and after the last row, whatever
        // mPosition holds.
        return mRows.isEmpty() || mPosition == -1;
    }

    @Override
    public boolean isAfterLast() {
        return mRows.isEmpty() || mPosition == mRows.size();
    }
}
