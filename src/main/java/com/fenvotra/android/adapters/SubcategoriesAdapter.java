/*
 * Shows a list of Category rows in a RecyclerView, trimming their titles and passing taps to the
 * supplied listener. setCategories must run before setSelected or getSelected, since categories
 * stays null until then. Selection is stored on the Category objects themselves: setSelected
 * rewrites every flag and refreshes the list, and on tablets onBindViewHolder turns that flag into
 * a highlighted background.
 */
package com.fenvotra.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotra.android.R;
import com.fenvotra.android.interfaces.RecyclerViewClickListener;
import com.fenvotra.android.model.Category;
import com.fenvotra.android.views.LibraryListView;

import java.util.List;

public class SubcategoriesAdapter extends RecyclerView.Adapter<SubcategoryViewHolder>
{

	private List<Category> categories;
	private RecyclerViewClickListener listener;
	private int deviceType;
	private Context context;

	public SubcategoriesAdapter(int deviceType, Context context, RecyclerViewClickListener listener)
	{
		this.listener = listener;
		this.deviceType = deviceType;
		this.context = context;
	}

	@Override
	public SubcategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.subcategory_row, viewGroup, false);
		return new SubcategoryViewHolder(row);
	}

	@Override
	public void onBindViewHolder(SubcategoryViewHolder holder, int i)
	{
		final int position = i;
		Category category = categories.get(i);
		// Removes two fixed Hebrew substrings from the title for display only; the Category keeps
		// its full title.
		String name = category.getTitle().replace("ספרי ", "").replace("קבלה ו", "");
		holder.name.setText(name);
		// The selection is updated before the listener runs, so a listener that calls getSelected
		// sees the tapped row.
		holder.itemView.setOnClickListener(view -> {
			setSelected(position);
			listener.recyclerViewListClicked(view, position);
		});
		// Only tablets show selection; on other devices the ribbon and background stay as the
		// layout sets them.
		if (deviceType == LibraryListView.TABLET)
		{
			holder.ribbonView.setCropOffset(0, 0);
			if (category.isSelected())
			{
				holder.ribbonView.setVisibility(View.INVISIBLE);
				holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.simanya));
			}
			else
			{
				holder.ribbonView.setVisibility(View.VISIBLE);
				holder.itemView.setBackground(null);
			}
		}
	}

	@Override
	public int getItemCount()
	{
		if (categories != null)
		{
			return categories.size();
		}
		return 0;
	}

	public void setCategories(List<Category> categories)
	{
		this.categories = categories;
		// On tablets the first row starts selected; with an empty list setSelected(0) marks
		// nothing.
		if (deviceType == LibraryListView.TABLET)
			setSelected(0);
		notifyDataSetChanged();
	}

	public void setSelected(int position)
	{
		// Leaves exactly one flag true when position is in range (position 2 of 4 sets only index
		// 2); an out-of-range position clears them all.
		for (int x = 0; x < categories.size(); x++)
		{
			categories.get(x).setSelected(x == position);
		}
		notifyDataSetChanged();
	}

	public Category getSelected()
	{
		for (Category category : categories)
		{
			if (category.isSelected())
				return category;
		}
		return null;
	}

}
