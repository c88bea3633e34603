/*
 * XML root for a search reply, with its match elements placed inline beneath it.
 */
package com.fenvotra.android.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root( name = "results" )
public class Results
{
	@ElementList( inline = true )
	public List<Match> matches;
}
