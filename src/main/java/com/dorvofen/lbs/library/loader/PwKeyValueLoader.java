package com.dorvofen.lbs.library.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.dorvofen.lbs.library.model.cme.module.PwKeyValue;
import com.dorvofen.lbs.library.service.PwLbsCmeService;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the key values of one module, given by the custom content id. The result is never null, so
 * once delivered it is cached, and a restart does not reload unless content changed.
 */
public class PwKeyValueLoader extends AsyncTaskLoader<List<PwKeyValue>> {

    private static final String TAG = PwKeyValueLoader.class.getSimpleName();

    private List<PwKeyValue> mPwKeyValues;

    /**
     * Null when built with the single-argument constructor. The load then returns an empty list
     * without calling the service.
     */
    private String mCustomContentId;

    public PwKeyValueLoader(Context context) {
        super(context);
    }

    public PwKeyValueLoader(Context context, String customContentId) {
        super(context);

        mCustomContentId = customContentId;
    }

    @Override
    public List<PwKeyValue> loadInBackground() {
        List<PwKeyValue> pwKeyValues = null;
        PwLbsCmeService pwLbsCmeService = new PwLbsCmeService(getContext());

        if (!TextUtils.isEmpty(mCustomContentId)) {
            pwKeyValues = pwLbsCmeService.findAllLbsKeyValuesByModuleId(mCustomContentId);
        }

        // A null from the service also becomes an empty list.
        if (pwKeyValues == null) {
            pwKeyValues = new ArrayList<>();
        }

        return pwKeyValues;
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(List<PwKeyValue> pwKeyValues) {
        // A null result while reset does not return early. It is stored like a normal result.
        if (isReset()) {
            // An async query came in while the loader is reset
            if (pwKeyValues != null) {
                releaseResources(pwKeyValues);
                return;
            }
        }
        // Old and new are compared by identity, so redelivering the cached list from
        // onStartLoading does not release it.
        List<PwKeyValue> oldPwKeyValues = mPwKeyValues;
        mPwKeyValues = pwKeyValues;

        if (isStarted()) {
            super.deliverResult(pwKeyValues);
        }

        // Invalidate the old data as we don't need it any more.
        if (oldPwKeyValues != null && oldPwKeyValues != pwKeyValues) {
            releaseResources(oldPwKeyValues);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mPwKeyValues != null) {
            // If we currently have a result available, deliver it immediately.
            deliverResult(mPwKeyValues);
        }

        if (takeContentChanged()) {
            // When the observer detects a change, it should call onContentChanged()
            // on the Loader, which will cause the next call to takeContentChanged()
            // to return true. If this is ever the case (or if the current data is
            // null), we force a new load.
            forceLoad();
        } else if (mPwKeyValues == null) {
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
        if (mPwKeyValues != null) {
            releaseResources(mPwKeyValues);
            mPwKeyValues = null;
        }
    }

    @Override
    public void onCanceled(List<PwKeyValue> pwKeyValues) {
        super.onCanceled(pwKeyValues);

        // At this point we can release the resources associated with the data
        // if needed.
        releaseResources(pwKeyValues);
    }

    private void releaseResources(List<PwKeyValue> pwKeyValues) {
        // For a simple List<> there is nothing to do.  For something
        // like a Cursor, we would close it here.
    }
}
