/*
 * Fills a list with one row per entry of the string list, but takes each row's pile number, blow
 * label, wave speed and upload mark from the application's ListChuiDatPara at the same position,
 * so that list must have at least as many entries as the adapter's count. The row at selectItem is
 * drawn in blue with its waveform highlighted, while other rows use black and pass -1 for no
 * highlight. setSelectItem stores the index and redraws, and row views are reused through a
 * ViewHolder kept as the view's tag.
 */
package com.hc.dt5x.sample10;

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

public class Samp10WavAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    List<String> mStrlist = new ArrayList<String>();
    ClasAppDataPara AppDatPara;
    /**
     * -1 matches no position, so no row is highlighted until setSelectItem is called.
     */
    public int selectItem = -1;

    public Samp10WavAdapter(Context con, List<String> s) {
        mContext = con;
        // The list is kept by reference, so getCount follows its current size.
        this.mStrlist = s;
        mInflater = LayoutInflater.from(mContext);
        initView();
    }

    void initView() {
        // The application object must be a ClasAppDataPara, or the cast throws.
        AppDatPara = (ClasAppDataPara) mContext.getApplicationContext();
    }

    public int getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
        // Redraws the visible rows so the old selection loses its colours and the new one gains
        // them.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mStrlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mStrlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when no recycled view is offered; the holder spares findViewById
        // calls on reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ui_samp10_wave_item52, null);
            holder = new ViewHolder();

            holder.sampWaveView = convertView.findViewById(R.id.sample_view_paint);
            holder.tvPara1 = convertView.findViewById(R.id.sample_yuliu1_info);
            holder.tvPileNo = convertView.findViewById(R.id.sample_pileno_info);//桩编号
            holder.tvWaveSpeed = convertView.findViewById(R.id.sample_wave_speed);//波速

            holder.upload_state = convertView.findViewById(R.id.upload_state);
            holder.tvChuiInfo = convertView.findViewById(R.id.sample_chui_info);//锤击次数

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String strChuiInfo = "", strPileNo = "", strWaveSpeed = "";

        holder.sampWaveView.SetChuiNo(position);

        strPileNo = mContext.getString(R.string.zhuangNo) + ":" + AppDatPara.ListChuiDatPara.get(position).strPileNo;


        // Averaged entries show no label; others show the position counted from 1 over the
        // maximum, so position 0 with iMaxChuiShu 5 gives "1/5" in the diChui format.
        if (AppDatPara.ListChuiDatPara.get(position).bAvgChuiFlag) {
            strChuiInfo = "";
        } else {
            strChuiInfo = String.format(mContext.getString(R.string.diChui), (position + 1) + "/" + AppDatPara.sysPara.iMaxChuiShu);
        }


        // The cast truncates: a speed of 3512.8 shows as "3512m/s".
        strWaveSpeed = mContext.getString(R.string.boSuNo) + ":" + (int) AppDatPara.ListChuiDatPara.get(position).fWaveSpeed + "m/s";

        // Both branches set every field, because a recycled row may still carry the other branch's
        // colours and text.
        if (selectItem == position) {
            //在这部分修改当选中时候的效果
            holder.tvPileNo.setText(strPileNo);
            holder.tvPileNo.setBackgroundColor(Color.TRANSPARENT);
            holder.tvPileNo.setTextColor(Color.BLUE);

            holder.tvWaveSpeed.setText(strWaveSpeed);
            holder.tvWaveSpeed.setBackgroundColor(Color.TRANSPARENT);
            holder.tvWaveSpeed.setTextColor(Color.BLUE);

            // Only bUploadState 1 shows the uploaded text; any other value clears it, so a reused
            // row keeps no old mark.
            if (AppDatPara.ListChuiDatPara.get(position).bUploadState == 1) {
                holder.upload_state.setText(mContext.getString(R.string.aUpLoad));
                holder.upload_state.setBackgroundColor(Color.TRANSPARENT);
                holder.upload_state.setTextColor(Color.BLUE);
            } else {
                holder.upload_state.setText("");
            }

            holder.tvChuiInfo.setText(strChuiInfo);
            holder.tvChuiInfo.setBackgroundColor(Color.TRANSPARENT);
            holder.tvChuiInfo.setTextColor(Color.BLUE);


            holder.sampWaveView.SetChuiNo(position);
            holder.sampWaveView.SetHighLightChuiNo(position);
        } else {
            holder.tvPileNo.setText(strPileNo);
            holder.tvPileNo.setBackgroundColor(Color.TRANSPARENT);
            holder.tvPileNo.setTextColor(Color.BLACK);

            holder.tvWaveSpeed.setText(strWaveSpeed);
            holder.tvWaveSpeed.setBackgroundColor(Color.TRANSPARENT);
            holder.tvWaveSpeed.setTextColor(Color.BLACK);


            if (AppDatPara.ListChuiDatPara.get(position).bUploadState == 1) {
                holder.upload_state.setText(mContext.getString(R.string.aUpLoad));
                holder.upload_state.setBackgroundColor(Color.TRANSPARENT);
                holder.upload_state.setTextColor(Color.BLACK);
            } else {
                holder.upload_state.setText("");
            }

            holder.tvChuiInfo.setText(strChuiInfo);
            holder.tvChuiInfo.setBackgroundColor(Color.TRANSPARENT);
            holder.tvChuiInfo.setTextColor(Color.BLACK);

            holder.sampWaveView.SetChuiNo(position);
            // -1 clears any highlight a recycled view may still carry.
            holder.sampWaveView.SetHighLightChuiNo(-1);

        }
        return convertView;
    }

    /**
     * Child views of one row, found once and stored as the row's tag.
     */
    class ViewHolder {

        TextView tvPileNo;//桩编号
        TextView tvCedianNum;//测点数
        TextView tvWaveSpeed;//波速(M/S)
        TextView tvChuiInfo;//锤击信息
        TextView tvPara1, upload_state;

        clas_samp10_wav_list sampWaveView;
    }

}
