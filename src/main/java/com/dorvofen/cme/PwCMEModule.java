package com.dorvofen.cme;

import android.content.Context;

import com.dorvofen.cme.models.PwContainer;
import com.dorvofen.cme.models.PwContainers;
import com.dorvofen.cme.models.PwContents;
import com.dorvofen.cme.models.PwSchema;
import com.dorvofen.cme.models.PwSchemas;
import com.dorvofen.cme.models.PwStructure;
import com.dorvofen.cme.models.PwStructures;
import com.dorvofen.core.CoreModule;
import com.dorvofen.core.exceptions.PwException;

import org.json.JSONObject;

/**
 * The MaaS Module for Content Management. The module gives access to: 1) content containers 2)
 * get/add/update/delete individual content 3) content schemas, the definition of the content 4) content structures.
 * <p>
 * A container contains schemas; schemas contain content structure...IE: a Cafeteria->menu->menu items, events->food.
 * </p>
 */
public final class PwCMEModule extends CoreModule {

    /**
     * The no-paging getSchemas overload passes this as both limit and offset. A caller passing -1
     * to the paged overload therefore gets the same request as omitting paging.
     */
    public static final int NO_VALUE = -1;
    protected static final String PACKAGE_NAME = "MaaSCME";

    private static PwCMEModule mInstance;

    /**
     * We're using the singleton pattern to ensure there is only one instance of this class during the module's life.
     */
    protected PwCMEModule() {
        // The package name and the Config versions and environment identify this module to
        // CoreModule.
        super(PACKAGE_NAME, Config.SDK_VERSION, Config.CORE_REQUIRED_VERSION, Config.ENVIRONMENT);
    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static PwCMEModule getInstance() {
        if (mInstance == null) {
            mInstance = new PwCMEModule();
        }
        return mInstance;
    }

    /**
     * Returns the containers for the app.
     *
     * @param context either Activity or Application context.
     * @return the content containers.
     */
    public static PwContainers getContainers(final Context context) throws PwException {
        // Each call builds a new CMEImp, so no state is carried from one request to the next, and
        // the singleton instance is not needed for these calls.
        return new CMEImp().getContainers(context);
    }

    /**
     * Returns the container
     *
     * @param context     either Activity or Application context.
     * @param containerId the container id you want.
     * @return the content container.
     */
    public static PwContainer getContainer(final Context context, final String containerId) throws PwException {
        return new CMEImp().getContainer(context, containerId);
    }

    /**
     * Get all container schemas, without limit or offset.
     *
     * @param context either Activity or Application context.
     * @return the schemas.
     */
    public static PwSchemas getSchemas(final Context context) throws PwException {
        return new CMEImp().getSchemas(context, NO_VALUE, NO_VALUE);
    }

    /**
     * Get container schemas.
     *
     * @param context either Activity or Application context.
     * @param limit   maximum number of schemas to return.
     * @param offset  index used as starting point for query results.
     * @return the schemas.
     */
    public static PwSchemas getSchemas(final Context context, final int limit, final int offset) throws PwException {
        return new CMEImp().getSchemas(context, limit, offset);
    }

    /**
     * Gets only one schema.
     *
     * @param context  either Activity or Application context.
     * @param schemaId the schema id you want.
     * @return the schema.
     */
    public static PwSchema getSchema(final Context context, final String schemaId) throws PwException {
        return new CMEImp().getSchema(context, schemaId);
    }

    /**
     * Gets the structures of a container.
     *
     * @param context     either Activity or Application context.
     * @param containerId the container id.
     * @param depth       the structure depth.
     * @param withSchema  whether the schema is included.
     * @return The structures. May be null.
     */
    public static PwStructures getStructures(final Context context, final String containerId, final int depth,
                                             final boolean withSchema) throws PwException {
        // The result may be null, so callers must check it before use.
        return new CMEImp().getStructures(context, containerId, depth, withSchema);
    }

    /**
     * Gets one structure of a container.
     *
     * @param context     either Activity or Application context.
     * @param structureId the structure id.
     * @param containerId the container id.
     * @param depth       the structure depth.
     * @param withSchema  whether the schema is included.
     * @return the structure.
     */
    public static PwStructure getStructure(final Context context, final int structureId, final String containerId,
                                           final int depth, final boolean withSchema) throws PwException {
        // Here structureId comes before containerId, unlike getStructures, which has no
        // structureId.
        return new CMEImp().getStructure(context, structureId, containerId, depth, withSchema);
    }

    /**
     * Get 'Content'. You can provide 'limit' and 'offset' to paginate your content.
     *
     * @param context     either Activity or Application context.
     * @param containerId the container id you want.
     * @param structureId the structure id you want.
     * @param parentId    the parent id you want.
     * @param limit       maximum number of records to return.
     * @param offset      index used as starting point for query results.
     * @return the contents.
     */
    public static PwContents getContents(final Context context, final String containerId, final int structureId,
                                         final String parentId, final int limit, final int offset) throws PwException {
        return new CMEImp().getContents(context, containerId, structureId, parentId, limit, offset);
    }

    /**
     * Get 'Content'. You can provide 'limit' and 'offset' to paginate your content.
     *
     * @param context     either Activity or Application context.
     * @param containerId the container id you want.
     * @param parentId    the parent id you want.
     * @param limit       maximum number of records to return.
     * @param offset      index used as starting point for query results.
     * @return the contents.
     */
    public static PwContents getContents(final Context context, final String containerId, final String parentId,
                                         final int limit, final int offset) throws PwException {
        // These overloads are told apart only by parameter types: (String, String, int, int) here
        // and (int, String, int, int) below. Swapping argument order selects the other overload.
        return new CMEImp().getContents(context, containerId, parentId, limit, offset);
    }

    /**
     * Get 'Content'. You can provide 'limit' and 'offset' to paginate your content.
     *
     * @param context     either Activity or Application context.
     * @param structureId the structure id you want.
     * @param containerId the container id you want.
     * @param limit       maximum number of records to return.
     * @param offset      index used as starting point for query results.
     * @return the contents.
     */
    public static PwContents getContents(final Context context, final int structureId, final String containerId,
                                         final int limit, final int offset) throws PwException {
        // This overload takes structureId first and containerId second, the reverse of the one
        // with a parentId.
        return new CMEImp().getContents(context, structureId, containerId, limit, offset);
    }

    /**
     * Get specific content.
     *
     * @param context     either Activity or Application context.
     * @param containerId the container id.
     * @param contentId   the content id.
     * @return contents.
     */
    public static JSONObject getContent(final Context context, final String containerId, final String contentId)
            throws PwException {
        // Single content is returned as a raw JSONObject, not as a model type.
        return new CMEImp().getContent(context, containerId, contentId);
    }

    /**
     * Get specific content.
     *
     * @param context     either Activity or Application context.
     * @param containerId the container id.
     * @param contentId   the content id.
     * @param structureId the structure id.
     * @return contents.
     */
    public static JSONObject getContent(final Context context, final String containerId, final String contentId,
                                        final int structureId) throws PwException {
        return new CMEImp().getContent(context, containerId, contentId, structureId);
    }

    /**
     * Add content.
     *
     * @param context     either Activity or Application context.
     * @param containerId the container id you want to add.
     * @param structureId the structure id you want to add.
     * @param parentId    The record's parent id.
     * @param data        the data you want to add.
     */
    public static void addContent(final Context context, final String containerId, final int structureId,
                                  final String parentId, final JSONObject data) throws PwException {
        new CMEImp().addContent(context, containerId, structureId, parentId, data);
    }

    /**
     * Add content without a parent id.
     *
     * @param context     either Activity or Application context.
     * @param containerId the container id you want to add.
     * @param structureId the structure id you want to add.
     * @param data        the data you want to add.
     */
    public static void addContent(final Context context, final String containerId, final int structureId,
                                  final JSONObject data) throws PwException {
        // This is the same as the five-argument addContent but with no parent record.
        new CMEImp().addContent(context, containerId, structureId, data);
    }

    /**
     * Update content.
     *
     * @param context     either Activity or Application context.
     * @param contentId   the content id you want updated.
     * @param newContent  the data you want to update.
     * @param structureId the structure id.
     */
    public static void updateContent(final Context context, final String contentId, final JSONObject newContent,
                                     final int structureId) throws PwException {
        // This overload has no parentId. The next one takes structureId first and adds a parentId.
        new CMEImp().updateContent(context, contentId, newContent, structureId);
    }

    /**
     * Update content.
     *
     * @param context     either Activity or Application context.
     * @param structureId the structure id.
     * @param contentId   the content id you want updated.
     * @param parentId    the parent id.
     * @param newContent  the data you want to update.
     */
    public static void updateContent(final Context context, final int structureId, final String contentId,
                                     final String parentId, final JSONObject newContent) throws PwException {
        new CMEImp().updateContent(context, structureId, contentId, parentId, newContent);
    }

    /**
     * Delete content.
     *
     * @param context   either Activity or Application context.
     * @param contentId the content id you want deleted.
     * @param traverse  whether child records are traversed as well.
     */
    public static void deleteContent(final Context context, final String contentId, final boolean traverse)
            throws PwException {
        // With traverse false, only the named record is targeted.
        new CMEImp().deleteContent(context, contentId, traverse);
    }

    /**
     * When deleting a parent, delete all its children.
     *
     * @param context   either Activity or Application context.
     * @param contentId content id you want deleted.
     */
    public static void deleteContentAllChildren(final Context context, final String contentId) throws PwException {
        // This is a separate entry point from deleteContent and takes no traverse flag.
        new CMEImp().deleteContentAllChildren(context, contentId);
    }
}
