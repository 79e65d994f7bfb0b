/*
 * Registers the two sink classes under the keys db and file, so the ArgsObjectFactory base can
 * create whichever one a key selects.
 */
package au.jalrara.pbdava.diamonica.etl.influx.cmd;

import au.jalrara.pbdava.diamonica.etl.influx.InfluxDbSink;
import au.jalrara.pbdava.diamonica.etl.influx.InfluxFileSink;
import au.jalrara.pbdava.diamonica.etl.influx.InfluxSink;
import au.jalrara.sparkle.common.args4j.ArgsObjectFactory;

public class InfluxSinkFactory extends ArgsObjectFactory<InfluxSink> 
{
	public InfluxSinkFactory()
	{
		registerClass("db", InfluxDbSink.class);
		registerClass("file", InfluxFileSink.class);
	}
}
