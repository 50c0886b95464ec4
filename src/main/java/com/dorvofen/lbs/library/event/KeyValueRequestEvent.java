/*
 * Pairs a key-value content id string with a display title, both fixed at construction and
 * returned by getters without any checks, so either may be null.
 */
package com.dorvofen.lbs.library.event;

public class KeyValueRequestEvent {

    private String keyValueModuleContentId;
    private String title;

    public KeyValueRequestEvent(String keyValueModuleContentId, String title){
        this.keyValueModuleContentId = keyValueModuleContentId;
        this.title = title;
    }

    public String getKeyValueModuleContentId() {
        return keyValueModuleContentId;
    }

    public String getTitle() {
        return title;
    }
}
