// Stand-in for MoniCA's atnf.atoms.time.RelTime, which no registry serves: written from this
// project's callers only.
package atnf.atoms.time;

/**
 * A time interval in microseconds.
 */
public class RelTime {

	private final long micros;

	public RelTime(long micros) {
		this.micros = micros;
	}

	public long getValue() {
		return micros;
	}
}
