/*
 * Runs the schema and listing programs in the same JVM on small listings and archives and checks
 * their text output, plus one direct case of the tag extractor. A shared tag file with two
 * extractors, antenna then receiver, is written before each test. Programs that print are run
 * through stdout, which swaps System.out for a buffer and puts the original back even when main
 * throws.
 */
package au.jalrara.pbdava.diamonica.etl;

import static org.junit.Assert.assertEquals;

import au.jalrara.pbdava.diamonica.TestSupport;
import au.jalrara.pbdava.diamonica.etl.influx.TagExtractor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SchemaJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Path tagFile;

	/**
	 * Lets a static main be passed as a method reference, such as SchemaToInflux::main.
	 */
	private interface Program {
		void main(String[] args) throws Exception;
	}

	/** Runs a program's main and gives what it printed. */
	private static String stdout(Program program, String... args) throws Exception {
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			program.main(args);
		} finally {
			System.setOut(saved);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private Path file(String name, String... lines) throws Exception {
		return TestSupport.writeFile(folder.getRoot().toPath(), name, lines);
	}

	@Before
	public void writeTagFile() throws Exception {
		// Properties syntax: "\\" stands for one backslash.
		tagFile = file("tags.properties", "antenna=^(ak\\\\d+)\\\\.", "receiver=^(rx\\\\d)\\\\.");
	}

	@Test
	public void listSeriesPrintsEachSeriesOnce() throws Exception {
		Path archive = folder.newFolder("archive").toPath();
		// Two files of the same series, one plain and one zipped, must still give a single line.
		Path azimuth = archive.resolve("servo/Azimuth/ak01");
		TestSupport.writeArchiveFile(azimuth, "20240101-0000", TestSupport.record(TestSupport.T0, "dbl", "1"));
		TestSupport.writeArchiveFile(azimuth, "20240102-0000.zip", TestSupport.record(TestSupport.T0, "dbl", "1"));
		// The source is the last directory and the rest of the path is the point name, so this
		// series reads as site.site.weather.Temperature.
		TestSupport.writeArchiveFile(archive.resolve("site/weather/Temperature/site"), "20240101-0000",
				TestSupport.record(TestSupport.T0, "dbl", "1"));
		// A file that is not an archive file adds no series.
		TestSupport.writeArchiveFile(archive.resolve("site"), "notes.txt", "not a data file");

		String out = stdout(ACIIListSeries::main, "-ma", archive.toString());

		// The lines are sorted because the listing order is not part of the check.
		assertEquals(List.of("ak01.servo.Azimuth", "site.site.weather.Temperature"),
				out.lines().sorted().collect(Collectors.toList()));
	}

	@Test
	public void schemaToInfluxAppliesExtractorsInFileOrder() throws Exception {
		Path listing = file("listing", "ak01.rx1.lna.Power", "ak02.servo.Azimuth", "site.weather.Temperature");
		Path out = folder.getRoot().toPath().resolve("schema.txt");

		// The text before the last dot is the measurement and the text after it is the field, so
		// site.weather.Temperature becomes measurement site.weather with field Temperature.
		SchemaToInflux.main(new String[] { "-ml", listing.toString(), "-tf", tagFile.toString(), "-of", out.toString() });

		// receiver only matches once antenna has cut "ak01." off the name; no match keeps the whole name.
		assertEquals(List.of(
				"ak01.rx1.lna.Power=lna, field=Power, tags={antenna=ak01, receiver=rx1}",
				"ak02.servo.Azimuth=servo, field=Azimuth, tags={antenna=ak02}",
				"site.weather.Temperature=site.weather, field=Temperature, tags={}"),
				Files.readAllLines(out));
	}

	@Test
	public void schemaToInfluxLimitsListingToStdout() throws Exception {
		Path listing = file("listing", "ak01.rx1.lna.Power", "ak02.servo.Azimuth", "site.weather.Temperature");

		// Without -of, the lines go to standard output, and -l 1 keeps only the first listing
		// line.
		String out = stdout(SchemaToInflux::main, "-ml", listing.toString(), "-tf", tagFile.toString(), "-l", "1");

		assertEquals("ak01.rx1.lna.Power=lna, field=Power, tags={antenna=ak01, receiver=rx1}\n", out);
	}

	@Test
	public void showInfluxSchemaCutsTagValuesAndFields() throws Exception {
		Path listing = file("listing", "ak01.servo.Azimuth", "ak02.servo.Azimuth", "ak03.servo.Elevation",
				"ak01.servo.Speed", "ak01.rx1.lna.Power", "ak02.lna.Gain");
		Path out = folder.getRoot().toPath().resolve("schema.txt");

		// With -fl 2, servo shows Azimuth and Elevation in name order, and a "\t..." line takes
		// the place of its third field, Speed.
		ShowInfluxSchema.main(new String[] { "-ml", listing.toString(), "-tf", tagFile.toString(),
				"-tl", "2", "-fl", "2", "-of", out.toString() });

		// Each field shows only the tags beyond the ones every field of its measurement has.
		assertEquals(List.of(
				"lna {antenna=[ak01 ak02 ...],receiver=[rx1 ...]}",
				"\tGain: []",
				"\tPower: [receiver]",
				"servo {antenna=[ak01 ak02 ...]}",
				"\tAzimuth: []",
				"\tElevation: []",
				"\t..."),
				Files.readAllLines(out));
	}

	@Test
	public void tagPatternWithoutGroupTakesWholeMatch() {
		TagExtractor.Holder name = new TagExtractor.Holder("ak01.servo.Azimuth");

		// The pattern has no group, so the value is the whole match. The dot after ak01 lies
		// outside the match and stays in the name.
		assertEquals(Optional.of("ak01"), TagExtractor.fromString("^ak\\d+").apply(name));
		assertEquals(".servo.Azimuth", name.get());
	}
}
