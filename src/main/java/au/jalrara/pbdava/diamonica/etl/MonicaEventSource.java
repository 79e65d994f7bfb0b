/*
 * Pages one series out of the archive in time order. init must run before nextBatch, because it
 * sets the cursor to start and builds the point description. Each call to nextBatch extracts up to
 * bufferSize points between the cursor and end.
 */
package au.jalrara.pbdava.diamonica.etl;

import atnf.atoms.mon.PointData;
import atnf.atoms.mon.PointDescription;
import atnf.atoms.mon.archiver.PointArchiverASCII;
import atnf.atoms.time.AbsTime;

import java.util.Vector;

public class MonicaEventSource {
	
	private final String seriesName;
	private final AbsTime start;
	private final AbsTime end;
	private final int bufferSize;
	private final PointArchiverASCII paa;
	private AbsTime currentStart;
	private PointDescription pd;
	
	public MonicaEventSource(
			PointArchiverASCII paa, 
			String seriesName, 
			AbsTime start, 
			AbsTime end, 
			int bufferSize) {
		this.paa = paa;
		this.seriesName = seriesName;
		this.start = start;
		this.end = end;
		this.bufferSize = bufferSize;
	}
	
	public void init() {
		this.currentStart = start;		
	    this.pd = EtlUtils.pointDescriptionFromName(seriesName);
	}

	
	public Vector<PointData> nextBatch() {
		if(this.currentStart.isBefore(end)) {
		    Vector<PointData> buffer =this.paa.extractDeep(pd, currentStart, end, this.bufferSize);
		    // Adding 1 to the last timestamp stops the next extraction from returning that point
		    // again. An empty extraction returns null, which pumpSeries treats as the end of the
		    // series.
		    currentStart = buffer.size() > 0 ? (buffer.lastElement().getTimestamp().add(1)) : currentStart;
		    return buffer.size() > 0 ?buffer : null;
		} else 
			return null;		
	}

	public String getSeriesName() {
		return seriesName;
	}
}
