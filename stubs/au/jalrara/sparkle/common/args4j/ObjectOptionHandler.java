// Stand-in for the maker's au.jalrara.sparkle.common library, which is not published:
// written from this project's callers only.
package au.jalrara.sparkle.common.args4j;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.OptionDef;
import org.kohsuke.args4j.spi.OptionHandler;
import org.kohsuke.args4j.spi.Parameters;
import org.kohsuke.args4j.spi.Setter;

/**
 * Turns one argument, "key -opt value ...", into an object by the factory registered for the
 * option's field type.
 */
public class ObjectOptionHandler extends OptionHandler<Object> {

	private static final Map<Class<?>, ArgsObjectFactory<?>> FACTORIES = new ConcurrentHashMap<>();

	public static <T> void registerFactoryForClass(Class<T> cls, ArgsObjectFactory<T> factory) {
		FACTORIES.put(cls, factory);
	}

	public ObjectOptionHandler(CmdLineParser parser, OptionDef option, Setter<? super Object> setter) {
		super(parser, option, setter);
	}

	@Override
	public int parseArguments(Parameters params) throws CmdLineException {
		String[] words = params.getParameter(0).trim().split("\\s+");
		ArgsObjectFactory<?> factory = FACTORIES.get(setter.getType());
		if (factory == null)
			throw new CmdLineException(owner, "No factory for " + setter.getType().getName());
		setter.addValue(factory.create(words[0], Arrays.copyOfRange(words, 1, words.length)));
		return 1;
	}

	@Override
	public String getDefaultMetaVariable() {
		return "\"KEY OPTIONS\"";
	}
}
