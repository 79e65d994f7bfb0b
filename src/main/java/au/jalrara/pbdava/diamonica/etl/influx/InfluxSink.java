/*
 * Destination for converted points, fed one at a time through accept and closed when done.
 */
package au.jalrara.pbdava.diamonica.etl.influx;

import java.io.Closeable;
import java.io.IOException;

import org.influxdb.dto.Point;

public interface InfluxSink extends Closeable 
{
	public void accept(Point p) throws IOException;
}
