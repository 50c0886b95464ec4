/*
 * Fetches location-based content from the CME module and turns its JSON into the library's model
 * objects, using Gson to parse it. Every lookup needs two cached values from one SharedPreferences
 * file: the id of the container named LBS, and the integer id of one named structure inside it.
 * When an entry is missing, initializeLbsIds asks the module for the containers and their
 * structures and writes every recognised id in one batch. The find methods then request contents
 * for that container and structure, sometimes scoped to a parent content id, and return null when
 * an id is unavailable or a request fails. Several lists are sorted with descending comparators
 * before they are returned, and menu items are also given positions.
 */
package com.dorvofen.lbs.library.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvofen.cme.PwCMEModule;
import com.dorvofen.cme.models.PwContainer;
import com.dorvofen.cme.models.PwContainers;
import com.dorvofen.cme.models.PwContents;
import com.dorvofen.cme.models.PwStructure;
import com.dorvofen.cme.models.PwStructures;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.PwException;
import com.dorvofen.core.internal.Utils;
import com.dorvofen.lbs.library.model.cme.PwAdConfig;
import com.dorvofen.lbs.library.model.cme.PwBaseItem;
import com.dorvofen.lbs.library.model.cme.PwBuilding;
import com.dorvofen.lbs.library.model.cme.PwCampus;
import com.dorvofen.lbs.library.model.cme.PwContent;
import com.dorvofen.lbs.library.model.cme.PwDateContent;
import com.dorvofen.lbs.library.model.cme.PwDateRange;
import com.dorvofen.lbs.library.model.cme.PwFeaturedItem;
import com.dorvofen.lbs.library.model.cme.PwMenuItem;
import com.dorvofen.lbs.library.model.cme.PwSocialConfig;
import com.dorvofen.lbs.library.model.cme.module.PwAction;
import com.dorvofen.lbs.library.model.cme.module.PwBannerImage;
import com.dorvofen.lbs.library.model.cme.module.PwExternalMap;
import com.dorvofen.lbs.library.model.cme.module.PwKeyValue;
import com.dorvofen.lbs.library.model.cme.module.PwModule;
import com.dorvofen.lbs.library.model.cme.module.PwMultiLineText;
import com.dorvofen.lbs.library.model.cme.module.PwPhoto;
import com.dorvofen.lbs.library.model.cme.module.PwTitle;
import com.dorvofen.lbs.library.model.cme.module.PwWebContent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no ids in fields; every container and structure id is read from the preferences file named
 * by SP_COM_DORVOFEN_LBS_LIBRARY_CME_PREF, so each call sees whatever was last committed there.
 */
public class PwLbsCmeService {
    /**
     * Only a container whose name equals this string exactly is used, and getLbsContainer returns
     * the first match in the module's list.
     */
    private final static String CONTAINER_NAME_LBS = "LBS";

    /* CME structure names. */
    private final static String STRUCTURE_NAME_ACTIONS = "Actions";
    /**
     * initializeLbsIds compares each of these names exactly against the structure names from the
     * module to decide which preference key receives that structure's id.
     */
    private final static String STRUCTURE_NAME_APP_CONFIGURATION = "Application Configuration";
    private final static String STRUCTURE_NAME_ADVERTISING = "Advertising";
    private final static String STRUCTURE_NAME_BUILDING = "Building";
    private final static String STRUCTURE_NAME_BUILDINGS = "Buildings";
    private final static String STRUCTURE_NAME_CAMPUS = "Campus";
    private final static String STRUCTURE_NAME_CAROUSEL = "Carousel";
    private final static String STRUCTURE_NAME_CONTENTS = "Contents";
    private final static String STRUCTURE_NAME_FEATURED_PAGE = "Featured Page";
    private final static String STRUCTURE_NAME_KEY_VALUE_ITEMS = "Key/Value Items";
    private final static String STRUCTURE_NAME_MENU_ITEMS = "Menu Items";
    private final static String STRUCTURE_NAME_MODULES = "Modules";
    private final static String STRUCTURE_NAME_PHOTOS = "Photos";
    private final static String STRUCTURE_NAME_SCHEDULES = "Schedules";
    private final static String STRUCTURE_NAME_SOCIAL_CONFIGURATION = "Social Configuration";
    private final static String STRUCTURE_NAME_VENUES = "Venues";

    /**
     * Name of the preferences file that caches the container id and every structure id. Removing
     * its entries makes the next lookup run initializeLbsIds again.
     */
    private final static String SP_COM_DORVOFEN_LBS_LIBRARY_CME_PREF = "com.dorvofen.lbs.library.cme.pref";

    /* Shared Settings for keys returned from the containers request. */
    private final static String SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_CONTAINER_ID      = "com.dorvofen.lbs.library.cme.container.id.key";

    /* Shared Preference keys for retrieved structure identifiers. */
    private final static String SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_ACTIONS                    = "com.dorvofen.lbs.library.cme.structure.id.actions.key";
    /**
     * Each key holds an int structure id. An absent key reads back as -1, and every caller treats
     * -1 as not available and skips its request.
     */
    private final static String SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_ADVERTISING               = "com.dorvofen.lbs.library.cme.structure.id.advertising.key";
    private final static String SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_BUILDING                  = "com.dorvofen.lbs.library.cme.structure.id.building.key";
    private final static String SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_BUILDINGS                 = "com.dorvofen.lbs.library.cme.structure.id.buildings.key";
    private final static String SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_CAMPUS                    = "com.dorvofen.lbs.library.cme.structure.id.campus.key";
    private final static String SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_CAROUSEL                  = "com.dorvofen.lbs.library.cme.structure.id.carousel.key";
    private final static String SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_CONTENTS                  = "com.dorvofen.lbs.library.cme.structure.id.contents.key";
    private final static String SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_FEATURED_PAGE             = "com.dorvofen.lbs.library.cme.structure.id.featured.page.key";
    private final static String SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_KEY_VALUE_ITEMS           = "com.dorvofen.lbs.library.cme.structure.id.key.value.items.key";
    private final static String SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_MENU_ITEMS                = "com.dorvofen.lbs.library.cme.structure.id.menu.items.key";
    private final static String SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_APP_CONFIGURATION         = "com.dorvofen.lbs.library.cme.structure.id.app.configuration.key";
    private final static String SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_MODULES                   = "com.dorvofen.lbs.library.cme.structure.id.modules.key";
    private final static String SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_PHOTOS                    = "com.dorvofen.lbs.library.cme.structure.id.photos.key";
    private final static String SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_SCHEDULES                 = "com.dorvofen.lbs.library.cme.structure.id.schedules.key";
    private final static String SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_SOCIAL_CONFIGURATION     = "com.dorvofen.lbs.library.cme.structure.id.social.configuration.key";
    private final static String SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_VENUES                    = "com.dorvofen.lbs.library.cme.structure.id.venues.key";

    /* Retrieve single json obj by content id. */
    private final static String JSON_DATA = "data";

    /* Pagination Constants */
    private final static int CME_PAGINATION_LIMIT = 100;
    /**
     * Every contents request in this class passes these two values, and none asks for a later
     * offset.
     */
    private final static int CME_PAGINATION_OFFSET = 0;

    private final static String TAG = PwLbsCmeService.class.getSimpleName();

    /**
     * Held weakly so the service does not keep the context alive. get() can yield null once the
     * context is collected, and that value is passed on to Utils and PwCMEModule without a check.
     */
    private final WeakReference<Context> mContext;

    public PwLbsCmeService(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    /**
     * Returns the cached LBS container id and loads it on first use. When the key is absent and
     * initializeLbsIds commits successfully, a single recursive call reads the preferences again.
     * If initialization fails, null is returned and every caller skips its request.
     */
    public String retrieveContainerId() {
        final SharedPreferences sharedPreferences = Utils.getSharedPreferences(mContext.get(), SP_COM_DORVOFEN_LBS_LIBRARY_CME_PREF);
        String containerId = sharedPreferences.getString(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_CONTAINER_ID, null);
        if (containerId == null && initializeLbsIds()) {
            containerId = retrieveContainerId();
        }
        return containerId;
    }

    /**
     * Like the other structure-id getters, this returns the cached id or -1, and runs
     * initializeLbsIds first if the key has never been written.
     */
    public int retrieveLbsAppConfigurationStructureId() {
        return retrieveStructureIdFromSharedPreferences(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_APP_CONFIGURATION);
    }

    public int retrieveLbsCarouselStructureId() {
        return retrieveStructureIdFromSharedPreferences(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_CAROUSEL);
    }

    public int retrieveLbsSocialConfigurationStructureId() {
        return retrieveStructureIdFromSharedPreferences(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_SOCIAL_CONFIGURATION);
    }

    /**
     * Retrieves list of Ad Configs.
     *
     * @return {@link java.util.List} of {@link com.dorvofen.lbs.library.model.cme.PwAdConfig} from CME.
     */
    public List<PwAdConfig> findAllAdConfigs() {
        // The container id is read first, so an empty cache is filled by initializeLbsIds here.
        // The structure lookup that follows then usually finds its key already stored.
        final String containerId = retrieveContainerId();
        final int structureId = retrieveStructureIdFromSharedPreferences(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_ADVERTISING);
        if (containerId != null && structureId != -1) {
            try {
                // This getContents overload takes the structure id before the container id and has
                // no parent content id, so it requests all Advertising contents of the container.
                final PwContents pwContents = PwCMEModule.getContents(mContext.get(), structureId, containerId, CME_PAGINATION_LIMIT, CME_PAGINATION_OFFSET);
                final Type t = new TypeToken<List<PwAdConfig>>(){}.getType();
                // The contents array is turned back into text and parsed by Gson. The TypeToken
                // keeps the generic element type, so each element becomes a PwAdConfig.
                return new Gson().fromJson(pwContents.getContents().toString(), t);
            } catch (PwException pwException) {
                PwLog.e(TAG, "Unable to get LBS CME Ad Configs: " + pwException.getMessage());
            }
        }
        // Null, not an empty list, is returned when either id is unavailable or the request throws
        // a PwException.
        return null;
    }

    /**
     * Hands the GetAdConfigsRunnable class to Utils.executeRunnableInCoreService instead of
     * calling findAllAdConfigs itself, and returns nothing to the caller.
     */
    public void fetchAllAdConfigs() {
        Utils.executeRunnableInCoreService(mContext.get(), GetAdConfigsRunnable.class);
    }

    /**
     * Same flow as findAllAdConfigs but on the Buildings structure. It returns null when an id is
     * missing or a PwException is thrown.
     */
    public List<PwBuilding> findAllLbsBuildings() {
        final String containerId = retrieveContainerId();
        final int structureId = retrieveStructureIdFromSharedPreferences(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_BUILDINGS);
        if (containerId != null && structureId != -1) {
            try {
                final PwContents pwContents = PwCMEModule.getContents(mContext.get(), structureId, containerId, CME_PAGINATION_LIMIT, CME_PAGINATION_OFFSET);
                final Type t = new TypeToken<List<PwBuilding>>(){}.getType();
                return new Gson().fromJson(pwContents.getContents().toString(), t);
            } catch (PwException pwException) {
                PwLog.e(TAG, "Unable to get LBS CME Buildings: " + pwException.getMessage());
            }
        }
        return null;
    }

    /**
     *
     * @param buildingId {@link java.lang.String}
     * @return {@link PwBuilding}
     */
    public PwBuilding findLbsBuildingByBuildingId(String buildingId) {
        // A null id skips every request and returns null.
        if (buildingId != null) {
            final String containerId = retrieveContainerId();
            final int structureId = retrieveStructureIdFromSharedPreferences(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_BUILDING);
            if (containerId != null && structureId != -1) {
                try {
                    // Requests one content item of the Building structure by its id. The model is
                    // parsed from the object under the data key of the response.
                    final JSONObject jsonObj = PwCMEModule.getContent(mContext.get(), containerId, buildingId, structureId);
                    final PwBuilding pwBuilding = new Gson().fromJson(jsonObj.getJSONObject(JSON_DATA).toString(), PwBuilding.class);
                    // A second request fills in the featured items. It is keyed by the id parsed
                    // from the response, not by the argument. The cast to ArrayList holds because
                    // the helper returns either a new ArrayList or the list Gson builds for a List
                    // type.
                    pwBuilding.setPwFeaturedItems((ArrayList<PwFeaturedItem>) findAllLbsFeaturedItemsByPwBuildingId(pwBuilding.getId()));
                    return pwBuilding;
                } catch (Exception e) {
                    // Catching Exception covers a JSONException from a missing data key and any
                    // runtime failure while parsing, so every failure here ends in a null result.
                    PwLog.e(TAG, "There is an error when requesting contents. " + e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     *
     * @param buildingId {@link java.lang.String}
     * @return {@link java.util.List} of {@link PwFeaturedItem}
     */
    public List<PwFeaturedItem> findAllLbsFeaturedItemsByPwBuildingId(String buildingId) {
        // Stays null only when the building id is null. Any other id yields a list, which is empty
        // when the lookup fails.
        List<PwFeaturedItem> pwFeaturedItems = null;
        if (buildingId != null) {
            final Type type = new TypeToken<List<PwFeaturedItem>>(){}.getType();
            pwFeaturedItems = (List<PwFeaturedItem>) findItemsByContentId(
                    buildingId,
                    SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_FEATURED_PAGE,
                    type
            );
            if (pwFeaturedItems == null) {
                pwFeaturedItems = new ArrayList<PwFeaturedItem>(0);
            } else {
                // Sorted in place with PwBaseItem's descending comparator before it is returned.
                Collections.sort(pwFeaturedItems, PwBaseItem.DESCENDING_COMPARATOR);
            }
        }
        return pwFeaturedItems;
    }

    /**
     *
     * @param campusId {@link java.lang.String}
     * @return {@link PwCampus}
     */
    public PwCampus findLbsCampusById(String campusId) {
        // Same single-item flow as findLbsBuildingByBuildingId but on the Campus structure, with
        // no follow-up request.
        if (campusId != null) {
            final String containerId = retrieveContainerId();
            final int structureId = retrieveStructureIdFromSharedPreferences(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_CAMPUS);
            if (containerId != null && structureId != -1) {
                try {
                    final JSONObject jsonObj = PwCMEModule.getContent(mContext.get(), containerId, campusId, structureId);
                    return new Gson().fromJson(jsonObj.getJSONObject(JSON_DATA).toString(), PwCampus.class);
                } catch (Exception e) {
                    PwLog.e(TAG, "There is an error when requesting contents. " + e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Retrieves social configuration from CME.
     *
     * @return {@link com.dorvofen.lbs.library.model.cme.PwSocialConfig}
     */
    public PwSocialConfig retrieveLbsSocialConfig() {
        final String containerId = retrieveContainerId();
        // Uses the public getter, which goes through the same cached-or-initialize lookup as the
        // other structure ids.
        final int structureId = retrieveLbsSocialConfigurationStructureId();
        if (containerId != null && structureId != -1) {
            try {
                final PwContents pwContents = PwCMEModule.getContents(mContext.get(), structureId, containerId, CME_PAGINATION_LIMIT, CME_PAGINATION_OFFSET);
                if (pwContents != null) {
                    final Type type = new TypeToken<ArrayList<PwSocialConfig>>(){}.getType();
                    final ArrayList<PwSocialConfig> pwSocialConfigs = new Gson().fromJson(pwContents.getContents().toString(), type);
                    // Only the first configuration is returned. An empty array makes get(0) throw
                    // IndexOutOfBoundsException, and the catch below turns that into a null
                    // result.
                    return pwSocialConfigs.get(0);
                }
            } catch (Exception e) {
                PwLog.e(TAG, "Unable to retrieve social configuration. " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Retrieves all {@link com.dorvofen.lbs.library.model.cme.PwContent} for a given {@link com.dorvofen.lbs.library.model.cme.PwMenuItem} id.
     * The contents will be sorted in descending order.
     *
     * @param menuItemId {@link java.lang.String}
     * @return {@link java.util.List} of {@link com.dorvofen.lbs.library.model.cme.PwContent}
     */
    public List<PwContent> findAllLbsGenericContentsByMenuItemId(String menuItemId) {
        // Contents come from the Contents structure, scoped to the menu item id as parent. Null
        // comes back for a null id or a failed request; a list that is found is sorted with
        // PwContent's descending comparator.
        List<PwContent> pwContents = null;
        if (menuItemId != null) {
            final Type type = new TypeToken<List<PwContent>>(){}.getType();
            pwContents = (List<PwContent>) findAllLbsGenericContentsByMenuItemId(menuItemId, type);
            if (pwContents != null) {
                Collections.sort(pwContents, PwContent.DESCENDING_COMPARATOR);
            }
        }
        return pwContents;
    }

    /**
     * Shared by the PwContent and PwDateContent lookups. Both read the same Contents structure and
     * differ only in the Gson type passed in, so the unchecked cast at each call site relies on
     * that type matching the caller's element class.
     */
    private <T> List findAllLbsGenericContentsByMenuItemId(String menuItemId, Type type) {
        if (menuItemId != null) {
            return (List<T>) findItemsByContentId(
                    menuItemId,
                    SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_CONTENTS,
                    type
            );
        }
        return null;
    }

    public List<PwDateContent> findAllLbsDateContentsByMenuItemId(String menuItemId) {
        List<PwDateContent> pwDateContents = null;
        if (menuItemId != null) {
            final Type type = new TypeToken<List<PwDateContent>>(){}.getType();
            pwDateContents = (List<PwDateContent>) findAllLbsGenericContentsByMenuItemId(menuItemId, type);
            if (pwDateContents != null) {
                // Date contents are ordered by their own start-date comparator rather than the one
                // used for generic contents.
                Collections.sort(pwDateContents, PwDateContent.DESCENDING_START_DATE_COMPARATOR);
            }
        }
        return pwDateContents;
    }

    /**
     * Retrieves all {@link com.dorvofen.lbs.library.model.cme.module.PwModule} for a given custom content id.
     * The modules will be sorted in descending order. It is very important to note,
     * this method can possibly return any subclass of {@link com.dorvofen.lbs.library.model.cme.module.PwModule}.
     *
     * @param customContentId {@link String}
     * @return {@link List} {@link PwModule}
     */
    public List<PwModule> findAllLbsModulesByCustomContentId(String customContentId) {
        // Modules are read as raw JSON because each entry's class depends on its module field, and
        // a single Gson type cannot express that choice.
        if (customContentId != null) {
            final JSONArray jsonArray = findItemsByContentId(customContentId, SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_MODULES);
            if (jsonArray != null) {
                final List<PwModule> pwModules = new ArrayList<PwModule>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        final JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getString throws JSONException when the field is absent. The catch below
                        // logs it and the loop moves on, so a bad entry drops only itself.
                        final String moduleName = jsonObject.getString("module");
                        if (!TextUtils.isEmpty(moduleName)) {
                            final Gson gson = new Gson();
                            // Names not listed in this chain are skipped without a log, and so are
                            // empty names. For example, an entry whose module is gallery becomes a
                            // PwPhoto, and one whose module is list becomes a PwKeyValue.
                            if ("action".equals(moduleName)) {
                                pwModules.add(gson.fromJson(jsonObject.toString(), PwAction.class));
                            } else if ("bannerImage".equals(moduleName)) {
                                pwModules.add(gson.fromJson(jsonObject.toString(), PwBannerImage.class));
                            } else if ("dateRange".equals(moduleName)) {
                                pwModules.add(gson.fromJson(jsonObject.toString(), PwDateRange.class));
                            } else if ("externalMap".equals(moduleName)) {
                                pwModules.add(gson.fromJson(jsonObject.toString(), PwExternalMap.class));
                            } else if ("gallery".equals(moduleName)) {
                                pwModules.add(gson.fromJson(jsonObject.toString(), PwPhoto.class));
                            } else if ("list".equals(moduleName)) {
                                pwModules.add(gson.fromJson(jsonObject.toString(), PwKeyValue.class));
                            } else if ("multiLineText".equals(moduleName)) {
                                pwModules.add(gson.fromJson(jsonObject.toString(), PwMultiLineText.class));
                            } else if ("title".equals(moduleName)) {
                                pwModules.add(gson.fromJson(jsonObject.toString(), PwTitle.class));
                            } else if ("webContent".equals(moduleName)) {
                                pwModules.add(gson.fromJson(jsonObject.toString(), PwWebContent.class));
                            }
                        }
                    } catch (JSONException e) {
                        PwLog.e(TAG, "There is an error parsing JSON contents. " + e.getMessage());
                    }
                }
                // Sorted once after every entry is parsed. An empty array yields an empty list,
                // while null is kept for a null id or a failed request.
                Collections.sort(pwModules, PwBaseItem.DESCENDING_COMPARATOR);
                return pwModules;
            }
        }
        return null;
    }

    /**
     * Unlike featured items and menu items, photos are not sorted and are not replaced with an
     * empty list, so a failed request returns null.
     */
    public List<PwPhoto> findAllLbsPhotosByModuleId(String moduleId) {
        List<PwPhoto> pwPhotos = null;
        if (moduleId != null) {
            final Type type = new TypeToken<List<PwPhoto>>(){}.getType();
            pwPhotos = (List<PwPhoto>) findItemsByContentId(
                    moduleId,
                    SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_PHOTOS,
                    type
            );
        }
        return pwPhotos;
    }

    /**
     * Same as the photo lookup but on the Key/Value Items structure. Results keep the order Gson
     * produced from the response.
     */
    public List<PwKeyValue> findAllLbsKeyValuesByModuleId(String moduleId) {
        List<PwKeyValue> pwKeyValues = null;
        if (moduleId != null) {
            final Type type = new TypeToken<List<PwKeyValue>>(){}.getType();
            pwKeyValues = (List<PwKeyValue>) findItemsByContentId(
                    moduleId,
                    SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_KEY_VALUE_ITEMS,
                    type
            );
        }
        return pwKeyValues;
    }

    /**
     *
     * @param campusId {@link String}
     * @return {@link List} of {@link PwMenuItem}
     */
    public List<PwMenuItem> findAllLbsMenuItemsByCampusId(String campusId) {
        List<PwMenuItem> pwMenuItems = null;
        if (campusId != null) {
            final Type type = new TypeToken<List<PwMenuItem>>(){}.getType();
            pwMenuItems = (List<PwMenuItem>) findItemsByContentId(
                    campusId,
                    SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_MENU_ITEMS,
                    type
            );
            // A failed lookup becomes an empty list, so the positioning loop and callers never get
            // null for a non-null campus id.
            if (pwMenuItems == null) {
                pwMenuItems = new ArrayList<PwMenuItem>(0);
            } else {
                Collections.sort(pwMenuItems, PwBaseItem.DESCENDING_COMPARATOR);
            }

            // Each menu item's position is its index in the sorted list.
            int index = 0;
            // With three sorted items the loop sets positions 0, 1 and 2. An empty list leaves
            // nothing to set.
            for (PwMenuItem pwMenuItem : pwMenuItems) {
                pwMenuItem.setPosition(index);
                index++;
            }
        }
        return pwMenuItems;
    }

    /**
     * A PwException from the structures request propagates to initializeLbsIds, which then writes
     * nothing. The -1 and false arguments are passed to the module unchanged.
     */
    private List<PwStructure> findAllLbsStructures(String containerId) throws PwException {
        final PwStructures pwStructures = PwCMEModule.getStructures(mContext.get(), containerId, -1, false);
        return pwStructures.getStructures();
    }

    /**
     * Typed wrapper over the raw lookup below. Gson parses the array text into the element type
     * the TypeToken describes, and the result is null whenever the raw lookup returns null.
     */
    private <T> List findItemsByContentId(String contentId, String structureSharedPreferencesKey, Type type) {
        final JSONArray jsonArray = findItemsByContentId(contentId, structureSharedPreferencesKey);
        if (jsonArray != null) {
            return (List<T>) new Gson().fromJson(jsonArray.toString(), type);
        }
        return null;
    }

    /**
     * Resolves the container and structure ids, then asks for contents whose parent is contentId.
     * Any exception, including one caused by a null response, is logged and ends in null.
     */
    private JSONArray findItemsByContentId(String contentId, String structureSharedPreferencesKey) {
        if (contentId != null) {
            final String containerId = retrieveContainerId();
            final int structureId = retrieveStructureIdFromSharedPreferences(structureSharedPreferencesKey);
            if (containerId != null && structureId != -1) {
                try {
                    // This overload takes the container id before the structure id and adds the
                    // parent content id. That is the reverse argument order of the overload used
                    // by findAllAdConfigs.
                    final PwContents pwContents = PwCMEModule.getContents(mContext.get(), containerId, structureId, contentId, CME_PAGINATION_LIMIT, CME_PAGINATION_OFFSET);
                    return pwContents.getContents();
                } catch (Exception e) {
                    PwLog.e(TAG, "There is an error when requesting contents. " + e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Throws PwException if the containers request fails. It returns null when no container name
     * equals LBS, and initializeLbsIds treats that as a failure.
     */
    private PwContainer getLbsContainer() throws PwException {
        final PwContainers pwContainers = PwCMEModule.getContainers(mContext.get());
        final List<PwContainer> containers = pwContainers.getContainers();
        for (PwContainer container : containers) {
            if (CONTAINER_NAME_LBS.equals(container.getName())) {
                return container;
            }
        }
        return null;
    }

    /**
     * Fills the id cache in one batch. The container id and every recognised structure id go into
     * a single editor, which is committed only after the structure list is read. If fetching
     * structures throws, nothing is written and false is returned; otherwise the result of the
     * commit is returned.
     */
    private boolean initializeLbsIds() {
        try {
            final PwContainer pwLbsContainer = getLbsContainer();
            if (pwLbsContainer != null) {
                final SharedPreferences sharedPreferences = Utils.getSharedPreferences(mContext.get(), SP_COM_DORVOFEN_LBS_LIBRARY_CME_PREF);
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_CONTAINER_ID, pwLbsContainer.getId());

                final List<PwStructure> pwStructures = findAllLbsStructures(pwLbsContainer.getId());
                if (pwStructures != null) {
                    // Names are compared exactly, and structures with unknown names are ignored.
                    // If two structures share a name, the later one's id is written. The editor
                    // only adds keys, so an id stored by an earlier run stays when its structure
                    // is missing from this list.
                    for (PwStructure pwStructure : pwStructures) {
                        if (STRUCTURE_NAME_ACTIONS.equals(pwStructure.getName())) {
                            editor.putInt(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_ACTIONS, pwStructure.getId());
                        } else if (STRUCTURE_NAME_APP_CONFIGURATION.equals(pwStructure.getName())) {
                            editor.putInt(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_APP_CONFIGURATION, pwStructure.getId());
                        } else if (STRUCTURE_NAME_ADVERTISING.equals(pwStructure.getName())) {
                            editor.putInt(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_ADVERTISING, pwStructure.getId());
                        } else if (STRUCTURE_NAME_BUILDING.equals(pwStructure.getName())) {
                            editor.putInt(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_BUILDING, pwStructure.getId());
                        } else if (STRUCTURE_NAME_BUILDINGS.equals(pwStructure.getName())) {
                            editor.putInt(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_BUILDINGS, pwStructure.getId());
                        } else if (STRUCTURE_NAME_CAMPUS.equals(pwStructure.getName())) {
                            editor.putInt(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_CAMPUS, pwStructure.getId());
                        } else if (STRUCTURE_NAME_CAROUSEL.equals(pwStructure.getName())) {
                            editor.putInt(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_CAROUSEL, pwStructure.getId());
                        } else if (STRUCTURE_NAME_CONTENTS.equals(pwStructure.getName())) {
                            editor.putInt(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_CONTENTS, pwStructure.getId());
                        } else if (STRUCTURE_NAME_FEATURED_PAGE.equals(pwStructure.getName())) {
                            editor.putInt(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_FEATURED_PAGE, pwStructure.getId());
                        } else if (STRUCTURE_NAME_KEY_VALUE_ITEMS.equals(pwStructure.getName())) {
                            editor.putInt(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_KEY_VALUE_ITEMS, pwStructure.getId());
                        } else if (STRUCTURE_NAME_MENU_ITEMS.equals(pwStructure.getName())) {
                            editor.putInt(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_MENU_ITEMS, pwStructure.getId());
                        } else if (STRUCTURE_NAME_MODULES.equals(pwStructure.getName())) {
                            editor.putInt(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_MODULES, pwStructure.getId());
                        } else if (STRUCTURE_NAME_PHOTOS.equals(pwStructure.getName())) {
                            editor.putInt(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_PHOTOS, pwStructure.getId());
                        } else if (STRUCTURE_NAME_SCHEDULES.equals(pwStructure.getName())) {
                            editor.putInt(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_SCHEDULES, pwStructure.getId());
                        } else if (STRUCTURE_NAME_SOCIAL_CONFIGURATION.equals(pwStructure.getName())) {
                            editor.putInt(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_SOCIAL_CONFIGURATION, pwStructure.getId());
                        } else if (STRUCTURE_NAME_VENUES.equals(pwStructure.getName())) {
                            editor.putInt(SP_KEY_COM_DORVOFEN_LBS_LIBRARY_CME_STRUCTURE_ID_VENUES, pwStructure.getId());
                        }
                    }
                }
                // commit writes synchronously and reports whether the write succeeded.
                // retrieveContainerId uses that result to decide whether to read the preferences
                // again.
                return editor.commit();
            }
        } catch (PwException pwException) {
            PwLog.e(TAG, "Unable to get LBS CME data: " + pwException.getMessage());
        }
        // Reached when no LBS container exists or a PwException was thrown.
        return false;
    }

    /**
     * Reads one structure id, initializing the cache first when the key has never been stored. If
     * the container has no structure of that name, the key stays absent, so each such call reruns
     * initializeLbsIds and still returns -1.
     */
    private int retrieveStructureIdFromSharedPreferences(String structureIdKey) {
        final SharedPreferences sharedPreferences = Utils.getSharedPreferences(mContext.get(), SP_COM_DORVOFEN_LBS_LIBRARY_CME_PREF);
        if (!sharedPreferences.contains(structureIdKey)) {
            initializeLbsIds();
        }
        // -1 is the default that every caller checks before making a request.
        return sharedPreferences.getInt(structureIdKey, -1);
    }

}
