/*
 * Holds settings keyed by path, with typed getters over a concurrent map.
 */
package me.dalriria.tradeManager.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** Settings by YAML path; written from the chat thread too. */
public class MultiTypeMap extends ConcurrentHashMap<String, Object> {

    public boolean getBoolean(String key) {
        // Only a stored Boolean true counts; a missing key or the text "true" gives false.
        return Boolean.TRUE.equals(get(key));
    }

    public String getString(String key) {
        return (String) get(key);
    }

    @SuppressWarnings("unchecked")
    public List<String> getStringList(String key) {
        // A missing key gives a new empty list that is not stored; the elements are not checked to
        // be strings.
        return (List<String>) getOrDefault(key, new ArrayList<>());
    }
}
