/*
 * Shows a content detail screen and sends requests raised while it is visible on to other screens.
 * On first creation it reads a building name, a title and a custom content id from the launching
 * intent and adds a ContentDetailFragment. On re-creation it reads the same three values back from
 * the saved bundle. Between onResume and onPause it is registered on the shared Otto bus, so
 * key/value and web request events open KeyValueActivity or WebViewActivity only while this screen
 * is in the foreground.
 */
package com.dorvofen.lbs.library.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.event.KeyValueRequestEvent;
import com.dorvofen.lbs.library.event.WebRequestEvent;
import com.dorvofen.lbs.library.provider.BusProvider;
import com.dorvofen.lbs.library.ui.fragment.ContentDetailFragment;
import com.squareup.otto.Subscribe;

/**
 * Hosting activity that builds the result fragment with the given selected item and building name.
 */
public class ContentDetailActivity extends PwBaseActivity {
    /**
     * Extra keys read from the launching intent, reused as keys in the saved-state bundle; the id
     * and title key strings equal the ones KeyValueActivity reads, so the extras set in
     * onKeyValueRequestEvent reach it.
     */
    public static final String ARG_KEY_CUSTOM_CONTENT_ID = "ARG_KEY_CUSTOM_CONTENT_ID";
    public static final String ARG_KEY_BUILDING_NAME = "ARG_KEY_BUILDING_NAME";
    public static final String ARG_KEY_TITLE = "ARG_KEY_TITLE";

    private String mBuildingName;
    private String mCustomContentId;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lbs_activity_content_detail);

        // The fragment is added only on first creation; after re-creation the fragment manager
        // restores the existing one, and adding again would put a second copy in the container.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mBuildingName = intent.getExtras().getString(ARG_KEY_BUILDING_NAME);
            mTitle = intent.getExtras().getString(ARG_KEY_TITLE);
            mCustomContentId = intent.getExtras().getString(ARG_KEY_CUSTOM_CONTENT_ID);

            // The fragment gets 0, the building name, the content id and null; the title only sets
            // the activity title.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .add(R.id.container, ContentDetailFragment.newInstance(0, mBuildingName, mCustomContentId, null),
                            ContentDetailFragment.TAG)
                    .commit();
        } else {
            mBuildingName = savedInstanceState.getString(ARG_KEY_BUILDING_NAME);
            mCustomContentId = savedInstanceState.getString(ARG_KEY_CUSTOM_CONTENT_ID);
            mTitle = savedInstanceState.getString(ARG_KEY_TITLE);
        }

        setTitle(mTitle);
        setupActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each register here has a matching unregister in onPause, so the @Subscribe methods below
        // fire only while this activity is resumed.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mBuildingName = null;
        mCustomContentId = null;
        mTitle = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the same three values that onCreate reads back when savedInstanceState is
        // non-null.
        outState.putString(ARG_KEY_BUILDING_NAME, mBuildingName);
        outState.putString(ARG_KEY_CUSTOM_CONTENT_ID, mCustomContentId);
        outState.putString(ARG_KEY_TITLE, mTitle);
    }

    @Subscribe
    public void onKeyValueRequestEvent(KeyValueRequestEvent keyValueRequestEvent) {
        // Events with a null or empty content id are ignored. Example: id "42" with an empty title
        // starts KeyValueActivity with only the id extra, which then falls back to its own current
        // title.
        if (!TextUtils.isEmpty(keyValueRequestEvent.getKeyValueModuleContentId())) {
            Intent intent = new Intent(this, KeyValueActivity.class);
            intent.putExtra(ARG_KEY_CUSTOM_CONTENT_ID, keyValueRequestEvent.getKeyValueModuleContentId());

            if (!TextUtils.isEmpty(keyValueRequestEvent.getTitle())) {
                intent.putExtra(ARG_KEY_TITLE, keyValueRequestEvent.getTitle());
            }

            startActivity(intent);
        }
    }

    @Subscribe
    public void onWebRequestEvent(WebRequestEvent webRequestEvent) {
        // Same pattern for web content: an empty url does nothing, and WebViewActivity receives
        // the plain "url" and "title" keys.
        if (!TextUtils.isEmpty(webRequestEvent.getUrl())) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", webRequestEvent.getUrl());

            if (!TextUtils.isEmpty(webRequestEvent.getTitle())) {
                intent.putExtra("title", webRequestEvent.getTitle());
            }

            startActivity(intent);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Shows the home icon with the up affordance and the title; pressing it arrives as
        // android.R.id.home in onOptionsItemSelected.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_TITLE);
    }

}
