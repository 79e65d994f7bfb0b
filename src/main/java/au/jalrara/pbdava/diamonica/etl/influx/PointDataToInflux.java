/*
 * Turns monitoring PointData samples into InfluxDB points. convertName runs the tag extractors
 * over a point name and splits what is left into a measurement and a field. convert then sets the
 * field name, timestamp and tags, and adds the value according to its type. A static table shared
 * by all instances records the first value class seen for each measurement.field, and each
 * instance caches that class on its first convert.
 */
package au.jalrara.pbdava.diamonica.etl.influx;

import atnf.atoms.mon.PointData;
import atnf.atoms.time.AbsTime;
import atnf.atoms.time.RelTime;
import atnf.atoms.util.Angle;
import atnf.atoms.util.HourAngle;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.influxdb.dto.Point;

public class PointDataToInflux 
{		
	/**
	 * Guarded by synchronizing on itself; addMainTypes can preset entries so that the first sample
	 * seen does not decide them.
	 */
	private static final Map<String,Class<?>> MAIN_TYPE = new LinkedHashMap<>();
	
	private final Map<String, TagExtractor> tags;
	
	private Class<?> mainType=null;
	
	private Class<?> getOrCreateMainType(MeasureInstanceInfo mi, Object value)
	{
		synchronized (MAIN_TYPE) 
		{			
			return MAIN_TYPE.computeIfAbsent(mi.getQualifiedField(), k -> value.getClass());			
		}
	}
	
	public static void addMainTypes(Map<String,Class<?>> types)
	{		
		synchronized (MAIN_TYPE) 
		{
			MAIN_TYPE.putAll(types);
		}
	}
	
	public PointDataToInflux()
	{
		this(Collections.emptyMap()); 
	}
		

	public PointDataToInflux(Map<String, TagExtractor> tags) 
	{
		super();
		this.tags = tags;
	}
	
	/**
	 * Shares the tag extractors but starts with no cached main type.
	 */
	public PointDataToInflux(PointDataToInflux other)
	{
		tags = other.tags;		
	}

	public MeasureInstanceInfo convertName(String monicaName)
	{
		Map<String,String> tagValues = new HashMap<>();
		
		TagExtractor.Holder nameHolder = new TagExtractor.Holder(monicaName);
		
		// Extractors run in the map's iteration order on a single holder, and only those that
		// return a value add a tag.
		tags.forEach((n,te) 
				-> te.apply(nameHolder).ifPresent(v
					-> tagValues.put(n, v)));
		
		String name = nameHolder.get();

		// The split is at the last dot, so site.ant.temp gives measurement site.ant and field
		// temp; a name with no dot makes substring throw.
		int valueNameSepIndex = name.lastIndexOf(".");
		
		String measurement = name.substring(0, valueNameSepIndex);
		
		String field = name.substring(valueNameSepIndex + 1);

		return new MeasureInstanceInfo(measurement, field, tagValues);
	}
	
	public Point convert(PointData pd)
	{
		return convert(pd, convertName(pd.getName()));
	}
	
	public Point convert(PointData pd, MeasureInstanceInfo measureInstanceInfo)
	{
		if (mainType == null)
		{ 
			this.mainType = getOrCreateMainType(measureInstanceInfo, pd.getData());
		}
		
		// If the main type is Double and an Integer arrives for field temp, the field becomes
		// temp_integer, so values of different types go to separate fields.
		String fieldName = pd.getData().getClass().equals(mainType) ? 
				measureInstanceInfo.getField() : 
				measureInstanceInfo.getField() + "_" +  pd.getData().getClass().getSimpleName().toLowerCase();
		
		Point.Builder pb = Point
				.measurement(measureInstanceInfo.getName())				
				.time(pd.getTimestamp().getAsTimestampMicroSec(), TimeUnit.MICROSECONDS)
				.tag(measureInstanceInfo.getTags())
				;

		return addField(pb, fieldName, pd.getData()).build();
	}
	
	/**
	 * Number is tested first. Absolute times become microsecond timestamps, relative times and
	 * angles become their getValue result, and any other type throws IllegalArgumentException.
	 */
	Point.Builder addField(Point.Builder pb, String field, Object value)
	{
		if (value instanceof Number) pb.addField(field, (Number) value);
		
		else if (value instanceof String) pb.addField(field, (String) value);
		
		else if (value instanceof Boolean) pb.addField(field, (boolean) value);
		
		else if (value instanceof AbsTime) pb.addField(field, ((AbsTime) value).getAsTimestampMicroSec());		
		
		else if (value instanceof RelTime) pb.addField(field, ((RelTime) value).getValue());
		
		else if (value instanceof Angle) pb.addField(field, ((Angle) value).getValue());
		
		else if (value instanceof HourAngle) pb.addField(field, ((HourAngle) value).getValue());
		
		else throw new IllegalArgumentException("Unsupported value: " + value + " type: " + value.getClass());
		
		return pb;
	}
	
	String getField(String name)
	{
		return name.substring(name.lastIndexOf(".")+1);
	}
	
	public static PointDataToInflux fromProperties(String pathToProperties) throws IOException
	{
		OrderedProperties tagProperties = OrderedProperties.getInstance(pathToProperties);
	
		Map<String, TagExtractor> tagMap = new LinkedHashMap<>();
		
		tagProperties.getProperties().forEach( (k,v) -> 
				tagMap.put(k.toString(), TagExtractor.fromString(v.toString()))	);
		
		return new PointDataToInflux(tagMap);		
	}
}
