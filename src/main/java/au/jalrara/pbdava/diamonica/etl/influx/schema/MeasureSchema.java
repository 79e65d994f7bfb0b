/*
 * Holds one measurement's fields, created on demand by name, and derives tag summaries across
 * them: all tag names, the names shared by every field, and each tag's values merged over all
 * fields.
 */
package au.jalrara.pbdava.diamonica.etl.influx.schema;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class MeasureSchema {

    private final String name;

    private final Map<String, FieldSchema> fields;

    public MeasureSchema(String name) {
        this.name = name;
        this.fields = new HashMap<>();
    }

    public String getName() {
        return name;
    }

    public Collection<FieldSchema> getFields() { return this.fields.values(); }

    public FieldSchema getOrAddFieldByName(String fieldName) {
        return this.fields.computeIfAbsent(fieldName, FieldSchema::new);
    }

    public Set<String> getAllTagNames() {
        return this.fields.values().stream().flatMap(fs -> fs.getTagNames().stream()).collect(Collectors.toSet());
    }

    // works on a copy so the live tag name sets of the fields stay untouched
    private static <T> Set<T> intersect(Set<T> s1, Set<T> s2) {
        Set<T> result = new HashSet<>(s1);
        result.retainAll(s2);
        return result;
    }

    public Set<String> getCommonTagNames() {
        // Intersects the fields' tag name sets pairwise, e.g. {host,region} and {host} give
        // {host}; no fields gives an empty set, and with one field intersect never runs, so that
        // field's own key set is returned.
        return this.fields.values().stream()
                    .map(FieldSchema::getTagNames)
                    .reduce(MeasureSchema::intersect).orElse(Collections.emptySet());
    }

    public Map<String, Set<String>> geAllTagNamesAndValues() {
        return this.fields.values().stream()
                .map(FieldSchema::getTags)
                .reduce(new HashMap<>(),
                        (m1, m2) -> {
                            // The accumulator is the single map from the identity, so a tag found
                            // on two fields ends with the union of both value sets.
                            m2.forEach((k,v) -> m1.computeIfAbsent(k, kk -> new HashSet<>()).addAll(v));
                            return m1;
                        });

    }
}
