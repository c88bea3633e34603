/*
 * Holds the title and optional snippet views of a table-of-contents group row and sets both to the
 * Keren.ttf typeface.
 */
package com.fenvotra.android.adapters;

import android.view.View;
import android.widget.TextView;

import com.fenvotra.android.R;
import com.fenvotra.android.util.Fonts;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class TOCMajorRowViewHolder extends GroupViewHolder
{

	TextView title;
	TextView snippet;

	public TOCMajorRowViewHolder(View v)
	{
		super(v);
		this.title = v.findViewById(R.id.toc_title);
		title.setTypeface(Fonts.getFont(v.getContext(), "Keren.ttf"));
		this.snippet = v.findViewById(R.id.toc_snippet);
		// The group row can come from either of two layouts, so a missing toc_snippet leaves
		// snippet null instead of failing here.
		if (snippet != null)
			snippet.setTypeface(Fonts.getFont(v.getContext(), "Keren.ttf"));
	}

}
