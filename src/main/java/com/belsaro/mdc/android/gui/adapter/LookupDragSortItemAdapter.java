/*
 * Binds a drag-sortable list of (id, TabGen) pairs to rows built from a caller-chosen layout. Each
 * row shows the record's two values on two lines and, when the record has a LIST segment, an image
 * loaded by a key built from that segment. Row ids come from each pair's Long, and stable ids are
 * turned on so the list can track rows while they are dragged. Holders read the grab-handle id and
 * long-press flag from the adapter, so the constructor stores them before any holder is made.
 */
package com.belsaro.mdc.android.gui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.belsaro.mdc.android.app.AppImage;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenSegment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class LookupDragSortItemAdapter extends DragItemAdapter<Pair<Long, TabGen>, LookupDragSortItemAdapter.ViewHolder> {

	private Context mContext;
	private int mLayoutId;
	private int mGrabHandleId;
	private boolean mDragOnLongPress;
	private ArrayList<Pair<Long, TabGen>> mList;

	public LookupDragSortItemAdapter(Context context,
			ArrayList<Pair<Long, TabGen>> list, int layoutId,
			int grabHandleId, boolean dragOnLongPress) {
		mContext = context;
		mList = list;
		mLayoutId = layoutId;
		mGrabHandleId = grabHandleId;
		mDragOnLongPress = dragOnLongPress;
		// Stable ids must be on before the list is handed over, so each row keeps its Long id as
		// it moves during a drag.
		setHasStableIds(true);
		setItemList(list);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		Pair<Long, TabGen> pair = mList.get(position);
		TabGen genrec = pair.second;
		TabGenSegment genRecSegment = genrec.getTabGenSegment(TabGenSegment.RecType.LIST);
		TextView txtValueToDisplay = holder.txt;
		ProgressBar itemImageProgress = holder.prgr;
		ImageView itemImage = holder.img;
		// The values are read as HTML, so val01 "A" and val02 "B" become "A<br/>B" and show as two
		// lines.
		String stringToDisplay = genrec.getVal01() + "<br/>" + genrec.getVal02();
		txtValueToDisplay.setText(Html.fromHtml(stringToDisplay));
		// Items without a LIST segment get no image load, so the image of a recycled holder is
		// cleared.
		if (genRecSegment != null) {
			// A segment whose rectype prints as R and whose val01 is 7 gives the key "R/7".
			String imgKey = genRecSegment.getRectype() + "/" + genRecSegment.getVal01();
			
			// A new AppImage is taken on each bind and given the key, the holder's progress bar
			// and, last, the target image view.
			AppImage appImage = AppImage.with(mContext);
			appImage.loadDefault(imgKey);
			appImage.progress(itemImageProgress);
			appImage.into(itemImage);
		} else {
			itemImage.setImageDrawable(null);
		}
	}

	@Override
	public long getUniqueItemId(int position) {	// draglistview 1.7: the stable id (getItemId is final there)
		return mItemList.get(position).first;
	}

	/**
	 * Inner rather than static, so the super call can read the adapter's grab-handle id and
	 * long-press flag.
	 */
	class ViewHolder extends DragItemAdapter.ViewHolder {
		TextView txt;
		ImageView img;
		ProgressBar prgr;
		ViewHolder(final View itemView) {
			super(itemView, mGrabHandleId, mDragOnLongPress);
			// All three ids must exist in the layout passed as layoutId, or binding fails on a
			// null view.
			txt = itemView.findViewById(R.id.itemValue);
			img = itemView.findViewById(R.id.itemImage);
			prgr = itemView.findViewById(R.id.itemImageProgress);
		}

		@Override
		public void onItemClicked(View view) {

		}

		@Override
		public boolean onItemLongClicked(View view) {
			return true;
		}
	}

}
