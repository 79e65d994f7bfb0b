// Stand-in for MoniCA's atnf.atoms.time.AbsTime, which no registry serves: written from this
// project's callers only. BAT here is microseconds since MJD 0 (1858-11-17 00:00 UTC); leap
// seconds are ignored.
package atnf.atoms.time;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * An absolute time, held as BAT.
 */
public class AbsTime {

	public enum Format { UTC_STRING }

	/** Microseconds from MJD 0 to 1970-01-01 (MJD 40587). */
	private static final long UNIX_EPOCH_BAT = 40587L * 86400L * 1000000L;

	private static final DateTimeFormatter ARG_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private static final DateTimeFormatter UTC_FORMAT =
			DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS").withZone(ZoneOffset.UTC);

	private final long bat;

	private AbsTime(long bat) {
		this.bat = bat;
	}

	public static AbsTime factory(long bat) {
		return new AbsTime(bat);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss", in UTC.
	 */
	public static AbsTime factory(String utc) {
		Instant instant = LocalDateTime.parse(utc, ARG_FORMAT).toInstant(ZoneOffset.UTC);
		return new AbsTime(UNIX_EPOCH_BAT + ChronoUnit.MICROS.between(Instant.EPOCH, instant));
	}

	public boolean isBefore(AbsTime other) {
		return bat < other.bat;
	}

	public AbsTime add(long micros) {
		return new AbsTime(bat + micros);
	}

	/** Microseconds since 1970-01-01 UTC. */
	public long getAsTimestampMicroSec() {
		return bat - UNIX_EPOCH_BAT;
	}

	public Date getAsDate() {
		return new Date(Math.floorDiv(getAsTimestampMicroSec(), 1000L));
	}

	public String toString(Format format) {
		long micros = getAsTimestampMicroSec();
		return UTC_FORMAT.format(Instant.ofEpochSecond(Math.floorDiv(micros, 1000000L),
				Math.floorMod(micros, 1000000L) * 1000L));
	}

	@Override
	public String toString() {
		return toString(Format.UTC_STRING);
	}
}
