/*
 * Loads many archive series into InfluxDB in parallel. run reads series names from a file and
 * optionally registers field types from a type file. It then fills a queue that threadCount
 * workers drain, skipping names listed in the exclude file. For each series a worker opens its own
 * InfluxDbSink and MonicaEventSource and pumps them through EtlUtils.pumpSeries. The archiver,
 * converter, time range and excluded set are shared by all workers, and the main thread waits for
 * every worker before exiting.
 */
package au.jalrara.pbdava.diamonica.etl;

import atnf.atoms.mon.archiver.PointArchiverASCII;
import atnf.atoms.time.AbsTime;

import au.jalrara.pbdava.diamonica.etl.influx.InfluxDbSink;
import au.jalrara.pbdava.diamonica.etl.influx.InfluxSink;
import au.jalrara.pbdava.diamonica.etl.influx.PointDataToInflux;
import au.jalrara.sparkle.common.ThrowingConsumer;
import au.jalrara.sparkle.common.args4j.ArgsApp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.kohsuke.args4j.Option;

public class BatchASCIIToInflux extends ArgsApp {

    @Option(name = "-ma", required = true, 
    		usage = "Path to open monica archive",	    		
    		aliases = {"--monica-archive"})
	private String monicaArchivePath;
    
    @Option(name = "-tf", required = true, 
    		usage = "Tag file",	    		
    		aliases = {"--tag-file"})
	private String tagFile;
    
    @Option(name = "-sf", required = true, 
    		usage = "Series",	    		
    		aliases = {"--series-file"})
	private String seriesFileName;
    
    @Option(name = "-st", required = false, 
    		usage = "Start time",	    		
    		aliases = {"--start-time"})
	private String startTime = null;
   
    @Option(name = "-et", required = false, 
    		usage = "End time",	    		
    		aliases = {"--end-time"})
	private String endTime = null;
    
    @Option(name = "-l", required = false, 
    		usage = "Limit per file",	    		
    		aliases = {"--limit"})
	private long limit = Long.MAX_VALUE;
    
    @Option(name = "-bs", required = false, 
    		usage = "Buffer size (def=100000)",	    		
    		aliases = {"--buffer-size"})
	private int bufferSize = (int) 1e5;
    
    @Option(name = "-ex", required = false, 
    		usage = "Path to exclude file",	    		
    		aliases = {"--exclude-file"})
    private String excludeFile;
    
    @Option(name = "-mf", required = false, 
    		usage = "Path to type file",	    		
    		aliases = {"--type-map-file"})
    private String typeFile;
    
    @Option(name = "-iu", required = true, 
    		usage = "Influx URL",
    		aliases = {"-influx-url"})
    private String url;
    
    @Option(name = "-in", required = true, 
    		usage = "Influx User name",
    		aliases = {"-influx-username"})
    private String user;
    
    @Option(name = "-ip", required = true, 
    		usage = "Influx password",
    		aliases = {"-influx-password"})
    private String pass;
    
    @Option(name = "-id", required = true, 
    		usage = "Influx database",
    		aliases = {"-influx-db"})
    private String database;
    
    @Option(name = "-ib", required = false, 
    		usage = "Influx batch size (def=5000)",
    		aliases = {"-influx-batch-size"})
    private int chunkSize = 5000;
    
    @Option(name = "-tc", required = false, 
    		usage = "Thread count (1)",
    		aliases = {"--thread-count"})
    private int threadCount = 1;
    
    public static void main(String[] args) throws Exception {
        ArgsApp.runApp(args, new BatchASCIIToInflux());
    }

    
    @Override
    protected void run() throws Exception {
        System.out.println("Running: " + this);
        System.setProperty("MoniCA.ArchiveDir", this.monicaArchivePath);
        // The config path is resolved against the working directory, so it depends on where the
        // tool is started.
        System.setProperty("MoniCA.ConfFile", 
        		Paths.get(System.getProperty("user.dir"), "data", "monitor-config.txt")
        			.toString());        
        final PointArchiverASCII pointArchive = new PointArchiverASCII();           
	    AbsTime start = EtlUtils.absTimeFromArgString(this.startTime, EtlUtils.TIMES_BEGIN);
   	    AbsTime end = EtlUtils.absTimeFromArgString(this.endTime, EtlUtils.TIMES_END);
        System.out.println("Start: " + start.toString(AbsTime.Format.UTC_STRING));
        System.out.println("End: " + end.toString(AbsTime.Format.UTC_STRING));        

        PointDataToInflux converter = PointDataToInflux.fromProperties(this.tagFile);
        
        if(typeFile != null) {
        	// Maps lowercased simple class names to classes, giving the keys string, integer,
        	// float and boolean that the type file's second column must use.
        	Map<String,Class<?>> typeMapping = Stream.of(String.class, Integer.class, Float.class, Boolean.class)
	        	.collect(Collectors.toMap(
        			c -> c.getSimpleName().toLowerCase(), 
        			Function.identity()));
	        Map<String, Class<?>> types = new HashMap<>();
	        // Each line is split on single spaces into a series name and a type word. For example,
	        // "stn.grp.meas float" stores Float under the qualified field name the converter
	        // derives from stn.grp.meas. A type word outside the four keys stores null, and a line
	        // with no space throws ArrayIndexOutOfBoundsException.
	        Files.readAllLines(new File(typeFile).toPath()).stream()
            	.map(line -> line.split(" "))
            	.forEach(fields -> { 
            		types.put(converter.convertName(fields[0]).getQualifiedField(), typeMapping.get(fields[1])); 
            	 });
	        System.out.println("Added type mappings: " +types);
	        // The mappings are registered before any worker starts, so every conversion sees the
	        // same types.
	        PointDataToInflux.addMainTypes(types);        	
        }
        
        List<String> series = Files.readAllLines(new File(seriesFileName).toPath());
        // Excluded names are compared as whole lines, exactly as read.
        Set<String> excludedSeries = excludeFile != null ? 
        		Files.readAllLines(new File(excludeFile).toPath()).stream().collect(Collectors.toSet()) : Collections.emptySet(); 

                
        // Capacity is the series count, so addAll never finds the queue full; at least 1, as
        // ArrayBlockingQueue rejects 0, so an empty series file finishes with nothing to do.
        final BlockingQueue<String> bl = new ArrayBlockingQueue<String>(Math.max(1, series.size()));
        bl.addAll(series);
        final ThreadGroup th = new ThreadGroup("Pool");
        // Stream.generate is lazy, so limit(threadCount) creates exactly that many threads, and
        // none of them is started yet.
        List<Thread> thds = Stream.generate(() -> new Thread(th, () -> {
        	try {        		
	        	String seriesName = null;
	        	do {
	            	// A zero timeout never waits. Once the queue is drained, poll returns null and
	            	// this worker's loop ends; no names are added after the threads start.
	            	seriesName = bl.poll(0, TimeUnit.MILLISECONDS);
	            	try {
		            	if(seriesName != null) {
		            		if(excludedSeries.contains(seriesName)) {
		            			System.out.println("## Skipping : " + seriesName);
		            			// Inside a do-while, continue jumps to the loop condition; the
		            			// name is non-null here, so the worker goes on to the next name.
		            			continue;
		            		}
		            		System.out.println("## Processing :" + seriesName);
		            		long beginTime = System.currentTimeMillis();
		            		// Each series gets a new sink, so no sink is shared between workers.
		            		InfluxSink sink = new InfluxDbSink(url, user, pass, database, chunkSize);
		            	    MonicaEventSource source = new MonicaEventSource(pointArchive, seriesName, start, end, bufferSize);
		
		            	    long total = EtlUtils.pumpSeries(source, converter, sink, limit);
		                    long endTime = System.currentTimeMillis();	                    
		                    EtlUtils.printStats(total, endTime - beginTime, "## Total for " + seriesName);
		            	}	            		
	            	}
	            	catch(RuntimeException ex) {
	            		// Catching RuntimeException for each series keeps one bad series from
	            		// stopping the worker. Checked exceptions, such as an interrupted poll,
	            		// reach the outer catch and end that worker.
	            		System.out.format("## Failed : %s with %s\n", seriesName, ex);
	            	}
	            } while(seriesName != null);
	        } catch (Exception e) { e.printStackTrace(); } 
        })).limit(threadCount).collect(Collectors.toList());
        
        
        thds.forEach(Thread::start);
        // join is wrapped because it throws the checked InterruptedException, which forEach cannot
        // pass on.
        thds.forEach(ThrowingConsumer.wrap(thread -> thread.join()));
        
        // exit runs only after every worker has been joined.
        System.exit(0);
	}


}
