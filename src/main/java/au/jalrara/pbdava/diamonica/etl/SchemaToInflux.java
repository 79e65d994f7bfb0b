/*
 * For each series name in an archive listing, prints the name and its converted Influx form joined
 * by "=", to the output file or to stdout. Lines are read lazily, and reading stops after limit
 * names.
 */
package au.jalrara.pbdava.diamonica.etl;

import au.jalrara.pbdava.diamonica.etl.influx.PointDataToInflux;
import au.jalrara.sparkle.common.LoanUtils;
import au.jalrara.sparkle.common.args4j.ArgsApp;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.stream.Stream;

import org.kohsuke.args4j.Option;

public class SchemaToInflux extends ArgsApp {

    @Option(name = "-ml", required = true, 
    		usage = "Monica archive listing",	    		
    		aliases = {"--monica-listing"})
	private String monicaListingPath;
    
    @Option(name = "-tf", required = true, 
    		usage = "Tag file",	    		
    		aliases = {"--tag-file"})
	private String tagFile;
    
    @Option(name = "-of", required = false, 
    		usage = "Outptu file name (def = stdout)",	    		
    		aliases = {"--output-file"})
	private String outputFilePath;
  
    
    @Option(name = "-l", required = false, 
    		usage = "Limit ouput (def = no limit)",	    		
    		aliases = {"--limit"})
	private long limit = Long.MAX_VALUE;

    public static void main(String[] args) throws Exception {
        ArgsApp.runApp(args, new SchemaToInflux());
    }
     
	@Override
	protected void run() throws Exception {
		File monicaListing = new File(this.monicaListingPath);
		PointDataToInflux converter = PointDataToInflux.fromProperties(this.tagFile);
		// The chosen stream, either the file or System.out, is handed to LoanUtils, which passes
		// it back as a closeable that must be cast to PrintStream.
		LoanUtils.withCloseable(outputFilePath != null ? new PrintStream(outputFilePath) : System.out, 
				closeable -> {
			PrintStream out = (PrintStream) closeable;
		    	// try-with-resources closes the file behind Files.lines once the names are
		    	// printed, even if a conversion throws.
		    	try (Stream<String> lines = Files.lines(monicaListing.toPath())) {
		    		lines.limit(limit)
		    			.map(n -> String.join("=", n, converter.convertName(n).toString()))
		    			.forEach(out::println);
		    	}
		    	
		});

	}

}
