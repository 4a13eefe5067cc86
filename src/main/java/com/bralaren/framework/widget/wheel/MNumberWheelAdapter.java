/*
 * Shows a list of integers as centered text rows in a TosGallery wheel and colors the row at the
 * gallery's selected position differently from the rest. getView binds each row, tags it with its
 * position, colors it and records it in mItemViews. When the gallery reports that a fling has
 * ended, setItemView() walks every recorded row and recolors it from its tag. Subclasses can
 * change the row look through createItemView and the two color getters.
 */
package com.bralaren.framework.widget.wheel;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MNumberWheelAdapter extends BaseAdapter
{
	protected Context mContext = null;
	protected TosGallery mGallery = null;
	/**
	 * Can be replaced by setData; if it is null, getCount gives 0.
	 */
	protected ArrayList<Integer> mData = new ArrayList<Integer>();
	/**
	 * Every TextView handed out by getView, kept without duplicates, so recoloring after a fling
	 * also reaches rows the gallery recycled; it grows only when the gallery asks for new rows.
	 */
	protected ArrayList<TextView> mItemViews = new ArrayList<TextView>();
	/**
	 * The selected position changes when a fling settles, so all known rows are recolored at that
	 * point.
	 */
	protected TosGallery.OnEndFlingListener mFlingListener = new TosGallery.OnEndFlingListener()
	{
		@Override
		public void onEndFling(TosGallery v)
		{
			setItemView();
		}
	};
	
	public MNumberWheelAdapter(Context context, TosGallery gallery, ArrayList<Integer> datas)
	{
		mContext = context;
		mGallery = gallery;
		mData = datas;
		// With no gallery, no fling listener is set and both setItemView methods do nothing.
		if(mGallery!=null)
		{
			mGallery.setOnEndFlingListener(mFlingListener);
		}
	}
	public MNumberWheelAdapter(Context context, TosGallery gallery)
	{
		this(context, gallery, 0, 0);
	}
	/**
	 * Range is inclusive: (1, 5) gives 1, 2, 3, 4, 5; a minValue above maxValue gives an empty
	 * list, and the two-argument constructor gives the single value 0.
	 */
	public MNumberWheelAdapter(Context context, TosGallery gallery, int minValue, int maxValue)
	{
		this(context, gallery, new ArrayList<Integer>());
		for(int i=minValue;i<=maxValue;i++)
		{
			mData.add(i);
		}
	}
	
	/**
	 * Only notifies; each row's color is refreshed when the gallery binds it again in getView.
	 */
	public void setData(ArrayList<Integer> data)
	{
		mData = data;
		notifyDataSetChanged();
	}
	@Override
	public int getCount()
	{
		return mData!=null?mData.size():0;
	}

	@Override
	public Object getItem(int position)
	{
		// Gives -1 when there is no list at all.
		return mData!=null?mData.get(position):-1;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// vHolder is set in the creation branch, and from convertView otherwise, so recycled views
		// must be the TextViews this adapter created.
		TextView vHolder = null;
		if(null == convertView)
		{
			convertView = createItemView();
			vHolder = (TextView) convertView;
			convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if(null == vHolder)
		{
			vHolder = (TextView) convertView;
		}
		
		// The position is stored as an Integer and read back by setItemView() through toString and
		// parseInt, so the tag must stay a plain number.
		vHolder.setTag(position);
		vHolder.setText(getItem(position).toString());
		// Coloring at bind time means rows scrolled into view show the right color before the next
		// fling ends.
		setItemView(vHolder, position);
		if(!mItemViews.contains(vHolder))
		{
			mItemViews.add(vHolder);
		}
		
		return convertView;
	}
	
	protected TextView createItemView()
	{
		TextView vItem = new TextView(mContext);
		vItem.setGravity(Gravity.CENTER);
		vItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		vItem.setTextColor(Color.BLACK);
		
		return vItem;
	}
	
	protected void setItemView()
	{
		if(mGallery != null)
		{
			for(int i=0;i<mItemViews.size();i++)
			{
				TextView tv = mItemViews.get(i);
				// For example, tag 7 becomes "7", then 7, and is compared with the gallery's
				// selected position.
				int position = Integer.parseInt(tv.getTag().toString());
				if(position == mGallery.getSelectedItemPosition())
				{
					tv.setTextColor(getSelectedItemColor());
				}
				else
				{
					tv.setTextColor(getUnSelectedItemColor());
				}
			}
		}
	}
	protected void setItemView(TextView tv, int position)
	{
		if(mGallery != null)
		{
			if(mGallery.getSelectedItemPosition() == position)
			{
				tv.setTextColor(getSelectedItemColor());
			}
			else
			{
				tv.setTextColor(getUnSelectedItemColor());
			}
		}
	}
	/**
	 * Override hooks; the defaults are blue for the selected row and black for the others.
	 */
	protected int getSelectedItemColor()
	{
		return Color.BLUE;
	}
	protected int getUnSelectedItemColor()
	{
		return Color.BLACK;
	}
}
