/*
 * Feeds a ListView with device rows, showing a 1-based row number, serial, user name and note, and
 * highlights one row. The adapter keeps the caller's list by reference, so the owning dialog can
 * clear and refill it in place and then call notifyDataSetChanged. setSelectItem stores the
 * highlighted position and redraws the rows; -1 means no row is highlighted.
 */
package com.hc.dt5x.paraset;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hc.dt5x.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录颜色下标，适配器。
 */
public class ui_paraset_selectDevAdapter extends BaseAdapter {
	List<ui_paraset_selectClasSelectDev> list = new ArrayList<ui_paraset_selectClasSelectDev>();
	Context mContext;
	LayoutInflater mInflater;
	/**
	 * 高亮显示
	 */
	public int selectItem = -1;

	public ui_paraset_selectDevAdapter(Context context,List<ui_paraset_selectClasSelectDev> sList) {
		this.mContext = context;
		// Keeps the caller's list object itself in place of the empty default list.
		this.list = sList;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public int getSelectItem() { 
		return selectItem;
	}

	public void setSelectItem(int selectItem) { 
		this.selectItem = selectItem; 
		// Redraws the list so that getView applies the new highlight to the visible rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {   
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row view is inflated only when no recycled view is passed in, and its TextViews are
		// cached in the tag for later reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ui_paraset_select_dev_ck_item, null);
			holder = new ViewHolder();
			holder.pre11 = (TextView) convertView.findViewById(R.id.pre11);
			holder.tv1 = (TextView) convertView.findViewById(R.id.tv1_xuhao);
			holder.tv2 = (TextView) convertView.findViewById(R.id.tv2_dev_sn);
			holder.tv3 = (TextView) convertView.findViewById(R.id.tv3_username);
			holder.tv4 = (TextView) convertView.findViewById(R.id.tv4_beizhu);
			 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		} 
		 
		// Every row takes one of these two branches, so a recycled row that was highlighted
		// earlier gets its white background back; the text is black in both.
		if(selectItem!=-1 && selectItem == position) {
			convertView.setBackgroundColor(Color.rgb(0xf6, 0xb8, 0x00));//选中背景
			holder.tv1.setTextColor(Color.BLACK);
			holder.tv2.setTextColor(Color.BLACK);
			holder.tv3.setTextColor(Color.BLACK); 
			holder.tv4.setTextColor(Color.BLACK); 
			 
			String strXuHao = "" + (position + 1);
			holder.tv1.setText(strXuHao);
		}else if(selectItem!=position) {
			convertView.setBackgroundColor(Color.WHITE);//白色背景
			holder.tv1.setTextColor(Color.BLACK);
			holder.tv2.setTextColor(Color.BLACK);
			holder.tv3.setTextColor(Color.BLACK); 
			holder.tv4.setTextColor(Color.BLACK); 
			 
			String strXuHao = "" + (position + 1);
			holder.tv1.setText(strXuHao);
		} 
		
		final ui_paraset_selectClasSelectDev cProjInfoBuf = list.get(position);	 
		
		// pre11 is always cleared, and the other fields come from the row record at this position.
		holder.pre11.setText("");
		holder.tv2.setText(cProjInfoBuf.strDevSN);
		holder.tv3.setText(cProjInfoBuf.strUserName); 
		holder.tv4.setText(cProjInfoBuf.strBeiZhu); 
		
		return convertView;
	}

	class ViewHolder {
		TextView pre11;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4; 
	}
}
