/*
 * Builds a tree of nodes from nested JSON, turning each child object into its own PwStructure
 * recursively. The recursion goes as deep as the JSON nesting.
 */
package com.dorvofen.cme.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A node of a container's structure tree: {"id", "name", "children": [nodes]}.
 */
public class PwStructure {
    private final int mId;
    private final String mName;
    private List<PwStructure> mChildrenStructures;

    public PwStructure(final JSONObject json) {
        // A missing or non-numeric id gives -1.
        mId = json.optInt("id", -1);
        mName = json.optString("name", null);
        // The children list stays null when the key is absent or not an array; an empty array
        // gives an empty list.
        JSONArray children = json.optJSONArray("children");
        if (children != null) {
            mChildrenStructures = new ArrayList<PwStructure>();
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.optJSONObject(i);
                // Entries that are not objects are skipped, so ["x", {"id": 2}] yields one child.
                if (child != null) {
                    mChildrenStructures.add(new PwStructure(child));
                }
            }
        }
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * @return the child nodes, or null when the reply had none.
     */
    public List<PwStructure> getChildrenStructures() {
        return mChildrenStructures;
    }
}
