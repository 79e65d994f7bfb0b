/*
 * Prints one series name for each archive directory that holds data files. run walks the tree
 * under the archive path. For each file whose full path ends in eight digits, a dash and four
 * digits, with an optional .zip, the visitor takes the file's directory relative to the archive
 * root, turns it into a series name with EtlUtils.pathToSeriesName and prints it.
 */
package au.jalrara.pbdava.diamonica.etl;

import au.jalrara.sparkle.common.args4j.ArgsApp;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.kohsuke.args4j.Option;

public class ACIIListSeries extends ArgsApp {
	
    @Option(name = "-ma", required = true, 
    		usage = "Path to open monica archive",	    		
    		aliases = {"--monica-archive"})
	private String monicaArchivePath;

    public static void main(String[] args) throws Exception {
        ArgsApp.runApp(args, new ACIIListSeries());
    }
    
   private static final Pattern MONICA_DATA_FILE = Pattern.compile(".*/\\d{8}-\\d{4}(\\.zip)?");
   
   static class MyFileVisitor extends SimpleFileVisitor<Path> {
	   
	   private final Path basePath;
	   
	   MyFileVisitor(Path basePath) {
		   this.basePath = basePath;
	   }
	   
       @Override
       public FileVisitResult 
         visitFile(Path file, BasicFileAttributes attrs) 
           throws IOException {            
           if (MONICA_DATA_FILE.matcher(file.toString()).matches()) { 
        	   Stream.of(file.getParent())
        	   .map(basePath::relativize)
        	   .map(Path::toString)        	   
        	   .map(EtlUtils::pathToSeriesName)
        	   .forEach(System.out::println);                        
               // Skipping siblings leaves the rest of this directory unvisited, so each directory
               // is printed only once.
               return FileVisitResult.SKIP_SIBLINGS;
           }   
           return super.visitFile(file, attrs);
       }
   }
    
	@Override
	protected void run() throws Exception {		
		final File monicaHome = new File(this.monicaArchivePath);
		final Path monicaHomePath = monicaHome.toPath();
		Files.walkFileTree(monicaHomePath, new MyFileVisitor(monicaHomePath));		
	}

}
