/*
 * Shows a key/value list for one custom content id in a KeyValueListFragment. On first creation it
 * takes the id and an optional title from the intent and adds the fragment, using the activity's
 * current title when the title extra is empty. On re-creation it restores both values from the
 * saved bundle instead.
 */
package com.dorvofen.lbs.library.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.ui.fragment.KeyValueListFragment;

/**
 * Hosting activity that builds the key/value list fragment for the given custom content id.
 */
public class KeyValueActivity extends PwBaseActivity {
    /**
     * Key strings equal the ones ContentDetailActivity uses when it starts this screen.
     */
    public static final String ARG_KEY_CUSTOM_CONTENT_ID = "ARG_KEY_CUSTOM_CONTENT_ID";
    public static final String ARG_KEY_TITLE = "ARG_KEY_TITLE";

    private String mCustomContentId;
    /**
     * Held as a CharSequence because the getTitle() fallback returns one; it is saved with
     * putCharSequence to match.
     */
    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lbs_activity_content_detail);

        // The fragment is added only on first creation; the fragment manager restores it later,
        // and adding it again would duplicate it.
        if (savedInstanceState == null) {
            Intent intent = getIntent();

            mTitle = intent.getStringExtra(ARG_KEY_TITLE);

            if (TextUtils.isEmpty(mTitle)) {
                mTitle = getTitle();
            }

            mCustomContentId = intent.getExtras().getString(ARG_KEY_CUSTOM_CONTENT_ID);


            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .add(R.id.container, KeyValueListFragment.newInstance(0, mCustomContentId),
                            KeyValueListFragment.TAG)
                    .commit();
        } else {
            mCustomContentId = savedInstanceState.getString(ARG_KEY_CUSTOM_CONTENT_ID);
            mTitle = savedInstanceState.getCharSequence(ARG_KEY_TITLE);
        }
        setTitle(mTitle);
        setupActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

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

        // Stores both values so onCreate can restore the id and title without the intent.
        outState.putString(ARG_KEY_CUSTOM_CONTENT_ID, mCustomContentId);
        outState.putCharSequence(ARG_KEY_TITLE, mTitle);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_TITLE);
    }

}
