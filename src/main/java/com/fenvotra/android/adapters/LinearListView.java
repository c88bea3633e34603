/*
 * Lays out every item of a ListAdapter as a plain child of a LinearLayout, with no scrolling or
 * view recycling. A data-set observer rebuilds all children from scratch whenever the adapter
 * reports a change. Each enabled item gets a click listener that passes its position and the
 * adapter's item id to the registered OnItemClickListener.
 */
package com.fenvotra.android.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class LinearListView extends LinearLayout {
	public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View v, int position, long id);
    }

    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;

    /**
     * Cached from areAllItemsEnabled when the adapter is set; when it is true, the per-item
     * isEnabled checks are skipped.
     */
    private boolean areAllItemsSelectable;

	private DataSetObserver dataObserver = new DataSetObserver() {
		public void onChanged() {
			setupChildren();
		}

		public void onInvalidated() {
			setupChildren();
		}
	};

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearListView(Context context) {
		this(context, null);
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregisters from the old adapter first, so its later changes no longer rebuild this
		// view.
		if(this.adapter != null)
			this.adapter.unregisterDataSetObserver(dataObserver);

		this.adapter = adapter;

		if(this.adapter != null) {
			this.adapter.registerDataSetObserver(dataObserver);
			areAllItemsSelectable = this.adapter.areAllItemsEnabled();
		}

		setupChildren();
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

    public final OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public boolean performItemClick(View v, int position, long id) {
        if(onItemClickListener != null) {
            onItemClickListener.onItemClick(this, v, position, id);
            return true;
        }

        return false;
    }

	private void setupChildren() {
		removeAllViews();

		if(adapter == null)
			return;

		for(int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh view for each item on every
			// rebuild.
			View v = adapter.getView(i, null, this);

			if(areAllItemsSelectable  ||  adapter.isEnabled(i))
				v.setOnClickListener(new InternalOnClickListener(i));
			
			// Index -1 appends the child at the end, and the true flag stops each child from
			// requesting its own layout.
			addViewInLayout(v, -1, v.getLayoutParams(), true);
		}
	}
	
	private class InternalOnClickListener implements OnClickListener {
		int position;
		public InternalOnClickListener(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			if(onItemClickListener != null  &&  adapter != null)
				onItemClickListener.onItemClick(LinearListView.this, v ,position, adapter.getItemId(position));
		}
	};
}
