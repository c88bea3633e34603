/*
 * Simple XML root that holds the catalog's book elements directly, with no wrapper list element.
 */
package com.fenvotra.android.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root( name = "library" )
public class Library
{
	@ElementList( inline = true )
	public List<Book> books;
}
