package com.hc.dt5x.sample10;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.dt5x.base.BaseActivity;
import com.hc.dt5x.browse10.clasbrowsePileInfo;
import com.hc.dt5x.db.ClasChuiDataPara;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.main.R;
import com.hc.dt5x.utils.SPUtils;
import com.hc.dt5x.utils.UtilComment;
import java.util.List;

/**
 * Sampling screen: toggles the collapsible panels, switches the project, resets the sampling
 * parameters to defaults and steps pile numbers up and down. It also gets connection-state and
 * read-data callbacks from BlueService.
 */
public class ui_sample10 extends BaseActivity implements View.OnClickListener,
        BlueService.ConnectionStateChangedListener, BlueService.ReadDataListener {

    TextView m_tvWifiStatus;

    private boolean m_bStartSampFlag;

    /**
     * Index into AppDatPara.ListChuiDatPara of the highlighted hammer; -1 means none is
     * highlighted.
     */
    int m_iHighLightChuiIndex = -1;//-1表示当前没有高亮的锤

    private DBService db;

    /**
     * Holds the sampling state from just before the project dialog opened, written in the
     * pre_sel_projname branch.
     */
    private boolean m_bStartSampFlagBuf;

    List<String> m_SampWaveData;
    Samp10WavAdapter m_SampWaveAdapter;
    ListView m_SampWaveCheckList;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pre_beizhu_btn: {
                int iret = findViewById(R.id.includ_sampl_pile_info).getVisibility();
                if (iret == View.VISIBLE) {
                    findViewById(R.id.includ_sampl_pile_info).setVisibility(View.GONE);
                    ((Button) findViewById(R.id.pre_beizhu_btn)).setText("▼");
                } else {
                    findViewById(R.id.includ_sampl_pile_info).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.pre_beizhu_btn)).setText("▲");
                }
                m_handle.sendEmptyMessage(10);
            }
            break;
            case R.id.pre_ble_btn: {
                int iret = findViewById(R.id.includ_ble_info).getVisibility();
                if (iret == View.VISIBLE) {
                    findViewById(R.id.includ_ble_info).setVisibility(View.GONE);
                    ((Button) findViewById(R.id.pre_ble_btn)).setText("▼");
                } else {
                    findViewById(R.id.includ_ble_info).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.pre_ble_btn)).setText("▲");
                }
            }
            break;
            case R.id.tv_wifi_status:
                // Reconnect only when the status text shows neither the connecting nor the on-hand
                // string, so a tap while one of those states is shown does nothing.
                if (!m_tvWifiStatus.getText().toString().contains(getStr(R.string.connecting)) && !m_tvWifiStatus.getText().toString().contains(getStr(R.string.onHand))) {
                    ReConnectWifi();
                }
                break;
            case R.id.pre_sel_projname: {
                // This is an assignment, not a comparison: it copies the running flag into
                // m_bStartSampFlagBuf, then stops sampling only if it was running.
                if (m_bStartSampFlagBuf = m_bStartSampFlag) {
                    StartStopCmd();
                }
                ui_samp_sel_project selProjDialog = new ui_samp_sel_project(this, 0);
                selProjDialog.setCanceledOnTouchOutside(false);
                selProjDialog.show();
                Button Okbtn = selProjDialog.findViewById(R.id.btn_OK);
                Button Cancelbtn = selProjDialog.findViewById(R.id.btn_cancel);

                Cancelbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        selProjDialog.cancel();
                    }
                });
                Okbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // 选择的项目名称
                        if (selProjDialog.SelectedProjName.equalsIgnoreCase(AppDatPara.PilePara.strProjName)) {
                            selProjDialog.cancel();
                            return;
                        }

                        // This must run before strProjName is overwritten, because it saves or
                        // deletes the pile under the old project name. A pile with hammers is
                        // saved; an empty pile's table row is deleted.
                        if (AppDatPara.ListChuiDatPara.size() > 0) {
                            AppDatPara.m_bDateParaEdited = true;
                            db.dbSavePileTabletoSQLite(AppDatPara.PilePara.strProjName, AppDatPara.PilePara.strPileNo);
                        } else {
                            int id = db.dbFindPileTableIsValid(AppDatPara.PilePara.strProjName, AppDatPara.PilePara.strPileNo);
                            db.dbDeletePileTable(id);
                        }

                        // From here on strProjName is the new project, so the pile list read below
                        // belongs to it.
                        AppDatPara.PilePara.strProjName = selProjDialog.SelectedProjName;//保存项目名称
                        selProjDialog.cancel();
                        AppDatPara.ClearChuiDataPara();//清空已经采集的数据
                        // The wave list, the highlight index and the adapter are cleared together,
                        // so no row or index points at a hammer that has just been dropped.
                        m_SampWaveData.clear();
                        m_iHighLightChuiIndex = -1;
                        m_SampWaveAdapter.notifyDataSetChanged();

                        // The first entry of the biaoZhu array is the default mark.
                        AppDatPara.PilePara.strPileBiaoZhu = getResources().getStringArray(R.array.biaoZhu)[0];//标注恢复为默认
                        ((Button) findViewById(R.id.pile_biaozhu)).setText(AppDatPara.PilePara.strPileBiaoZhu);

                        AppDatPara.PilePara.iBkColorChuiJiAllCnt = 0;
                        AppDatPara.PilePara.iBkColorLastValidChuiCnt = 0;

                        ((Button) findViewById(R.id.projectname)).setText(AppDatPara.PilePara.strProjName); // 项目名
                        //有可能这个桩号在该项目里已经存在，遍历一下
                        String newpileName = AppDatPara.PilePara.strPileNo;
                        // Makes the pile number unique in the new project, ignoring case. On a
                        // clash a "1" is appended and the scan restarts from the start. Example:
                        // with "A1" and "A11" taken, "A1" becomes "A111". The loop ends because
                        // the name grows each time and the list is finite.
                        List<clasbrowsePileInfo> m_listPileInfo = db.dbBrowseReadPileInfo(AppDatPara.PilePara.strProjName);
                        int i = 0;
                        while (i < m_listPileInfo.size()) {
                            clasbrowsePileInfo pilInfo = m_listPileInfo.get(i);
                            String pileName = pilInfo.strPileNo;
                            if (pileName.equalsIgnoreCase(newpileName)) {
                                newpileName = newpileName + "1";
                                i = 0;//重新遍历整个列表
                                continue;
                            }
                            i++;
                        }

                        AppDatPara.PilePara.strPileNo = newpileName; // 桩号
                        ((Button) findViewById(R.id.pileno)).setText(AppDatPara.PilePara.strPileNo);


                        // The edited flag is set before the parameters are saved.
                        AppDatPara.m_bDateParaEdited = true;
                        db.dbSavePilePara(AppDatPara.PilePara);
                    }
                });
            }
            break;
            case R.id.sample_para: {
                int iret = findViewById(R.id.includ_sampl_yiqi_para).getVisibility();
                if (iret == View.VISIBLE) {
                    findViewById(R.id.includ_sampl_yiqi_para).setVisibility(View.GONE);
                    ((Button) findViewById(R.id.sample_para)).setText("▼");
                } else {
                    findViewById(R.id.includ_sampl_yiqi_para).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.sample_para)).setText("▲");
                }
            }
            break;
            case R.id.btn_TongMoren: {
                // Restores the default sampling parameters and refreshes every matching button.
                AppDatPara.PilePara.iWaveSpeed = (int) 4000;
                AppDatPara.PilePara.iLowFilter = (int) 3000;
                AppDatPara.PilePara.iZhiShuFangDa = (int) 1;
                AppDatPara.PilePara.iSampHz = (int) 48;
                AppDatPara.PilePara.iDevAmp = (int) 1;

                AppDatPara.PilePara.pointNum = 2048;
                AppDatPara.PilePara.chuFaV = 0;
                String flagStr = "";
                if (AppDatPara.PilePara.chuFaV == 0) {
                    flagStr = getStr(R.string.low);
                    // If no preference is stored, a default code is used for each trigger level.
                    // The ratio made from it replaces the "%" in the level label.
                    String bili = UtilComment.getChuFaBili(SPUtils.getData("chuaFaVLow", "0078"));
                    flagStr = flagStr.replace("%", bili);
                } else if (AppDatPara.PilePara.chuFaV == 1) {
                    flagStr = getStr(R.string.middle);
                    String bili = UtilComment.getChuFaBili(SPUtils.getData("chuaFaVMiddle", "0168"));
                    flagStr = flagStr.replace("%", bili);
                } else if (AppDatPara.PilePara.chuFaV == 2) {
                    flagStr = getStr(R.string.hight);
                    String bili = UtilComment.getChuFaBili(SPUtils.getData("chuaFaVHigh", "0384"));
                    flagStr = flagStr.replace("%", bili);
                }
                ((Button) (findViewById(R.id.dev_samp10_chuFa))).setText(flagStr);

                String srtbuf = "" + AppDatPara.PilePara.pointNum;
                ((Button) (findViewById(R.id.dev_samp10_pointNum))).setText(srtbuf);//点数

                AppDatPara.PilePara.bDispModeV = true;
                Button flagBt = findViewById(R.id.dev_disp_mode_v);
                flagBt.setText(getStr(R.string.speed));
                flagBt.setTextColor(Color.BLACK);

                Button flagBt1 = findViewById(R.id.dev_pile_max_chuishu);
                flagBt1.setText("3");
                flagBt1.setTextColor(Color.BLACK);
                AppDatPara.sysPara.iMaxChuiShu = 3;//锤数

                String srtbuf1;
                flagBt1 = findViewById(R.id.dev_avg_wave_onoff);
                flagBt1.setText(getStr(R.string.close));
                flagBt1.setTextColor(Color.BLACK);
                AppDatPara.sysPara.bDispAvgWave = 0;//平均

                flagBt1 = findViewById(R.id.dev_wave_tiaozheng_width);
                flagBt1.setText(getStr(R.string.laShen));
                flagBt1.setTextColor(Color.BLACK);
                AppDatPara.sysPara.bWaveWidthLaSheng = 1;//压缩拉伸

                srtbuf1 = "" + AppDatPara.PilePara.iWaveSpeed;
                ((Button) (findViewById(R.id.wavespeed))).setText(srtbuf1);//声速
                srtbuf1 = "" + AppDatPara.PilePara.iLowFilter;
                ((Button) (findViewById(R.id.lowfilter))).setText(srtbuf1);//低频滤波
                srtbuf1 = "" + AppDatPara.PilePara.iZhiShuFangDa;
                ((Button) (findViewById(R.id.zhishuFangda))).setText(srtbuf1);//指数放大

                srtbuf1 = "" + AppDatPara.PilePara.iSampHz;
                ((Button) (findViewById(R.id.sampHz))).setText(srtbuf1);//采样频率
                srtbuf1 = "" + AppDatPara.PilePara.iDevAmp;
                ((Button) (findViewById(R.id.dev_amp))).setText(srtbuf1);//放大倍数

                //赋值给当前锤
                int isize = m_SampWaveCheckList.getCount();
                if (isize > 0) {
                    ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);
                    chuiDataPara.fWaveSpeed = AppDatPara.PilePara.iWaveSpeed;
                    chuiDataPara.iLowFilter = AppDatPara.PilePara.iLowFilter;
                    chuiDataPara.iZhiShuFangDa = AppDatPara.PilePara.iZhiShuFangDa;
                    m_SampWaveAdapter.notifyDataSetChanged();
                }

                AppDatPara.m_bDateParaEdited = true;

                // Averages are recomputed after the parameters change, and only then is the wave
                // list redrawn.
                ReCalAvgChuiDat();
                UpdateDispListWave();
            }
            break;
            case R.id.projectname: {
                EditProjectInfo(0);
            }
            break;
            case R.id.pileno:// 桩号
                EditProjectInfo(2);
                break;
            case R.id.zhuang_xing:// 桩型
                EditPileInfo(0);
                break;
            case R.id.zhuangjing:// 桩径
            case R.id.zhuangjing_unit:// 桩径单位
                EditPileInfo(2);
                break;
            case R.id.tong_dengji: {
                // 桩底等级
                EditPileInfo(3);
            }
            break;

            case R.id.dev_disp_mode_v: {//速度/加速度显示
                Button btddd = findViewById(R.id.dev_disp_mode_v);
                String strdd = btddd.getText().toString();
                if (strdd.equals(getStr(R.string.speed))) {
                    btddd.setText(R.string.acceler);
                    btddd.setTextColor(Color.BLACK);
                    AppDatPara.PilePara.bDispModeV = false;

                } else {
                    btddd.setText(getStr(R.string.speed));
                    btddd.setTextColor(Color.BLACK);
                    AppDatPara.PilePara.bDispModeV = true;
                }

                //赋值给当前锤
                int isize = m_SampWaveCheckList.getCount();
                if (isize > 0) {
                    ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);
                    chuiDataPara.bDispModeV = AppDatPara.PilePara.bDispModeV;
                }
                m_SampWaveAdapter.notifyDataSetChanged();
            }
            break;
            case R.id.dev_pile_max_chuishu: {//设置锤数：3，6，9，12，- -
                Button btcc = findViewById(R.id.dev_pile_max_chuishu);
                String s = btcc.getText().toString();//3,6,9,12,
                // If the text is not a number (for example "- -"), 220 is used. Since that is over
                // 12, the value wraps back to 3. The full cycle is 3 → 6 → 9 → 12 → 100 ("- -") →
                // 3.
                int iChuiShu = 220;
                try {
                    iChuiShu = Integer.parseInt(s);
                } catch (Exception e) {

                }
                if (iChuiShu > 12) {
                    iChuiShu = 3;
                } else {
                    iChuiShu += 3;
                    if (iChuiShu > 12) {
                        iChuiShu = 100;//100表示 - -
                    }
                }

                String strcc;
                if (iChuiShu > 12) {
                    strcc = "- -";
                } else {
                    strcc = "" + iChuiShu;
                }
                btcc.setText(strcc);
                if (iChuiShu > 3) {
                    btcc.setTextColor(Color.BLACK);
                } else {
                    btcc.setTextColor(Color.BLACK);
                }
                AppDatPara.sysPara.iMaxChuiShu = iChuiShu;
                ReCalAvgChuiDat();
                UpdateDispListWave();
                db.dbSaveSysPara(AppDatPara.sysPara);
            }
            break;
            case R.id.dev_avg_wave_onoff: {//设置平均波显示，：关闭，打开
                Button btnn = findViewById(R.id.dev_avg_wave_onoff);
                String strkkk = btnn.getText().toString();//关闭，打开
                if (strkkk.equals(getStr(R.string.open))) {
                    btnn.setText(getStr(R.string.close));
                    btnn.setTextColor(Color.BLACK);
                    AppDatPara.sysPara.bDispAvgWave = 0;
                    //去掉平均锤
                    int iCnt = AppDatPara.ListChuiDatPara.size();
                    // The average hammer is kept as the last element, so only the last item is
                    // checked and removed.
                    if (iCnt > 0) {
                        if (AppDatPara.ListChuiDatPara.get((iCnt - 1)).bAvgChuiFlag) {
                            AppDatPara.ListChuiDatPara.remove(iCnt - 1);
                        }
                    }
                } else {
                    btnn.setText(getStr(R.string.open));
                    btnn.setTextColor(Color.BLACK);
                    AppDatPara.sysPara.bDispAvgWave = 1;
                    int iCnt = AppDatPara.ListChuiDatPara.size();
                    // The old average entry is removed before AvgChuiDatPara is added again, so it
                    // never appears twice. On an empty list nothing is added.
                    if (iCnt > 0) {
                        if (AppDatPara.ListChuiDatPara.get((iCnt - 1)).bAvgChuiFlag) {
                            AppDatPara.ListChuiDatPara.remove(iCnt - 1);
                        }
                        AppDatPara.ListChuiDatPara.add(AppDatPara.AvgChuiDatPara);
                    }
                }

                UpdateDispListWave();
                db.dbSaveSysPara(AppDatPara.sysPara);
            }
            break;
            case R.id.dev_wave_tiaozheng_width: { //波压缩拉伸
                Button btnn = findViewById(R.id.dev_wave_tiaozheng_width);
                String strkkk = btnn.getText().toString();
                if (strkkk.equals(getStr(R.string.yaSuo))) {
                    btnn.setText(getStr(R.string.laShen));
                    btnn.setTextColor(Color.BLACK);
                    AppDatPara.sysPara.bWaveWidthLaSheng = 1;
                } else {
                    btnn.setText(getStr(R.string.yaSuo));
                    btnn.setTextColor(Color.BLACK);
                    AppDatPara.sysPara.bWaveWidthLaSheng = 0;
                }
                UpdateDispListWave();
                db.dbSaveSysPara(AppDatPara.sysPara);
            }
            break;
        case R.id.wavespeed://声速
        case R.id.wavespeed_unit: // 声速单位
            EditProjectInfo(1);
            break;
        case R.id.pile_lenth://桩长
        case R.id.pile_lenth_unit: // 桩长单位
            EditProjectInfo(3);
            break;

        case R.id.sampHz://采样频率
        case R.id.sampHz_unit:
            EditSampPara(2);
            // The system parameters are saved right after the edit call returns.
            db.dbSaveSysPara(AppDatPara.sysPara);
            break;
        case R.id.lowfilter: //低频率
        case R.id.lowfilter_unit: // 低频
            EditSampPara(0);
            db.dbSaveSysPara(AppDatPara.sysPara);
            break;
        case R.id.zhishuFangda: //指数放大
            EditSampPara(1);
            db.dbSaveSysPara(AppDatPara.sysPara);
            break;
        case R.id.dev_amp://放大倍数
        case R.id.dev_amp_unit:
            EditSampPara(3);
            db.dbSaveSysPara(AppDatPara.sysPara);
            break;
        case R.id.btn_upload_set: //上传设置
            Intent anintet1 = new Intent(this, ui_net_upload_set.class);
            // Request code 1 identifies the upload-settings screen in the result.
            startActivityForResult(anintet1, 1);
            break;

        }
    }

    /**
     * Adds one to the number formed by the last one or two digits of a pile number. Only the last
     * two characters are counted. Examples: "P12" → "P13", "P09" → "P10", "P99" → "P100", "A9" →
     * "A10", "AB" → "AB1", "5" → "6".
     */
    String PileNoAdd1(String strOldPileNo) {
        String s = strOldPileNo.trim();
        // A blank number is treated as "00", so it steps to "01".
        if (s.isEmpty()) {
            s = "00";
        }
        int iD2, izhuanghao;
        String strname, strDk1, strDk2;
        String strbuf;
        boolean bflag1 = false, bflag2 = false;
        // Splits the string into a prefix, a tens character and a units character. A single
        // character has only units.
        if (s.length() > 1) {
            strname = s.substring(0, s.length() - 2);
            strDk2 = s.substring(s.length() - 2, s.length() - 1);
            strDk1 = s.substring(s.length() - 1, s.length());
        } else {
            strname = "";
            strDk2 = "";
            strDk1 = s.substring(s.length() - 1, s.length());
        }

        //判断最后两位是否是数字
        for (int i = 0; i < 10; i++) {
            strbuf = "" + i;
            if (strDk2.equals(strbuf)) {
                bflag2 = true;
            }
            if (strDk1.equals(strbuf)) {
                bflag1 = true;
            }
        }
        // If the tens character is not a digit, it joins the prefix and no zero padding is applied
        // later.
        if (!bflag2) {
            iD2 = -1;
            strname += strDk2;//非数字
            strDk2 = "";
        } else {
            iD2 = Integer.parseInt(strDk2);
        }
        // If the units character is not a digit, both characters join the prefix. The count then
        // starts from 0, so the result ends in "1".
        if (!bflag1) {
            iD2 = -1;
            strname += strDk2;
            strname += strDk1;
            strDk1 = "";
            strDk2 = "";
        }

        String s1 = strDk2 + strDk1;
        // Stays 0 when s1 is empty, so the increment yields 1.
        izhuanghao = 0;
        try {
            izhuanghao = Integer.parseInt(s1);
        } catch (Exception e) {

        }

        izhuanghao++;

        String strpilenobuf;
        // When the tens character was a digit, results below 10 get a leading "0" to keep two
        // digits, e.g. "P08" → "P09".
        if (iD2 == -1) {
            strpilenobuf = strname + strDk2;//非数字
        } else if (izhuanghao < 10) {
            strpilenobuf = strname + "0";
        } else {
            strpilenobuf = strname;
        }

        strpilenobuf += izhuanghao;
        return strpilenobuf;
    }

    /**
     * Subtracts one from the trailing one- or two-digit number of a pile number, stopping at 0.
     * Examples: "P10" → "P09", "P00" → "P00", "A" → "A0", and blank → "00".
     */
    String PileNoDec1(String strOldPileNo) {
        String s = strOldPileNo.trim();
        if (s.isEmpty()) {
            s = "00";
        }
        int iD2, izhuanghao;
        String strname, strDk1, strDk2;
        String strbuf;
        boolean bflag1 = false, bflag2 = false;
        if (s.length() > 1) {
            strname = s.substring(0, s.length() - 2);
            strDk2 = s.substring(s.length() - 2, s.length() - 1);
            strDk1 = s.substring(s.length() - 1, s.length());
        } else {
            strname = "";
            strDk2 = "";
            strDk1 = s.substring(s.length() - 1, s.length());
        }

        //判断最后两位是否是数字
        for (int i = 0; i < 10; i++) {
            strbuf = "" + i;
            if (strDk2.equals(strbuf)) {
                bflag2 = true;
            }
            if (strDk1.equals(strbuf)) {
                bflag1 = true;
            }
        }
        if (!bflag2) {
            iD2 = -1;
            strname += strDk2;//非数字
            strDk2 = "";
        } else {
            iD2 = Integer.parseInt(strDk2);
        }
        if (!bflag1) {
            iD2 = -1;
            strname += strDk2;
            strname += strDk1;
            strDk1 = "";
            strDk2 = "";
        }

        String s1 = strDk2 + strDk1;
        // Starts at 1 so that an ending with no digits decrements to 0.
        izhuanghao = 1;
        try {
            izhuanghao = Integer.parseInt(s1);
        } catch (Exception e) {

        }
        // Clamped at zero; the number never goes negative.
        if (izhuanghao > 0) {
            izhuanghao--;
        } else {
            izhuanghao = 0;
        }

        String strpilenobuf;
        // The padding rule matches PileNoAdd1: a leading "0" appears only when the tens character
        // was a digit.
        if (iD2 == -1) {
            strpilenobuf = strname + strDk2;//非数字
        } else if (izhuanghao < 10) {
            strpilenobuf = strname + "0";
        } else {
            strpilenobuf = strname;
        }

        strpilenobuf += izhuanghao;
        return strpilenobuf;
    }
}
