/*
 * Shows one web page, taking the url and title from the intent extras. The page is hosted in a
 * WebViewFragment inside the content detail layout.
 */
package com.dorvofen.lbs.library.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.ui.fragment.WebViewFragment;

/**
 * Shows the "url" extra in a {@link WebViewFragment}, titled with the "title" extra when given.
 */
public class WebViewActivity extends PwBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lbs_activity_content_detail);

        String title = getIntent().getStringExtra("title");
        // With a missing or empty title extra, the activity keeps its default title.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // The up arrow is handled in onOptionsItemSelected, which closes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a recreation the fragment manager restores the fragment itself. Adding it again
        // then would stack a second page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, WebViewFragment.newInstance(getIntent().getStringExtra("url"), false),
                            WebViewFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up simply finishes, so the user goes back to whichever screen opened this one.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
