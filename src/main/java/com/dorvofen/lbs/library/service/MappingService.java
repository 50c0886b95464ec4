/*
 * Fetches the venues that are active for the current application id. It builds a JSON filter,
 * creates an IMappingService from it, and sends the encoded filter as the query of GET /venues.
 */
package com.dorvofen.lbs.library.service;

import android.content.Context;

import com.dorvofen.core.PwCoreModule;
import com.dorvofen.core.exceptions.EncryptionException;
import com.dorvofen.core.exceptions.NoInternetException;
import com.dorvofen.core.internal.ServerUtilities;
import com.dorvofen.mapping.Config;
import com.dorvofen.mapping.model.PwVenue;

import java.io.IOException;
import java.util.List;

/**
 * 
 * An internal class that retrieves the list of venues that are currently active for the provided
 * application id.
 *
 */
public class MappingService {
	
	public static List<PwVenue> getActiveVenues(Context context) {
        // For application id abc, the body is {"isActive":true,"clientId":"abc"}.
        String jsonBody = "{"
                        +     "\"isActive\":" + Boolean.toString(true) + ","
                        +     "\"clientId\":\"" + PwCoreModule.getInstance().getCoreSession().getApplicationId() + "\""
                        + "}";

        try {
            IMappingService mappingService = ServerUtilities.getRestService(context, jsonBody, Config.BASE_MAPPING_URL,
                    "GET", IMappingService.class);
            // The URL-encoded JSON, after "?", fills the {params} slot of the venues path.
            return mappingService.getVenues("?" + ServerUtilities.encodeString(jsonBody)).data;
        } catch (EncryptionException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoInternetException e) {
            e.printStackTrace();
        }

        // Reached only after one of the three caught exceptions, so callers get null, not an empty
        // list.
        return null;
	}
}
