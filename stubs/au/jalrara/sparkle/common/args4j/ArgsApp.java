// Stand-in for the maker's au.jalrara.sparkle.common library, which is not published:
// written from this project's callers only.
package au.jalrara.sparkle.common.args4j;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;

/**
 * A command-line program whose arguments args4j parses into its own @Option fields.
 */
public abstract class ArgsApp {

	protected abstract void run() throws Exception;

	/**
	 * Parses args into app, then runs it. On an argument error prints the message and the usage to
	 * standard error and exits with status 1, without running.
	 */
	public static void runApp(String[] args, ArgsApp app) throws Exception {
		CmdLineParser parser = new CmdLineParser(app);
		try {
			parser.parseArgument(args);
		} catch (CmdLineException e) {
			System.err.println(e.getMessage());
			parser.printUsage(System.err);
			System.exit(1);
		}
		app.run();
	}
}
