/*
 * Collects, for one named field, the set of values seen under each tag name; addTags merges one
 * record's tag map in, and the getters expose the accumulated names and values.
 */
package au.jalrara.pbdava.diamonica.etl.influx.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FieldSchema {
    private final String name;
    private final Map<String, Set<String>> tags; // tagName -> tagValues

    public FieldSchema(String name) {
        this.name = name;
        this.tags = new HashMap<>();
    }

    public String getName() {
        return name;
    }

    public Set<String> getTagNames() {
        return tags.keySet();
    }

    public Map<String, Set<String>> getTags() {
        return Collections.unmodifiableMap(this.tags);
    }

    public void addTags(Map<String, String> tagValues) {
        // A tag name seen in several calls keeps a single set, so repeated values collapse.
        tagValues.forEach((k, v) -> this.tags.computeIfAbsent(k, kk -> new HashSet<>()).add(v));
    }
}
