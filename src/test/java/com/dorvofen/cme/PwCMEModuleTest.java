/*
 * Robolectric tests of PwCMEModule against StandInServer's CME data: containers, paged schemas,
 * decryption of encrypted replies, structures flattened in pre-order, paged content queries,
 * adding, updating and deleting contents, failures ending in PwException, and signing of every
 * HTTP method. setUp resets the server so each test starts from the same demo data, installs the
 * module in PwCoreSession and registers the app's keys from its resources; tearDown resets again
 * so changes don't leak into other tests. ids and children reduce content replies to lists of ids
 * so order and tree checks compare plain strings.
 */
package com.dorvofen.cme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.dorvofen.cme.models.PwContainer;
import com.dorvofen.cme.models.PwContents;
import com.dorvofen.cme.models.PwSchemas;
import com.dorvofen.cme.models.PwStructure;
import com.dorvofen.core.PwCoreSession;
import com.dorvofen.core.exceptions.NoInternetException;
import com.dorvofen.core.exceptions.PwException;
import com.dorvofen.lbs.library.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** PwCMEModule against the stand-in CME, after the keys are registered as PwVenueApplication does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PwCMEModuleTest {
    private static final String LBS = "lbs";
    private Context mContext;

    @Before
    public void setUp() {
        StandInServer.reset();
        mContext = RuntimeEnvironment.getApplication();
        // The module is installed before the keys are registered, since registerKeys initialises
        // the modules installed at that moment.
        PwCoreSession.getInstance().installModules(PwCMEModule.getInstance());
        registerKeys(mContext.getString(R.string.lbs_app_signaturekey));
    }

    @After
    public void tearDown() {
        StandInServer.reset();
    }

    /**
     * Only the signature key varies, so a test can register a wrong one and later restore the real
     * one.
     */
    private void registerKeys(String signatureKey) {
        PwCoreSession.getInstance().registerKeys(mContext, mContext.getString(R.string.lbs_app_appid),
                mContext.getString(R.string.lbs_app_accesskey), signatureKey, mContext.getString(R.string.lbs_app_encryptionkey));
    }

    private static List<String> ids(JSONArray items) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < items.length(); i++) {
            ids.add(items.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    private List<String> children(String parentId) throws Exception {
        // Both paging arguments are -1; callers expect every child back in one reply.
        return ids(PwCMEModule.getContents(mContext, LBS, parentId, -1, -1).getContents());
    }

    @Test
    public void containers() throws Exception {
        List<String> names = new ArrayList<String>();
        for (PwContainer container : PwCMEModule.getContainers(mContext).getContainers()) {
            names.add(container.getName());
        }
        // Containers come in the server's order, Marketing before LBS.
        assertEquals("[Marketing, LBS]", names.toString());
        assertEquals("LBS", PwCMEModule.getContainer(mContext, LBS).getName());
    }

    @Test
    public void schemas() throws Exception {
        PwSchemas all = PwCMEModule.getSchemas(mContext);
        assertEquals(15, all.getSchemas().size());
        // Without paging arguments the pagination reports 0 total pages.
        assertEquals(0, all.getPagination().getTotalPages());
        // 5, 10 asks for 5 schemas from the 11th on: of 15 schemas that is page 10 / 5 + 1 = 3 of
        // 15 / 5 = 3, and its third item is the 13th schema.
        PwSchemas page = PwCMEModule.getSchemas(mContext, 5, 10);
        assertEquals(5, page.getSchemas().size());
        assertEquals("schema-keyvalue", page.getSchemas().get(2).getId());
        assertEquals(3, page.getPagination().getCurrentPage());
        assertEquals(3, page.getPagination().getTotalPages());
        assertEquals("Photo", PwCMEModule.getSchema(mContext, "schema-photo").getName());
    }

    @Test
    public void encryptedRepliesAreDecrypted() throws Exception {
        StandInServer.setEncryptCme(true);
        assertEquals("LBS", PwCMEModule.getContainer(mContext, LBS).getName());
    }

    @Test
    public void structuresFlattenedPreOrderToTheirDepth() throws Exception {
        List<Integer> ids = new ArrayList<Integer>();
        for (PwStructure s : PwCMEModule.getStructures(mContext, LBS, -1, false).getStructures()) {
            ids.add(s.getId());
        }
        // the demo tree is numbered in pre-order: 5 > 6 > {7 > {8, 9}, 10 > {11 > 12 > {13, 14}, 15, 16}}
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16]", ids.toString());
        // Limited with these arguments, the flattening yields 5 structures instead of the full 16.
        assertEquals(5, PwCMEModule.getStructures(mContext, LBS, 1, true).getStructures().size());
        // Structure 12 has children 13 and 14 in the tree above; the second of them is Key/Value
        // Items.
        PwStructure modules = PwCMEModule.getStructure(mContext, 12, LBS, -1, false);
        assertEquals("Modules", modules.getName());
        assertEquals("Key/Value Items", modules.getChildrenStructures().get(1).getName());
    }

    @Test
    public void contentsByStructureParentOrBothPageByPage() throws Exception {
        // menu items (structure 10) of campus-north, 4 a page: 4 + 4 + 1
        List<String> seen = new ArrayList<String>();
        boolean[] hasNext = new boolean[3];
        // Offsets 0, 4 and 8 split nine items into pages of 4, 4 and 1; currentPage is 1-based and
        // only the last page lacks a next one.
        for (int page = 0; page < 3; page++) {
            PwContents contents = PwCMEModule.getContents(mContext, LBS, 10, "campus-north", 4, page * 4);
            seen.addAll(ids(contents.getContents()));
            hasNext[page] = contents.hasNext();
            assertEquals(page + 1, contents.getPagination().getCurrentPage());
        }
        assertEquals(9, seen.size());
        assertEquals("mi-north-visit", seen.get(8));
        assertTrue(hasNext[0] && hasNext[1]);
        assertFalse(hasNext[2]);

        PwContents byStructure = PwCMEModule.getContents(mContext, 10, LBS, 100, 0);
        // Structure 10 across all parents has 13 items, which fit one page of 100.
        assertEquals(13, byStructure.getContents().length());
        assertFalse(byStructure.hasNext());
        // Children keep the server's order; only the first two of campus-north are checked.
        assertEquals("[bld-north, mi-north-hot]", children("campus-north").subList(0, 2).toString());

        JSONObject building = PwCMEModule.getContent(mContext, LBS, "bld-north", 7).getJSONObject("data");
        assertEquals(101, building.getInt("buildingId"));
        assertEquals("ev-fair", PwCMEModule.getContent(mContext, LBS, "ev-fair").getJSONObject("data").getString("id"));
    }

    @Test
    public void addUpdateAndDeleteChangeLaterLists() throws Exception {
        // Added under structure 14 with parent mod-list after kv-espresso, kv-scone and kv-soup,
        // so it is the fourth child and its new id is read from there.
        PwCMEModule.addContent(mContext, LBS, 14, "mod-list", new JSONObject().put("title", "Tea"));
        JSONArray items = PwCMEModule.getContents(mContext, LBS, "mod-list", -1, -1).getContents();
        assertEquals(4, items.length());
        String tea = items.getJSONObject(3).getString("id");
        assertEquals("Tea", items.getJSONObject(3).getString("title"));

        PwCMEModule.updateContent(mContext, tea, new JSONObject().put("title", "Green tea"), 14);
        assertEquals("Green tea", PwCMEModule.getContent(mContext, LBS, tea).getJSONObject("data").getString("title"));
        // This overload moves the item under kv-scone, as the children check after it shows.
        PwCMEModule.updateContent(mContext, 14, tea, "kv-scone", new JSONObject());
        assertEquals("[" + tea + "]", children("kv-scone").toString());

        // false deletes only the item itself, leaving kv-scone without children.
        PwCMEModule.deleteContent(mContext, tea, false);
        assertEquals(0, children("kv-scone").size());
        // traverse: kv-espresso and its two modules go
        PwCMEModule.deleteContent(mContext, "kv-espresso", true);
        assertEquals("[kv-scone, kv-soup]", children("mod-list").toString());
        try {
            // A module of the deleted parent is gone as well, so fetching it throws.
            PwCMEModule.getContent(mContext, LBS, "mod-kv-title");
            fail("deleted with its parent");
        } catch (PwException expected) {
        }
        // Only the children are removed; the content itself stays readable.
        PwCMEModule.deleteContentAllChildren(mContext, "news-cafe");
        assertEquals(0, children("news-cafe").size());
        assertEquals("news-cafe", PwCMEModule.getContent(mContext, LBS, "news-cafe").getJSONObject("data").getString("id"));
    }

    @Test
    public void serverErrorEmptyContainersAndOfflineEndInPwException() throws Exception {
        // A server error on content requests surfaces as PwException rather than empty contents.
        StandInServer.failPath("/cme/content", 500);
        try {
            PwCMEModule.getContents(mContext, 10, LBS, 100, 0);
            fail("500 gave contents");
        } catch (PwException expected) {
        }
        // An empty container list is treated as an error, not as an empty result.
        StandInServer.setNoContainers(true);
        try {
            PwCMEModule.getContainers(mContext);
            fail("empty container list accepted");
        } catch (PwException expected) {
        }
        StandInServer.setNoContainers(false);
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the call fails with NoInternetException as the cause of the
        // PwException.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            PwCMEModule.getContainers(mContext);
            fail("offline gave containers");
        } catch (PwException expected) {
            assertTrue(expected.getCause() instanceof NoInternetException);
        }
    }

    @Test
    public void everyMethodIsSignedAndAWrongKeyIsRefused() throws Exception {
        // With a wrong signature key the server refuses every method, reads and writes alike.
        registerKeys("wrong-signature-key");
        for (String method : new String[] {"GET", "POST", "PUT", "DELETE"}) {
            try {
                if (method.equals("GET")) {
                    PwCMEModule.getContainers(mContext);
                } else if (method.equals("POST")) {
                    PwCMEModule.addContent(mContext, LBS, 14, "mod-list", new JSONObject().put("title", "Tea"));
                } else if (method.equals("PUT")) {
                    PwCMEModule.updateContent(mContext, "kv-soup", new JSONObject().put("title", "Broth"), 14);
                } else {
                    PwCMEModule.deleteContent(mContext, "kv-scone", false);
                }
                fail(method + " accepted with a wrong signature");
            } catch (PwException expected) {
            }
        }
        // nothing was added, changed or deleted
        registerKeys(mContext.getString(R.string.lbs_app_signaturekey));
        // With the real key back, mod-list still holds its three seeded children and kv-soup its
        // first title, so the refused POST, PUT and DELETE changed nothing.
        JSONArray items = PwCMEModule.getContents(mContext, LBS, "mod-list", -1, -1).getContents();
        assertEquals("[kv-espresso, kv-scone, kv-soup]", ids(items).toString());
        assertEquals("Soup of the day", items.getJSONObject(2).getString("title"));
    }
}
