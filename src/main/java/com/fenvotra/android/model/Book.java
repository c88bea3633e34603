/*
 * XML-mapped book record. Simple XML fills the public optional elements, while the categories,
 * parsed date and download state are derived later by presenters and kept only in memory.
 * Equality, and therefore List.contains, depends on the ID alone.
 */
package com.fenvotra.android.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root( name = "book" )
public class Book
{
	public enum DownloadState
	{
		not,
		downloading,
		downloaded
	}

	@Element( required = false )
	public String ID;

	@Element( required = false )
	public String tags;

	@Element( required = false )
	public String title;

	@Element( required = false )
	public String created;

	@Element( required = false )
	public String description;

	@Element( required = false )
	public String revision;

	@Element( required = false )
	public String author;

	/**
	 * Not read from XML; addCategory appends to it, so it grows with every call.
	 */
	private List<String> categories = new ArrayList<>();
	private Date date;
	private DownloadState downloadState = DownloadState.not;

	public Book()
	{
	}

	public List<String> getCategories()
	{
		return this.categories;
	}

	public void addCategory( String newCategory )
	{
		this.categories.add( newCategory );
	}

	public Date getDate()
	{
		return date;
	}

	public void setDate( Date date )
	{
		this.date = date;
	}

	public DownloadState getDownloadState()
	{
		return this.downloadState;
	}

	public void setDownloadState( DownloadState state )
	{
		this.downloadState = state;
	}

	public String getAuthor()
	{
		// A null author becomes an empty string, so callers can call contains on the result
		// directly.
		return this.author == null ? "" : this.author;
	}

	public String getID()
	{
		return this.ID;
	}

	@Override
	public boolean equals( Object obj )
	{
		// Books match on ID alone, so two books whose IDs are both null count as equal.
		return obj instanceof Book && java.util.Objects.equals( getID(), ( ( Book ) obj ).getID() );
	}
}
