package com.dorvofen.lbs.library.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.dorvofen.lbs.library.model.cme.PwSocialConfig;
import com.dorvofen.lbs.library.service.PwLbsCmeService;

/**
 * Loads the social configuration if available, otherwise creates a default instance.
 */
public class PwSocialConfigLoader extends AsyncTaskLoader<PwSocialConfig> {

    private static final String TAG = PwSocialConfigLoader.class.getSimpleName();

    private PwSocialConfig mPwSocialConfig;

    public PwSocialConfigLoader(Context context) {
        super(context);
    }

    @Override
    public PwSocialConfig loadInBackground() {
        PwLbsCmeService pwLbsCmeService = new PwLbsCmeService(getContext());
        // When no configuration is available a default instance is created, so the result is never
        // null and is cached after the first delivery.
        PwSocialConfig pwSocialConfig = pwLbsCmeService.retrieveLbsSocialConfig();

        if (pwSocialConfig == null) {
            pwSocialConfig = new PwSocialConfig();
        }

        return pwSocialConfig;
    }

    /**
     * Called on the main thread, as with every Loader delivery. Stores the result so
     * onStartLoading can hand it out again without a new load.
     */
    @Override
    public void deliverResult(PwSocialConfig pwSocialConfig) {
        // Only non-null results are dropped while reset. A null one is still stored.
        if (isReset() && pwSocialConfig != null) {
            releaseResources(pwSocialConfig);
            return;
        }
        // The old config is released only when a different instance replaces it.
        PwSocialConfig oldPwSocialConfig = mPwSocialConfig;
        mPwSocialConfig = pwSocialConfig;

        if (isStarted()) {
            super.deliverResult(pwSocialConfig);
        }

        // Invalidate the old data as we don't need it any more.
        if (oldPwSocialConfig != null && oldPwSocialConfig != pwSocialConfig) {
            releaseResources(oldPwSocialConfig);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mPwSocialConfig != null) {
            // If we currently have a result available, deliver it immediately.
            deliverResult(mPwSocialConfig);
        }

        // takeContentChanged clears the pending flag, so one change leads to a single forced load.
        if (takeContentChanged()) {
            // When the observer detects a change, it should call onContentChanged()
            // on the Loader, which will cause the next call to takeContentChanged()
            // to return true. If this is ever the case (or if the current data is
            // null), we force a new load.
            forceLoad();
        } else if (mPwSocialConfig == null) {
            // If the current data is null... then we should make it non-null! :)
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with the data
        // if needed.
        if (mPwSocialConfig != null) {
            releaseResources(mPwSocialConfig);
            mPwSocialConfig = null;
        }
    }

    @Override
    public void onCanceled(PwSocialConfig pwSocialConfig) {
        super.onCanceled(pwSocialConfig);

        // At this point we can release the resources associated with the data
        // if needed.
        releaseResources(pwSocialConfig);
    }

    private void releaseResources(PwSocialConfig pwSocialConfig) {
        // For a simple object there is nothing to do.  For something
        // like a Cursor, we would close it here.
    }
}
