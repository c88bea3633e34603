/*
 * One search hit read from XML, carrying a hit count that ranks it against the other hits.
 */
package com.fenvotra.android.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root( name = "match" )
public class Match implements Comparable
{
	@Element( required = false )
	public String ID;

	@Element( required = false )
	public String tags;

	@Element( required = false )
	public String title;

	@Element( required = false )
	public String description;

	@Element( required = false )
	public int revision;

	@Element( required = false )
	public String author;

	@Element( required = false )
	public int hits;

	@Override
	public int compareTo( Object o )
	{
		// Subtracts this.hits from the other match's hits, so sorting runs in descending order:
		// for hits 5 and 2 this gives 2 - 5 = -3, which puts the 5-hit match first.
		return ( ( Match ) o ).hits - this.hits;
	}
}
