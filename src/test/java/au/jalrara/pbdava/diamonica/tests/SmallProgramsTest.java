/*
 * Runs three small programs in child JVMs and checks their output and exit codes.
 */
package au.jalrara.pbdava.diamonica.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.jalrara.pbdava.diamonica.TestSupport;
import au.jalrara.pbdava.diamonica.etl.ACIIListSeries;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;

public class SmallProgramsTest {

	@Test
	public void classNameAppPrintsSimpleName() throws Exception {
		TestSupport.Result result = TestSupport.run(ClassNameApp.class.getName());
		// The output must be exactly one line, so nothing else may be printed.
		assertEquals("String\n", result.output);
	}

	@Test
	public void threadPoolPrintsEveryNumberOnce() throws Exception {
		TestSupport.Result result = TestSupport.run(ThreadPoolTest.class.getName());
		// Lines reading null are dropped and the rest are sorted, since the numbers come in any
		// order; each of 0 to 99 must appear exactly once.
		List<Integer> numbers = Arrays.stream(result.output.split("\n"))
				.filter(line -> !line.equals("null"))
				.map(Integer::valueOf)
				.sorted()
				.collect(Collectors.toList());
		assertEquals(IntStream.range(0, 100).boxed().collect(Collectors.toList()), numbers);
	}

	@Test
	public void missingRequiredOptionPrintsUsageAndExitsWithOne() throws Exception {
		// Without -ma, parsing fails before the program runs, giving status 1, the args4j message
		// and the usage with the option's description.
		TestSupport.Result result = TestSupport.run(ACIIListSeries.class.getName());
		assertEquals(1, result.exitCode);
		assertTrue(result.output, result.output.contains("Option \"-ma (--monica-archive)\" is required"));
		assertTrue(result.output, result.output.contains("Path to open monica archive"));
	}
}
