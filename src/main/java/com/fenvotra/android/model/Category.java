package com.fenvotra.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A library category: its title, its subcategories (an empty list to start with) and whether it
 * is the selected one in its list.
 */
public class Category
{
	private String title;
	private List<Category> subcategories = new ArrayList<>();
	private boolean selected;

	public Category( String title )
	{
		this.title = title;
	}

	public String getTitle()
	{
		return this.title;
	}

	public List<Category> getSubcategories()
	{
		return this.subcategories;
	}

	public void setSubcategories( List<Category> subcategories )
	{
		this.subcategories = subcategories;
	}

	public boolean isSelected()
	{
		return this.selected;
	}

	public void setSelected( boolean selected )
	{
		this.selected = selected;
	}
}
