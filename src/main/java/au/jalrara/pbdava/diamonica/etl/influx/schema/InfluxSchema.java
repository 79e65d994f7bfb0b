/*
 * Builds a schema from observed measurement instances: each instance is routed to its measurement
 * by name, then to its field, whose per-tag value sets absorb the instance's tags.
 */
package au.jalrara.pbdava.diamonica.etl.influx.schema;

import au.jalrara.pbdava.diamonica.etl.influx.MeasureInstanceInfo;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class InfluxSchema {

    private final Map<String, MeasureSchema> measurements; // measureName -> MeasureSchema


    public InfluxSchema() {
        // A TreeMap keeps getMeasures ordered by measurement name.
        this.measurements = new TreeMap<>();
    }

    public void addMeasureInstance(MeasureInstanceInfo mii) {
        MeasureSchema measureSchema =  this.measurements.computeIfAbsent(mii.getName(), MeasureSchema::new);
        FieldSchema fieldSchema = measureSchema.getOrAddFieldByName(mii.getField());
        fieldSchema.addTags(mii.getTags());
    }

    public Collection<MeasureSchema> getMeasures() {
        return this.measurements.values();
    }
}
