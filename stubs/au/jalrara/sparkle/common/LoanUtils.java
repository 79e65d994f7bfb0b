// Stand-in for the maker's au.jalrara.sparkle.common library, which is not published:
// written from this project's callers only.
package au.jalrara.sparkle.common;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Function;

/**
 * Lends a Closeable to a body and closes it afterwards, also when the body throws.
 */
public interface LoanUtils {

	static void withCloseable(Closeable closeable, ThrowingConsumer<Closeable> body) throws Exception {
		try (Closeable c = closeable) {
			body.accept(c);
		}
	}

	/**
	 * As withCloseable, returning the body's result; an IOException from close comes back unchecked.
	 */
	static <R> R withCloseableFunc(Closeable closeable, Function<Closeable, R> body) {
		try (Closeable c = closeable) {
			return body.apply(c);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
