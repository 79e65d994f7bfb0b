// Stand-in for MoniCA's atnf.atoms.util.Angle, which no registry serves: written from this
// project's callers only.
package atnf.atoms.util;

/**
 * An angle in radians.
 */
public class Angle {

	private final double radians;

	public Angle(double radians) {
		this.radians = radians;
	}

	public double getValue() {
		return radians;
	}
}
