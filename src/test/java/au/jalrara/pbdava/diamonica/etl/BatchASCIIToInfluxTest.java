/*
 * Runs BatchASCIIToInflux in a child JVM over a list of four series and checks, in InfluxDB, which
 * series were loaded and under which field names. The series, exclude, type and tag files are
 * written to a temporary folder first, and the database is emptied before the run.
 */
package au.jalrara.pbdava.diamonica.etl;

import static au.jalrara.pbdava.diamonica.TestSupport.T0;
import static au.jalrara.pbdava.diamonica.TestSupport.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.jalrara.pbdava.diamonica.TestSupport;

import java.nio.file.Path;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BatchASCIIToInfluxTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Path file(String name, String... lines) throws Exception {
		return TestSupport.writeFile(folder.getRoot().toPath(), name, lines);
	}

	@Test
	public void loadsListedSeriesSkipsExcludedAndTypesFields() throws Exception {
		Path archive = folder.newFolder("archive").toPath();
		TestSupport.writeArchiveFile(archive.resolve("servo/Azimuth/ak01"), "20240101-0000",
				record(T0, "dbl", "1.5"), record(T0 + 1_000000L, "dbl", "2.5"));
		TestSupport.writeArchiveFile(archive.resolve("servo/Elevation/ak02"), "20240101-0000",
				record(T0, "int", "30"));
		TestSupport.writeArchiveFile(archive.resolve("weather/Temperature/site"), "20240101-0000",
				record(T0, "dbl", "21.5"));
		Path tags = file("tags.properties", "antenna=^(ak\\\\d+)\\\\.");
		// The run is expected to report nodot as failed and still exit with 0.
		Path series = file("series", "ak01.servo.Azimuth", "ak02.servo.Elevation", "site.weather.Temperature", "nodot");
		// This series is listed in the series file but also excluded here, so it is skipped and no
		// weather measurement appears later.
		Path exclude = file("exclude", "site.weather.Temperature");
		Path types = file("types", "ak02.servo.Elevation float");
		TestSupport.createDatabase("batch_test");

		TestSupport.Result result = TestSupport.run(BatchASCIIToInflux.class.getName(),
				"-ma", archive.toString(), "-tf", tags.toString(), "-sf", series.toString(),
				"-ex", exclude.toString(), "-mf", types.toString(), "-iu", TestSupport.INFLUX_URL,
				"-in", "user", "-ip", "pass", "-id", "batch_test", "-tc", "2");

		assertEquals(result.output, 0, result.exitCode);
		assertTrue(result.output, result.output.contains("## Skipping : site.weather.Temperature"));
		// A series that fails leaves the others loading.
		assertTrue(result.output, result.output.contains("## Failed : nodot"));
		// T0 * 1.0 matches the double times the query returns; only ak01 has Azimuth records.
		assertEquals(List.of(List.of(T0 * 1.0, 1.5), List.of(T0 + 1_000000.0, 2.5)),
				TestSupport.query("SELECT Azimuth FROM servo", "batch_test"));
		// The type file makes float the field's main type, so the int records take the suffix.
		assertEquals(List.of(List.of(T0 * 1.0, 30.0)),
				TestSupport.query("SELECT Elevation_integer FROM servo", "batch_test"));
		// Only servo exists, because the excluded series never wrote weather.
		assertEquals(List.of(List.of("servo")), TestSupport.query("SHOW MEASUREMENTS", "batch_test"));
	}
}
