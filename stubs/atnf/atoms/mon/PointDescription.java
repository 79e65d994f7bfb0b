// Stand-in for MoniCA's atnf.atoms.mon.PointDescription, which no registry serves: written from
// this project's callers only.
package atnf.atoms.mon;

/**
 * A monitor point: its name, such as "servo.Azimuth", and its source, such as "ak01".
 */
public class PointDescription {

	private final String name;

	private final String source;

	private PointDescription(String name, String source) {
		this.name = name;
		this.source = source;
	}

	/**
	 * Keeps names[0] and the source; the rest of the point's setup is for the real system only.
	 */
	public static PointDescription factory(String[] names, String description, String shortDescription,
			String units, String source, Object... setup) {
		return new PointDescription(names[0], source);
	}

	public String getName() {
		return name;
	}

	public String getSource() {
		return source;
	}

	@Override
	public String toString() {
		return "PointDescription[source=" + source + ", name=" + name + "]";
	}
}
