/*
 * Holds the measurement name, field name and tag values derived from one monitoring point name.
 */
package au.jalrara.pbdava.diamonica.etl.influx;

import java.util.Map;

public class MeasureInstanceInfo 
{
	private final String name;
	
	private final String field;
	
	private final Map<String,String> tags;
	
	public MeasureInstanceInfo(String name, String field, Map<String, String> tags) 
	{
		super();
		this.name = name;
		this.field = field;
		this.tags = tags;
	}
	
	/**
	 * Joins name and field again with a dot; PointDataToInflux uses this as the key of its shared
	 * main-type table.
	 */
	public String getQualifiedField()
	{
		return name+"."+field;
	}

	public String getName() {
		return name;
	}

	public String getField() {
		return field;
	}

	public Map<String, String> getTags() {
		return tags;
	}
	
	@Override
	public String toString()
	{
		return name + ", field=" + field + ", tags=" + tags;
	}
	
}
