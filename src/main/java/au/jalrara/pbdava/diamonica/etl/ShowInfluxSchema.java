/*
 * Summarises the Influx schema that an archive listing would produce. run converts every listed
 * series name and adds it to an InfluxSchema, then prints each measure. First comes the measure
 * name with each tag and at most tagValueLimit of its sorted values. Then come its fields sorted
 * by name, at most fieldLimit of them, each with its tag names passed through SetUtils.diff
 * against the measure's common tags.
 */
package au.jalrara.pbdava.diamonica.etl;

import au.jalrara.pbdava.diamonica.etl.influx.PointDataToInflux;
import au.jalrara.pbdava.diamonica.etl.influx.schema.InfluxSchema;
import au.jalrara.pbdava.diamonica.etl.influx.schema.MeasureSchema;
import au.jalrara.sparkle.common.LoanUtils;
import au.jalrara.sparkle.common.args4j.ArgsApp;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Set;
import java.util.stream.Collectors;

import org.kohsuke.args4j.Option;

public class ShowInfluxSchema extends ArgsApp {

    @Option(name = "-ml", required = true, 
    		usage = "Monica archive listing",	    		
    		aliases = {"--monica-listing"})
	private String monicaListingPath;
    
    @Option(name = "-tl", required = false, 
    		usage = "Tag value limit(def = 3)",	    		
    		aliases = {"--tag-value-limit"})
	private int tagValueLimit = 3;
    
    @Option(name = "-fl", required = false, 
    		usage = "Field limit (def = 100",	    		
    		aliases = {"--field-limit"})
	private int fieldLimit = 100;
    
    @Option(name = "-tf", required = true, 
    		usage = "Tag file",	    		
    		aliases = {"--tag-file"})
	private String tagFile;
    
    @Option(name = "-of", required = false, 
    		usage = "Outptu file name (def = stdout)",	    		
    		aliases = {"--output-file"})
	private String outputFilePath;
  

    public static void main(String[] args) throws Exception {
        ArgsApp.runApp(args, new ShowInfluxSchema());
    }
    
    
    private void printMeasureSchema(MeasureSchema ms, PrintStream out) {    	
    	Set<String> commonTags = ms.getCommonTagNames();
    	// A measure line looks like "m {host=[a b c ...],site=[x ...]}"; the trailing "..." is
    	// printed whether or not any values were cut.
    	out.format("%s {%s}\n", 
    			ms.getName(), 
    			ms.geAllTagNamesAndValues()
    				.entrySet()
    				.stream()
    				.map(e -> String.format(
    						"%s=[%s ...]", 
    						e.getKey(), 
    						e.getValue()
    							.stream()
    							.sorted()
    							.limit(tagValueLimit)
    							.collect(Collectors.joining(" "))))
    				.collect(Collectors.joining(",")));
    	ms	.getFields()
	    	.stream()
	    	.sorted((a,b) -> a.getName().compareTo(b.getName()))
	    	.limit(fieldLimit)
	    	.forEach(n -> out.format("\t%s: %s\n", n.getName(), SetUtils.diff(n.getTagNames(), commonTags)));
    	// The marker is printed only when the limit left fields out.
    	if(ms.getFields().size() > fieldLimit)
    		out.format("\t...\n");
	}


	@Override
	protected void run() throws Exception {
		File monicaListing = new File(this.monicaListingPath);
		PointDataToInflux converter = PointDataToInflux.fromProperties(this.tagFile);
		InfluxSchema influxSchema =	new InfluxSchema();
	    // The whole listing is read and every name added before anything is printed, so each
	    // measure summary covers all lines.
	    Files.readAllLines(monicaListing.toPath()).stream()
	    	.map(converter::convertName)
	    	.forEach(influxSchema::addMeasureInstance);

		LoanUtils.withCloseable(outputFilePath != null ? new PrintStream(outputFilePath) : System.out, 
				closeable -> {
			PrintStream out = (PrintStream) closeable;
		    influxSchema.getMeasures().stream()
		    	.forEach(m -> printMeasureSchema(m, out));
		});

	}

}
