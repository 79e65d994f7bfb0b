/*
 * Runs ASCIIToInflux in a child JVM against a two-day archive of one series, ak01.servo.Azimuth,
 * and checks the points that reach a line-protocol file or InfluxDB. Every run shares the archive,
 * tag file and series from the setup and adds its own sink options. The exit code is checked with
 * the program output as the failure message.
 */
package au.jalrara.pbdava.diamonica.etl;

import static au.jalrara.pbdava.diamonica.TestSupport.T0;
import static au.jalrara.pbdava.diamonica.TestSupport.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.jalrara.pbdava.diamonica.TestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ASCIIToInfluxTest {

	private static final long DAY = 86400L * 1000000L;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Path archive;

	private Path tagFile;

	@Before
	public void writeArchive() throws Exception {
		archive = folder.newFolder("archive").toPath();
		// Series ak01.servo.Azimuth is read from <archive>/servo/Azimuth/ak01: the dots of the
		// point name become directories and the source is the last directory.
		Path dir = archive.resolve("servo/Azimuth/ak01");
		// The second record has a 0x time prefix and a trailing A field. Its time keeps
		// microseconds, so 10.000123 s after T0 gives 1704067210000123000 ns in the file.
		TestSupport.writeArchiveFile(dir, "20240101-0000",
				record(T0, "dbl", "1.5"),
				"0x" + record(T0 + 10_000123L, "dbl", "2.5") + "A",
				record(T0 + 20_000000L, "null", "null"));
		TestSupport.writeArchiveFile(dir, "20240102-0000.zip",
				record(T0 + DAY, "int", "7"),
				record(T0 + DAY + 10_000000L, "dbl", "3.5"),
				record(T0 + DAY + 20_000000L, "dbl", "4.5"));
		// Properties reads this as the pattern ^(ak\d+)\., which cuts ak01. off the series name
		// and leaves measurement servo and field Azimuth.
		tagFile = TestSupport.writeFile(folder.getRoot().toPath(), "tags.properties", "antenna=^(ak\\\\d+)\\\\.");
	}

	private TestSupport.Result run(String... args) throws Exception {
		List<String> all = new ArrayList<>(List.of("-ma", archive.toString(), "-tf", tagFile.toString(),
				"-s", "ak01.servo.Azimuth"));
		all.addAll(Arrays.asList(args));
		return TestSupport.run(ASCIIToInflux.class.getName(), all.toArray(new String[0]));
	}

	@Test
	public void fileSinkRollsOverEveryTwoPoints() throws Exception {
		String out = folder.getRoot().toPath().resolve("out.lp").toString();

		// With -bs 2 and -ib 2, the five valid points land two per file in out_0000 to out_0002,
		// and each file starts with the two header lines.
		TestSupport.Result result = run("-bs", "2", "--sink", "file -of " + out + " -d mydb -ib 2");

		assertEquals(result.output, 0, result.exitCode);
		// The null record is left out; the int record goes to a suffixed field.
		assertEquals(List.of("# DML", "# CONTEXT-DATABASE: mydb",
				"servo,antenna=ak01 Azimuth=1.5 1704067200000000000",
				"servo,antenna=ak01 Azimuth=2.5 1704067210000123000"),
				Files.readAllLines(Path.of(out + "_0000")));
		assertEquals(List.of("# DML", "# CONTEXT-DATABASE: mydb",
				"servo,antenna=ak01 Azimuth_integer=7i 1704153600000000000",
				"servo,antenna=ak01 Azimuth=3.5 1704153610000000000"),
				Files.readAllLines(Path.of(out + "_0001")));
		assertEquals(List.of("# DML", "# CONTEXT-DATABASE: mydb",
				"servo,antenna=ak01 Azimuth=4.5 1704153620000000000"),
				Files.readAllLines(Path.of(out + "_0002")));
	}

	@Test
	public void startAndEndTimeCutTheRange() throws Exception {
		String out = folder.getRoot().toPath().resolve("range.lp").toString();

		// The point at 0 s falls before the start at 5 s, and the one at day + 20 s falls after
		// the end. The one at exactly day + 10 s stays, so the end is inclusive.
		TestSupport.Result result = run("-st", "2024-01-01_00:00:05", "-et", "2024-01-02_00:00:10",
				"--sink", "file -of " + out + " -d mydb");

		assertEquals(result.output, 0, result.exitCode);
		assertEquals(List.of("# DML", "# CONTEXT-DATABASE: mydb",
				"servo,antenna=ak01 Azimuth=2.5 1704067210000123000",
				"servo,antenna=ak01 Azimuth_integer=7i 1704153600000000000",
				"servo,antenna=ak01 Azimuth=3.5 1704153610000000000"),
				Files.readAllLines(Path.of(out)));
	}

	@Test
	public void dbSinkWritesEveryValidRecord() throws Exception {
		// The database is dropped and created again so that points from earlier runs do not show
		// up in the query.
		TestSupport.createDatabase("ascii_test");

		TestSupport.Result result = run("-bs", "2",
				"--sink", "db -iu " + TestSupport.INFLUX_URL + " -in user -ip pass -id ascii_test");

		assertEquals(result.output, 0, result.exitCode);
		// Query times come back as doubles in microseconds, so T0 reads as 1704067200000000.0. The
		// int record is absent here because it went to Azimuth_integer.
		assertEquals(List.of(
				List.of(1704067200000000.0, 1.5),
				List.of(1704067210000123.0, 2.5),
				List.of(1704153610000000.0, 3.5),
				List.of(1704153620000000.0, 4.5)),
				TestSupport.query("SELECT Azimuth FROM servo WHERE antenna = 'ak01'", "ascii_test"));
		assertEquals(List.of(List.of(1704153600000000.0, 7.0)),
				TestSupport.query("SELECT Azimuth_integer FROM servo WHERE Azimuth_integer > 0", "ascii_test"));
	}

	@Test
	public void unknownSinkKeyIsAnArgumentError() throws Exception {
		// mongo names no sink, so the run ends with status 1. Its output names the key and
		// includes the sink option's usage text.
		TestSupport.Result result = run("--sink", "mongo");

		assertEquals(1, result.exitCode);
		assertTrue(result.output, result.output.contains("mongo"));
		assertTrue(result.output, result.output.contains("influx sink to use"));
	}
}
