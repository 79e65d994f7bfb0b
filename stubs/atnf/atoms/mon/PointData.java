// Stand-in for MoniCA's atnf.atoms.mon.PointData, which no registry serves: written from this
// project's callers only.
package atnf.atoms.mon;

import atnf.atoms.time.AbsTime;

/**
 * One archived record of a series.
 */
public class PointData {

	private final String name;

	private final AbsTime timestamp;

	private final Object data;

	public PointData(String name, AbsTime timestamp, Object data) {
		this.name = name;
		this.timestamp = timestamp;
		this.data = data;
	}

	/** The series name, "source.name". */
	public String getName() {
		return name;
	}

	public AbsTime getTimestamp() {
		return timestamp;
	}

	public Object getData() {
		return data;
	}

	public boolean isValid() {
		return data != null;
	}
}
