/*
 * Issues the content-management requests for containers, schemas, structures and content, and
 * turns their JSON replies into model objects. Each public method checks its arguments, asks
 * CMEManager for a JSON request body and for an endpoint URL that embeds that body as an encoded
 * query, and passes both through errorCheckAPI. It then calls ServerUtilities and parses the
 * reply's "data" member, plus "pagination" for paged lists. Failures inside the request-and-parse
 * step are rethrown as PwException wrapping the cause. The class holds no instance fields, so each
 * call works only from its arguments, static helpers and constants.
 */
package com.dorvofen.cme;

import android.content.Context;

import com.dorvofen.cme.models.PwContainer;
import com.dorvofen.cme.models.PwContainers;
import com.dorvofen.cme.models.PwContents;
import com.dorvofen.cme.models.PwPagination;
import com.dorvofen.cme.models.PwSchema;
import com.dorvofen.cme.models.PwSchemas;
import com.dorvofen.cme.models.PwStructure;
import com.dorvofen.cme.models.PwStructures;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.PwException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CMEImp {
    public static final String TAG = "CMEImp";
    /**
     * Reply member describing the returned page; only getSchemas and getContents read it.
     */
    private static final String KEY_PAGINATION = "pagination";
    /**
     * Top-level reply member carrying the payload, an array for list calls and a single object for
     * by-id calls; getContents and convertResponseDataToJSONArray accept either shape.
     */
    private static final String KEY_DATA = "data";

    public CMEImp() {
    }

    /**
     * Requests the bare /containers endpoint with an empty body, so getUrl adds no query string. A
     * reply whose "data" array is empty leaves containerList null and ends in the "Request
     * response failed." exception, not in an empty result.
     */
    public PwContainers getContainers(final Context context) throws PwException {
        if (context == null) {
            throw new PwException(new IllegalArgumentException("Invalid argument(s). The context cannot be null."));
        }

        String body = "";
        String endPoint = CMEManager.getContainersUrl(null);
        // Runs before the try, so a PwException from it reaches the caller directly instead of
        // being wrapped by the catch below.
        errorCheckAPI(endPoint, body);
        List<PwContainer> containerList = null;
        try {
            String results = ServerUtilities.get(context, endPoint, body);
            PwLog.p(TAG, "Server Request Response: " + results);
            if (results != null) {
                JSONObject json = new JSONObject(results);
                // getJSONArray throws JSONException when "data" is absent or is not an array; the
                // catch wraps that into PwException.
                JSONArray jsonContainers = json.getJSONArray(KEY_DATA);
                int lengthContainers = jsonContainers.length();
                for (int contCount = 0; contCount < lengthContainers; contCount++) {
                    JSONObject jsonContainer = jsonContainers.getJSONObject(contCount);
                    PwContainer container = new PwContainer(jsonContainer);
                    if (container != null) {
                        // The list is created only when the first element arrives, so a null list
                        // after the loop means no container was parsed.
                        if (containerList == null) {
                            containerList = new ArrayList<PwContainer>();
                        }
                        containerList.add(container);
                    }
                }
                if (containerList != null) {
                    PwContainers containers = new PwContainers();
                    containers.setContainers(containerList);
                    // The raw reply text is kept alongside the parsed models.
                    containers.setServerResponse(results);
                    return containers;
                }
            }
            // Thrown inside the try, so the catch below wraps this PwException as the cause of a
            // new PwException.
            throw new PwException("Request response failed.");
        } catch (Exception e) {
            throw new PwException(e);
        }
    }

    /**
     * Requests /containers/{containerId} with an empty body; the reply's "data" must be a single
     * JSON object.
     */
    public PwContainer getContainer(final Context context, final String containerId) throws PwException {
        if (context == null || containerId == null || containerId.length() == 0) {
            throw new PwException(new IllegalArgumentException("Invalid argument(s). The context and containerId cannot be null or empty string."));
        }
        String body = "";
        String endPoint = CMEManager.getContainerUrl(containerId, null);
        errorCheckAPI(endPoint, body);
        PwContainer container = null;
        try {
            String results = ServerUtilities.get(context, endPoint, body);
            PwLog.p(TAG, "Server Request Response: " + results);
            if (results != null) {
                JSONObject json = new JSONObject(results);
                // getJSONObject throws when "data" is missing or is an array, and the catch wraps
                // that failure.
                JSONObject containerJson = json.getJSONObject(KEY_DATA);
                if (containerJson != null) {
                    container = new PwContainer(containerJson);
                }
                if (container != null) {
                    return container;
                }
            }
            throw new PwException("Request response failed.");
        } catch (Exception e) {
            throw new PwException(e);
        }
    }

    /**
     * Paged schema listing. When limit and offset are both PwCMEModule.NO_VALUE, buildSchemasBody
     * returns "", which errorCheckAPI accepts and getUrl turns into no query at all.
     */
    public PwSchemas getSchemas(final Context context, final int limit, final int offset) throws PwException {
        if (context == null) {
            throw new PwException(new IllegalArgumentException("Invalid argument(s). The context cannot be null."));
        }
        String body = CMEManager.buildSchemasBody(limit, offset);
        // The same body string is encoded into the URL query here and also handed to
        // ServerUtilities.get below.
        String endPoint = CMEManager.getSchemasUrl(body);
        errorCheckAPI(endPoint, body);
        List<PwSchema> schemaList = null;
        try {
            String results = ServerUtilities.get(context, endPoint, body);
            PwLog.p(TAG, "Server Request Response: " + results);
            if (results != null) {
                JSONObject json = new JSONObject(results);
                JSONArray jsonSchemas = json.getJSONArray(KEY_DATA);
                int lengthSchema = jsonSchemas.length();
                for (int schemaCount = 0; schemaCount < lengthSchema; schemaCount++) {
                    JSONObject jsonSchema = jsonSchemas.getJSONObject(schemaCount);
                    PwSchema schema = new PwSchema(jsonSchema);
                    if (schema != null) {
                        if (schemaList == null) {
                            schemaList = new ArrayList<PwSchema>();
                        }
                        schemaList.add(schema);
                    }
                }
                if (schemaList != null) {
                    PwSchemas schemas = new PwSchemas();
                    schemas.setSchemas(schemaList);
                    schemas.setServerResponse(results);
                    // optJSONObject yields null when the reply has no "pagination" object; that
                    // value goes straight to the PwPagination constructor.
                    JSONObject jsonPagination = json.optJSONObject(KEY_PAGINATION);
                    schemas.setPagination(new PwPagination(jsonPagination));
                    return schemas;
                }
            }
            throw new PwException("Request response failed.");
        } catch (Exception e) {
            throw new PwException(e);
        }
    }

    /**
     * Requests /schemas/{schemaId} with an empty body and expects "data" to be a single object.
     */
    public PwSchema getSchema(final Context context, final String schemaId) throws PwException {
        if (context == null || schemaId == null || schemaId.length() == 0) {
            throw new PwException(new IllegalArgumentException("Invalid argument(s). The context and schemaId cannot be null or empty string."));
        }
        String body = "";
        String endPoint = CMEManager.getSchemasUrl(schemaId, null);
        errorCheckAPI(endPoint, body);
        PwSchema schema = null;
        try {
            String results = ServerUtilities.get(context, endPoint, body);
            PwLog.p(TAG, "Server Request Response: " + results);
            if (results != null) {
                JSONObject json = new JSONObject(results);
                JSONObject schemaJson = json.getJSONObject(KEY_DATA);
                if (schemaJson != null) {
                    schema = new PwSchema(schemaJson);
                }
                if (schema != null) {
                    return schema;
                }
            }
            throw new PwException("Request response failed.");
        } catch (Exception e) {
            throw new PwException(e);
        }
    }

    /**
     * Unlike the other methods, bad arguments here raise an unchecked IllegalArgumentException
     * directly, not a PwException. The body carries containerId, depth and withSchema encoded as 1
     * or 0.
     */
    public PwStructures getStructures(final Context context, final String containerId, final int depth, final boolean withSchema) throws PwException {
        if (context == null || containerId == null || containerId.length() == 0) {
            throw new IllegalArgumentException("Invalid argument(s). The context and containerId cannot be null or empty string.");
        }

        String body = CMEManager.buildStructureBody(containerId, depth, withSchema);
        String endPoint = CMEManager.getStructureUrl(body);
        errorCheckAPI(endPoint, body);

        try {
            // Created up front, so emptiness is tested with isEmpty after parsing rather than by a
            // null check.
            List<PwStructure> structureList = new ArrayList<PwStructure>();
            String results = ServerUtilities.get(context, endPoint, body);
            PwLog.p(TAG, "Server Request Response: " + results);
            if (results != null) {
                JSONObject json = new JSONObject(results);
                // Accepts "data" as either a single structure object or an array of them; null
                // means neither shape was present and leads to the failure exception.
                JSONArray jsonStructures = convertResponseDataToJSONArray(json);
                if (jsonStructures != null) {
                    int lengthStructures = jsonStructures.length();
                    for (int structCount = 0; structCount < lengthStructures; structCount++) {
                        JSONObject jsonStructure = jsonStructures.getJSONObject(structCount);
                        PwStructure structure = new PwStructure(jsonStructure);
                        if (structure != null) {
                            structureList.add(structure);
                            // Flattens each top-level structure's tree into the same list right
                            // after the structure itself. For example, A with children B (which
                            // has child C) and D yields A, B, C, D.
                            addChildStructures(structure, structureList);
                        }
                    }
                    // A reply with no structures is treated as a failed request.
                    if (!structureList.isEmpty()) {
                        PwStructures structures = new PwStructures();
                        structures.setServerResponse(results);
                        structures.setStructures(structureList);
                        return structures;
                    }
                }
            }
            throw new PwException("Request response failed.");
        }
        catch (Exception e) {
            throw new PwException(e);
        }
    }

    /**
     * Appends descendants depth-first in preorder: each child is added, then all of its own
     * descendants, before the next sibling. Recursion depth follows the tree depth returned by the
     * server.
     */
    private void addChildStructures(final PwStructure structure, final List<PwStructure> structureList) {
        if (structure.getChildrenStructures() != null) {
            for (PwStructure childStructure : structure.getChildrenStructures()) {
                structureList.add(childStructure);
                addChildStructures(childStructure, structureList);
            }
        }
    }

    /**
     * containerId is not checked here. If it is null or empty, buildStructureBody returns null, so
     * errorCheckAPI throws "Cannot get API request info." before any request is made. structureId
     * goes into the path as decimal text, e.g. /structure/7.
     */
    public PwStructure getStructure(final Context context, final int structureId, final String containerId, final int depth, final boolean withSchema) throws PwException {
        if (context == null) {
            throw new PwException(new IllegalArgumentException("Invalid argument(s). The context cannot be null."));
        }

        String body = CMEManager.buildStructureBody(containerId, depth, withSchema);
        String endPoint = CMEManager.getStructureUrl(structureId, body);
        errorCheckAPI(endPoint, body);

        try {
            String results = ServerUtilities.get(context, endPoint, body);
            PwLog.p(TAG, "Server Request Response: " + results);
            if (results != null) {
                JSONObject json = new JSONObject(results);
                // optJSONObject turns a missing or non-object "data" into null, which falls
                // through to the failure exception.
                JSONObject structureJson = json.optJSONObject(KEY_DATA);
                if (structureJson != null) {
                    PwStructure structure = new PwStructure(structureJson);
                    if (structure != null) {
                        return structure;
                    }
                }
            }
            throw new PwException("Request response failed.");
        }
        catch (Exception e) {
            throw new PwException(e);
        }
    }

    /**
     * This method is a wrapper around the getContentHelper that calls the API, and then
     * the method creates a PwContents object from the returned JSONObject or JSONArray.
     *
     * @param context
     * @param containerId
     * @param structureId
     * @param parentId
     * @param limit
     * @param offset
     * @return PwContents
     * @throws PwException
     */
    public PwContents getContents(final Context context, final String containerId, int structureId, String parentId, int limit, int offset) throws PwException {
        JSONObject jsonResponse = getContentHelper(context, containerId, structureId, parentId, null, limit, offset);
        if (jsonResponse != null) {
            // A single-object "data" is wrapped into a one-element array so PwContents always
            // receives an array; for example, {"data":{...}} becomes [{...}].
            JSONObject dataSingle = jsonResponse.optJSONObject(KEY_DATA);
            JSONArray dataList = new JSONArray();
            if (dataSingle != null) {
                dataList.put(dataSingle);
            } else {
                // Replaces the empty array created above; this is null when "data" is absent or is
                // neither an object nor an array.
                dataList = jsonResponse.optJSONArray(KEY_DATA);
            }
            if (dataList == null) {
                throw new PwException("Cannot parse content request.");
            }
            JSONObject pagination = jsonResponse.optJSONObject(KEY_PAGINATION);
            PwContents contents = new PwContents();
            contents.setContents(dataList);
            contents.setServerResponse(jsonResponse.toString());
            if (pagination != null) {
                PwPagination paginationObj = new PwPagination(pagination);
                contents.setPagination(paginationObj);
                int currentPaginationPage = paginationObj.getCurrentPage();
                int totalPaginationPage = paginationObj.getTotalPages();
                // There is a next page only while the current page is below the total. For
                // example, page 2 of 3 gives true, and page 3 of 3 gives false.
                if (currentPaginationPage < totalPaginationPage) {
                    contents.setHasNext(true);
                } else {
                    contents.setHasNext(false);
                }
            } else {
                contents.setHasNext(false);
            }
            return contents;
        }
        PwLog.p(TAG, "getContents json response should not be null.");
        throw new PwException("getContents json response should not be null.");
    }

    /**
     * returns everything under the parent id passed in
     *
     * @param context
     * @param containerId
     * @param parentId
     * @param limit
     * @param offset
     * @return
     * @throws PwException
     */
    public PwContents getContents(final Context context, final String containerId, String parentId, int limit, int offset) throws PwException {
        // Passes NO_VALUE for structureId so buildContentBody leaves it out, and the query filters
        // by container and parent only.
        return getContents(context, containerId, PwCMEModule.NO_VALUE, parentId, limit, offset);
    }

    /**
     * returns everything with structure id passed in
     *
     * @param context
     * @param structureId
     * @param containerId
     * @param limit
     * @param offset
     * @return
     * @throws PwException
     */
    public PwContents getContents(final Context context, final int structureId, final String containerId, int limit, int offset) throws PwException {
        // A null parentId is left out of the body, so the query filters by container and structure
        // only.
        return getContents(context, containerId, structureId, null, limit, offset);
    }

    /**
     * A non-null contentId selects /content/{contentId}. Passing NO_VALUE for structureId, limit
     * and offset drops them from the body, which then holds only containerId. The reply is
     * returned as raw JSON without model parsing.
     */
    public JSONObject getContent(final Context context, final String containerId, final String contentId) throws PwException {
        return getContentHelper(context, containerId, PwCMEModule.NO_VALUE, null, contentId, PwCMEModule.NO_VALUE, PwCMEModule.NO_VALUE);
    }

    /**
     * Same as the overload above, but structureId is also sent unless it equals NO_VALUE.
     */
    public JSONObject getContent(final Context context, final String containerId, final String contentId, int structureId) throws PwException {
        return getContentHelper(context, containerId, structureId, null,
                contentId, PwCMEModule.NO_VALUE, PwCMEModule.NO_VALUE);
    }

    /**
     * Shared by every content read. It builds the query body from containerId plus any of
     * parentId, structureId, limit and offset that are set, and picks the endpoint: /content for
     * lists or /content/{contentId} for one item.
     */
    private JSONObject getContentHelper(final Context context, final String containerId,
                                        int structureId, String parentId, String contentId, int limit, int offset) throws
            PwException {
        if (context == null || containerId == null || containerId.length() <= 0) {
            throw new PwException(new IllegalArgumentException("Invalid argument(s). The context and containerId cannot be null or empty."));
        }
        String body = CMEManager.buildContentBody(containerId, parentId, structureId, limit, offset);
        String endPoint;
        if (contentId == null) {
            endPoint = CMEManager.getContentUrl(body);
        } else {
            endPoint = CMEManager.getContentUrl(contentId, body);
        }
        errorCheckAPI(endPoint, body);
        try {
            String results = ServerUtilities.get(context, endPoint, body);
            PwLog.p(TAG, "Server Request Response: " + results);
            if (results != null) {
                // Returns the whole reply object; each caller decides how to read "data".
                return new JSONObject(results);
            }
            throw new PwException("Request response failed.");
        } catch (Exception e) {
            // On failure, the endpoint and body are logged again at error level, in addition to
            // the earlier errorCheckAPI log.
            PwLog.e(TAG, "Server Request Endpoint: " + endPoint);
            PwLog.e(TAG, "Server Request Body: " + body);
            throw new PwException(e);
        }
    }

    /**
     * Posts to /content. The URL is built with a null body, so it has no query, and the JSON body
     * goes only to ServerUtilities.post. The body always has containerId, structureId and data,
     * and has parentId only when it is non-empty.
     */
    public void addContent(final Context context, final String containerId,
                           int structureId, String parentId, JSONObject data) throws
            PwException {
        if (context == null || data == null || containerId == null || containerId.length() == 0) {
            throw new PwException(new IllegalArgumentException("Invalid argument(s). The context and JSON data cannot be null."));
        }
        String endPoint = CMEManager.getContentUrl(null);
        String body = CMEManager.addContentBody(containerId, structureId, parentId, data);
        errorCheckAPI(endPoint, body);
        try {
            ServerUtilities.post(context, endPoint, body, false);
        } catch (Exception e) {
            throw new PwException(e);
        }
    }

    public void addContent(final Context context, final String containerId, int structureId, JSONObject data) throws PwException {
        // Delegates with a null parentId, so the body carries no parentId key.
        addContent(context, containerId, structureId, null, data);
    }

    /**
     * Puts to /content/{contentId} with no query. The body always has structureId, has data when
     * newContent is non-null, and never has parentId because null is passed for it.
     */
    public void updateContent(final Context context, final String contentId, final JSONObject newContent, int structureId) throws PwException {
        if (context == null) {
            throw new PwException(new IllegalArgumentException("Invalid argument(s). The context cannot be null."));
        }
        String body = CMEManager.updateContentBody(null, newContent, structureId);
        String endPoint = CMEManager.getContentUrl(contentId, null);
        errorCheckAPI(endPoint, body);
        try {
            ServerUtilities.put(context, endPoint, body, false);
        } catch (Exception e) {
            throw new PwException(e);
        }
    }

    /**
     * This allows one to update the parentId as well
     *
     * @param context
     * @param structureId
     * @param contentId
     * @param parentId
     * @param newContent
     * @throws PwException
     */
    public void updateContent(final Context context, int structureId, final String contentId, final String parentId, final JSONObject newContent) throws PwException {
        if (context == null) {
            throw new PwException(new IllegalArgumentException("Invalid argument(s). The context cannot be null."));
        }
        // Same request as the other overload, except that a non-empty parentId is added to the
        // body.
        String body = CMEManager.updateContentBody(parentId, newContent, structureId);
        String endPoint = CMEManager.getContentUrl(contentId, null);
        errorCheckAPI(endPoint, body);
        try {
            ServerUtilities.put(context, endPoint, body, false);
        } catch (Exception e) {
            throw new PwException(e);
        }
    }

    /**
     * Use the @param recursive to delete a node and all of the nodes underneath it.
     * @param context
     * @param contentId
     * @param recursive
     * @throws PwException
     */
    public void deleteContent(final Context context, final String contentId, boolean recursive) throws PwException {
        if (context == null) {
            throw new PwException(new IllegalArgumentException("Invalid argument(s). The context cannot be null."));
        }
        // The body is {"traverse":1} when recursive and "{}" otherwise. Because either string is
        // non-empty, getUrl always appends it as the query, e.g. content/{id}?%7B%7D for a
        // non-recursive delete.
        String body = CMEManager.buildContentBody(recursive);
        String endPoint = CMEManager.deleteContentUrl(contentId, body, false);
        errorCheckAPI(endPoint, body);
        try {
            ServerUtilities.delete(context, endPoint, body, false);
        } catch (Exception e) {
            throw new PwException(e);
        }
    }

    /**
     * Deletes everything underneath the node at contentId
     * @param context
     * @param contentId
     * @throws PwException
     */
    public void deleteContentAllChildren(final Context context, final String contentId) throws
            PwException {
        if (context == null) {
            throw new PwException(new IllegalArgumentException("Invalid argument(s). The context cannot be null."));
        }
        // Targets /content/{contentId}/children with no query string; the empty body still passes
        // errorCheckAPI because only a null body is rejected.
        String endPoint = CMEManager.deleteContentUrl(contentId, null, true);
        String body = "";
        errorCheckAPI(endPoint, body);
        if (endPoint == null || endPoint.length() == 0) {
            PwLog.e(TAG, "API request fails. End-point is null or empty");
            throw new PwException("Cannot get API request info.");
        } else {
            try {
                ServerUtilities.delete(context, endPoint, body, false);
            } catch (Exception e) {
                throw new PwException(e);
            }
        }
    }

    //Helper Methods
    private JSONArray convertResponseDataToJSONArray(final JSONObject json) {
        // Turns "data" into an array: a single object becomes a one-element array, an array is
        // returned as it is, and a missing or other-typed value, or a null json, gives null.
        JSONArray array = null;
        if (json != null) {
            JSONObject optJsonObj = json.optJSONObject(KEY_DATA);
            JSONArray optJsonArray = json.optJSONArray(KEY_DATA);
            if (optJsonObj != null) {
                array = new JSONArray();
                array.put(optJsonObj);
            } else if (optJsonArray != null) {
                array = optJsonArray;
            }
        }
        return array;
    }

    /**
     * Logs the endpoint and body before each request, then rejects a null or empty endpoint or a
     * null body. An empty body is allowed because several requests send "". A null endpoint comes
     * from a getUrl encoding failure; a null body comes from a CMEManager build method that lacked
     * a required value or hit a JSONException.
     */
    private void errorCheckAPI(final String endPoint, final String body) throws
            PwException {
        PwLog.p(TAG, "Server Request Endpoint: " + endPoint);
        PwLog.p(TAG, "Server Request Body: " + body);
        if (endPoint == null || endPoint.length() == 0 || body == null) {
            PwLog.e(TAG, "API request fails. End-point/Body is null or empty");
            throw new PwException("Cannot get API request info.");
        }
    }
}
