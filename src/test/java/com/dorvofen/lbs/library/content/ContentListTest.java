/*
 * Checks the content list screen opened from the venue drawer: dated items under sticky headers,
 * generic items in a plain list, the empty text, the tap into detail, and a load that outlives its
 * screen. list opens a drawer entry and waits until the progress view is gone, which marks the
 * load as finished. Content is changed through PwCMEModule before the list opens, so the screen
 * loads the changed set.
 */
package com.dorvofen.lbs.library.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvofen.cme.PwCMEModule;
import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.screens.Screens;
import com.dorvofen.lbs.library.ui.activity.ContentDetailActivity;
import com.dorvofen.lbs.library.ui.activity.VenueActivity;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContentListTest {

    private static View list(VenueActivity activity, String title) throws InterruptedException {
        App.open(activity, title);
        // open has already idled the looper, so the fragment in the content frame has its view by
        // now.
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        App.waitFor(() -> root.findViewById(R.id.progress).getVisibility() == View.GONE);
        return root;
    }

    @After
    public void reset() {
        Screens.closeAll();
        StandInServer.reset();
    }

    @Test
    public void datesUnderStickyHeadersAndTapOpensDetail() throws Exception {
        VenueActivity activity = App.venue();
        // Adds one more dated child to the events content, which brings the list to four entries.
        PwCMEModule.addContent(activity, "lbs", 11, "mi-north-events",
                new JSONObject().put("title", "Artist Talk").put("date", "2015-05-10T14:00:00Z"));
        View root = list(activity, "Events");
        // Dated lists use the sticky header list, so the plain android list is absent; the news
        // test checks the reverse.
        assertNull(root.findViewById(android.R.id.list));
        StickyListHeadersListView dates = (StickyListHeadersListView) root.findViewById(R.id.list);

        // Earliest first; the two talks on 10 May share one header.
        assertEquals(4, dates.getCount());
        assertEquals("Art Fair", ((TextView) dates.getWrappedList().getChildAt(0).findViewById(R.id.text1)).getText());
        assertEquals(dates.getAdapter().getHeaderId(1), dates.getAdapter().getHeaderId(2));
        // The header shows the day alone, without a time.
        assertEquals("Sunday, May 10", ((TextView) dates.getAdapter().getHeaderView(1, null, dates)).getText());

        dates.getWrappedList().performItemClick(null, 0, 0);
        Intent detail = App.next(activity);
        assertEquals(ContentDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the item's content id and the venue's building name.
        assertEquals("ev-fair", detail.getStringExtra(ContentDetailActivity.ARG_KEY_CUSTOM_CONTENT_ID));
        assertEquals("North Hall", detail.getStringExtra(ContentDetailActivity.ARG_KEY_BUILDING_NAME));
    }

    @Test
    public void genericItemsInPlainListEmptyListShowsItsText() throws Exception {
        VenueActivity activity = App.venue();
        View news = list(activity, "News");
        assertNull(news.findViewById(R.id.list));
        // News items carry no date, so they go into the plain list with two rows.
        assertEquals(2, ((ListView) news.findViewById(android.R.id.list)).getCount());

        // Removing every child of the events content leaves that list empty, so the empty view
        // shows the no-content string.
        PwCMEModule.deleteContentAllChildren(activity, "mi-north-events");
        TextView empty = (TextView) list(activity, "Events").findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.lbs_no_content_items), empty.getText().toString());
    }

    @Test
    public void leavingTheListWhileItLoadsIsSafe() throws Exception {
        VenueActivity activity = App.venue();
        // Holds background loads until the latch is counted down, so the screen can be closed
        // while the list is still loading.
        CountDownLatch slow = Screens.holdBackgroundWork();
        App.open(activity, "News");
        Screens.closeAll();
        slow.countDown();
        // The load finishes after the screen is gone, and must not reach its cleared view.
        Screens.letLateWorkEnd();
    }
}
