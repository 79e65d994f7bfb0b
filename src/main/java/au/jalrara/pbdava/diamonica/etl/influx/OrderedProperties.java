package au.jalrara.pbdava.diamonica.etl.influx;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A .properties file whose entries keep the order they have in the file.
 */
public class OrderedProperties 
{
	private final Map<Object, Object> properties = new LinkedHashMap<>();
	
	public static OrderedProperties getInstance(String path) throws IOException
	{
		OrderedProperties result = new OrderedProperties();
		
		try (InputStream in = Files.newInputStream(Paths.get(path)))
		{
			// Properties.load parses the file and hands each entry to put, in the file's order.
			new Properties()
			{
				@Override
				public synchronized Object put(Object key, Object value)
				{
					result.properties.put(key, value);
					return super.put(key, value);
				}
			}.load(in);
		}
		return result;
	}

	public Map<Object, Object> getProperties() 
	{
		return properties;
	}
}
