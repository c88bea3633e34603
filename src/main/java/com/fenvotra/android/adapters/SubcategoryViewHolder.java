/*
 * Caches the name text and ribbon image views of one subcategory row and applies the Keren.ttf
 * typeface once, when the holder is created; SubcategoriesAdapter reads both fields directly.
 */
package com.fenvotra.android.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotra.android.R;
import com.fenvotra.android.util.Fonts;
import com.fenvotra.android.views.CropImageView;

public class SubcategoryViewHolder extends RecyclerView.ViewHolder
{

	TextView name;
	CropImageView ribbonView;

	public SubcategoryViewHolder(View v)
	{
		super(v);
		this.name = v.findViewById(R.id.subcategory_name);
		name.setTypeface(Fonts.getFont(v.getContext(), "Keren.ttf"));
		this.ribbonView = v.findViewById(R.id.ribbon_closed);
	}

}
