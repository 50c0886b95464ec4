/*
 * Run as a Runnable, this fetches every ad config through PwLbsCmeService and saves that list with
 * DataStore, using one Context for both.
 */
package com.dorvofen.lbs.library.service;

import android.content.Context;

import com.dorvofen.lbs.library.database.DataStore;
import com.dorvofen.lbs.library.model.cme.PwAdConfig;

import java.util.List;

public class GetAdConfigsRunnable implements Runnable {

    private final Context mContext;

    public GetAdConfigsRunnable(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        PwLbsCmeService service = new PwLbsCmeService(mContext);
        List<PwAdConfig> adConfigs = service.findAllAdConfigs();
        // Whatever list the service returns, null included, is stored as is.
        DataStore.putList(mContext, adConfigs);
    }
}
