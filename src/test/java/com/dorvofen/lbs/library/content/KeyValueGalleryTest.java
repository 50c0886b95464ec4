/*
 * Checks the screens that the news-cafe detail leads to: the key/value list and the fullscreen
 * photo gallery. It also closes the gallery while its images load or while a shared photo is
 * written. Tests start from ContentDetailTest.detail or from the service's photos for mod-gallery.
 * They catch each intent a tap starts with App.next and open that activity themselves. The After
 * hook closes every screen after each test.
 */
package com.dorvofen.lbs.library.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.model.cme.module.PwPhoto;
import com.dorvofen.lbs.library.screens.Screens;
import com.dorvofen.lbs.library.service.PwLbsCmeService;
import com.dorvofen.lbs.library.ui.activity.ContentDetailActivity;
import com.dorvofen.lbs.library.ui.activity.FullscreenGalleryActivity;
import com.dorvofen.lbs.library.ui.activity.KeyValueActivity;
import com.dorvofen.lbs.library.view.PhotoGallery;
import com.dorvofen.lbs.library.view.PwActionView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KeyValueGalleryTest {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void keyValueButtonOpensItsList() throws Exception {
        // In news-cafe, the view at index 8 is the key/value action and index 9 is the gallery
        // holder, matching the order ContentDetailTest checks.
        ContentDetailActivity detail = ContentDetailTest.detail("news-cafe");
        ((PwActionView) ContentDetailTest.modules(detail).getChildAt(8)).getButton().performClick();
        Intent intent = App.next(detail);
        assertEquals(KeyValueActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric records started activities without launching them, so the intent is opened
        // here.
        KeyValueActivity activity = Screens.open(KeyValueActivity.class, intent);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Entries load in the background, so the test waits until all three rows are present.
        App.waitFor(() -> list.getCount() == 3);
        assertEquals("Menu", activity.getTitle());
        assertEquals("Espresso", ((android.widget.TextView) list.getChildAt(0)).getText());
    }

    @Test
    public void thumbnailOpensFullscreenGalleryAtThatPhoto() throws Exception {
        ContentDetailActivity detail = ContentDetailTest.detail("news-cafe");
        ViewGroup holder = (ViewGroup) ContentDetailTest.modules(detail).getChildAt(9);
        // The gallery view is added to the holder later, and its adapter set later still, so both
        // must be checked.
        App.waitFor(() -> holder.findViewById(R.id.photo_gallery) != null
                && ((PhotoGallery) holder.findViewById(R.id.photo_gallery)).getAdapter() != null);
        PhotoGallery thumbnails = (PhotoGallery) holder.findViewById(R.id.photo_gallery);
        assertEquals(3, thumbnails.getAdapter().getCount());

        // Pages are added at index 0, so the last child is the first photo.
        thumbnails.getChildAt(thumbnails.getChildCount() - 2).performClick();
        // The second-to-last child is therefore the second photo, which is why the pager below
        // opens at item 1.
        Intent intent = App.next(detail);
        ArrayList<PwPhoto> photos = intent.getParcelableArrayListExtra("photo_list");
        assertEquals(3, photos.size());

        FullscreenGalleryActivity activity = Screens.open(FullscreenGalleryActivity.class, intent);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.photo_gallery);
        assertEquals(1, pager.getCurrentItem());
        // The share item becomes visible only after opening, so the test waits for it before
        // clicking.
        App.waitFor(() -> shadowOf(activity).getOptionsMenu().findItem(R.id.menu_share).isVisible());
        assertEquals("Photos", activity.getTitle());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_share));
        // Sharing goes through a chooser wrapping a send intent whose subject, Cafe 2, belongs to
        // the second photo.
        Intent chooser = App.next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Cafe 2", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void leavingTheGalleryWhileItsPhotosLoadIsSafe() throws Exception {
        StandInServer.start();
        Gson gson = new Gson();
        ArrayList<PwPhoto> photos = new ArrayList<>();
        // Each photo is copied through its Gson tree so only imageUrl changes and every other
        // field is kept.
        for (PwPhoto photo : new PwLbsCmeService(RuntimeEnvironment.getApplication()).findAllLbsPhotosByModuleId("mod-gallery")) {
            // An address no earlier test loaded, so no cached picture arrives at once.
            JsonObject json = gson.toJsonTree(photo).getAsJsonObject();
            json.addProperty("imageUrl", photo.getImageUrl() + "?leaving");
            photos.add(gson.fromJson(json, PwPhoto.class));
        }
        // Closed right after opening, so the image loads are still running.
        Screens.open(FullscreenGalleryActivity.class, new Intent().putExtra("photo_list", photos));
        Screens.closeAll();
        // The loads finish after the screen is gone, and must not reach its cleared views.
        Screens.letLateWorkEnd();
    }

    @Test
    public void leavingTheGalleryWhileTheSharedPhotoIsWrittenIsSafe() throws Exception {
        StandInServer.start();
        ArrayList<PwPhoto> photos = new ArrayList<>(new PwLbsCmeService(RuntimeEnvironment.getApplication())
                .findAllLbsPhotosByModuleId("mod-gallery"));
        FullscreenGalleryActivity activity = Screens.open(FullscreenGalleryActivity.class,
                new Intent().putExtra("photo_list", photos));
        App.waitFor(() -> shadowOf(activity).getOptionsMenu().findItem(R.id.menu_share).isVisible());
        // Sharing starts writing the photo in the background, and closing at once leaves that
        // write running.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_share));
        Screens.closeAll();
        // The write ends after the screen is gone, and must not reach its activity.
        Screens.letLateWorkEnd();
    }
}
