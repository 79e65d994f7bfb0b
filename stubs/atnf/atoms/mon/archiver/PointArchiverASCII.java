// Stand-in for MoniCA's ASCII archive reader, which no registry serves: written from this
// project's callers only. It reads the archive from disk as the README describes: the records of
// series "source.a.b.c" live in <MoniCA.ArchiveDir>/a/b/c/source/, in files named yyyyMMdd-HHmm
// (UTC time of the file's first record), plain text or zipped, one line a record:
// <BAT in hex>\t<type>\t<value>\t[A]
package atnf.atoms.mon.archiver;

import atnf.atoms.mon.PointData;
import atnf.atoms.mon.PointDescription;
import atnf.atoms.time.AbsTime;
import atnf.atoms.time.RelTime;
import atnf.atoms.util.Angle;
import atnf.atoms.util.HourAngle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipInputStream;

public class PointArchiverASCII {

	/** The most records one extract returns. */
	private static final int MAX_NUM_RECORDS = 100000;

	private static final DateTimeFormatter FILE_NAME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmm");

	private static final DateTimeFormatter UTC_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private static final long MINUTE = 60L * 1000000L;

	private final Path archiveDir;

	public PointArchiverASCII() {
		this.archiveDir = Paths.get(System.getProperty("MoniCA.ArchiveDir"));
	}

	public int getMaxNumRecords() {
		return MAX_NUM_RECORDS;
	}

	/**
	 * The point's records with start <= time <= end, oldest first, at most maxNum.
	 */
	public Vector<PointData> extractDeep(PointDescription pd, AbsTime start, AbsTime end, int maxNum) {
		Vector<PointData> result = new Vector<>();
		Path dir = archiveDir.resolve(pd.getName().replace('.', '/').replaceFirst("^/", "")).resolve(pd.getSource());
		if (!Files.isDirectory(dir))
			return result;
		String seriesName = pd.getSource() + "." + pd.getName();
		int limit = Math.min(maxNum, MAX_NUM_RECORDS);
		try {
			List<Path> files;
			try (Stream<Path> list = Files.list(dir)) {
				files = list.filter(p -> p.getFileName().toString().matches("\\d{8}-\\d{4}(\\.zip)?"))
						.sorted().collect(Collectors.toList());
			}
			for (int i = 0; i < files.size() && result.size() < limit; i++) {
				if (end.isBefore(fileStart(files.get(i))))
					break;
				// A file ends before the minute after the next file's first record.
				if (i + 1 < files.size() && !start.isBefore(fileStart(files.get(i + 1)).add(MINUTE)))
					continue;
				try (BufferedReader in = open(files.get(i))) {
					String line;
					while ((line = in.readLine()) != null && result.size() < limit) {
						if (line.isBlank())
							continue;
						PointData record = parse(seriesName, line);
						if (!record.getTimestamp().isBefore(start) && !end.isBefore(record.getTimestamp()))
							result.add(record);
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return result;
	}

	private static AbsTime fileStart(Path file) {
		String name = file.getFileName().toString().substring(0, 13);
		return AbsTime.factory(LocalDateTime.parse(name, FILE_NAME).format(UTC_TIME));
	}

	private static BufferedReader open(Path file) throws IOException {
		InputStream in = Files.newInputStream(file);
		if (file.toString().endsWith(".zip")) {
			ZipInputStream zip = new ZipInputStream(in);
			zip.getNextEntry();
			in = zip;
		}
		return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	private static PointData parse(String seriesName, String line) {
		String[] fields = line.split("\t");
		AbsTime timestamp = bat(fields[0]);
		String value = fields.length > 2 ? fields[2] : "";
		Object data;
		switch (fields[1]) {
		case "dbl": data = Double.valueOf(value); break;
		case "flt": data = Float.valueOf(value); break;
		case "int": data = Integer.valueOf(value); break;
		case "long": data = Long.valueOf(value); break;
		case "short": data = Short.valueOf(value); break;
		case "str": data = value; break;
		case "bool": data = Boolean.valueOf(value); break;
		case "abst": data = bat(value); break;
		case "relt": data = new RelTime(Long.parseLong(value)); break;
		case "ang": data = new Angle(Double.parseDouble(value)); break;
		case "hr": data = new HourAngle(Double.parseDouble(value)); break;
		case "null": data = null; break;
		default: throw new IllegalArgumentException("Unknown type in archive line: " + line);
		}
		return new PointData(seriesName, timestamp, data);
	}

	/** BAT in hexadecimal, "0x" allowed. */
	private static AbsTime bat(String hex) {
		return AbsTime.factory(Long.parseUnsignedLong(hex.replaceFirst("^0x", ""), 16));
	}
}
