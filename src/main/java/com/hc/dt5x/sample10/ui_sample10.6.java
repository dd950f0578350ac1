package com.hc.dt5x.sample10;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.hc.dt5x.base.BaseActivity;
import com.hc.dt5x.db.ClasChuiDataPara;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.main.R;
import com.hc.dt5x.sample20.ui_sample20;
import com.hc.dt5x.utils.SPUtils;
import com.hc.dt5x.utils.ToastUtil;
import com.hc.dt5x.utils.UtilComment;
import java.util.List;

/**
 * Sampling screen that lists the recorded hammer waves. It edits sampling parameters, adjusts the
 * highlighted wave's speed, saves under a project and pile name, and opens the magnified view.
 */
public class ui_sample10 extends BaseActivity  implements View.OnClickListener,
        BlueService.ConnectionStateChangedListener,
        BlueService.ReadDataListener{

    int m_iWifiStatus = 0;

    /**
     * -1 means no wave is highlighted. The wave-speed buttons return early in that case.
     */
    int m_iHighLightChuiIndex = -1;
    private DBService db;

    ListView m_SampWaveCheckList;
    List<String> m_SampWaveData;
    Samp10WavAdapter m_SampWaveAdapter;
    private long m_lastLongTime;			// 记录最后一次长时间停留的时间

    private boolean m_bFangDaDispMode;		//放大显示标志
    private boolean m_bStartSampFlag;		//开始采集标志
    /**
     * Records whether sampling was running when the parameter dialog opened, so the OK and Cancel
     * handlers know whether to restart it.
     */
    private boolean m_bStartSampFlagBuf;
    private int m_iLastSampHz;
    private int m_iLastDevAmp;

    /**
     * Sampling is stopped while the dialog is open. Cancel always restarts it if it was running.
     * OK restarts it only when the sample rate and device amplification are both unchanged.
     */
    public void EditSampPara(int iFocusIndex)
    {
        // Snapshot taken before editing, compared in the OK handler to decide whether sampling
        // resumes.
        m_iLastSampHz = AppDatPara.PilePara.iSampHz;
        m_iLastDevAmp = AppDatPara.PilePara.iDevAmp;

        m_bStartSampFlagBuf = m_bStartSampFlag;
        if(m_bStartSampFlagBuf)
        {
            StartStopCmd();
        }

        final ui_samp10_edit_samp_para editDialog = new ui_samp10_edit_samp_para(this, iFocusIndex);
        editDialog.setCanceledOnTouchOutside(false);
        // Tells the dialog whether any wave has been recorded yet.
        boolean isStart = false;
        if(m_SampWaveData != null && m_SampWaveData.size() > 0) {
            isStart = true;
        }
        editDialog.setIsStartCheck(isStart);
        editDialog.show();

        Spinner paraSp1 = (Spinner) editDialog.findViewById(R.id.low_filter_spinner);
        editDialog.findViewById(R.id.zhishu_fangda_spinner);
        Spinner paraSp3 = (Spinner) editDialog.findViewById(R.id.sample_hz_spinner);
        Spinner paraSp4 = (Spinner) editDialog.findViewById(R.id.dev_amp_spinner);

        Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
        Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);

        Cancelbtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editDialog.cancel();
                if(m_bStartSampFlagBuf)
                {
                    StartStopCmd();
                }
            }
        });

        Okbtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                final EditText et_samp10_fd=(EditText)editDialog.findViewById(R.id.et_samp10_fd);
                String strbuf =	et_samp10_fd.getText().toString();
                if(strbuf==null || strbuf.equals("")){
                    ToastUtil.showToast(getStr(R.string.inputZhiShu));
                    return;
                }
                int flag=Integer.parseInt(strbuf);
                if(flag<=0 || flag>100){
                    ToastUtil.showToast(getStr(R.string.zhiShuFanWei));
                    return;
                }
                // Applied only after the 1..100 range check above has passed.
                try {
                    AppDatPara.PilePara.iZhiShuFangDa =	Integer.parseInt(strbuf);
                }
                catch(Exception e)
                {
                    AppDatPara.PilePara.iZhiShuFangDa = 1;
                }
                Button btn=(Button)findViewById(R.id.zhishuFangda);
                btn.setText(strbuf);


                strbuf = paraSp1.getSelectedItem().toString();
                try {
                    AppDatPara.PilePara.iLowFilter = Integer.parseInt(strbuf);
                }
                catch(Exception e)
                {
                    AppDatPara.PilePara.iLowFilter = 0;
                }
                Button saspBuItem1=(Button) findViewById(R.id.lowfilter);
                saspBuItem1.setText(strbuf);

                strbuf = paraSp3.getSelectedItem().toString();
                try {
                    AppDatPara.PilePara.iSampHz =Integer.parseInt(strbuf);
                }
                catch(Exception e)
                {
                    // Falls back to 48 when the spinner text is not a number.
                    AppDatPara.PilePara.iSampHz = 48;
                }
                Button saspBuItem2=(Button) findViewById(R.id.sampHz);
                saspBuItem2.setText(strbuf);

                strbuf = paraSp4.getSelectedItem().toString();
                try {
                    AppDatPara.PilePara.iDevAmp = Integer.parseInt(strbuf);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    AppDatPara.PilePara.iDevAmp = 0;
                }
                Button saspBuItem3=(Button) findViewById(R.id.dev_amp);
                saspBuItem3.setText(strbuf);

                final Spinner dianPSp=(Spinner) editDialog.findViewById(R.id.sp_samp10_CFDP);
                Spinner pointNSp=(Spinner) editDialog.findViewById(R.id.sp_sample0_CYDS);
                // The spinner position itself (0, 1 or 2) is stored as the trigger level.
                int flagDian=dianPSp.getSelectedItemPosition();
                AppDatPara.PilePara.chuFaV=flagDian;
                btn=(Button)findViewById(R.id.dev_samp10_chuFa);
                if(flagDian==0){
                    strbuf=getStr(R.string.low);
                    // The stored ratio replaces the "%" placeholder in the label. The literal is
                    // used when nothing has been stored under the key.
                    String bili=UtilComment.getChuFaBili(SPUtils.getData("chuaFaVLow", "0078"));
                    strbuf=strbuf.replace("%", bili);
                }
                else if(flagDian==1){
                    strbuf=getStr(R.string.middle);
                    String bili=UtilComment.getChuFaBili(SPUtils.getData("chuaFaVMiddle", "0168"));
                    strbuf=strbuf.replace("%", bili);
                }
                else if(flagDian==2){
                    strbuf=getStr(R.string.hight);
                    String bili=UtilComment.getChuFaBili(SPUtils.getData("chuaFaVHigh", "0384"));
                    strbuf=strbuf.replace("%", bili);
                }
                btn.setText(strbuf);

                // Positions 0, 1 and 2 map to 1024, 2048 and 4096 points. Any other position
                // leaves pointNum as it was.
                int flagNum=pointNSp.getSelectedItemPosition();
                if(flagNum==0){
                    AppDatPara.PilePara.pointNum=1024;
                }else if(flagNum==1){
                    AppDatPara.PilePara.pointNum=2048;
                }else if(flagNum==2){
                    AppDatPara.PilePara.pointNum=4096;
                }
                btn=(Button)findViewById(R.id.dev_samp10_pointNum);
                btn.setText("" + AppDatPara.PilePara.pointNum);


                // Marks the parameters as edited before they are written to the database.
                AppDatPara.m_bDateParaEdited=true;
                db.dbSavePilePara(AppDatPara.PilePara);

                // Filter and magnification are also copied to the highlighted wave so the list
                // redraws with the new values.
                int isize = m_SampWaveCheckList.getCount();
                if(isize > 0) {
                    ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);
                    chuiDataPara.iLowFilter = AppDatPara.PilePara.iLowFilter;
                    chuiDataPara.iZhiShuFangDa = AppDatPara.PilePara.iZhiShuFangDa;

                    m_SampWaveAdapter.notifyDataSetChanged();
                }

                editDialog.cancel();

                // A changed sample rate or amplification leaves sampling stopped even if it was
                // running before.
                if(m_iLastSampHz != AppDatPara.PilePara.iSampHz) {
                    return;
                }

                if(m_iLastDevAmp != AppDatPara.PilePara.iDevAmp) {
                    return;
                }

                if(m_bStartSampFlagBuf)
                {
                    StartStopCmd();
                }
            }
        });
    }

    /**
     * Offered when the save-as name matches an existing record. OK deletes that record. The
     * save-as dialog stays open, so the user can press OK there again.
     */
    public void TongNameSelInfo(String strprojname, String strpileno)
    {
        final String final_strprojname = strprojname;
        final String final_strpileno = strpileno;

        String str1 = getStr(R.string.proZhuangExit);
        String str2 = getStr(R.string.okClear);

        final ui_dlg_sel_info editDialog = new ui_dlg_sel_info(this, str1, str2);
        editDialog.setCanceledOnTouchOutside(false);

        editDialog.show();

        Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
        Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);

        Cancelbtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editDialog.cancel();
                return;
            }
        });

        Okbtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int id = db.dbFindPileTableIsValid(final_strprojname, final_strpileno);
                db.dbDeletePileTable(id);
                editDialog.cancel();
                return;
            }
        });
    }

    public void Btn_SaveAs(View View) {
        // Nothing to save without at least one hammer record.
        if (AppDatPara.ListChuiDatPara.size() < 1) {
            return;
        }

        // Sampling is stopped before saving and is not restarted here.
        if (m_bStartSampFlag) {
            StartStopCmd();
        }

        final ui_samp10_save_as editDialog = new ui_samp10_save_as(this, 2);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();

        final EditText ed_projname = (EditText) editDialog.findViewById(R.id.edit_projname);
        final EditText ed_pileno = (EditText) editDialog.findViewById(R.id.edit_pileno);

        Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
        Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);
        Button Add1btn = (Button) editDialog.findViewById(R.id.btn_add1);
        Button Dec1btn = (Button) editDialog.findViewById(R.id.btn_dec1);

        Add1btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strbuf = ed_pileno.getText().toString();
                // An empty pile number is treated as "01" before stepping.
                if (strbuf.isEmpty()) {
                    strbuf = "01";
                }
                strbuf = PileNoAdd1(strbuf);
                ed_pileno.setText(strbuf);
            }
        });

        Dec1btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strbuf = ed_pileno.getText().toString();
                if (strbuf.isEmpty()) {
                    strbuf = "01";
                }
                strbuf = PileNoDec1(strbuf);
                ed_pileno.setText(strbuf);
            }
        });

        Cancelbtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editDialog.cancel();
            }
        });

        Okbtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strpileno = ed_pileno.getText().toString();
                String strprojecname = ed_projname.getText().toString();
                //去掉前后空格
                strprojecname = strprojecname.trim();
                strpileno = strpileno.trim();
                //替换创建数据库编译不容许的字符 / \ | * ? > < :" 都替换成_
                strprojecname = strprojecname.toUpperCase()
                        .replace('/','_')
                        .replace('\\','_')
                        .replace('|','_')
                        .replace('*','_')
                        .replace('?','_')
                        .replace('>','_')
                        .replace('<','_')
                        .replace(':','_')
                        .replace('"','_');

                if (strpileno.length() < 1) {
                    InfoDialog(getStr(R.string.nullZhuangNo));
                    return;
                }

                if (strprojecname.length() < 1) {
                    InfoDialog(getStr(R.string.nullProName));
                    return;
                }

                //判断如果桩号或者是工程名没改变 那就更改表内指定条目的数据内容
                if (strprojecname.equals(AppDatPara.PilePara.strProjName)
                        && strpileno.equals(AppDatPara.PilePara.strPileNo)) {
                    // The stop command is skipped only when indexServer is 2.
                    if(SPUtils.getData("indexServer",0)!=2){
                        sendStopBt();
                    }
                    editDialog.cancel();
                    // The row is looked up by the current names before they are overwritten.
                    int id = db.dbFindPileTableIsValid(AppDatPara.PilePara.strProjName,
                            AppDatPara.PilePara.strPileNo);
                    AppDatPara.PilePara.strProjName = strprojecname;
                    AppDatPara.PilePara.strPileNo = strpileno;
                    AppDatPara.m_bDateParaEdited = true;
                    db.dbUpdatePileTable(id);

                    // Clears the hammer data and refreshes the averages and curves after the row
                    // is written.
                    AppDatPara.ClearChuiDataPara();
                    ReCalAvgChuiDat();
                    UpdateDispListWave(); // 更新锤击曲线
                    AutoUpdatePileNo();
                    return;
                }
                //查询里面同名工程名 桩号信息 如果有提示弹框：有同名信息 是否查看删除？取消
                int id = db.dbFindPileTableIsValid(strprojecname, strpileno);
                // A positive id means the new name pair already exists. The user is asked whether
                // to delete it, and nothing is renamed yet.
                if (id > 0) {
                    TongNameSelInfo(strprojecname, strpileno);
                    return;
                } else {
                    editDialog.cancel();
                    //表内原来信息 删除原来结构体里面的值 和 表中文件的值
                    int findid = db.dbFindPileTableIsValid(AppDatPara.PilePara.strProjName,
                            AppDatPara.PilePara.strPileNo);
                    //文件删除了 断点采集不再有数据了
                    if (findid>0) {
                        if(SPUtils.getData("indexServer",0)!=2){
                            sendStopBt();
                        }

                        db.DeletPileDataFromFile(findid);
                        AppDatPara.PilePara.strProjName = strprojecname;
                        AppDatPara.PilePara.strPileNo = strpileno;
                        AppDatPara.m_bDateParaEdited = true;
                        db.dbUpdatePileTable(findid);
                        AppDatPara.ClearChuiDataPara();
                        ReCalAvgChuiDat();
                        UpdateDispListWave(); // 更新锤击曲线
                        //桩工程信息更新名称 数据存数据库里面
                        //更新一下界面数据
                        AppDatPara.m_bDateParaEdited = true;
                        // Saves the parameters again so the new names are stored along with them.
                        db.dbSavePilePara(AppDatPara.PilePara);
                        Button btn = (Button) findViewById(R.id.projectname);
                        btn.setText(AppDatPara.PilePara.strProjName);
                        AutoUpdatePileNo();
                    }
                }
            }
        });
    }

    /**
     * Raises the highlighted wave's speed. Faster repeated presses take bigger steps: more than
     * 400 ms since the last press gives 5, more than 300 ms gives 10, more than 180 ms gives 20,
     * otherwise 50. For example, presses 250 ms apart step by 20.
     */
    public void Btn_RightMove(View View)
    {
        if(m_iHighLightChuiIndex < 0) {
            return;
        }

        ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);

        final long OneSecond = 400;//ms
        final long TP_100MS  = 300;//ms
        final long TP_80MS  = 180;//ms
        long currentTime = System.currentTimeMillis();
        float fStep = 5;
        // m_lastLongTime is shared with Btn_LeftMove, so alternating left and right presses also
        // count as rapid presses.
        long longtime = currentTime - m_lastLongTime;//系统完成BUtton触摸引起的OnClick的时间差

        if(longtime > OneSecond){
            fStep = 5;
        }
        else if(longtime > TP_100MS){
            fStep = 10;
        }
        else if(longtime > TP_80MS){
            fStep = 20;
        }
        else{
            fStep = 50;
        }
        m_lastLongTime = currentTime;

        chuiDataPara.fWaveSpeed += fStep;
        // Upper limit 10000.
        if(chuiDataPara.fWaveSpeed > 10000) {
            chuiDataPara.fWaveSpeed = 10000;
        }

        m_SampWaveAdapter.notifyDataSetChanged();

        // The wave's speed is copied to the pile parameters, truncated to an int, so the button
        // and the saved value follow it.
        AppDatPara.PilePara.iWaveSpeed = (int)chuiDataPara.fWaveSpeed;
        String srtbuf = "" + AppDatPara.PilePara.iWaveSpeed;
        Button btn = (Button)findViewById(R.id.wavespeed);
        btn.setText(srtbuf);
        AppDatPara.m_bDateParaEdited = true;
    }

    /**
     * Lowers the highlighted wave's speed, with the same press-interval steps as Btn_RightMove.
     * The lower limit is 200.
     */
    public void Btn_LeftMove(View View)
    {
        if(m_iHighLightChuiIndex < 0) {
            return;
        }

        ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);

        final long OneSecond = 400;//ms
        final long TP_100MS  = 300;//ms
        final long TP_80MS  = 180;//ms
        long currentTime = System.currentTimeMillis();
        float fStep = 5;
        long longtime = currentTime - m_lastLongTime;//系统完成Button触摸引起的OnClick的时间差

        if(longtime > OneSecond){
            fStep = 5;
        }
        else if(longtime > TP_100MS){
            fStep = 10;
        }
        else if(longtime > TP_80MS){
            fStep = 20;
        }
        else{
            fStep = 50;
        }

        m_lastLongTime = currentTime;

        if(chuiDataPara.fWaveSpeed > 200) {
            chuiDataPara.fWaveSpeed -= fStep;
        }
        else {
            chuiDataPara.fWaveSpeed = 200;
        }

        m_SampWaveAdapter.notifyDataSetChanged();

        AppDatPara.PilePara.iWaveSpeed = (int)chuiDataPara.fWaveSpeed;
        String srtbuf = "" + AppDatPara.PilePara.iWaveSpeed;
        Button btn = (Button)findViewById(R.id.wavespeed);
        btn.setText(srtbuf);
        AppDatPara.m_bDateParaEdited = true;
    }

    public void Btn_FangDa(View View)
    {
        if(m_SampWaveData == null ||m_SampWaveData.size() == 0 ) {
            ToastUtil.showToast(R.string.noData);
            return;
        }

        m_bFangDaDispMode = true;		//放大显示标志
        Intent intent = new Intent(ui_sample10.this, ui_sample20.class);

        // Packs two values into one int: Wi-Fi status in thousands, sampling flag in units. For
        // example, status 2 while sampling gives 2001.
        int ibuf = m_iWifiStatus * 1000;
        if(m_bStartSampFlag){
            ibuf++;
        }
        else{
            ibuf += 0;
        }
        // The receiving screen reads the highlighted index from AppDatPara, not from the intent.
        AppDatPara.m_iHighLightChuiNo = m_iHighLightChuiIndex;
        intent.putExtra("WifiStatus", ibuf);
        startActivity(intent);
    }

    // 桩编号标注
    public void Btn_PileBiaoZhu(View View)
    {
        final ui_samp_pile_biao_zhu editDialog = new ui_samp_pile_biao_zhu(this, 0);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();

        final Spinner paraSp1 = (Spinner) editDialog.findViewById(R.id.xianchang_biaozhu);

        Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
        Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);

        Cancelbtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editDialog.cancel();
            }
            });

        Okbtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The selected label is saved to the database at once, together with the other
                // pile parameters.
                AppDatPara.m_bDateParaEdited = true;
                AppDatPara.PilePara.strPileBiaoZhu = paraSp1.getSelectedItem().toString();
                db.dbSavePilePara(AppDatPara.PilePara);
                editDialog.cancel();

                Button btn = (Button) findViewById(R.id.pile_biaozhu);
                btn.setText(AppDatPara.PilePara.strPileBiaoZhu);
            }
        });
    }
}
