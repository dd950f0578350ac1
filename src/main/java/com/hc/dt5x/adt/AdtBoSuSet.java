/*
 * Adapter for a RecyclerView that shows one row per Bean_BosuCankao, with three text fields. Rows
 * alternate between two background colours, and the row whose index equals the selected position
 * is drawn in a highlight colour. Taps are passed as the row index to an optional
 * OnItemClickListener. setPosition and setData both rebind every row, so the highlight and
 * contents always match the current state.
 */
package com.hc.dt5x.adt;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hc.dt5x.bean.Bean_BosuCankao;
import com.hc.dt5x.main.R;

import java.util.ArrayList;
import java.util.List;

public class AdtBoSuSet extends RecyclerView.Adapter<AdtBoSuSet.BoSuHolder> {
    /**
     * -1 means no row is highlighted, because adapter indices start at 0.
     */
    private int position = -1;
    private List<Bean_BosuCankao> data = new ArrayList<Bean_BosuCankao>();
    private LayoutInflater inflater;
    private Context context;


    public AdtBoSuSet(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setPosition(int position) {
        this.position = position;
        // A full rebind is needed so the previously highlighted row also loses its colour.
        notifyDataSetChanged();
    }

    public void setData(List<Bean_BosuCankao> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BoSuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //创建ViewHolder,返回每一项的布局
        View view = inflater.inflate(R.layout.item_setbosu, parent, false);
        return new BoSuHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BoSuHolder holder, final int position) {
        //将数据和控件绑定
        if (position % 2 != 0) {
            holder.ll_bosu_bg.setBackgroundColor(Color.WHITE);
        } else {
            holder.ll_bosu_bg.setBackgroundColor(0xffeeeeee);
        }
        if (this.position == position) {
            holder.ll_bosu_bg.setBackgroundColor(0xffffc700);
        }


        Bean_BosuCankao bean = data.get(position);
        holder.tv_bosu_bh.setText(bean.getStrXinghao());
        holder.tv_bosu_fw.setText(bean.getStrBosu());
        holder.tv_bosu_value.setText(bean.getStrSheDing());

        // A new listener is set on each bind and captures the bind-time position; taps do nothing
        // while no listener is set.
        holder.ll_bosu_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // setData may store null, which shows as zero rows instead of failing here.
        return data == null ? 0 : data.size();
    }


    public class BoSuHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_bosu_bg;
        private TextView tv_bosu_bh, tv_bosu_fw, tv_bosu_value;

        public BoSuHolder(@NonNull View itemView) {
            super(itemView);
            //viewHolder 是内部类不用传context
            ll_bosu_bg = itemView.findViewById(R.id.ll_bosu_bg);
            tv_bosu_bh = itemView.findViewById(R.id.tv_bosu_bh);
            tv_bosu_fw = itemView.findViewById(R.id.tv_bosu_fw);
            tv_bosu_value = itemView.findViewById(R.id.tv_bosu_value);

        }
    }


    //item的点击事件
    public interface OnItemClickListener {
        //自定义点击事件
        void onItemClick(int position);
    }

    //设置点击事件
    private OnItemClickListener onItemClickListener;

    /**
     * Passing null turns off click forwarding.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
