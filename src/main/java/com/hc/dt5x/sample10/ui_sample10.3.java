package com.hc.dt5x.sample10;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.hc.dt5x.base.BaseActivity;
import com.hc.dt5x.db.ClasChuiDataPara;
import com.hc.dt5x.main.R;
import com.hc.dt5x.utils.SPUtils;
import com.hc.dt5x.utils.UtilComment;
import java.util.List;

/**
 * Screen for one sample session: shows the pile and device settings on buttons and lists the
 * sampled waves.
 */
@SuppressLint("SetTextI18n")
public class ui_sample10 extends BaseActivity implements View.OnClickListener, BlueService.ConnectionStateChangedListener, BlueService.ReadDataListener {

    private String[] zhuangXArr;

    int m_iHighLightChuiIndex = -1;
    ListView m_SampWaveCheckList;

    /**
     * When a row is highlighted, its record overwrites the shared PilePara before the buttons are
     * refreshed. The index must be inside ListChuiDatPara.
     */
    void UpdatePileInfo() {
        String srtbuf;
        if (m_iHighLightChuiIndex >= 0) {
            ClasChuiDataPara cdp = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);
            // The cast drops the fraction, so 3456.9 is shown as 3456.
            AppDatPara.PilePara.iWaveSpeed = (int) cdp.fWaveSpeed;// 波速
            AppDatPara.PilePara.iLowFilter = cdp.iLowFilter;// 低通
            AppDatPara.PilePara.iZhiShuFangDa = cdp.iZhiShuFangDa;// 指数放大
            AppDatPara.PilePara.iSampHz = cdp.iSampHz;// 采样频率
            AppDatPara.PilePara.iDevAmp = cdp.iDevAmp;// 量程
            AppDatPara.PilePara.bDispModeV = cdp.bDispModeV;
        }
        srtbuf = "" + AppDatPara.PilePara.iWaveSpeed;
        ((Button) findViewById(R.id.wavespeed)).setText(srtbuf);
        // Only exactly zero shows dashes here; a negative value is printed as a number.
        if (AppDatPara.PilePara.iLowFilter == 0) {
            srtbuf = "----";
        } else {
            srtbuf = "" + AppDatPara.PilePara.iLowFilter;
        }
        ((Button) findViewById(R.id.lowfilter)).setText(srtbuf);
        srtbuf = "" + AppDatPara.PilePara.iZhiShuFangDa;
        ((Button) findViewById(R.id.zhishuFangda)).setText(srtbuf);
        srtbuf = "" + AppDatPara.PilePara.iSampHz;
        ((Button) findViewById(R.id.sampHz)).setText(srtbuf);
        srtbuf = "" + AppDatPara.PilePara.iDevAmp;
        ((Button) findViewById(R.id.dev_amp)).setText(srtbuf);
        ((Button) findViewById(R.id.projectname)).setText(AppDatPara.PilePara.strProjName);
        ((Button) findViewById(R.id.pileno)).setText(AppDatPara.PilePara.strPileNo);
        ((Button) findViewById(R.id.pile_lenth)).setText(AppDatPara.PilePara.strPileLenth);

        ((Button) findViewById(R.id.wavespeed)).setText("" + AppDatPara.PilePara.iWaveSpeed);

        srtbuf = "" + AppDatPara.PilePara.iZhiShuFangDa;
        ((Button) findViewById(R.id.zhishuFangda)).setText(srtbuf);

        srtbuf = "" + AppDatPara.PilePara.iSampHz;
        ((Button) findViewById(R.id.sampHz)).setText(srtbuf);

        srtbuf = "" + AppDatPara.PilePara.iDevAmp;
        ((Button) findViewById(R.id.dev_amp)).setText(srtbuf);
        ((Button) findViewById(R.id.zhuang_xing)).setText(AppDatPara.PilePara.strZhuangXing);
        ((Button) findViewById(R.id.tong_dengji)).setText(AppDatPara.PilePara.strTongDengJi);

        // Types at index 1 and 3 of zhuangXArr show two sizes, e.g. 400 and 300 give "400x300".
        // zhuangXArr needs at least four entries and strZhuangXing must not be null.
        if (AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[1]) || AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[3])) {
            ((Button) findViewById(R.id.zhuangjing)).setText(AppDatPara.PilePara.strZhuangJing + "x" + AppDatPara.PilePara.strZhuangJing2);
        } else {
            ((Button) findViewById(R.id.zhuangjing)).setText("" + AppDatPara.PilePara.strZhuangJing);
        }

        // [设备设置 - 速度加速度]
        Button btddd;
        btddd = (Button) findViewById(R.id.dev_disp_mode_v);
        if (AppDatPara.PilePara.bDispModeV == true) {
            btddd.setText(getStr(R.string.speed));
            btddd.setTextColor(Color.BLACK);
        } else {
            btddd.setText(getStr(R.string.acceler));
            btddd.setTextColor(Color.BLACK);
        }

        // [设备设置 - 平均波 打开/关闭]
        btddd = (Button) findViewById(R.id.dev_avg_wave_onoff);
        if (AppDatPara.sysPara.bDispAvgWave == 1) {
            btddd.setText(getStr(R.string.open));
            btddd.setTextColor(Color.BLACK);
        } else {
            btddd.setText(getStr(R.string.close));
            btddd.setTextColor(Color.BLACK);
        }

        // [设备设置 - 曲线伸缩 压缩/拉伸]
        btddd = (Button) findViewById(R.id.dev_wave_tiaozheng_width);
        if (AppDatPara.sysPara.bWaveWidthLaSheng == 0) {
            btddd.setText(R.string.yaSuo);
            btddd.setTextColor(Color.BLACK);
        } else {
            btddd.setText(R.string.laShen);
            btddd.setTextColor(Color.BLACK);
        }

        // [设备设置 - 打桩数量]
        btddd = (Button) findViewById(R.id.dev_pile_max_chuishu);
        String strkkk = "" + AppDatPara.sysPara.iMaxChuiShu;
        // Counts above 12 are shown as dashes instead of a number.
        if (AppDatPara.sysPara.iMaxChuiShu > 12) {
            strkkk = "- -";
        }
        btddd.setText(strkkk);
        if (AppDatPara.sysPara.iMaxChuiShu > 3) {
            btddd.setTextColor(Color.BLACK);
        } else {
            btddd.setTextColor(Color.BLACK);
        }
    }

    List<String> m_SampWaveData;
    Samp10WavAdapter m_SampWaveAdapter;
    private long m_lastLongTime;

    /**
     * Resets the session: the lists are cleared, the highlight is dropped and a fresh adapter is
     * bound. m_SampWaveData must already exist.
     */
    void initData() {
        m_lastLongTime = 0;
        AppDatPara.m_listBrowsePileInfo.clear();
        AppDatPara.ClearChuiDataPara();
        m_SampWaveData.clear();
        // ClearChuiDataPara has emptied the record list, so an old index would point past its end
        // in UpdatePileInfo.
        m_iHighLightChuiIndex = -1;
        updateUpload();
        m_SampWaveAdapter = new Samp10WavAdapter(ui_sample10.this, m_SampWaveData);
        m_SampWaveCheckList.setAdapter(m_SampWaveAdapter);

        ((Button) findViewById(R.id.projectname)).setText(AppDatPara.PilePara.strProjName);
        ((Button) findViewById(R.id.pileno)).setText(AppDatPara.PilePara.strPileNo);
        ((Button) findViewById(R.id.pile_lenth)).setText(AppDatPara.PilePara.strPileLenth);

        String srtbuf;
        srtbuf = "" + AppDatPara.PilePara.iWaveSpeed;
        ((Button) findViewById(R.id.wavespeed)).setText(srtbuf);

        // Zero or negative values both show dashes here.
        if (AppDatPara.PilePara.iLowFilter > 0) {
            srtbuf = "" + AppDatPara.PilePara.iLowFilter;
        } else {
            srtbuf = "-----";
        }
        ((Button) findViewById(R.id.lowfilter)).setText(srtbuf);

        srtbuf = "" + AppDatPara.PilePara.iZhiShuFangDa;
        ((Button) findViewById(R.id.zhishuFangda)).setText(srtbuf);

        srtbuf = "" + AppDatPara.PilePara.iSampHz;
        ((Button) findViewById(R.id.sampHz)).setText(srtbuf);

        //发射电压显示
        if (AppDatPara.PilePara.chuFaV == 0) {
            srtbuf = getStr(R.string.low);
            // The label's "%" is replaced by the ratio from the stored setting. Every "%" in the
            // label is replaced.
            String bili = UtilComment.getChuFaBili(SPUtils.getData("chuaFaVLow", "0078"));
            srtbuf = srtbuf.replace("%", bili);
        } else if (AppDatPara.PilePara.chuFaV == 1) {
            srtbuf = getStr(R.string.middle);
            String bili = UtilComment.getChuFaBili(SPUtils.getData("chuaFaVMiddle", "0168"));
            srtbuf = srtbuf.replace("%", bili);
        } else if (AppDatPara.PilePara.chuFaV == 2) {
            srtbuf = getStr(R.string.hight);
            String bili = UtilComment.getChuFaBili(SPUtils.getData("chuaFaVHigh", "0384"));
            srtbuf = srtbuf.replace("%", bili);
        }
        ((Button) findViewById(R.id.dev_samp10_chuFa)).setText(srtbuf);

        //多点
        srtbuf = "" + AppDatPara.PilePara.pointNum;
        ((Button) findViewById(R.id.dev_samp10_pointNum)).setText(srtbuf);

        srtbuf = "" + AppDatPara.PilePara.iDevAmp;
        ((Button) findViewById(R.id.dev_amp)).setText(srtbuf);
        ((Button) findViewById(R.id.zhuang_xing)).setText(AppDatPara.PilePara.strZhuangXing);
        ((Button) findViewById(R.id.tong_dengji)).setText(AppDatPara.PilePara.strTongDengJi);

        if (AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[1]) || AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[3])) {
            ((Button) findViewById(R.id.zhuangjing)).setText(AppDatPara.PilePara.strZhuangJing + "x" + AppDatPara.PilePara.strZhuangJing2);
        } else {
            ((Button) findViewById(R.id.zhuangjing)).setText("" + AppDatPara.PilePara.strZhuangJing);
        }

    }
}
