/*
 * Robolectric test that PwCoreSession.registerKeys initialises each installed module once per
 * call, passing whether this is a first install or an update judged against the version kept in
 * the MODULE_VERSIONS preferences, and that a later call replaces the keys. RecordingModule logs
 * every onCoreInitialized call as firstInstall/updated/applicationId so the order and flags can be
 * compared as one string.
 */
package com.dorvofen.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.dorvofen.core.internal.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PwCoreSessionTest {

    static class RecordingModule extends CoreModule {
        final List<String> mCalls = new ArrayList<String>();

        RecordingModule(String name, String version) {
            super(name, version, "1.0", "test");
        }

        @Override
        protected void onCoreInitialized(Context context, boolean firstInstall, boolean updated) {
            super.onCoreInitialized(context, firstInstall, updated);
            mCalls.add(firstInstall + "/" + updated + "/" + getCoreSession().getApplicationId());
        }
    }

    @Test
    public void registerKeysInitializesInstalledModulesWithTheirInstallState() {
        Context context = RuntimeEnvironment.getApplication();
        RecordingModule fresh = new RecordingModule("CoreTestFresh", "1.0");
        RecordingModule upgraded = new RecordingModule("CoreTestUpgraded", "2.0");
        // Recording 1.0 for a module that reports 2.0 makes its first initialisation an update;
        // fresh has no entry, so its first one is a first install.
        Utils.getSharedPreferences(context, "com.dorvofen.core.MODULE_VERSIONS").edit()
                .putString("CoreTestUpgraded", "1.0").commit();
        PwCoreSession session = PwCoreSession.getInstance();
        // fresh is passed twice, yet logs a single call per registration, so duplicates are
        // installed once.
        session.installModules(fresh, upgraded, fresh);

        session.registerKeys(context, "app-1", "access-1", "signature-1", "encryption-1");
        session.registerKeys(context, "app-2", "access-2", "signature-2", "encryption-2");

        // By the second registration both versions are on record, so neither flag is set and the
        // new application id is seen.
        assertEquals("[true/false/app-1, false/false/app-2]", fresh.mCalls.toString());
        assertEquals("[false/true/app-1, false/false/app-2]", upgraded.mCalls.toString());
        assertEquals("access-2", session.getSessionData().getAppAccessKey());
        assertEquals("signature-2", session.getSignatureKey());
        assertEquals("encryption-2", session.getEncryptionKey());
    }
}
