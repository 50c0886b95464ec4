/*
 * Drives the venue drawer's Website, Social and About entries and a content item's action button,
 * and checks the URL, view intents and e-mail chooser each produces. The URL the Website page
 * loaded is captured first and then compared with what the content item's web screen loads, so
 * both paths must reach the same file. App and ContentDetailTest supply the venue screen, the
 * drawer entries and the intents the screens start.
 */
package com.dorvofen.lbs.library.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.screens.Screens;
import com.dorvofen.lbs.library.ui.activity.ContentDetailActivity;
import com.dorvofen.lbs.library.ui.activity.VenueActivity;
import com.dorvofen.lbs.library.ui.activity.WebViewActivity;
import com.dorvofen.lbs.library.view.PwActionView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebSocialAboutTest {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void webContentFromDrawerAndFromContent() throws Exception {
        VenueActivity venue = App.venue();
        App.open(venue, "Website");
        // The shadow's last loaded URL is read as soon as App.open returns, so the page request
        // must already have been made by then.
        String page = shadowOf((WebView) venue.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/files/welcome.html"));

        ContentDetailActivity detail = ContentDetailTest.detail("news-cafe");
        ((PwActionView) ContentDetailTest.modules(detail).getChildAt(7)).getButton().performClick();
        // The button on the eighth child (index 7) of the detail's module container is expected to
        // start the web screen; App.next then takes the intent it started.
        Intent intent = App.next(detail);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records the intent rather than launching it, so it is handed to a new
        // WebViewActivity here to check the title and URL that screen gets from it.
        WebViewActivity web = Screens.open(WebViewActivity.class, intent);
        assertEquals("Read more", web.getTitle());
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void socialAndAboutRowsOpenTheirIntents() throws Exception {
        VenueActivity venue = App.venue();
        App.open(venue, "Social");
        ListView social = (ListView) venue.findViewById(android.R.id.list);
        assertEquals(6, social.getCount());
        // Position 1 of the six rows is expected to carry the ACTION_VIEW intent checked below.
        social.performItemClick(social.getChildAt(1), 1, 1);
        Intent facebook = App.next(venue);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://facebook.example.com/demovenues", facebook.getDataString());

        App.open(venue, "About");
        ViewGroup rows = (ViewGroup) venue.findViewById(R.id.item_container);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).performClick();
        assertTrue(App.next(venue).getDataString().endsWith("/files/welcome.html"));
        rows.getChildAt(1).performClick();
        // The e-mail row's intent carries the ACTION_SEND intent in EXTRA_INTENT, as a chooser
        // intent does, so the address list is read from that inner intent.
        Intent email = App.next(venue).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"info@demo-venues.example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
