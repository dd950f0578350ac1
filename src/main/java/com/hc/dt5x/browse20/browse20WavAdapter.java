/*
 * A list adapter that draws one row per recorded wave, reading the row text from the shared app
 * data rather than from the list it was given. getCount follows the list passed to the
 * constructor, while getView reads AppDatPara.ListChuiDatPara by the same position, so that list
 * must hold at least as many entries. Each row shows the pile number, a "k/n" index label, the
 * wave speed as a whole number and an upload marker taken from PilePara.jUploadState. The row
 * whose position equals selectItem is drawn in blue and highlighted in the wave view; all other
 * rows are drawn in black with no highlight.
 */
package com.hc.dt5x.browse20;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.main.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class browse20WavAdapter extends BaseAdapter {

    ClasAppDataPara AppDatPara;
    Context mContext;
    List<String> mStrlist  = new ArrayList<String>();
    LayoutInflater mInflater;
    /**
     * -1 matches no position, so no row is highlighted until setSelectItem is called.
     */
    public int selectItem = -1;
    
    public browse20WavAdapter(Context context,List<String> Strlist) {
        mContext = context;
        // The caller's list is kept by reference, so later changes to it show here once the
        // adapter is notified.
        mStrlist = Strlist;
        mInflater = LayoutInflater.from(mContext);
        initView();
    }

    void initView()
    {
        // The application object must be a ClasAppDataPara, otherwise this cast throws
        // ClassCastException while the adapter is being built.
        AppDatPara = (ClasAppDataPara) mContext.getApplicationContext();
    }
    public int getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(int index) {
        selectItem = index;
        // Redraws the visible rows so the blue highlight moves to the new index right away.
        notifyDataSetChanged();
    }
    public int getCount() {
        return mStrlist.size();
    }

    public Object getItem(int position) {
        return mStrlist.get(position);
    }

    public long getItemId(int position) {
        // The row id is just the position, so ids change whenever entries are inserted or removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches the child views only for a new row; recycled rows reuse the holder
		// stored in the tag.
		if(convertView == null){
		    convertView = mInflater.inflate(R.layout.ui_browse20_wave_item52,null);
	        holder = new ViewHolder();
		    holder.sampWaveView = (clas_browse20_wav_list) convertView.findViewById(R.id.sample_view_paint);	    
	        holder.tvPara1 = (TextView) convertView.findViewById(R.id.sample_yuliu1_info);
	        holder.tvPileNo = (TextView) convertView.findViewById(R.id.sample_pileno_info);        
	        holder.tvWaveSpeed = (TextView)convertView.findViewById(R.id.sample_wave_speed); 
            holder.upload_state = (TextView)convertView.findViewById(R.id.upload_state);
            holder.tvChuiInfo = (TextView)convertView.findViewById(R.id.sample_chui_info); 
		    convertView.setTag(holder);
		}else{
		    holder = (ViewHolder) convertView.getTag();
		}

		holder.sampWaveView.SetChuiNo(position);
		String strPileNo = mContext.getString(R.string.zhuangNo) + ":" + AppDatPara.ListChuiDatPara.get(position).strPileNo;
	
        String strChuiNo = "";		
        // With bDispAvgWave at 1 the last entry gets an empty label and the total excludes it:
        // with 4 entries the rows read 1/3, 2/3, 3/3, then nothing.
        if(AppDatPara.sysPara.bDispAvgWave == 1){
            if(position ==AppDatPara.ListChuiDatPara.size() - 1){
                strChuiNo = "";
            }
            else{
        		strChuiNo = String.format(mContext.getString(R.string.diChui),(position + 1)+"/"+String.valueOf(AppDatPara.ListChuiDatPara.size() - 1));
            }
        }
        else{
    		strChuiNo = String.format(mContext.getString(R.string.diChui),(position + 1)+"/"+String.valueOf(AppDatPara.ListChuiDatPara.size()));
        }
		// The cast drops the fraction, so a speed of 3987.6 is shown as 3987.
		String strWaveSpeed = String.format(mContext.getString(R.string.boSuI),(int)AppDatPara.ListChuiDatPara.get(position).fWaveSpeed);
		// The two branches set the same texts and differ only in colour (blue or black) and in the
		// highlight index passed to the wave view.
		if(selectItem == position){
            holder.tvPileNo.setText(strPileNo);
            holder.tvPileNo.setBackgroundColor(Color.TRANSPARENT);          
            holder.tvPileNo.setTextColor(Color.BLUE);         
            holder.tvWaveSpeed.setText(strWaveSpeed);
            holder.tvWaveSpeed.setBackgroundColor(Color.TRANSPARENT);          
            holder.tvWaveSpeed.setTextColor(Color.BLUE);  		    
            try {
                // The length check comes first, so positions past the end of the JSON array show
                // no marker without calling getInt. A JSONException is only logged, and the marker
                // text is not updated in that case.
                if(position<AppDatPara.PilePara.jUploadState.length() && AppDatPara.PilePara.jUploadState.getInt(position)==1)
                {
                    holder.upload_state.setText(mContext.getString(R.string.aUpLoad));
                    holder.upload_state.setBackgroundColor(Color.TRANSPARENT);          
                    holder.upload_state.setTextColor(Color.BLUE); 
                }else
                {
                    holder.upload_state.setText("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.tvChuiInfo.setText(strChuiNo);
            holder.tvChuiInfo.setBackgroundColor(Color.TRANSPARENT);          
            holder.tvChuiInfo.setTextColor(Color.BLUE); 
            
            holder.sampWaveView.SetChuiNo(position);
		    // Passing the row's own position marks this wave as highlighted; the other branch
		    // passes -1.
		    holder.sampWaveView.SetHighLightChuiNo(position);
		    
		}else{
		    holder.tvPileNo.setText(strPileNo);
		    holder.tvPileNo.setBackgroundColor(Color.TRANSPARENT);          
		    holder.tvPileNo.setTextColor(Color.BLACK);  
		    holder.tvWaveSpeed.setText(strWaveSpeed);
		    holder.tvWaveSpeed.setBackgroundColor(Color.TRANSPARENT);          
		    holder.tvWaveSpeed.setTextColor(Color.BLACK);  			    
            try {
                if(position<AppDatPara.PilePara.jUploadState.length() && AppDatPara.PilePara.jUploadState.getInt(position)==1)
                {
                    holder.upload_state.setText(mContext.getString(R.string.aUpLoad));
                    holder.upload_state.setBackgroundColor(Color.TRANSPARENT);          
                    holder.upload_state.setTextColor(Color.BLACK); 
                }else
                {
                    holder.upload_state.setText("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.tvChuiInfo.setText(strChuiNo);
            holder.tvChuiInfo.setBackgroundColor(Color.TRANSPARENT);          
            holder.tvChuiInfo.setTextColor(Color.BLACK); 
		    holder.sampWaveView.SetChuiNo(position);
		    holder.sampWaveView.SetHighLightChuiNo(-1);
		}
        return convertView; 
    }
	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
	 */
	class ViewHolder{
	    clas_browse20_wav_list sampWaveView;
        TextView tvPara1;
        TextView tvPileNo;
        TextView tvCedianNum;
        TextView upload_state;
        TextView tvWaveSpeed;
        TextView tvChuiInfo;
	}
}
