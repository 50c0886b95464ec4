/*
 * Builds the pieces of each request that CMEImp sends: JSON bodies assembled from call parameters,
 * and endpoint URLs of the form BASE_URL/resource[/id][?encoded body]. Every URL method funnels
 * into getUrl, which URL-encodes the whole JSON body text as the query string instead of building
 * key=value pairs. Build methods return null, or "" for schemas, instead of throwing when a
 * required value is missing or JSON building fails; CMEImp's errorCheckAPI then turns a null body
 * or URL into an exception. buildContentBody and buildSchemasBody leave out numeric fields equal
 * to PwCMEModule.NO_VALUE.
 */
package com.dorvofen.cme;

import com.dorvofen.core.PwLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

final class CMEManager {
    private static final String TAG = "CMEManager";

    /**
     * Path segments appended to Config.BASE_URL after a slash.
     */
    private static final String URL_CONTAINERS = "containers";
    private static final String URL_SCHEMAS = "schemas";
    private static final String URL_STRUCTURE = "structure";
    private static final String URL_CONTENT = "content";

    /*
        URL Parameter keys
     */
    private static final String PARAM_CONTAINER_ID = "containerId";
    /**
     * JSON keys used inside request bodies, which then travel encoded in the URL query or as the
     * request payload.
     */
    private static final String PARAM_PARENT_ID = "parentId";
    private static final String PARAM_WITH_SCHEMA = "withSchema";
    private static final String PARAM_SCHEMA_ID = "schemaId";
    private static final String PARAM_LIMIT = "limit";
    private static final String PARAM_OFFSET = "offset";
    private static final String PARAM_DATA = "data";
    private static final String PARAM_DEPTH = "depth";
    private static final String PARAM_STRUCTURE_ID = "structureId";


    /*
        Containers
    */
    /**
     * /containers
     */
    public static String getContainersUrl(final String body) {
        return getUrl(URL_CONTAINERS, null, body);
    }

    /**
     * /containers/{id}
     */
    public static String getContainerUrl(final String id, final String body) {
        return getUrl(URL_CONTAINERS, id, body);
    }



    /*
        Schemas
    */
    /**
     * /schemas
     */
    public static String getSchemasUrl(final String body) {
        return getUrl(URL_SCHEMAS, null, body);
    }

    /**
     * /schemas/{id}
     */
    public static String getSchemasUrl(final String id, final String body) {
        return getUrl(URL_SCHEMAS, id, body);
    }



    /*
        Structure
    */
    /**
     * /structure
     */
    public static String getStructureUrl(final String body) {
        return getUrl(URL_STRUCTURE, null, body);
    }

    /**
     * /structure/{id}
     */
    public static String getStructureUrl(final int id, final String body) {
        // The integer id is written as decimal text, so id 7 gives BASE_URL/structure/7.
        return getUrl(URL_STRUCTURE, Integer.toString(id), body);
    }



    /*
        Content
    */
    /**
     * /content
     */
    public static String getContentUrl(final String body) {
        return getUrl(URL_CONTENT, null, body);
    }

    /**
     * /content/{id}
     */
    public static String getContentUrl(final String id, final String body) {
        return getUrl(URL_CONTENT, id, body);
    }

    /*
        Build Body
     */

    public static String buildStructureBody(final String containerId, final int depth, final boolean withSchema) {
        // Stays null when containerId is null or empty, or when a JSONException is swallowed
        // below.
        String body = null;
        if (containerId != null && containerId.length() != 0) {
            JSONObject json = new JSONObject();
            try {
                json.put(PARAM_CONTAINER_ID, containerId);
                // withSchema is sent as the number 1 or 0, not as a JSON boolean.
                json.put(PARAM_WITH_SCHEMA, withSchema ? 1 : 0);
                json.put(PARAM_DEPTH, depth);
                body = json.toString();
            } catch (JSONException e) {
            }
        }
        return body;
    }

    /**
     * Builds the content request body; parentId is left out when null or empty,
     * structureId, limit and offset when -1.
     *
     * @param containerId
     * @param parentId
     * @param structureId
     * @param limit
     * @param offset
     * @return the body, or null if containerId is null or empty
     */
    public static String buildContentBody(final String containerId, String parentId,
                                          final int structureId, final int limit, final int offset) {
        String body = null;
        // A null body makes CMEImp's errorCheckAPI reject the request before it is sent.
        if (containerId == null || containerId.length() == 0) {
            return body;
        }

        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_CONTAINER_ID, containerId);
        } catch (JSONException e) {
            return body;
        }
        try {
            // An empty parentId is treated the same as null and left out.
            if (parentId != null && parentId.length() > 0) {
                json.put(PARAM_PARENT_ID, parentId);
            }
            // Each of structureId, limit and offset is written only when it differs from the
            // NO_VALUE sentinel. For example, getContent with no structureId produces a body
            // holding only containerId.
            if (structureId != PwCMEModule.NO_VALUE) {
                json.put(PARAM_STRUCTURE_ID, structureId);
            }
            if (limit != PwCMEModule.NO_VALUE) {
                json.put(PARAM_LIMIT, limit);
            }
            if (offset != PwCMEModule.NO_VALUE) {
                json.put(PARAM_OFFSET, offset);
            }
            body = json.toString();
        } catch (JSONException e) {
            PwLog.e(TAG, "Failed to build Content body.");
        }
        return body;
    }

    public static String buildSchemasBody(final int limit, final int offset) {
        String body;
        // With no paging values, the body is "" rather than "{}", so getUrl adds no query and
        // errorCheckAPI still accepts it.
        if (limit == PwCMEModule.NO_VALUE && offset == PwCMEModule.NO_VALUE) {
            body = "";
        } else {
            JSONObject json = new JSONObject();
            try {
                if (limit != PwCMEModule.NO_VALUE) {
                    json.put(PARAM_LIMIT, limit);
                }
                if (offset != PwCMEModule.NO_VALUE) {
                    json.put(PARAM_OFFSET, offset);
                }
                body = json.toString();
            } catch (JSONException e) {
                PwLog.e(TAG, "Failed to build Schema body.");
                // A build failure also yields "", so the request proceeds without paging instead
                // of failing.
                return "";
            }
        }
        return body;
    }

    public static String buildContentBody(final boolean recursive) {
        JSONObject json = new JSONObject();
        String body = null;
        try {
            if (recursive) {
                // The key appears only for recursive deletes, and inside this branch its value is
                // always 1; a non-recursive call produces "{}".
                json.put("traverse", recursive ? 1 : 0);
            }
            body = json.toString();
        } catch (JSONException e) {
        }
        return body;
    }

    public static String deleteContentUrl(String contentId, final String body, final boolean deleteAll) {
        // With deleteAll, "/children" is appended to the id, so contentId "42" gives
        // content/42/children.
        String urlAllChildren = deleteAll ? contentId + "/" + "children" : contentId;
        return getUrl(URL_CONTENT, urlAllChildren, body);
    }

    public static String addContentBody(String containerId, int structureId, String parentId, JSONObject data) {
        String body = null;
        if (data == null || containerId == null || containerId.length() == 0) {
            PwLog.d(TAG, "Return null, cannot addContentBody because required fields are null" +
                    " or empty.");
            return body;
        }
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_CONTAINER_ID, containerId);
            // structureId is written unconditionally, even when it equals NO_VALUE.
            json.put(PARAM_STRUCTURE_ID, structureId);
            if (parentId != null && parentId.length() > 0) {
                json.put(PARAM_PARENT_ID, parentId);
            }
            // The caller's JSON object is nested as-is under "data".
            json.put(PARAM_DATA, data);

            body = json.toString();
        } catch (JSONException e) {
        }
        return body;
    }

    public static String updateContentBody(final String parentId, final JSONObject data, int structureId) {
        JSONObject json = new JSONObject();
        String body = null;
        try {
            if (parentId != null && parentId.length() > 0) {
                json.put(PARAM_PARENT_ID, parentId);
            }
            // structureId is always written, while parentId and data are included only when
            // present.
            json.put(PARAM_STRUCTURE_ID, structureId);
            if (data != null) {
                json.put(PARAM_DATA, data);
            }
            body = json.toString();
        } catch (JSONException e) {
        }
        return body;
    }

    /**
     * Helper method to create the URL to call the server endpoint.
     */
    private static String getUrl(final String api, final String id, final String body) {
        String endPoint = null;
        // An empty or null api leaves endPoint null.
        if (api != null && api.length() != 0) {
            endPoint = Config.BASE_URL + "/" + api;
            if (id != null && id.length() > 0) {
                endPoint += "/" + id;
            }
            if (body != null && body.length() > 0) {
                try {
                    // The whole JSON text becomes the query string. For example, body {"limit":5}
                    // gives BASE_URL/schemas?%7B%22limit%22%3A5%7D.
                    String bodyEncoded = URLEncoder.encode(body, "UTF-8");
                    endPoint += "?" + bodyEncoded;
                } catch (final UnsupportedEncodingException e) {
                    PwLog.d(TAG, "Cannot encode URL with keys/values");
                    // A null result makes errorCheckAPI throw before any request is sent.
                    endPoint = null;
                }
            }
        }
        return endPoint;
    }

}
