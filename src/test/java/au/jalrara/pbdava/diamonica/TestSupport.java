package au.jalrara.pbdava.diamonica;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.influxdb.InfluxDB;
import org.influxdb.InfluxDBFactory;
import org.influxdb.dto.Query;
import org.influxdb.dto.QueryResult;

/**
 * Runs the programs in a child JVM, writes small archives and reads InfluxDB back.
 */
public final class TestSupport {

	public static final String INFLUX_URL = "http://127.0.0.1:8086";

	/** 2024-01-01 00:00:00 UTC in microseconds since 1970. */
	public static final long T0 = 1704067200_000000L;

	public static final class Result {
		public final int exitCode;
		public final String output;

		Result(int exitCode, String output) {
			this.exitCode = exitCode;
			this.output = output;
		}
	}

	/** Runs a main class with the test's class path; standard error is merged into the output. */
	public static Result run(String mainClass, String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(List.of(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), mainClass));
		Collections.addAll(command, args);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Result(process.waitFor(), output);
	}

	/** An archive line: BAT in hex, then type and value. */
	public static String record(long unixMicros, String type, String value) {
		return Long.toHexString(40587L * 86400L * 1000000L + unixMicros) + "\t" + type + "\t" + value + "\t";
	}

	/** Writes a text file of lines into dir. */
	public static Path writeFile(Path dir, String name, String... lines) throws IOException {
		return Files.write(dir.resolve(name), List.of(lines));
	}

	/** Writes one archive file, zipped where its name ends in .zip. */
	public static void writeArchiveFile(Path dir, String name, String... lines) throws IOException {
		Files.createDirectories(dir);
		byte[] text = (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8);
		if (!name.endsWith(".zip")) {
			Files.write(dir.resolve(name), text);
			return;
		}
		try (OutputStream out = Files.newOutputStream(dir.resolve(name));
				ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry(name.replace(".zip", "")));
			zip.write(text);
		}
	}

	/** Creates the database anew, empty. */
	public static void createDatabase(String database) {
		query("DROP DATABASE " + database, database);
		query("CREATE DATABASE " + database, database);
	}

	/** The rows of the first series a query gives, times in microseconds; none where it gives none. */
	public static List<List<Object>> query(String command, String database) {
		InfluxDB influxDB = InfluxDBFactory.connect(INFLUX_URL);
		try {
			QueryResult result = influxDB.query(new Query(command, database), TimeUnit.MICROSECONDS);
			List<QueryResult.Series> series = result.getResults().get(0).getSeries();
			return series == null ? List.of() : series.get(0).getValues();
		} finally {
			influxDB.close();
		}
	}
}
