package com.dorvofen.lbs.library.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.dorvofen.lbs.library.model.cme.PwContent;
import com.dorvofen.lbs.library.model.cme.PwMenuItem;
import com.dorvofen.lbs.library.model.cme.module.PwModule;
import com.dorvofen.lbs.library.service.PwLbsCmeService;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader that returns a List of PwModules from the Custom Content Module endpoint.
 */
public class PwModuleLoader extends AsyncTaskLoader<List<PwModule>> {

    private static final String TAG = PwModuleLoader.class.getSimpleName();

    private List<PwModule> mPwModules;

    private String mCustomContentId;
    /**
     * Used only when the custom content id is empty.
     */
    private PwMenuItem mPwMenuItem;

    public PwModuleLoader(Context context) {
        super(context);
    }

    public PwModuleLoader(Context context, String customContentId, PwMenuItem pwMenuItem) {
        super(context);

        mCustomContentId = customContentId;
        mPwMenuItem = pwMenuItem;
    }

    @Override
    public List<PwModule> loadInBackground() {
        List<PwModule> pwModules = null;
        PwLbsCmeService pwLbsCmeService = new PwLbsCmeService(getContext());

        // A non-empty custom content id takes precedence, and the menu item is then ignored.
        if (TextUtils.isEmpty(mCustomContentId)) {
            // Only menu items of type singleItem are resolved. Other types give an empty list.
            if (mPwMenuItem != null && "singleItem".equals(mPwMenuItem.getItemType())) {
                // An index past the end of this contents list gives an empty list. For example,
                // with three contents an index of 2 picks the last one.
                List<PwContent> pwContents = pwLbsCmeService.findAllLbsGenericContentsByMenuItemId(mPwMenuItem.getId());
                if (pwContents != null && pwContents.size() > mPwMenuItem.getSingleItemIndex()) {
                    // Use the content at the menu item's single item index
                    PwContent pwContent = pwContents.get(mPwMenuItem.getSingleItemIndex());
                    pwModules = pwLbsCmeService.findAllLbsModulesByCustomContentId(pwContent.getId());
                }
            }
        } else {
            pwModules = pwLbsCmeService.findAllLbsModulesByCustomContentId(mCustomContentId);
        }

        // Every path that finds nothing, including a null from the service, ends in an empty list.
        if (pwModules == null) {
            pwModules = new ArrayList<>();
        }

        return pwModules;
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(List<PwModule> pwModules) {
        if (isReset()) {
            // An async query came in while the loader is reset
            if (pwModules != null) {
                releaseResources(pwModules);
                return;
            }
        }
        // The identity comparison below keeps the cached list alive when onStartLoading redelivers
        // it.
        List<PwModule> oldPwModules = mPwModules;
        mPwModules = pwModules;

        if (isStarted()) {
            super.deliverResult(pwModules);
        }

        // Invalidate the old data as we don't need it any more.
        if (oldPwModules != null && oldPwModules != pwModules) {
            releaseResources(oldPwModules);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mPwModules != null) {
            // If we currently have a result available, deliver it immediately.
            deliverResult(mPwModules);
        }

        if (takeContentChanged()) {
            // When the observer detects a change, it should call onContentChanged()
            // on the Loader, which will cause the next call to takeContentChanged()
            // to return true. If this is ever the case (or if the current data is
            // null), we force a new load.
            forceLoad();
        } else if (mPwModules == null) {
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
        if (mPwModules != null) {
            releaseResources(mPwModules);
            mPwModules = null;
        }
    }

    @Override
    public void onCanceled(List<PwModule> pwModules) {
        super.onCanceled(pwModules);

        // At this point we can release the resources associated with the data
        // if needed.
        releaseResources(pwModules);
    }

    private void releaseResources(List<PwModule> pwModules) {
        // For a simple List<> there is nothing to do.  For something
        // like a Cursor, we would close it here.
    }
}
