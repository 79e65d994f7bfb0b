/*
 * Batches points in memory and writes each full batch to an InfluxDB server, opening the
 * connection only when the first batch is written. Options come from command-line arguments or
 * from the full constructor. accept starts a new batch every chunkSize points, and close writes
 * the last batch and then closes the connection.
 */
package au.jalrara.pbdava.diamonica.etl.influx;

import java.io.IOException;

import org.influxdb.InfluxDB;
import org.influxdb.InfluxDBFactory;
import org.influxdb.dto.BatchPoints;
import org.influxdb.dto.Point;
import org.kohsuke.args4j.Option;

public class InfluxDbSink implements InfluxSink 
{
	@Option(name="-iu", required=true, usage="Influx URL", aliases = "-influx-url")
	private String url;
		
	@Option(name="-in", required=true, usage="Influx User name", aliases = "-influx-username")
	private String user;
		
	@Option(name="-ip", required=true, usage="Influx password", aliases = "-influx-password")
	private String pass;
		
	@Option(name="-id", required=true, usage="Influx database", aliases = "-influx-db")
	private String database;
	
	@Option(name="-ib", required=false, usage="Influx batch size (def=5000)", aliases = "-influx-batch-size")
	private int chunkSize;
	
	private long totalSize = 0;
		
	private InfluxDB influxDB;
	
	private BatchPoints batchPoints;
	
	public InfluxDbSink() 
	{
		chunkSize=5000;
	}
	
	public InfluxDbSink(String url, String user, String pass, String database, int chunkSize) {
		this.url = url;
		this.user = user;
		this.pass = pass;
		this.database = database;
		this.chunkSize = chunkSize;
	}

	@Override
	public void accept(Point p) throws IOException 
	{
		// With chunkSize 5000, point 0 opens the first batch and point 5000 writes points 0 to
		// 4999 before opening a second batch; a chunkSize of zero or less keeps one batch until
		// close.
		if ((null == batchPoints) || ((chunkSize>0) && (totalSize % chunkSize == 0)))
		{
			flush();
			
			batchPoints = BatchPoints
					.database(database)
					.build();
		}
		
		batchPoints.point(p);

		totalSize++;
	}
	
	public void flush() throws IOException
	{
		if (null!=batchPoints)
		{
			if (null == influxDB) influxDB = InfluxDBFactory.connect(url, user, pass);
			
			influxDB.write(batchPoints);
		}
	}

	@Override
	public void close() throws IOException 
	{
		flush();
		if (null != influxDB) influxDB.close();
	}

}
