package au.jalrara.pbdava.diamonica.etl;

import java.util.HashSet;
import java.util.Set;

public interface SetUtils {

	/**
	 * A new set of the elements of a that are not in b.
	 */
	static <T> Set<T> diff(Set<T> a, Set<T> b) {
		Set<T> result = new HashSet<>(a);
		result.removeAll(b);
		return result;
	}
}
