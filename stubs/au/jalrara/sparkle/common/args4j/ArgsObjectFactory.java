// Stand-in for the maker's au.jalrara.sparkle.common library, which is not published:
// written from this project's callers only.
package au.jalrara.sparkle.common.args4j;

import java.util.LinkedHashMap;
import java.util.Map;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;

/**
 * Makes objects of the classes registered under keys, each with its own @Option fields parsed from
 * the remaining words.
 */
public class ArgsObjectFactory<T> {

	private final Map<String, Class<? extends T>> classes = new LinkedHashMap<>();

	protected void registerClass(String key, Class<? extends T> cls) {
		classes.put(key, cls);
	}

	public T create(String key, String... args) throws CmdLineException {
		Class<? extends T> cls = classes.get(key);
		if (cls == null)
			throw new CmdLineException((CmdLineParser) null,
					"Unknown key \"" + key + "\", expected one of " + classes.keySet());
		T object;
		try {
			object = cls.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new CmdLineException((CmdLineParser) null, "Cannot create " + cls.getName(), e);
		}
		new CmdLineParser(object).parseArgument(args);
		return object;
	}
}
