/*
 * Feeds Category rows to a list widget and tracks the selection through each Category's own
 * selected flag. On phones a selected row hides its ribbon and gets a highlight background. On
 * tablets rows alternate light and dark tab backgrounds by position, open when selected and closed
 * otherwise. setSelected clears every other flag and triggers a redraw, and getSelected returns
 * the first flagged item or null.
 */
package com.fenvotra.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvotra.android.R;
import com.fenvotra.android.model.Category;
import com.fenvotra.android.util.Fonts;
import com.fenvotra.android.views.CropImageView;
import com.fenvotra.android.views.LibraryListView;

import java.util.List;

public class CategoriesAdapter extends BaseAdapter {
    private int deviceType;
	private Context context;
	private List<Category> items;
	
	public CategoriesAdapter(Context context, List<Category> items, int deviceType) {
		this.context = context;
		this.items = items;
        this.deviceType = deviceType;
		// On tablets the first category starts selected, so the list must not be empty there or
		// get(0) throws; the caller's list object itself is changed.
		if(deviceType == LibraryListView.TABLET)
		    items.get(0).setSelected(true);
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so listeners such as LinearListView's get the same id for all
		// items and must rely on the position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
		    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.category_row, parent, false);
		}
        TextView title = convertView.findViewById(R.id.category_name);
        title.setTypeface(Fonts.getFont(context, "Keren.ttf"));

        final Category category = items.get(position);
        // Removes a fixed literal substring from the displayed title; the Category keeps its full
        // title.
        title.setText(category.getTitle().replace("קבלה_ו", ""));

        if (deviceType == LibraryListView.PHONE) {
            CropImageView ribbon = (CropImageView) convertView.findViewById(R.id.ribbon_closed);
            ribbon.setCropOffset(0, 0);
            if (category.isSelected()) {
                ribbon.setVisibility(View.INVISIBLE);
                convertView.setBackground(context.getResources().getDrawable(R.drawable.simanya));
            } else {
                ribbon.setVisibility(View.VISIBLE);
                convertView.setBackground(null);
            }
        } else if (category.isSelected()) {
            // Position parity picks the shade: rows 0, 2 and 4 get the light tab, and rows 1, 3
            // and 5 get the dark one.
            convertView.setBackground(context.getResources()
                    .getDrawable(position % 2 == 0 ? R.drawable.lightopentab : R.drawable.darkopentab));
        } else {
            convertView.setBackground(context.getResources()
                    .getDrawable(position % 2 == 0 ? R.drawable.lightclosedtab : R.drawable.darkclosedtab));
        }
		return convertView;
	}

    public void setSelected(int index) {
        for(int i = 0; i < items.size(); i++)
            items.get(i).setSelected(i == index);
        notifyDataSetChanged();
    }

    public Category getSelected() {
        for(Category category : items)
            if(category.isSelected())
                return category;
        return null;
    }

}
