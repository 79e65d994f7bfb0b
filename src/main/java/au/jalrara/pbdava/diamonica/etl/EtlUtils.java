/*
 * Helpers shared by the ETL tools. They parse series names and time arguments, map archive paths
 * to series names, and run the pump loop that drains a MonicaEventSource through a converter into
 * an Influx sink while printing throughput.
 */
package au.jalrara.pbdava.diamonica.etl;

import atnf.atoms.mon.PointData;
import atnf.atoms.mon.PointDescription;
import atnf.atoms.time.AbsTime;

import au.jalrara.pbdava.diamonica.etl.influx.InfluxSink;
import au.jalrara.pbdava.diamonica.etl.influx.MeasureInstanceInfo;
import au.jalrara.pbdava.diamonica.etl.influx.PointDataToInflux;
import au.jalrara.sparkle.common.LoanUtils;
import au.jalrara.sparkle.common.ThrowingConsumer;

import java.util.Arrays;
import java.util.Vector;

public interface EtlUtils {	    
	    
	AbsTime TIMES_BEGIN = AbsTime.factory(0x01L);
	AbsTime TIMES_END = AbsTime.factory(Long.MAX_VALUE);
	
	static String[] asArray(String s) {
		return new String[] { s };
	}

	/**
	 * Splits on dots: "stn.g1.g2.meas" gives station stn, group g1.g2 and point name g1.g2.meas.
	 * With only one part, copyOfRange gets from 1 and to 0 and throws IllegalArgumentException.
	 */
	static PointDescription pointDescriptionFromName(String seriesName) {
		String[] elements = seriesName.split("\\.");
		String measure = elements[elements.length - 1];
		String group = String.join(
				".", 
				Arrays.copyOfRange(elements, 1, elements.length - 1));
		String station = elements[0];
		return PointDescription.factory(
				asArray(group + "." + measure), "", "", "", 
				station, null, null, null, null, null, 
				null, "-", "-", "-", "-", true);
	}

	static AbsTime absTimeFromArgString(String arg, AbsTime defaultValue) {
		if(arg == null) return defaultValue;
		// Underscores let a time be passed as a single shell argument; YYYY-mm-dd_HH:MM:SS becomes
		// YYYY-mm-dd HH:MM:SS.
		arg = arg.replace("_", " ");
    	if (arg.matches("\\d\\d\\d\\d-\\d\\d-\\d\\d"))
    		arg = arg + " 00:00:00";
    	return AbsTime.factory(arg);
	}

	static String pathToSeriesName(String path) {
		// Moves the last path element to the front, so "a/b/c" becomes "c.a.b". A path with no '/'
		// makes substring(0, -1) throw.
		int lastSepIndex = path.lastIndexOf('/');
		return 
			path.substring(lastSepIndex + 1) + "." + 
			path.substring(0, lastSepIndex).replace('/', '.');
	}

	static long pumpSeries(
			MonicaEventSource source, 
			PointDataToInflux converter, 
			InfluxSink sink, 
			long limit) {
	    MeasureInstanceInfo measureInfo = converter.convertName(source.getSeriesName());
        return LoanUtils.withCloseableFunc(sink, closeable -> {
	        InfluxSink out = (InfluxSink) closeable;
	        source.init();
	        Vector<PointData> buffer = null;
	        /*
	         * number of points extracted from the archive
	         */
	        long total = 0;
	        PointDataToInflux localConverter = new PointDataToInflux(converter);
	        do {
	        	long iterStarTime = System.currentTimeMillis();
	        	buffer = source.nextBatch();
	        	if(buffer != null) {
		        	System.out.format("In Buffer from: %s to: %s\n", 
		        			buffer.firstElement().getTimestamp().getAsDate(), 
		        			buffer.lastElement().getTimestamp().getAsDate());
		            // limit(limit - total) caps this batch so the points taken across all batches
		            // never exceed limit. Invalid points are dropped after that cap, so they still
		            // count against it.
		            buffer.stream()
		            	.limit(limit - total)
		            	.filter(PointData::isValid)
		            	.map(p -> localConverter.convert(p,	measureInfo))
		            	.forEach(ThrowingConsumer.wrap(point -> out.accept(point)));
		            total += buffer.size();
		            long iterEndTime = System.currentTimeMillis();
		            EtlUtils.printStats(buffer.size(), iterEndTime - iterStarTime, "Batch");	            
	        	}
	        } while(limit - total > 0 && buffer != null);
	        return total;
        });
	}

	static void printStats(long number, long timeInMs, String msg) {
	    // Points per second is number * 1000 / timeInMs in double arithmetic; for example, 5000
	    // points in 250 ms gives 20000.00. A time of 0 ms prints Infinity, or NaN when there are
	    // also no points.
	    System.out.format("%s -> points: %s took: %s pps: %.2f\n", 
	    		msg, number, timeInMs, number * 1e3/ timeInMs);		
	}


}
