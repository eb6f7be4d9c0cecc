package org.evlaro.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.dravator.player.R;

/**
 * Adapter of the player's episode/event grid over IndexEntry objects. Style 0 shows episode
 * numbers (item_movie_num); style 1 names with dates, 2 names only, 3 names with dates and the
 * entry's picture (item_movie_name). Checked entries get the selected background.
 */
public class GridViewAdapter extends BaseAdapter {

	private static final int STYLE_NUM = 0;
	private static final int STYLE_NAME_NO_DATE = 2;
	private static final int STYLE_NAME_PIC = 3;

	/**
	 * The adapter's own list, holding the same entries as the caller's: callers appending more
	 * entries add them here and to their list, then call flushList.
	 */
	public ArrayList<Object> alObjects;

	private final LayoutInflater inflater;
	private final boolean showCheck;
	private final int style;

	public GridViewAdapter(Context context, List<Object> list, boolean showCheck, int style) {
		this.inflater = LayoutInflater.from(context);
		this.alObjects = new ArrayList<Object>(list);
		this.showCheck = showCheck;
		this.style = style;
	}

	@Override
	public int getCount() {
		return alObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return alObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IndexEntry entry = (IndexEntry) alObjects.get(position);
		boolean checked = showCheck && entry.getCheckstatus() == 1;
		View row = convertView;
		if (style == STYLE_NUM) {
			if (row == null) {
				row = inflater.inflate(R.layout.item_movie_num, parent, false);
			}
			((TextView) row.findViewById(R.id.Item_Movie_Num)).setText(entry.getSrcNum());
			row.findViewById(R.id.Item_Layout).setBackgroundResource(
					checked ? R.drawable.select_movie_num_backgroud : 0);
		} else {
			if (row == null) {
				row = inflater.inflate(R.layout.item_movie_name, parent, false);
			}
			TextView name = (TextView) row.findViewById(R.id.Item_Movie_Name);
			TextView time = (TextView) row.findViewById(R.id.Item_Movie_Time);
			name.setText(entry.getSrcName());
			name.setCompoundDrawablesWithIntrinsicBounds(
					style == STYLE_NAME_PIC ? entry.getsrcDrawableID() : 0, 0, 0, 0);
			time.setText(entry.getSrcData());
			time.setVisibility(style == STYLE_NAME_NO_DATE ? View.GONE : View.VISIBLE);
			row.findViewById(R.id.Item_Layout).setBackgroundResource(
					checked ? R.drawable.select_movie_backgroud : 0);
		}
		return row;
	}

	/** Redraws the grid from alObjects when flush is true (after entries were appended). */
	public void flushList(boolean flush) {
		if (flush) {
			notifyDataSetChanged();
		}
	}

	public void clear() {
		alObjects.clear();
		notifyDataSetChanged();
	}
}
