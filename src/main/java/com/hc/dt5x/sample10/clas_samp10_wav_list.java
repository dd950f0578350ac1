/*
 * Draws one waveform cell of a list. Each redraw takes the record at the current index from the
 * application's ListChuiDatPara and rebuilds velocity and acceleration traces from its raw sample
 * arrays. It then finds the pile-top sample and plots the trace so that pile top and pile bottom
 * line up with the two ends of a ruler drawn beneath it. onDraw sets the order: background bitmap,
 * record fields, axes, waveform, ruler, then scale label. FomatDisp must run before
 * myDrawMoNiZhuang and myDrawZuoBiaoKeDu, because it fills fPileKeduLineY and m_dKeduY, which they
 * read. A separate windowed FIR design fills m_dWFh, and LowFilter applies it backward and then
 * forward over 2048 samples.
 */
package com.hc.dt5x.sample10;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.db.ClasChuiDataPara;
import com.hc.dt5x.main.R;
import com.hc.dt5x.utils.Utl_SuanFa;

import java.text.DecimalFormat;

public class clas_samp10_wav_list extends View {

    private Bitmap m_AllBitmap;
    private Canvas m_AllCanvas;
    private Paint m_CursorPaint;
    private Matrix m_DispMatrix;

    /**
     * Static, so every instance shares one width and height; all layout below is fractions of
     * these two values (width 200 puts the y axis at x=10 and the pile top at x=25).
     */
    private static int m_iDispWidth = 200, m_iDispHeight = 200;
    /**
     * 51 taps (indices 0..50 for the order-50 design), written by filterFirWin and read by
     * LowFilter; they persist between calls.
     */
    public double[] m_dWFh = new double[51];

    /**
     * Copied from the record in onDraw; m_dSampleHz is iSampHz times 1000, and filterFirWin
     * divides its angular frequencies by it.
     */
    double m_dDevAmp;
    double m_dSampleHz;
    private Paint painttest;

    float[] fDataDotx = new float[2048];
    float[] fDataDoty = new float[2048];
    /**
     * 2048-sample working buffers; FomatDisp overwrites them and then replaces them with arrays
     * returned by Utl_SuanFa, so the references change on each draw.
     */
    double[] m_fVbuf = new double[2048];
    double[] m_fAbuf = new double[2048];
    /**
     * Eleven on-screen y values of the velocity trace at the ruler ticks, filled by FomatDisp and
     * used by myDrawMoNiZhuang as the upper ends of the dashed lines.
     */
    float[] fPileKeduLineY = new float[11];
    float fPileTopLineY, fPileBottomLineY;
    /**
     * Guards initDisp so bitmap, canvas, matrix and cursor paint are built once per instance.
     */
    private boolean m_bInitPara = false;
    Context mContext;

    ClasAppDataPara AppDatPara;
    int iDispDotCnt;
    double m_dKeduY;
    ClasChuiDataPara m_chuiDataPara;
    float fDotJiangeXiShu;
    float fDispDensity;
    /**
     * Indices into AppDatPara.ListChuiDatPara, -1 meaning none. When the two are equal the cell
     * draws highlighted (white background, border, blue ruler, dashed tick lines); both start at
     * -1 and so compare equal.
     */
    private int m_iCurChuiNo = -1, m_iHighLightChuiNo = -1;

    boolean m_bDispModeV, m_bDispAvgChuiFlag;

    public clas_samp10_wav_list(Context context) {
        super(context);
        mContext = context;
    }

    public clas_samp10_wav_list(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (isInEditMode()) {
            return;
        }

        // Only this constructor sets AppDatPara, fDispDensity and painttest, which the drawing
        // methods read; in the layout editor it returns before touching the application object.
        // The cast requires the application object to be a ClasAppDataPara.
        AppDatPara = (ClasAppDataPara) mContext.getApplicationContext();
        fDispDensity = AppDatPara.fDispDensity;

        // Black 2-px non-antialiased stroke (the later setStrokeWidth replaces the 5f); FomatDisp
        // draws the trace with it, while the other drawing methods declare a local Paint of the
        // same name that hides it.
        painttest = new Paint();
        painttest.setStrokeWidth(5f);
        painttest.setStyle(Paint.Style.STROKE);
        painttest.setColor(Color.BLACK);
        painttest.setStrokeWidth(2);
        painttest.setAntiAlias(false);
    }

    public clas_samp10_wav_list(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    private void initDisp() {
        if (m_bInitPara) return;
        m_bInitPara = true;
        m_CursorPaint = new Paint();
        m_CursorPaint.setAntiAlias(true);

        // The bitmap takes the shared size current at the first call; later calls return at the
        // flag check, so it keeps that size.
        m_DispMatrix = new Matrix();
        m_AllBitmap = Bitmap.createBitmap(m_iDispWidth, m_iDispHeight,
                Bitmap.Config.ARGB_8888);
        m_AllCanvas = new Canvas(m_AllBitmap);
    }

    public void SetChuiNo(int iChuiNo) {
        // Stores the index that onDraw passes to ListChuiDatPara.get on the next redraw, then
        // requests that redraw.
        m_iCurChuiNo = iChuiNo;
        invalidate();
    }


    //注释：点击向下排列list单元格 高亮
    public void SetHighLightChuiNo(int iChuiNo) {
        // Choosing the same index as m_iCurChuiNo makes this cell draw highlighted.
        m_iHighLightChuiNo = iChuiNo;
        invalidate();
    }

    //注释：画左侧的纵横辅助线
    void myDrawZuoBiao(Canvas canvas) {
        Paint painttest = new Paint();
        painttest.setColor(Color.GRAY);
        painttest.setStrokeWidth(2);
        painttest.setAntiAlias(false);

        //注释：竖向线左上侧
        int iaddr_x = m_iDispWidth * 1 / 20;
        // y axis at width/20 from y=10 to three quarters of the height; the x axis runs through
        // the vertical middle, which is FomatDisp's baseline (0.5 of the height). The short tick
        // below sits at height/10, where a plotted value of -fMaxV lands (0.5h - 0.4h), so it
        // marks full scale.
        canvas.drawLine(iaddr_x, 10, iaddr_x, m_iDispHeight * 3 / 4, painttest); //建立y坐标线
        canvas.drawLine(0, m_iDispHeight / 2, m_iDispWidth, m_iDispHeight / 2, painttest); //建立x坐标线

        // 画坐标箭头
        canvas.drawLine(iaddr_x, 10, iaddr_x - 5, 25, painttest);
        canvas.drawLine(iaddr_x, 10, iaddr_x + 5, 25, painttest);

        //画箭头横线
        canvas.drawLine(iaddr_x, m_iDispHeight * 1 / 10, iaddr_x + 5, m_iDispHeight * 1 / 10, painttest);
    }

    //注释：画左侧的刻度
    void myDrawZuoBiaoKeDu(Canvas canvas) {
        Paint painttest = new Paint();
        painttest.setStrokeWidth(5f);
        painttest.setColor(Color.GRAY);
        painttest.setStrokeWidth(2);
        painttest.setAntiAlias(false);
        painttest.setTextSize(fDispDensity * 12);
        String strbuf;
        painttest.setColor(Color.BLACK);
        int iaddr_x = m_iDispWidth * 1 / 20;
        // Both branches format m_dKeduY to two decimals beside the height/10 tick, left of the y
        // axis; only the unit differs, cm/s in velocity mode and m/s² otherwise.
        if (m_bDispModeV) {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
            strbuf = decimalFormat.format(m_dKeduY);//format 返回的是字符串
            canvas.drawText("cm/s", iaddr_x + 7, fDispDensity * 13, painttest);
            painttest.setTextSize(fDispDensity * 9);
            canvas.drawText(strbuf, iaddr_x - fDispDensity * 19, m_iDispHeight * 1 / 10 + 5, painttest);
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
            strbuf = decimalFormat.format(m_dKeduY);//format 返回的是字符串
            canvas.drawText("m/s²", iaddr_x + 7, fDispDensity * 13, painttest);
            painttest.setTextSize(fDispDensity * 9);
            canvas.drawText(strbuf, iaddr_x - fDispDensity * 19, m_iDispHeight * 1 / 10 + 5, painttest);
        }
    }

    //注释：画桩桩  标尺
    void myDrawMoNiZhuang(Canvas canvas) {

        // The extra 0.001 m is split into tenths with the length, so a 10 m pile labels 0.00, 1.00
        // … 10.00 (10.001 prints as 10.00).
        float fZhuangLenth = m_chuiDataPara.fPileLenth + 0.001f;
        // The ruler starts at width/8 and spans 8/20 of the width, or 13/20 when bWaveWidthLaSheng
        // is 1. FomatDisp uses the same start and span, so pile top and bottom in the trace fall
        // on its two ends. Width 200 gives 25..105, or 25..155 when stretched.
        float fBeginLenC = m_iDispWidth / 8f;
        float fStopLenC = fBeginLenC + m_iDispWidth * 8f / 20f;
        if (AppDatPara.sysPara.bWaveWidthLaSheng == 1) {
            fStopLenC = fBeginLenC + m_iDispWidth * 13f / 20f;
        }
        float fBeginHeightC = m_iDispHeight * 24f / 30f;
        float fStopHeightC = fBeginHeightC + fDispDensity * 9;

        //水平桩底到桩顶的矩形填满
        Paint painttest = new Paint();
        painttest.setStrokeWidth(2);

        // Checked before the negative-index return: when the current index is the list's last
        // entry, the list size minus one is drawn followed by the chuiAvgBo string.
        if (m_bDispAvgChuiFlag) {
            if (m_iCurChuiNo == AppDatPara.ListChuiDatPara.size() - 1) {
                painttest.setColor(Color.GRAY);
                painttest.setTextSize(15 * fDispDensity);
                String s = (AppDatPara.ListChuiDatPara.size() - 1) + mContext.getString(R.string.chuiAvgBo);
                canvas.drawText(s, (m_iDispWidth - 150 * fDispDensity) / 2, 16 * fDispDensity, painttest);
            }
        }
        if (m_iCurChuiNo < 0) return;
        if (m_iCurChuiNo == m_iHighLightChuiNo) {
            painttest.setColor(Color.rgb(0, 0, 130));
        } else {
            painttest.setColor(Color.GRAY);
        }
        painttest.setStyle(Paint.Style.FILL);
        canvas.drawRect(fBeginLenC - 1, fBeginHeightC, fStopLenC + 2, fStopHeightC, painttest);

        // One tenth of the ruler; 11 ticks cover both ends. Width 200, normal mode: (105-25)/10 =
        // 8 px.
        float fstep = (fStopLenC - fBeginLenC) / 10.f;

        //桩长 刻度线 10格
        painttest.setColor(Color.GRAY);
        for (int i = 0; i < 11; i++) {
            canvas.drawLine(fBeginLenC + i * fstep, fBeginHeightC, fBeginLenC + i * fstep, fBeginHeightC - 5, painttest);
        }

        //刻度数值
        painttest.setColor(Color.GRAY);
        painttest.setTextSize(10f * fDispDensity);
        float fzhuang = fZhuangLenth / 10f;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.

        for (int i = 0; i < 11; i++) {
            String strbuf = decimalFormat.format(fzhuang * i);//format 返回的是字符串
            canvas.drawText(strbuf, fBeginLenC + i * fstep - fDispDensity * 9, fBeginHeightC + fDispDensity * 19, painttest);
        }
        canvas.drawText(mContext.getString(R.string.zhuangDing), fBeginLenC - fDispDensity * 28, fBeginHeightC + fDispDensity * 7, painttest);
        canvas.drawText("(m)", fBeginLenC - 28 * fDispDensity, fBeginHeightC + fDispDensity * 18, painttest);

        //画刻度  参考线
        if (m_bDispModeV && m_iCurChuiNo == m_iHighLightChuiNo) {
            // Inner ticks 1..9 get dashed lines from just above the bar up to the trace y in
            // fPileKeduLineY, linking each tenth of the pile length to the wave. This happens only
            // for the highlighted cell in velocity mode.
            Paint paintkedu = new Paint();
            paintkedu.setColor(Color.rgb(160, 160, 160));
            paintkedu.setStrokeWidth(2);
            PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
            Path path = new Path();
            paintkedu.setStyle(Paint.Style.STROKE);
            paintkedu.setPathEffect(effects);
            for (int i = 1; i < 10; i++) {
                path.moveTo(fBeginLenC + i * fstep, fBeginHeightC - 6);
                path.lineTo(fBeginLenC + i * fstep, fPileKeduLineY[i]);
            }

            canvas.drawPath(path, paintkedu);
        }
        // The end ticks 0 and 10 get their own dashed lines, red when highlighted. In acceleration
        // mode a red aQuXian caption is drawn instead, shifted 30 density pixels left of the
        // ruler's middle.
        if (m_bDispModeV) {
            //画桩桩头 桩底 刻度
            if (m_iCurChuiNo == m_iHighLightChuiNo) {
                painttest.setColor(Color.rgb(200, 0, 0));
            } else {
                painttest.setColor(Color.GRAY);
            }
            PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
            Path path = new Path();
            painttest.setStyle(Paint.Style.STROKE);
            painttest.setPathEffect(effects);
            path.moveTo(fBeginLenC, fPileKeduLineY[0]);
            path.lineTo(fBeginLenC, fBeginHeightC - 5);

            path.moveTo(fStopLenC, fPileKeduLineY[10]);
            path.lineTo(fStopLenC, fBeginHeightC - 5);

            canvas.drawPath(path, painttest);

        } else {
            painttest.setTextSize(12 * fDispDensity);
            painttest.setColor(Color.RED);
            canvas.drawText(mContext.getString(R.string.aQuXian), fBeginLenC + (fStopLenC - fBeginLenC) / 2f - 30 * fDispDensity,
                    fBeginHeightC + 1 * fDispDensity, painttest);
        }
    }

    /**
     * Repeats FomatDisp's pile-top search and geometry on whatever m_fVbuf holds. It writes the
     * first index with positive x into iStartPos[0] and that index plus the point count into
     * iStopPos[0]. It returns the truncated number of samples across the pile; both arrays need at
     * least one element.
     */
    public int JiSuanDispDotNum(int[] iStartPos, int[] iStopPos) {
        float fBoSu = m_chuiDataPara.fWaveSpeed;
        float fZhuangChang = m_chuiDataPara.fPileLenth;
        float fPingLv = m_chuiDataPara.iSampHz;

        double nfMaxV = 0;
        // Most negative of the first 600 samples; stays 0 if none is negative.
        for (int i = 0; i < 600; i++) {
            if (m_fVbuf[i] < nfMaxV) nfMaxV = m_fVbuf[i];
        }

        int iDataPileTopPos;

        int kk, iPileTopPosbuf = 0;
        int iUpDotCnt = 0;

        // A quarter of that minimum, e.g. -400 gives -100. With no negative samples it is 0,
        // nothing passes, the scan runs to the end and the fallback applies.
        double dEth = nfMaxV / 4;

        double fMaxVbuf = 0;
        // Looks for the first run below threshold, tracking the most negative sample in it. The
        // scan stops when a run longer than 3 samples either leaves the threshold or is followed
        // by four strictly rising steps; shorter runs are dropped. kk+4 stays inside 2048 because
        // kk < 1000.
        for (kk = 2; kk < 1000; kk++) {
            if (m_fVbuf[kk] < dEth) {
                if (m_fVbuf[kk] < fMaxVbuf) { //用负最大作为桩头的倒序
                    fMaxVbuf = m_fVbuf[kk];
                    iPileTopPosbuf = kk;
                }
                iUpDotCnt++;
                if (iUpDotCnt > 3) //3 点持续变大而退出循环
                {
                    if (m_fVbuf[kk] < m_fVbuf[kk + 1])
                        if (m_fVbuf[kk + 1] < m_fVbuf[kk + 2])
                            if (m_fVbuf[kk + 2] < m_fVbuf[kk + 3])
                                if (m_fVbuf[kk + 3] < m_fVbuf[kk + 4]) break;
                }

            } else {
                if (iUpDotCnt > 3) {
                    break;
                }
                iUpDotCnt = 0;
                fMaxVbuf = 0;
            }
        }
        // The fallback 3 is then turned into 5 by the next test; accepted positions are 6..999.
        if (kk >= 1000) iPileTopPosbuf = 3;

        if (iPileTopPosbuf > 5 && iPileTopPosbuf < 1000) {
            iDataPileTopPos = iPileTopPosbuf;
        } else {
            iDataPileTopPos = 5;
        }

        float fZhuangDispkuandu;
        if (AppDatPara.sysPara.bWaveWidthLaSheng == 1) {  //宽显示
            fZhuangDispkuandu = m_iDispWidth * 13 / 20f;  //参数1 左对齐留白边
        } else {
            fZhuangDispkuandu = m_iDispWidth * 8 / 20f;  //参数1 左对齐留白边
        }

        float fMaxHigh = m_iDispHeight * 0.4f;
        float fBaseLine = m_iDispHeight * 0.5f;

        // Samples across the pile are the two-way travel time over the sample period, with
        // iSampHz×1000 as the rate. Length 10, speed 4000, iSampHz 20: 20/4000/0.00005 = 100.
        float fZhouqi = 1f / fPingLv / 1000f;  //MS为单位
        float fYouXiaoDotCnt = fZhuangChang * 2f / fBoSu / fZhouqi;//有效点数
        float fAllDispDotCnt;  //总共点数
        if (AppDatPara.sysPara.bWaveWidthLaSheng == 1) {  //参数2 左对齐留白边
            // The whole width holds 20/8 (or 20/13) times the pile's samples: 250 in the example.
            // The result is clamped below to 20..2047; only values above 2048 become 2047.
            fAllDispDotCnt = fYouXiaoDotCnt * 20f / 13;
        } else {
            fAllDispDotCnt = fYouXiaoDotCnt * 20f / 8;
        }

        // Pixels per sample: 80 px over 100 samples gives 0.8.
        float fDotJiangeXiShu = fZhuangDispkuandu / fYouXiaoDotCnt; //一个点的宽度  单位，像素。
        int iDispAllDotCnt = (int) fAllDispDotCnt;
        if (iDispAllDotCnt > 2048) iDispAllDotCnt = 2047;
        if (iDispAllDotCnt < 20) iDispAllDotCnt = 20;
        int iValidDotCnt = 0;

        // Puts sample iDataPileTopPos at x = width/8, the ruler start, and skips samples with x ≤
        // 0. Top 50 at 0.8 px gives offset 25-40 = -15, so the first kept index is 19.
        float fPileTopOffset = m_iDispWidth / 8f - iDataPileTopPos * fDotJiangeXiShu; //虚于头部桩头端代表的预备数据向前电数。

        for (int i = 0; i < 2048; i++) {
            float fbuf = i * fDotJiangeXiShu + fPileTopOffset;

            if (fbuf > 0) {
                if (iValidDotCnt == 0) iStartPos[0] = i;
                iValidDotCnt++;
                if (iValidDotCnt > iDispAllDotCnt) break; //点数太多退出。
            }
        }
        // At least 5 points are reported even if fewer had positive x.
        if (iValidDotCnt < 5) iValidDotCnt = 5;
        iStopPos[0] = iStartPos[0] + iValidDotCnt;
        return (int) fYouXiaoDotCnt;
    }

    //格式化显示
    public void FomatDisp(Canvas canvas) {
        // Needs m_chuiDataPara from onDraw; a negative index draws nothing.
        if (m_iCurChuiNo < 0) return;
        m_dSampleHz = m_chuiDataPara.iSampHz;
        m_dSampleHz = m_dSampleHz * 1000;
        // Both source arrays need 2048 entries. The iVDat copy is replaced two lines later by
        // Va2VD's result on the DC-removed acceleration, so the plotted velocity derives from
        // iADat.
        for (int i = 0; i < 2048; i++) {
            m_fVbuf[i] = (float) m_chuiDataPara.iVDat[i];
            m_fAbuf[i] = (float) m_chuiDataPara.iADat[i];
        }
        Utl_SuanFa.JiaSuDuRemoveDC(m_fAbuf);
        m_fVbuf = Utl_SuanFa.Va2VD(m_fAbuf, m_fAbuf.length);

        int[] iStart = new int[2], iStop = new int[2];
        JiSuanDispDotNum(iStart, iStop);

        // Each setting filters only when above 5; LowFilter56 runs once for the low setting and
        // once for the high one, with the rate in Hz.
        if (m_chuiDataPara.iLowFilter > 5) {
            m_fVbuf = Utl_SuanFa.LowFilter56(m_fVbuf, m_chuiDataPara.iLowFilter, 0, m_chuiDataPara.iSampHz * 1000.0);
        }

        if (m_chuiDataPara.iHightFilter > 5) {
            m_fVbuf = Utl_SuanFa.LowFilter56(m_fVbuf, 0, m_chuiDataPara.iHightFilter, m_chuiDataPara.iSampHz * 1000.0);
        }

        int iDataPileTopPos;

        // 谷峰值平均法找 桩头
        double nfMaxV = 0;
        // Same search as JiSuanDispDotNum, but on the filtered buffer, with the minimum taken over
        // the whole buffer.
        for (int i = 0; i < m_fVbuf.length; i++) {
            if (m_fVbuf[i] < nfMaxV) nfMaxV = m_fVbuf[i];
        }

        int kk, iPileTopPosbuf = 0;
        int iUpDotCnt = 0;

        double dEth = nfMaxV / 4;

        double fMaxVbuf = 0;
        for (kk = 2; kk < 1000; kk++) {
            if (m_fVbuf[kk] < dEth) {
                if (m_fVbuf[kk] < fMaxVbuf) { //用负最大作为桩头的倒序
                    fMaxVbuf = m_fVbuf[kk];
                    iPileTopPosbuf = kk;
                }
                iUpDotCnt++;
                if (iUpDotCnt > 3) //3 点持续变大而退出循环
                {
                    if (m_fVbuf[kk] < m_fVbuf[kk + 1])
                        if (m_fVbuf[kk + 1] < m_fVbuf[kk + 2])
                            if (m_fVbuf[kk + 2] < m_fVbuf[kk + 3])
                                if (m_fVbuf[kk + 3] < m_fVbuf[kk + 4]) break;
                }

            } else {
                if (iUpDotCnt > 3) break;
                iUpDotCnt = 0;
                fMaxVbuf = 0;
            }
        }
        if (kk >= 1000) iPileTopPosbuf = 3;

        if (iPileTopPosbuf > 5 && iPileTopPosbuf < 1000) {
            iDataPileTopPos = iPileTopPosbuf;
        } else {
            iDataPileTopPos = 5;
        }

        // Walks back from a detected top to the nearest sample above 5. Every sample from there to
        // index 0 with magnitude over 5 is then set to 1: top 40 with v[35]=8 flattens such
        // samples in 0..35.
        if (iDataPileTopPos > 5) {
            //不管是正向 还是反向 双向补偿
            for (int i = iDataPileTopPos; i >= 0; i--) {
                if (m_fVbuf[i] > 5) {  //找第一个大于5 的 逆向
                    for (int k = i; k >= 0; k--) {
                        if (Math.abs(m_fVbuf[k]) > 5) {
                            m_fVbuf[k] = 1;
                        }
                    }
                    break;
                }
            }
        }

        float fBoSu = m_chuiDataPara.fWaveSpeed;
        float fZhuangChang = m_chuiDataPara.fPileLenth;
        float fPingLv = m_chuiDataPara.iSampHz;
        float fzhuangDispkuandu;
        if (AppDatPara.sysPara.bWaveWidthLaSheng == 1) {
            fzhuangDispkuandu = m_iDispWidth * 13 / 20f;  //参数1 左对齐留白边
        } else {
            fzhuangDispkuandu = m_iDispWidth * 8 / 20f;  //参数1 左对齐留白边
        }

        float fMaxHigh = m_iDispHeight * 0.4f;
        float fBaseLine = m_iDispHeight * 0.5f;

        float fZhouqi = 1f / fPingLv / 1000f;  //MS为单位
        float fYouXiaoDotCnt = fZhuangChang * 2f / fBoSu / fZhouqi;//有效点数
        float fAllDispDotCnt;  //总共点数
        if (AppDatPara.sysPara.bWaveWidthLaSheng == 1) {  //参数2 左对齐留白边
            fAllDispDotCnt = fYouXiaoDotCnt * 20f / 13;
        } else {
            fAllDispDotCnt = fYouXiaoDotCnt * 20f / 8;
        }

        float fDotJiangeXiShu = fzhuangDispkuandu / fYouXiaoDotCnt; //一个点的宽度  单位，像素。
        int iDispAllDotCnt = (int) fAllDispDotCnt;
        if (iDispAllDotCnt > 2048) iDispAllDotCnt = 2047;
        if (iDispAllDotCnt < 20) iDispAllDotCnt = 20;

        // The record keeps this array. ZhiShuFangDa scales it in place and returns it, so after
        // amplification the stored array holds amplified values too.
        m_chuiDataPara.m_fVbuf = m_fVbuf;
        if (m_bDispModeV && m_chuiDataPara.iZhiShuFangDa > 1) //速度值重修改
        {
            // Amplifies only in velocity mode with a factor above 1; the window ends at top plus
            // the pile's sample count, the pile bottom.
            m_fVbuf = ZhiShuFangDa(m_fVbuf, iDataPileTopPos, iDataPileTopPos + (int) fYouXiaoDotCnt,
                    m_chuiDataPara.iZhiShuFangDa, m_chuiDataPara.iFangDaQidian);
        }

        // Acceleration is recomputed from the final velocity, so the acceleration view reflects
        // filtering, clipping and amplification.
        m_fAbuf = Utl_SuanFa.V2VaD(m_fVbuf, m_fVbuf.length);

        int iValidDotCnt = 0;

        float fPileTopOffset = m_iDispWidth / 8f - iDataPileTopPos * fDotJiangeXiShu; //虚于头部桩头端代表的预备数据向前电数。

        double[] fDotBufX = new double[2048];
        double[] fDotBufY = new double[2048];
        // indexX is the sample landing at the y axis, x = width/20, after integer divisions. Width
        // 200, 0.8 px, top 50: (10-25)/0.8+50 = 31. iStopIndex is the right edge, 175/0.8+50 =
        // 268.
        int indexX = (int) ((m_iDispWidth / 20 - m_iDispWidth / 8) / fDotJiangeXiShu + iDataPileTopPos);
        if (indexX < 0) indexX = 0;
        m_chuiDataPara.iStopIndex = (int) ((m_iDispWidth - m_iDispWidth / 8) / fDotJiangeXiShu + iDataPileTopPos);
        m_chuiDataPara.iZhuangDingIndex = iDataPileTopPos;
        m_chuiDataPara.iStartIndex = indexX;
        // Keeps positive-x samples only. Velocity flips sign when bFanXiang is 1, acceleration
        // when it is not; the loop stops after iDispAllDotCnt+1 points.
        for (int i = indexX; i < 2048; i++) {
            float fbuf = i * fDotJiangeXiShu + fPileTopOffset;

            if (fbuf > 0) {
                fDotBufX[iValidDotCnt] = fbuf;
                if (m_bDispModeV) {
                    if (AppDatPara.sysPara.bFanXiang == 1) { //正向，，，反向
                        fDotBufY[iValidDotCnt] = m_fVbuf[i] * -1;
                    } else {
                        fDotBufY[iValidDotCnt] = m_fVbuf[i];
                    }

                } else {
                    if (AppDatPara.sysPara.bFanXiang == 1)  //正向，，，反向
                    {
                        fDotBufY[iValidDotCnt] = m_fAbuf[i];
                    } else {
                        fDotBufY[iValidDotCnt] = m_fAbuf[i] * -1;
                    }
                }
                iValidDotCnt++;
                if (iValidDotCnt > iDispAllDotCnt) break; //点数太多退出。
            }
        }
        // If fewer than 5 points were found, the padding entries are zeros and end up at x=0 on
        // the baseline.
        if (iValidDotCnt < 5) iValidDotCnt = 5;
        //找到最大值显示 按比例伸与缩
        double fMaxV = 10;
        // The floor of 10 leaves traces peaking below 10 unstretched. Each point maps to baseline
        // + 0.4·height·value/fMaxV; at height 200, +fMaxV lands at y=180 and -fMaxV at y=20.
        for (int i = 0; i < iValidDotCnt; i++) {
            if (Math.abs(fDotBufY[i]) > fMaxV) {
                fMaxV = Math.abs(fDotBufY[i]);
            }
        }
        for (int i = 0; i < iValidDotCnt; i++) {
            fDotBufY[i] = fMaxHigh * (fDotBufY[i]) / fMaxV + fBaseLine;
        }

        if (m_bDispModeV) {
            //画桩桩头 桩底 刻度
            for (int i = 0; i < 11; i++) {
                // Tick i reads index top + i·(count+1)/10, so tick 10 falls just past the bottom.
                // Indices over 2000 use the middle line; scaling and sign otherwise match the
                // velocity trace.
                int iposbuf = (int) (i * (fYouXiaoDotCnt + 1) / 10f) + iDataPileTopPos;
                if (iposbuf > 2000) {
                    fPileKeduLineY[i] = m_iDispHeight / 2;
                } else {
                    if (AppDatPara.sysPara.bFanXiang == 1)  // 正向   反向
                    {
                        fPileKeduLineY[i] = (float) (fMaxHigh * (m_fVbuf[iposbuf]) * -1.0 / fMaxV + m_iDispHeight / 2);
                    } else //正向
                    {
                        fPileKeduLineY[i] = (float) (fMaxHigh * (m_fVbuf[iposbuf]) / fMaxV + m_iDispHeight / 2);
                    }
                }
            }
        }
        if (m_bDispModeV) {
            // Proportional to fMaxV and inverse to m_dDevAmp (and in velocity mode to the rate in
            // Hz), times fixed factors: the physical value of the full-scale tick.
            m_dKeduY = 2.5 * fMaxV * 1000 * 9.8 / (m_dSampleHz * 3.2768E06 * m_dDevAmp) * 100;
            m_dKeduY *= 3.0606062412261963;
        } else { //加速度
            m_dKeduY = 2.5 * fMaxV * 1000 * 9.8 / (m_dDevAmp * 3.2768E06);
            m_dKeduY *= 3.0606062412261963;
        }
        // Multiplying and dividing by 100 leaves the value unchanged apart from rounding.
        m_dKeduY = m_dKeduY * 100 / 100;  //加一个系数

        // Turns the points into drawLines pairs: segment k runs from point k-1 to k, and a final
        // zero-length segment repeats the last point. For 3 points: x0,y0,x1,y1, x1,y1,x2,y2,
        // x2,y2,x2,y2.
        float[] pts = new float[iValidDotCnt * 4];
        int nAddr = 0;

        pts[0] = (float) fDotBufX[0];
        pts[1] = (float) fDotBufY[0];
        for (int i = 1; i < iValidDotCnt; i++) {
            nAddr = i * 4;
            pts[nAddr - 2] = pts[nAddr] = (float) fDotBufX[i];
            pts[nAddr + 1] = (float) fDotBufY[i];
            pts[nAddr - 1] = (float) fDotBufY[i];
        }
        nAddr += 4;
        pts[nAddr - 2] = pts[nAddr - 4];
        pts[nAddr - 1] = pts[nAddr - 3];
        canvas.drawLines(pts, painttest); //一次画完所有的试图
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is built on first draw at the current shared size.
        if (!m_bInitPara) {
            initDisp();
        }
        // Grey for normal cells; highlighted cells are repainted white with a 6-px color_6F6F6F
        // border 3 px inside each edge.
        m_AllBitmap.eraseColor(Color.rgb(210, 210, 210));

        if (m_iHighLightChuiNo == m_iCurChuiNo) {
            m_AllBitmap.eraseColor(Color.WHITE);
            //画边框
            m_CursorPaint.setColor(ContextCompat.getColor(mContext, R.color.color_6F6F6F));
            m_CursorPaint.setStrokeWidth(6);

            m_AllCanvas.drawLine(3, 0, 3, m_iDispHeight, m_CursorPaint);
            m_AllCanvas.drawLine(m_iDispWidth - 3, 0, m_iDispWidth - 3, m_iDispHeight - 3, m_CursorPaint);
            m_AllCanvas.drawLine(3, 3, m_iDispWidth, 3, m_CursorPaint);
            m_AllCanvas.drawLine(3, m_iDispHeight - 3, m_iDispWidth, m_iDispHeight - 3, m_CursorPaint);
        }
        // 画 Bitmap
        canvas.drawBitmap(m_AllBitmap, m_DispMatrix, m_CursorPaint);

        // Fetched from the application list each draw, so m_iCurChuiNo must be a valid index here;
        // mode flags, rate and amplitude are copied before anything reads them.
        m_chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);
        m_bDispModeV = m_chuiDataPara.bDispModeV;
        m_dSampleHz = m_chuiDataPara.iSampHz;
        m_dSampleHz *= 1000;
        m_dDevAmp = m_chuiDataPara.iDevAmp;
        m_bDispAvgChuiFlag = m_chuiDataPara.bAvgChuiFlag;
        // Axes, then the trace, which computes fPileKeduLineY and m_dKeduY, then ruler and label,
        // which read those values.
        myDrawZuoBiao(canvas);
        FomatDisp(canvas);
        myDrawMoNiZhuang(canvas);
        myDrawZuoBiaoKeDu(canvas);
    }

    //桩底附近数据指数放大
    public double[] ZhiShuFangDa(double[] fdata,
                                 int pileTop,
                                 int pileBottom,
                                 int iZhiShuFandDaBeiShu,
                                 int iFangdaQidian) {
        // Gain ramps from 1 at the start point up to the factor at pileBottom, then back to 1 at
        // pileBottom plus a quarter of the span (capped at 1990). The input returns untouched when
        // the top lies over 10 samples past the bottom or the bottom is above 1990.
        double dTmpData;
        int i;
        if (pileTop > pileBottom + 10) return fdata;
        int iZhiShuStartPos;
        // iFangdaQidian is a percentage of the span from the top; 0 or less uses the last quarter.
        // Top 100, bottom 200: start 175, stop 225.
        if (iFangdaQidian > 0) {
            iZhiShuStartPos = (int) (iFangdaQidian / 100. * (pileBottom - pileTop)) + pileTop;
        } else {
            iZhiShuStartPos = pileBottom - (pileBottom - pileTop) / 4;
        }

        int iZhiShuStopPos = pileBottom + (pileBottom - pileTop) / 4;
        int biglen = pileBottom - iZhiShuStartPos;
        if (iZhiShuStopPos > 1990) iZhiShuStopPos = 1990;
        if (pileBottom > 1990) return fdata;
        for (i = iZhiShuStartPos + 1; i <= pileBottom; i++)//被除数 从桩头->桩底 1->2
        {
            // Gain is factor^((i-start)/len): factor 4 gives 4^(13/25) ≈ 2.06 at 188 and 4 at 200.
            // When start equals bottom the loop body never runs, so len 0 is never used.
            dTmpData = Math.exp(Math.log(iZhiShuFandDaBeiShu) * (i - iZhiShuStartPos) / biglen);
            fdata[i] = (float) fdata[i] * (float) dTmpData;
        }
        biglen = iZhiShuStopPos - pileBottom;
        for (i = pileBottom + 1; i <= iZhiShuStopPos; i++)
        {
            // Mirror ramp: 4^(12/25) ≈ 1.95 at 213 and 1 at 225; values pass through float.
            dTmpData = Math.exp(Math.log(iZhiShuFandDaBeiShu) * (iZhiShuStopPos - i) / biglen);
            fdata[i] = (float) fdata[i] * (float) dTmpData;
        }
        return fdata;
    }

    //双向FIR滤波
    public void LowFilter(double[] fdata, float nLpWave, float nHpWave) {
        // fdata needs at least 2048 samples; the design uses m_dSampleHz as last set by onDraw or
        // FomatDisp.
        int nDataCnt = 2048; //滤波输入数

        // A setting of 5 or less counts as off. If no branch matches, e.g. one setting exactly 5,
        // m_dWFh keeps its previous taps, all zero on a new instance.
        if ((nLpWave == 0) && (nHpWave == 0))//no fit
        {
            return;
        } else if ((nLpWave > 5) && (nHpWave < 5))//low pass (no < 5)
        {
            //set wave parameter
            filterFirWin(50, nLpWave, nHpWave, 1);
        } else if ((nLpWave < 5) && (nHpWave > 5))//high pass(no < 5)
        {
            filterFirWin(50, nLpWave, nHpWave, 2);
        } else if ((nLpWave > 5.) && (nHpWave > 5.) && (nHpWave <= nLpWave))//band pass
        {
            filterFirWin(50, nLpWave, nHpWave, 3);
        } else if ((nLpWave > 5.) && (nHpWave > 5.) && (nHpWave > nLpWave))//band reject
        {

            filterFirWin(50, nLpWave, nHpWave, 4);
        }

        int i, nPos;
        double[] dbuf = new double[2048];
        double[] dTmpX1 = new double[2048];
        double[] dTmpY1 = new double[2048];
        double[] dTmpY2 = new double[2048];
        double sum;
        //重排序 之后 再逆向滤波 再正向
        //先翻转
        for (i = 0; i < nDataCnt; i++)
        {
            // Running the FIR over reversed data and then over the re-reversed result cancels its
            // phase delay and applies its magnitude response twice; output ends in forward order.
            dTmpX1[2047 - i] = fdata[i]; //逆向过滤
        }

        for (nPos = 0; nPos < nDataCnt; nPos++) {
            sum = 0;
            for (i = 0; i < 51; i++) {
                // Causal convolution: the first 50 outputs use fewer than 51 taps.
                if (nPos - i < 0) break;
                sum = sum + dTmpX1[nPos - i] * m_dWFh[i];
            }
            dbuf[nPos] = sum;
        }

        for (i = 0; i < nDataCnt; i++)
        {
            dTmpY1[i] = dbuf[i];
        }

        //正向过滤
        for (i = 0; i < nDataCnt; i++)
        {
            dTmpY2[2047 - i] = dTmpY1[i];
        }

        for (nPos = 0; nPos < nDataCnt; nPos++) {
            sum = 0;
            for (i = 0; i < 51; i++) {
                if (nPos - i < 0) break;
                sum = sum + dTmpY2[nPos - i] * m_dWFh[i];
            }
            dbuf[nPos] = sum;
        }
        for (i = 0; i < nDataCnt; i++) {
            // Results are narrowed to float precision.
            fdata[i] = (float) dbuf[i];
        }
    }


    //w1=2*PI*fl/Fs,w2=2*PI*fh/Fs
    // wf 1LOWPASS  2HIGHPASS  3BANDPASS  4BANDREJECT
    public void filterFirWin(int nWFilter, float dLpFreq, double dHpFreq, int nWFStyle) {
        double dLp, dHp, dSampFreq;
        int n2;
        boolean bEvenWin;  // 奇偶标记
        int i;
        double delay;
        // Windowed-sinc design: each frequency becomes 2π·f and is divided by m_dSampleHz inside
        // the sine, so frequencies are in Hz; taps are mirrored for a symmetric response.
        double pi = Math.atan(1) * 4;          // PI

        dLp = dHp = 0.; //

        dSampFreq = m_dSampleHz;

        //偶数阶时中心点单独计算
        if (nWFilter % 2 == 0) {
            // Order 50 gives n2 26 and delay 25; the centre tap is 0/0 (NaN) in the formula and is
            // overwritten afterwards with its limit. Odd orders have a non-integer delay and no
            // centre tap.
            n2 = nWFilter / 2 + 1;// avoid zero
            bEvenWin = true;
        } else {
            n2 = nWFilter / 2; //自动滤掉 一个0 的中间点
            bEvenWin = false;
        }

        delay = nWFilter / 2.0;
        dLp = 2 * pi * dLpFreq;
        if (nWFStyle >= 2) dHp = 2 * pi * dHpFreq;

        switch (nWFStyle) {
            //window controlled
            case 1: //low pass
                for (i = 0; i <= n2; i++) {
                    m_dWFh[i] = Math.sin(dLp * (i - delay) / (dSampFreq)) / (pi * (i - delay)); //高通 带通 下面是减
                    m_dWFh[i] = m_dWFh[i] * CalcWinStyle(nWFilter + 1, i);
                    m_dWFh[nWFilter - i] = m_dWFh[i];
                }
                if (bEvenWin)//补0点 center point, !!!!!two loop!!
                {
                    // The limit is 2f/Fs: 1000 Hz at 20000 Hz gives 0.1.
                    m_dWFh[nWFilter / 2] = (dLp / pi) / (dSampFreq);
                }

                //!!!! two loop, keep system gain = 1 at flat place
                double dSum = 0;
                // Dividing by the tap sum makes the gain at 0 Hz exactly 1.
                for (i = 0; i < 51; i++)//加和 与 冲击响应相乘  为
                {
                    dSum += m_dWFh[i];
                }

                //重新计算系数 权值相当于化小了
                for (i = 0; i < 51; i++) {
                    m_dWFh[i] /= dSum;
                }
                break;

            case 2: //high pass
                for (i = 0; i <= n2; i++) //注意从零开始或者 加一 后来者大
                {
                    // All-pass minus low pass: sin(π·n) is zero at integer n, leaving the negative
                    // low-pass term, and the centre becomes 1 - 2fh/Fs.
                    m_dWFh[i] = (Math.sin(pi * (i - delay)) - Math.sin(dHp * (i - delay) / (dSampFreq))) / (pi * (i - delay)); //高通 带通 下面是减
                    m_dWFh[i] = m_dWFh[i] * CalcWinStyle(nWFilter + 1, i);
                    m_dWFh[nWFilter - i] = m_dWFh[i];
                }
                if (bEvenWin)//补中心点
                {
                    m_dWFh[nWFilter / 2] = 1. - (dHp / pi) / (dSampFreq);
                }

                dSum = 0.;
                for (i = 0; i < 51; i++) {
                    // Alternating signs evaluate the response at the Nyquist frequency, so
                    // dividing sets that gain to 1.
                    if (i % 2 == 0) dSum = dSum + m_dWFh[i];
                    else dSum = dSum - m_dWFh[i];
                }

                //fenziadjust
                for (i = 0; i < 51; i++) {
                    m_dWFh[i] /= dSum; //fenziadjust
                }
                break;

            case 3: //band pass
                // Passes between dHp and dLp (dHp ≤ dLp here); the loop stops before n2 and the
                // taps are not normalized.
                for (i = 0; i < n2; i++) {
                    m_dWFh[i] = (Math.sin(dLp * (i - delay) / (dSampFreq)) - Math.sin(dHp * (i - delay) / (dSampFreq))) / (pi * (i - delay)); //高通 带通 下面是减
                    m_dWFh[i] = m_dWFh[i] * CalcWinStyle(nWFilter + 1, i);
                    m_dWFh[nWFilter - i] = m_dWFh[i];
                }

                if (bEvenWin)//补0点 center point, !!!!!two loop!!
                {
                    m_dWFh[nWFilter / 2] = (dLp - dHp) / pi / (dSampFreq);
                }
                break;

            case 4: //band-reject
                for (i = 0; i <= n2; i++) {
                    // The same difference (negative, since dHp > dLp) plus 1 at the centre gives
                    // band reject, normalized to unit gain at 0 Hz.
                    m_dWFh[i] = (Math.sin(dLp * (i - delay) / (dSampFreq)) - Math.sin(dHp * (i - delay) / (dSampFreq))) / (pi * (i - delay)); //高通 带通 下面是减
                    m_dWFh[i] = m_dWFh[i] * CalcWinStyle(nWFilter + 1, i);
                    m_dWFh[nWFilter - i] = m_dWFh[i];
                }
                if (bEvenWin)//补0点 center point, !!!!!two loop!!
                {
                    m_dWFh[nWFilter / 2] = (dLp - dHp) / pi / (dSampFreq) + 1.0;
                }

                //!!!! two loop, keep system gain = 1 at flat place
                dSum = 0.;
                for (i = 0; i < 51; i++) {
                    dSum += m_dWFh[i];
                }

                //重新计算系数 权值相当于化小了
                for (i = 0; i < 51; i++) {
                    m_dWFh[i] /= dSum;
                }
                break;
        }
    }

    public double CalcWinStyle(int nWF, int nCurFilter) //一样的系数 窗函数 收敛
    {
        double pi = 4.0 * Math.atan(1.0);
        // Hamming weight 0.54-0.46·cos(2πn/(N-1)); with N=51 it is 0.08 at n=0 and 1.0 at n=25.
        double w = 0.54 - 0.46 * Math.cos(2.0 * nCurFilter * pi / (nWF - 1.0));      // hamming 侧窗口

        return w;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width above the shared one updates both values, and every instance sees them;
        // initDisp returns at its flag if this instance's bitmap already exists.
        if (w > m_iDispWidth) {
            m_iDispWidth = w;
            m_iDispHeight = h;
            initDisp();
        }

    }

}
