/*
 * Checks that server content becomes the right module models and views on the content detail
 * screen, both as its own activity and inside VenueActivity. detail opens ContentDetailActivity
 * with the extras a list row would pass and waits until the scroll view is visible, which marks
 * the modules as loaded. modules returns the container the module views go into. The After hook
 * closes screens and resets the server so content deletions do not carry into later tests.
 */
package com.dorvofen.lbs.library.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvofen.cme.PwCMEModule;
import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.loader.PwModuleLoader;
import com.dorvofen.lbs.library.model.cme.PwDateRange;
import com.dorvofen.lbs.library.model.cme.PwMenuItem;
import com.dorvofen.lbs.library.model.cme.module.PwAction;
import com.dorvofen.lbs.library.model.cme.module.PwBannerImage;
import com.dorvofen.lbs.library.model.cme.module.PwExternalMap;
import com.dorvofen.lbs.library.model.cme.module.PwKeyValue;
import com.dorvofen.lbs.library.model.cme.module.PwModule;
import com.dorvofen.lbs.library.model.cme.module.PwMultiLineText;
import com.dorvofen.lbs.library.model.cme.module.PwPhoto;
import com.dorvofen.lbs.library.model.cme.module.PwTitle;
import com.dorvofen.lbs.library.model.cme.module.PwWebContent;
import com.dorvofen.lbs.library.screens.Screens;
import com.dorvofen.lbs.library.service.PwLbsCmeService;
import com.dorvofen.lbs.library.ui.activity.ContentDetailActivity;
import com.dorvofen.lbs.library.ui.activity.VenueActivity;
import com.dorvofen.lbs.library.ui.fragment.ContentDetailFragment;
import com.dorvofen.lbs.library.view.DateTextView;
import com.dorvofen.lbs.library.view.ExpandableTextView;
import com.dorvofen.lbs.library.view.PwActionView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContentDetailTest {

    /** ContentDetailActivity as a tap on a content list row starts it. */
    static ContentDetailActivity detail(String contentId) throws InterruptedException {
        StandInServer.start();
        // The title and building name feed the share text checked later, which starts with News at
        // North Hall.
        ContentDetailActivity activity = Screens.open(ContentDetailActivity.class, new Intent()
                .putExtra(ContentDetailActivity.ARG_KEY_CUSTOM_CONTENT_ID, contentId)
                .putExtra(ContentDetailActivity.ARG_KEY_TITLE, "News")
                .putExtra(ContentDetailActivity.ARG_KEY_BUILDING_NAME, "North Hall"));
        App.waitFor(() -> activity.findViewById(R.id.scroll).getVisibility() == View.VISIBLE);
        return activity;
    }

    static ViewGroup modules(android.app.Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.modules_container_layout);
    }

    @Test
    public void moduleKindPicksModelClass() {
        StandInServer.start();
        List<Class<?>> kinds = new ArrayList<>();
        // Reads modules straight from the service, with no screen, to check that each module kind
        // maps to its model class in the order returned.
        for (PwModule module : new PwLbsCmeService(RuntimeEnvironment.getApplication()).findAllLbsModulesByCustomContentId("news-cafe")) {
            kinds.add(module.getClass());
        }
        assertEquals(Arrays.asList(PwTitle.class, PwBannerImage.class, PwDateRange.class, PwAction.class, PwMultiLineText.class,
                PwExternalMap.class, PwWebContent.class, PwKeyValue.class, PwPhoto.class), kinds);
    }

    @After
    public void reset() {
        Screens.closeAll();
        StandInServer.reset();
    }

    @Test
    public void everyModuleKindDrawnAndShared() throws Exception {
        StandInServer.start();
        ContentDetailActivity activity = detail("news-cafe");
        ViewGroup modules = modules(activity);
        List<Class<?>> views = new ArrayList<>();
        for (int i = 0; i < modules.getChildCount(); i++) {
            views.add(modules.getChildAt(i).getClass());
        }
        // title + subtitle, banner, dates, action, text, map holder, web, key/value, gallery holder
        assertEquals(Arrays.asList(TextView.class, TextView.class, ImageView.class, DateTextView.class, PwActionView.class,
                ExpandableTextView.class, android.widget.FrameLayout.class, PwActionView.class, PwActionView.class,
                android.widget.FrameLayout.class), views);
        // The title module gives two TextViews, title then subtitle, which puts the date range
        // view at index 3 and the action at index 4.
        assertEquals("The Cafe reopens", ((TextView) modules.getChildAt(0)).getText());
        // A multi-day range prints a From line and a To line, each with weekday, month, day and
        // hour.
        assertEquals("From: Friday, May 1,8am\nTo: Wednesday, September 30,6pm", ((TextView) modules.getChildAt(3)).getText().toString());
        assertEquals("Book", ((PwActionView) modules.getChildAt(4)).getButton().getText());

        // Registers a single app able to handle a text/plain send, so the share dialog has one row
        // to pick.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.share";
        app.activityInfo.name = "com.example.share.Send";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_share));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Picking the row starts the send intent aimed at that app, with text beginning with the
        // title and building name.
        Intent shared = App.next(activity);
        assertEquals(new ComponentName("com.example.share", "com.example.share.Send"), shared.getComponent());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("News at North Hall."));
    }

    @Test
    public void sameDayRangeShowsTheDateThenBothTimes() throws Exception {
        // When start and end fall on one day, the date is shown once, followed by both times
        // joined by a dash; in this content the range view sits at index 2.
        assertEquals("Sunday, May 10,7pm - 10pm", ((TextView) modules(detail("ev-concert")).getChildAt(2)).getText().toString());
    }

    @Test
    public void singleItemMenuEntryShowsItsDetailInPlace() throws Exception {
        // This menu entry holds a single content item, so tapping it puts ContentDetailFragment in
        // the content frame instead of a list.
        VenueActivity activity = App.venue();
        App.open(activity, "Plan Your Visit");
        // The scroll view may not exist until the fragment's view is built, hence the null check
        // before the visibility check.
        App.waitFor(() -> activity.findViewById(R.id.scroll) != null && activity.findViewById(R.id.scroll).getVisibility() == View.VISIBLE);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContentDetailFragment);
        assertEquals("Getting Here", ((TextView) modules(activity).getChildAt(0)).getText());
    }

    @Test
    public void singleItemIndexPastTheContentsLoadsNoModules() throws Exception {
        StandInServer.start();
        PwMenuItem visit = null;
        // If several items match the title, the last one wins; visit stays null if none does.
        for (PwMenuItem item : new PwLbsCmeService(RuntimeEnvironment.getApplication()).findAllLbsMenuItemsByCampusId("campus-north")) {
            if ("Plan Your Visit".equals(item.getMenuTitle())) {
                visit = item;
            }
        }
        // the menu item picks the second content; the server now has only one
        PwCMEModule.deleteContent(RuntimeEnvironment.getApplication(), "visit-getting-here", true);
        // With its content index now past the remaining contents, the loader returns an empty list
        // instead of throwing.
        assertTrue(new PwModuleLoader(RuntimeEnvironment.getApplication(), null, visit).loadInBackground().isEmpty());
    }
}
