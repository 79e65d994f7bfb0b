// Stand-in for MoniCA's atnf.atoms.util.HourAngle, which no registry serves: written from this
// project's callers only.
package atnf.atoms.util;

/**
 * An hour angle in radians.
 */
public class HourAngle extends Angle {

	public HourAngle(double radians) {
		super(radians);
	}
}
