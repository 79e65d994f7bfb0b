// Stand-in for MoniCA's atnf.atoms.util.HourAngle, which no registry serves: written from this
// project's callers only.
package atnf.atoms.util;

/**
 * An hour angle in radians.
 */
public class HourAngle {

	private final double radians;

	public HourAngle(double radians) {
		this.radians = radians;
	}

	public double getValue() {
		return radians;
	}
}
