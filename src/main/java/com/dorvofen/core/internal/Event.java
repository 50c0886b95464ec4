/*
 * Holds one pending request, a url and a body tagged with a session id and a numeric type, and
 * maps it to and from a database row. toContentValues builds the row to insert, and the Cursor
 * constructor rebuilds the event from a row read back, relying on fixed column positions. Only the
 * body can be replaced after construction.
 */
package com.dorvofen.core.internal;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * An event to send later: its body is posted to its url. Stored as a row whose first columns are,
 * in this order: COLUMN_ID (0), COLUMN_URL (1), COLUMN_BODY (2), COLUMN_SESSION_ID (3),
 * COLUMN_TYPE (4); a subclass's own columns follow from index 5.
 */
public class Event {

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_BODY = "body";
    public static final String COLUMN_SESSION_ID = "sessionid";
    public static final String COLUMN_TYPE = "type";

    private final String mUrl;
    private String mBody;
    private final String mSessionId;
    /**
     * Protected and not final, so a subclass may change the type after calling super.
     */
    protected int mEventType;

    public Event(String url, String body, String sessionId, int type) {
        mUrl = url;
        mBody = body;
        mSessionId = sessionId;
        mEventType = type;
    }

    /**
     * Reads a row with the column order above.
     */
    public Event(Cursor cursor) {
        // Columns are read by position, not by name, so a query must select them in the order
        // above; index 0, the id, is skipped.
        this(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4));
    }

    public String getUrl() {
        return mUrl;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    /**
     * The values of the columns above, without the id.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, mUrl);
        values.put(COLUMN_BODY, mBody);
        values.put(COLUMN_SESSION_ID, mSessionId);
        values.put(COLUMN_TYPE, mEventType);
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass rather than instanceof means a base Event never equals a subclass
        // instance with the same fields, which keeps equality symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        Event that = (Event) o;
        return mEventType == that.mEventType && eq(mUrl, that.mUrl) && eq(mBody, that.mBody)
                && eq(mSessionId, that.mSessionId);
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals, with null counted as 0, in a 31-multiplier
        // chain, so equal events hash alike.
        int result = mUrl != null ? mUrl.hashCode() : 0;
        result = 31 * result + (mBody != null ? mBody.hashCode() : 0);
        result = 31 * result + (mSessionId != null ? mSessionId.hashCode() : 0);
        return 31 * result + mEventType;
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
