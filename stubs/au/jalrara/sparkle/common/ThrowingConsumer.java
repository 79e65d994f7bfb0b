// Stand-in for the maker's au.jalrara.sparkle.common library, which is not published:
// written from this project's callers only.
package au.jalrara.sparkle.common;

import java.util.function.Consumer;

/**
 * A consumer whose body may throw a checked exception.
 */
@FunctionalInterface
public interface ThrowingConsumer<T> {

	void accept(T t) throws Exception;

	/**
	 * A plain Consumer that rethrows a checked exception unchecked, a RuntimeException as it is.
	 */
	static <T> Consumer<T> wrap(ThrowingConsumer<T> consumer) {
		return t -> {
			try {
				consumer.accept(t);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		};
	}
}
