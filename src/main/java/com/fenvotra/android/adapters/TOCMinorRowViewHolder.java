/*
 * Holds the title and snippet views of a table-of-contents child row and applies the Keren.ttf
 * typeface to both. Unlike the group holder, it expects the layout to have toc_snippet and uses it
 * without a null check.
 */
package com.fenvotra.android.adapters;

import android.view.View;
import android.widget.TextView;

import com.fenvotra.android.R;
import com.fenvotra.android.util.Fonts;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class TOCMinorRowViewHolder extends ChildViewHolder
{

	TextView title;
	TextView snippet;

	public TOCMinorRowViewHolder(View v)
	{
		super(v);
		this.title = v.findViewById(R.id.toc_title);
		title.setTypeface(Fonts.getFont(v.getContext(), "Keren.ttf"));
		this.snippet = v.findViewById(R.id.toc_snippet);
		snippet.setTypeface(Fonts.getFont(v.getContext(), "Keren.ttf"));

	}

}
