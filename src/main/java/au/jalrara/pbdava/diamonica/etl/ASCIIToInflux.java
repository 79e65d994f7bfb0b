/*
 * Copies one archive series into an Influx sink. run builds a MonicaEventSource over the series
 * between the parsed start and end times and a converter from the tag file. It passes both, with
 * the sink chosen by --sink, to EtlUtils.pumpSeries, which pulls batches until the source is
 * exhausted or the limit is reached. It then prints the total throughput and exits.
 */
package au.jalrara.pbdava.diamonica.etl;

import atnf.atoms.mon.PointDescription;
import atnf.atoms.mon.archiver.PointArchiverASCII;
import atnf.atoms.time.AbsTime;

import au.jalrara.pbdava.diamonica.etl.influx.InfluxSink;
import au.jalrara.pbdava.diamonica.etl.influx.PointDataToInflux;
import au.jalrara.pbdava.diamonica.etl.influx.cmd.InfluxSinkFactory;
import au.jalrara.sparkle.common.args4j.ArgsApp;
import au.jalrara.sparkle.common.args4j.ObjectOptionHandler;

import org.kohsuke.args4j.Option;

public class ASCIIToInflux extends ArgsApp {

    @Option(name = "-ma", required = true, 
    		usage = "Path to open monica archive",	    		
    		aliases = {"--monica-archive"})
	private String monicaArchivePath;
    
    @Option(name = "-tf", required = true, 
    		usage = "Tag file",	    		
    		aliases = {"--tag-file"})
	private String tagFile;
    
    @Option(name = "-s", required = true, 
    		usage = "Series",	    		
    		aliases = {"--series-name"})
	private String seriesName;
    
    @Option(name = "-st", required = false, 
    		usage = "Start time",	    		
    		aliases = {"--start-time"})
	private String startTime = null;
   
    @Option(name = "-et", required = false, 
    		usage = "End time <YYYY-mm-dd[_HH:MM:SS]>",	    		
    		aliases = {"--end-time"})
	private String endTime = null;
    
    @Option(name = "-l", required = false, 
    		usage = "Limit per file",	    		
    		aliases = {"--limit"})
	private long limit = Long.MAX_VALUE;
    
    @Option(name = "-bs", required = false, 
    		usage = "Buffer size (def=10000)",	    		
    		aliases = {"--buffer-size"})
	private int bufferSize = (int) 1e5;
    
    @Option(name = "--sink", usage = "influx sink to use", required = true, handler = ObjectOptionHandler.class)
    private InfluxSink sink;
    
    static {
    	// A static initializer runs when the class loads, before main parses the arguments, so the
    	// factory is registered in time for args4j to build the --sink value.
    	ObjectOptionHandler.registerFactoryForClass(InfluxSink.class, new InfluxSinkFactory());       
	}
    
    public static void main(String[] args) throws Exception{
        ArgsApp.runApp(args, new ASCIIToInflux());
    }    
    
	@Override
	protected void run() throws Exception {
        System.out.println("Running: " + this);
		long beginTime = System.currentTimeMillis();
		// The archive location reaches the archiver through a system property, which is set before
		// the archiver instance below is created.
		System.setProperty("MoniCA.ArchiveDir", this.monicaArchivePath);
		final PointArchiverASCII pointArchive = new PointArchiverASCII();   		
		final PointDescription pd = EtlUtils.pointDescriptionFromName(seriesName);
		System.out.println("Point Description: " + pd);
		PointArchiverASCII paa = new PointArchiverASCII();
	    System.out.println("Max: " + paa.getMaxNumRecords());
	    System.out.println("Buffer size: " + bufferSize);
	    System.out.println("Limit: " + limit);
	    // A missing start or end falls back to the widest bound, and a date-only value is read as
	    // midnight.
	    AbsTime start = EtlUtils.absTimeFromArgString(startTime, EtlUtils.TIMES_BEGIN);
   	    AbsTime end = EtlUtils.absTimeFromArgString(this.endTime, EtlUtils.TIMES_END);
        System.out.println("Start: " + start.toString(AbsTime.Format.UTC_STRING));
        System.out.println("End: " + end.toString(AbsTime.Format.UTC_STRING));        

        PointDataToInflux converter = PointDataToInflux.fromProperties(this.tagFile);
        MonicaEventSource source = new MonicaEventSource(pointArchive, seriesName, start, end, bufferSize);
        long total = EtlUtils.pumpSeries(source, converter, sink, limit);
        long endTime = System.currentTimeMillis();
        EtlUtils.printStats(total, endTime - beginTime, "Total");        
        // System.exit ends the JVM even if the sink or the archiver left non-daemon threads
        // running.
        System.exit(0);
	}
}
