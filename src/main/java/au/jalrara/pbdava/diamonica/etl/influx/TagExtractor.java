package au.jalrara.pbdava.diamonica.etl.influx;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One entry of the tag file, tagName=regular expression: takes a tag value out of a series name.
 */
public class TagExtractor 
{
	private final Pattern pattern;
	
	private TagExtractor(Pattern pattern) 
	{
		this.pattern = pattern;
	}
	
	public static TagExtractor fromString(String regex)
	{
		return new TagExtractor(Pattern.compile(regex));
	}
	
	/**
	 * The value is group 1 of the first match, or the whole match where the pattern has no group.
	 * The whole match is cut out of the held name; with no match the name is left as it is.
	 */
	public Optional<String> apply(Holder nameHolder)
	{
		Matcher m = pattern.matcher(nameHolder.get());
		
		if (!m.find()) return Optional.empty();
		
		String name = nameHolder.get();
		
		nameHolder.set(name.substring(0, m.start()) + name.substring(m.end()));
		
		return Optional.ofNullable(m.groupCount() > 0 ? m.group(1) : m.group());
	}
	
	public static class Holder 
	{
		private String name;
		
		public Holder(String name) 
		{
			this.name = name;
		}
		
		public String get() 
		{
			return name;
		}
		
		public void set(String name) 
		{
			this.name = name;
		}
	}
}
