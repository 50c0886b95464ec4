package com.dorvofen.lbs.library.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.dorvofen.lbs.library.model.cme.module.PwPhoto;
import com.dorvofen.lbs.library.service.PwLbsCmeService;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the photos of one module, given by the custom content id. Never returns null, so a
 * delivered list stays cached across stop and start.
 */
public class PwPhotoLoader extends AsyncTaskLoader<List<PwPhoto>> {

    private static final String TAG = PwPhotoLoader.class.getSimpleName();

    private List<PwPhoto> mPwPhotoList;

    /**
     * Null after the single-argument constructor, which makes every load return an empty list
     * without a service call.
     */
    private String mCustomContentId;

    public PwPhotoLoader(Context context) {
        super(context);
    }

    public PwPhotoLoader(Context context, String customContentId) {
        super(context);

        mCustomContentId = customContentId;
    }

    @Override
    public List<PwPhoto> loadInBackground() {
        List<PwPhoto> pwPhotoList = null;
        PwLbsCmeService pwLbsCmeService = new PwLbsCmeService(getContext());

        if (!TextUtils.isEmpty(mCustomContentId)) {
            pwPhotoList = pwLbsCmeService.findAllLbsPhotosByModuleId(mCustomContentId);
        }

        // A null from the service is replaced with an empty list.
        if (pwPhotoList == null) {
            pwPhotoList = new ArrayList<>();
        }

        return pwPhotoList;
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(List<PwPhoto> pwPhotoList) {
        // If reset and the result is null, it falls through and is cached.
        if (isReset()) {
            // An async query came in while the loader is reset
            if (pwPhotoList != null) {
                releaseResources(pwPhotoList);
                return;
            }
        }
        // Stored before delivery. The old list is released afterwards only if it is a different
        // instance.
        List<PwPhoto> oldPwPhotoList = mPwPhotoList;
        mPwPhotoList = pwPhotoList;

        if (isStarted()) {
            super.deliverResult(pwPhotoList);
        }

        // Invalidate the old data as we don't need it any more.
        if (oldPwPhotoList != null && oldPwPhotoList != pwPhotoList) {
            releaseResources(oldPwPhotoList);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mPwPhotoList != null) {
            // If we currently have a result available, deliver it immediately.
            deliverResult(mPwPhotoList);
        }

        if (takeContentChanged()) {
            // When the observer detects a change, it should call onContentChanged()
            // on the Loader, which will cause the next call to takeContentChanged()
            // to return true. If this is ever the case (or if the current data is
            // null), we force a new load.
            forceLoad();
        } else if (mPwPhotoList == null) {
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
        if (mPwPhotoList != null) {
            releaseResources(mPwPhotoList);
            mPwPhotoList = null;
        }
    }

    @Override
    public void onCanceled(List<PwPhoto> pwPhotoList) {
        super.onCanceled(pwPhotoList);

        // At this point we can release the resources associated with the data
        // if needed.
        releaseResources(pwPhotoList);
    }

    private void releaseResources(List<PwPhoto> pwPhotoList) {
        // For a simple List<> there is nothing to do.  For something
        // like a Cursor, we would close it here.
    }
}
