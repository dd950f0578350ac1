/*
 * Supplies an AdapterView with one row per clasBrowseProjInfo in the caller's list. Each row has a
 * checkbox labelled with its 1-based row number, the project name, the pile count with the hammer
 * count in brackets, and the update date. Checking or unchecking a box writes bSelected on the
 * matching list item, so the caller reads selections from its own list, and then notifies the
 * optional OnCheckClickLisenter. Row views are reused through a ViewHolder in the view tag, and
 * getView resets colours, texts, the listener and the checked state on each call. selectItem is a
 * separate highlight, with -1 for none.
 */
package com.hc.dt5x.browse10;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.hc.dt5x.main.R;

import java.util.ArrayList;
import java.util.List;

public class ProjCheckAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	List<clasBrowseProjInfo> list = new ArrayList<clasBrowseProjInfo>();

	/**
	 * The highlight is independent of the checkboxes: highlighting a row does not touch bSelected.
	 */
	public int selectItem =-1;
	
	/**
	 * Called after an item's bSelected has been updated. It gets no position, so the receiver has
	 * to scan the list to find the selected items.
	 */
	public interface OnCheckClickLisenter{
        public void onCheckClick();
    }
	OnCheckClickLisenter onCheckClickLisenter;
	public int getSelectItem() {
		return selectItem;
	}
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
		notifyDataSetChanged();
	}
	public ProjCheckAdapter(Context context, List<clasBrowseProjInfo> sList){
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ui_browse10_proj_ck_item52, null);
			holder = new ViewHolder();
			holder.cb = (CheckBox) convertView.findViewById(R.id.CheckBox01);
			holder.tv1 = (TextView) convertView.findViewById(R.id.check_tv1);
			holder.tv2 = (TextView) convertView.findViewById(R.id.check_tv2);
			holder.tv3 = (TextView) convertView.findViewById(R.id.check_tv3);
			
			// Done only when a view is inflated, because the drawable stays attached to the
			// checkbox when the view is reused.
			Drawable drawable=mContext.getResources().getDrawable(R.drawable.cb_style);//选中框样式
		    drawable.setBounds(0, 0, 25, 25);//第一个0是距左边距离，第二个0是距上边距离，25分别是长宽（像素单位）
		    holder.cb.setCompoundDrawables(drawable, null, null, null);//只放左边
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
		}
		if (selectItem != -1 && selectItem == position) {// 所选项
			convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_FFC700));
			holder.cb.setTextColor(Color.BLACK);
			holder.tv1.setTextColor(Color.BLACK);
			holder.tv2.setTextColor(Color.BLACK);
			holder.tv3.setTextColor(Color.BLACK);
			
		} else if (selectItem != position) { // 其他项
			if (position%2 == 0){
				convertView.setBackgroundColor(Color.WHITE);
			}
			else{
				convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_E0E0E0));
			}
			// Text stays black on both branches, so only the background changes.
			holder.cb.setTextColor(Color.BLACK);
			holder.tv1.setTextColor(Color.BLACK);
			holder.tv2.setTextColor(Color.BLACK);
			holder.tv3.setTextColor(Color.BLACK);
			
		}
		
		clasBrowseProjInfo cProjInfoBuf = list.get(position);
		String strText;
		// Two leading spaces come before the 1-based number, so position 0 gets the label "  1".
		strText = "  " + (position+1);
		holder.cb.setText(strText);
		holder.tv1.setText(cProjInfoBuf.strProjName);
		// For example, 12 piles and 30 hammers show as "12(30)".
		strText = cProjInfoBuf.iPileNum + "(" + cProjInfoBuf.iChuiNum +")";
		holder.tv2.setText(strText);
		// strUpdateDate must not be null. Every slash becomes a dash, so x/y/z shows as x-y-z.
		holder.tv3.setText(cProjInfoBuf.strUpdateDate.replace("/", "-"));

	    // The new listener is attached before setChecked below, so a change fired by setChecked
	    // lands on this row's item and not on the item a recycled view showed before. Such a
	    // change during binding also calls onCheckClick.
	    holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
	        @Override  
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	// position is captured at bind time and looked up when the box changes, so the
	        	// item must still sit at that index.
	        	clasBrowseProjInfo cProjInfoBuf = list.get(position);
				
	            if (isChecked) {
	            	cProjInfoBuf.bSelected = true;
	            }
	            else{
	            	cProjInfoBuf.bSelected = false;
	            }
	            if(onCheckClickLisenter!=null){
                    onCheckClickLisenter.onCheckClick();
                }
	        }  
	    });  
	      
	    holder.cb.setTag(position);  
	    // The box follows bSelected, so a recycled checked view is cleared for an unselected item.
	    Boolean isCheck = cProjInfoBuf.bSelected;
	    if(isCheck&&Integer.parseInt(holder.cb.getTag().toString())== position){
	        holder.cb.setChecked(isCheck);
	    }
	    else {
	        holder.cb.setChecked(false);  
	    }
	    return convertView;
	}
	
	class ViewHolder {
		CheckBox cb;
		TextView tv1;
		TextView tv2;
		TextView tv3;
	}
	/**
	 * Passing null stops notifications, because the callback skips a null listener.
	 */
	public void setOnCheckClickLisenter(OnCheckClickLisenter onCheckClickLisenter){
        this.onCheckClickLisenter = onCheckClickLisenter;
    }
}
