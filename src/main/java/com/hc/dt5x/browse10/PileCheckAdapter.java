/*
 * Supplies an AdapterView with one row per clasbrowsePileInfo in the constructor's list, showing
 * the 1-based row number, pile number, pile length, hammer count, minimum wave speed and label.
 * The list is kept by reference, so the caller's changes appear after notifyDataSetChanged.
 * getView reuses row views through a PileViewHolder stored in each view's tag, and it sets the
 * colours on every call because a recycled view keeps the colours of the row it showed before.
 * selectItem marks the highlighted position, with -1 for none; setSelectItem stores it and
 * redraws.
 */
package com.hc.dt5x.browse10;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hc.dt5x.main.R;

import java.util.ArrayList;
import java.util.List;

public class PileCheckAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	/**
	 * Overwritten by each getView call with the item it binds.
	 */
	clasbrowsePileInfo cPileInfo;
	List<clasbrowsePileInfo> list = new ArrayList<clasbrowsePileInfo>();
	
	public int selectItem =-1;
	
	
	public int getSelectItem() {
		return selectItem;
	}
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
		notifyDataSetChanged();
	}
	public PileCheckAdapter(Context context, List<clasbrowsePileInfo> sList){
    	mContext = context;
    	list = sList;
    	mInflater = LayoutInflater.from(mContext);
    }
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		PileViewHolder pileholder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ui_browse10_pile_ck_item52, null);
			pileholder = new PileViewHolder();

			pileholder.tv = (TextView) convertView.findViewById(R.id.Pilecheck_tv);
			pileholder.tv1 = (TextView) convertView.findViewById(R.id.Pilecheck_tv1);
			pileholder.tv2 = (TextView) convertView.findViewById(R.id.Pilecheck_tv2);
			pileholder.tv3 = (TextView) convertView.findViewById(R.id.Pilecheck_tv3);
			pileholder.tv4 = (TextView) convertView.findViewById(R.id.Pilecheck_tv4);
			pileholder.tv5 = (TextView) convertView.findViewById(R.id.Pilecheck_tv5);
		
			// Keeping the holder in the tag lets a reused view skip the findViewById lookups.
			convertView.setTag(pileholder);

		} else {
			pileholder = (PileViewHolder) convertView.getTag(); // 取出ViewHolder对象
		}

		// With selectItem 2, position 2 (shown as row "3") gets the color_FFC700 background and
		// black text.
		if (selectItem != -1 && selectItem == position) {// 所选项
			convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_FFC700));
			pileholder.tv.setTextColor(Color.BLACK);
			pileholder.tv1.setTextColor(Color.BLACK);
			pileholder.tv2.setTextColor(Color.BLACK);
			pileholder.tv3.setTextColor(Color.BLACK);
			pileholder.tv4.setTextColor(Color.BLACK);
			pileholder.tv5.setTextColor(Color.BLACK);
		} else if (selectItem != position) { // 其他项
			// Even positions are white and odd ones color_E0E0E0, so displayed rows 1, 3 and 5 are
			// white.
			if (position%2 == 0){
				convertView.setBackgroundColor(Color.WHITE);
			}
			else{
				convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_E0E0E0));
			}
			
			pileholder.tv.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
			pileholder.tv1.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
			pileholder.tv2.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
			pileholder.tv3.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
			pileholder.tv4.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
			pileholder.tv5.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
		}

		cPileInfo = list.get(position);
		String strRowNo;
		strRowNo = "" + (position+1);
		
		pileholder.tv.setText(strRowNo);
		pileholder.tv1.setText(cPileInfo.strPileNo);
		pileholder.tv2.setText(cPileInfo.strPileLenth);
		// The ints are concatenated into strings because setText with a bare int would be read as
		// a string resource id.
		pileholder.tv3.setText(cPileInfo.iChuiNum + "");
		pileholder.tv4.setText(cPileInfo.iMinWaveSpeed + "");
		pileholder.tv5.setText(cPileInfo.strBiaoZhu);
		return convertView;
	}
	
	class PileViewHolder {
		TextView tv;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		TextView tv5;
	}
}
