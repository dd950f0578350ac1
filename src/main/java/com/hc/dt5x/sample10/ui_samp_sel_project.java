/*
 * Dialog listing every project that DBService returns, with one row per project in database order.
 * onCreate attaches the click listener and then calls initData. initData rebuilds the rows through
 * SearchDbUpdateListVal and highlights the row for the current PilePara project. Tapping a row
 * highlights it and stores its name in SelectedProjName, which callers read through
 * GetSelectProjName. Rows reuse the device-row class: the serial field holds the project name, the
 * user field the pile count and the remark field iChuiNum.
 */
package com.hc.dt5x.sample10;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.browse10.clasBrowseProjInfo;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.main.R;
import com.hc.dt5x.paraset.ui_paraset_selectClasSelectDev;
import com.hc.dt5x.paraset.ui_paraset_selectDevAdapter;

import java.util.ArrayList;
import java.util.List;

public class ui_samp_sel_project extends Dialog{
    DBService db;
    private Context mContext;
    private Handler mHandler;
    ClasAppDataPara AppDatPara;
    /**
     * Kept in the same order as m_listDevData, so a list position indexes both lists.
     */
    List<clasBrowseProjInfo> m_listProjInfo;
    List<ui_paraset_selectClasSelectDev> m_listDevData;
    private List<String>m_ListStrRegDev;
    ListView m_SelectProj_list;
    ui_paraset_selectClasSelectDev m_clasDevData;
    /**
     * -1 when no row matches the current project and none has been tapped yet.
     */
    private int m_iHighLightIndex;
    ui_paraset_selectDevAdapter m_SelectDevAdapter;
    /**
     * Empty until a row matches the current project or is tapped.
     */
    public String SelectedProjName;
    String oldStrProjName;

    public ui_samp_sel_project(Context context,Handler handler) {
        super(context);
        mContext  =context;
        mHandler=handler;
    }
    /**
     * This constructor leaves mHandler null.
     */
    public ui_samp_sel_project(Context context,int theme) {
        super(context,theme);
        mContext  =context;
        }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ui_samp_sel_project52);
        super.onCreate(savedInstanceState);
        db =DBService.getInstence(mContext);
        AppDatPara=(ClasAppDataPara) mContext.getApplicationContext();
        m_SelectProj_list=(ListView)findViewById(R.id.select_project_List);
        m_listDevData = new ArrayList<ui_paraset_selectClasSelectDev>();
        // The listener uses m_SelectDevAdapter, which initData creates on the next line; both run
        // in onCreate before any tap can arrive.
        initListener();
        initData();
    }

    //初始化监听事件
    void initListener() {
        m_SelectProj_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 一定要让ListView知道哪个item被选中，这样才能在adapter来判定数据;
                m_SelectDevAdapter.setSelectItem(position);
                m_iHighLightIndex = position;
                // Safe to index by position because SearchDbUpdateListVal built exactly one row
                // per entry of m_listProjInfo.
                clasBrowseProjInfo cprojbuf = m_listProjInfo.get(m_iHighLightIndex);
                SelectedProjName = cprojbuf.strProjName;

            }
        });
    }

    void initData() {
        // Must run before the adapter is built so that m_listDevData is already filled and the
        // highlight index is set.
        SearchDbUpdateListVal();
        //通过m_listDevData把数据与界面绑定;
        m_SelectDevAdapter =new ui_paraset_selectDevAdapter(mContext,m_listDevData);
        m_SelectProj_list.setAdapter(m_SelectDevAdapter);

        // Passes -1 when the current project was not found, so no row starts highlighted.
        m_SelectDevAdapter.setSelectItem(m_iHighLightIndex);//设置选中的item;
        m_SelectDevAdapter.notifyDataSetChanged();//刷新数据;
    }

    public String GetSelectProjName(){
        return SelectedProjName;
    }

    void SearchDbUpdateListVal(){
        // Cleared first because the same list object backs the adapter and is refilled on each
        // call.
        m_listDevData.clear();
        oldStrProjName = AppDatPara.PilePara.strProjName;
        m_listProjInfo = db.dbBrowseReadProjInfo();
        // Reset so a previous highlight or selection does not survive the rebuild.
        m_iHighLightIndex=-1;
        SelectedProjName = "";
        for(int i=0;i<m_listProjInfo.size();i++){
            clasBrowseProjInfo cprojbuf = m_listProjInfo.get(i);//获取第i个数据对象
            m_clasDevData = new ui_paraset_selectClasSelectDev();
            m_clasDevData.strDevSN = cprojbuf.strProjName;
            m_clasDevData.strUserName = ""+cprojbuf.iPileNum;
            m_clasDevData.strBeiZhu = ""+cprojbuf.iChuiNum;
            m_listDevData.add(m_clasDevData);
            // No break, so with duplicate names the last one is highlighted; for example current
            // project "A" in [B, A] gives index 1.
            if(m_clasDevData.strDevSN.equals(oldStrProjName)){
                m_iHighLightIndex=i;
                SelectedProjName = cprojbuf.strProjName;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press, not auto-repeat, cancels the dialog; false is returned in every
        // case and the superclass handler is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 按返回键时关闭对话框
            cancel();
        }
        return false;
    }

}
