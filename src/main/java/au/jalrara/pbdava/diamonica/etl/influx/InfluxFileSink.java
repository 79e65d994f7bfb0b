/*
 * Writes points as line protocol text, and starts each file with a header naming the target
 * database. With the default chunk size every point goes to one file; a smaller chunk size closes
 * the current file and opens a numbered one every chunkSize points.
 */
package au.jalrara.pbdava.diamonica.etl.influx;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.influxdb.dto.Point;
import org.kohsuke.args4j.Option;

/** Writes {@link Point}s to a file as line protocol. Supports rolling over several files.
 */
public class InfluxFileSink implements InfluxSink
{
	@Option(name="-of", required=true, usage="Output file name", aliases = "--output-file")
	private String fileName;

	@Option(name="-ib", required=false, usage="Influx batch size (def=no limit)", aliases = "-influx-batch-size")
	private long chunkSize=Long.MAX_VALUE;
	
	@Option(name="-d", required=true, usage="Influx database name", aliases = "-influx-database-name")
	private String dbName = null;
	
	private BufferedWriter out;
	
	private long totalSize = 0;
	
	public InfluxFileSink() 
	{
	}
	
	public InfluxFileSink(String fileName, long chunkSize, String dbName) 
	{
		super();
		
		this.fileName = fileName;
		this.chunkSize = chunkSize;
		this.dbName = dbName;
	}
	
	public InfluxFileSink(String fileName, String dbName) 
	{
		this(fileName,Long.MAX_VALUE,dbName);
	}

	@Override
	public void accept(Point p) throws IOException 
	{
		if (null==out || ((chunkSize<Long.MAX_VALUE) && (totalSize % chunkSize == 0)))
		{
			close();
			
			// Chunk files get a four-digit index, so with chunkSize 1000 the point at totalSize
			// 2000 opens name_0002.
			out = new BufferedWriter(new FileWriter((chunkSize<Long.MAX_VALUE)? 
						String.format("%s_%04d", fileName, totalSize / chunkSize) : fileName));			
			out.write("# DML");
			out.newLine();
			out.write("# CONTEXT-DATABASE: " + dbName);
			out.newLine();
			out.flush();
		}
		
		
		out.write(p.lineProtocol());
		out.newLine();

		totalSize++;
	}

	@Override
	public void close() throws IOException 
	{
		if (null!=out) out.close();
		
		// Clearing out makes the next accept open a fresh file with a new header.
		out = null;
	}

}
