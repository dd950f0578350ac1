/*
 * Draws one stored waveform record, the entry at index m_iCurChuiNo in AppDatPara.ListChuiDatPara,
 * as a touch-measurable trace with a scaled bar and depth and time ticks under it. onDraw fetches
 * the record and then calls, in this order, the axis drawer, FomatDisp, myDrawMoNiZhuang, the
 * scale-label drawer and myDrawCeliangLine. FomatDisp must run first because it fills the shared
 * fields the later calls read: m_dKeduY, fXuNiZhuangLenth, fKeduStepLenth, iKeduValidDotCnt,
 * fPileKeduLineX/Y, m_fDotJiangeXiShu and m_iDataPileTopPos. myDrawMoNiZhuang then sets the x
 * limits that myDrawCeliangLine and TouchMove use to clamp the red measurement line. Touch events
 * move that line, and each redraw converts its x position into a depth, a two-way time and an
 * amplitude read from the processed buffers.
 */
package com.hc.dt5x.sample20;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.db.ClasChuiDataPara;
import com.hc.dt5x.main.R;
import com.hc.dt5x.utils.Utl_SuanFa;

import java.text.DecimalFormat;

public class clas_samp20_wave extends View {
    private Bitmap m_AllBitmap; // 整个界面的图
    private Paint m_CursorPaint; // 整个界面的图样式
    private Matrix m_DispMatrix; // 整个界面的图变换矩阵
    /**
     * Both sizes are static, so every instance shares them; onSizeChanged only raises them, and
     * all layout math divides these values rather than reading getWidth().
     */
    private static int m_iDispWidth = 200; // 显示像素宽度
    private static int m_iDispHeight = 200; // 显示像素高度

    /**
     * Holds 51 FIR taps (indices 0..50) that filterFirWin writes and LowFilter convolves with; the
     * size matches the nWFilter value of 50 that LowFilter passes.
     */
    double m_dWFh[] = new double[50 + 1]; // 窗函数
    double m_dKeduY; //波形显示y坐标刻度
    float fDataDotx[] = new float[2048];
    float fDataDoty[] = new float[2048];
    float fDotJiangeXiShu;
    float fKeduStepLenth;
    float fXuNiZhuangLenth;
    int iDispDotCnt;
    double m_fVbuf[] = new double[2048]; // 当前波形内存
    double m_fAbuf[] = new double[2048]; // 当前波形内存的加速度形式
    private int m_iCurChuiNo; //当前显示的锤击序号

    /**
     * Tick x offsets in pixels from the bar's left edge, plus the waveform's screen y at each
     * tick; index iKeduValidDotCnt holds the pile-bottom entry, and the cap of 49 keeps it inside
     * the 50 slots.
     */
    float fPileKeduLineX[] = new float[50];
    float fPileKeduLineY[] = new float[50];
    int iKeduValidDotCnt;
    float fPileTopLineY; //桩顶线的位置
    float fPileBottomLineY; //桩底线的位置

    double m_dSampleHz; //采样频率
    double m_dDevAmp; //增益

    /**
     * Sample index that FomatDisp places at x = width/8; it is at least 5, and myDrawCeliangLine
     * adds its pixel offset to this index to find the sample under the line.
     */
    int m_iDataPileTopPos; //桩顶显示点所在位置

    int m_iMoveStartPosX; // 手指按下时的x坐标
    long m_lastMoveLongTime;//记录被监听到的前一次touchmove事件的时间
    boolean m_bDispModeV; //是否是速度模式显示
    ClasChuiDataPara m_chuiDataPara;
    /**
     * Set by initDisp so that the paint, matrix and bitmap are created once, whichever of
     * onSizeChanged or onDraw reaches it first.
     */
    private boolean m_bInitPara = false;
    ClasAppDataPara AppDatPara;
    Context mContext;
    private Paint painttest;
    /**
     * These limits are rewritten by myDrawMoNiZhuang on every draw and stay 0 until the first
     * record is drawn.
     */
    float m_fCeLiangLineXmin;
    float m_fCeLiangLineXmax;
    float m_fCeLiangLineMoNiPileBottom;
    float fDispDensity;
    /**
     * Pixels per sample from the latest FomatDisp run; myDrawCeliangLine divides by it to turn a
     * pixel offset into a sample count.
     */
    float m_fDotJiangeXiShu;
    int m_iCeLiangLineX; //被测量线（红色线）的X坐标
    int m_iCeLiangLineStartX0;

    /**
     * Only stores the context; AppDatPara, the density and the selected record index are loaded
     * only by the two-argument constructor.
     */
    public clas_samp20_wave(Context context) {
        super(context);
        mContext = context;
    }

    public clas_samp20_wave(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // In the layout editor the application object is not the app's own class, so the cast and
        // data lookups below are skipped.
        if (isInEditMode() == true) {
            return;
        }
        // Requires the running Application to be ClasAppDataPara; every data read in this view
        // goes through this reference.
        AppDatPara = ((ClasAppDataPara) mContext.getApplicationContext());
        fDispDensity = AppDatPara.fDispDensity;
        // Shifts the shared density by 0.15 depending on the install type, e.g. 2.0 becomes 1.85
        // for a type containing "DT52" and 2.15 otherwise; every text size and text offset below
        // multiplies by this value.
        if (ClasAppDataPara.App.installType.contains("DT52")) {
            fDispDensity -= 0.15f;
        } else {
            fDispDensity += 0.15f;
        }
        // -1 means nothing to draw: onDraw, FomatDisp and myDrawMoNiZhuang return early on a
        // negative index.
        m_iCurChuiNo = -1;
        if (AppDatPara.ListChuiDatPara.size() > 0)
            m_iCurChuiNo = AppDatPara.m_iHighLightChuiNo;
        // This member paint, black, 2 px wide and not antialiased, is the one FomatDisp passes to
        // drawLines for the trace; the other draw methods declare local paints of the same name
        // that hide it.
        painttest = new Paint();
        painttest.setStyle(Paint.Style.STROKE);
        painttest.setColor(Color.BLACK);
        painttest.setStrokeWidth(2);
        painttest.setAntiAlias(false);
        painttest.setColor(Color.BLACK);
    }

    public clas_samp20_wave(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width larger than the stored one updates the shared size, and initDisp builds the
        // bitmap once, so a later, larger size changes the layout math but keeps the first bitmap.
        if (w > m_iDispWidth) {
            m_iDispWidth = w;
            m_iDispHeight = h;
            initDisp();
        }
    }

    public void SetChuiNo(int iChuiNo) {
        // Outside the CeBosu display mode, a new selection puts the measurement line back at the
        // left limit from the last draw, which is the pile-top x.
        if (AppDatPara.PilePara.bDispModeCeBosu == false)
            m_iCeLiangLineX = (int) m_fCeLiangLineXmin;
        // The index must be valid for ListChuiDatPara when onDraw runs; a negative value blanks
        // the view.
        this.m_iCurChuiNo = iChuiNo;
        this.invalidate();
    }

    /**
     * Builds the one bitmap at the current shared size; m_iCeLiangLineX starts at 0 and is pulled
     * up to the left limit by the clamp in myDrawCeliangLine.
     */
    private void initDisp() {
        if (m_bInitPara == true)
            return;
        m_bInitPara = true;
        m_bDispModeV = true;
        m_CursorPaint = new Paint();
        m_CursorPaint.setAntiAlias(true);
        m_DispMatrix = new Matrix();
        //---建立新的bitmap，其宽高和view的大小一致---
        m_AllBitmap = Bitmap.createBitmap(m_iDispWidth, m_iDispHeight,
                Bitmap.Config.ARGB_8888);
        m_iCeLiangLineX = 0;
        m_lastMoveLongTime = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (m_bInitPara == false) {
            initDisp();
        }
        if (m_iCurChuiNo < 0)
            return;
        // Clears the bitmap to light gray and paints it through the identity matrix as the
        // background before any lines are drawn.
        m_AllBitmap.eraseColor(Color.rgb(240, 240, 240));
        canvas.drawBitmap(m_AllBitmap, m_DispMatrix, m_CursorPaint);
        if (isInEditMode() == true)
            return;

        // The display mode, sample rate and gain are reloaded from the selected record on every
        // frame, so changes to the record show on the next invalidate.
        m_chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);
        m_bDispModeV = m_chuiDataPara.bDispModeV;
        // The record stores the rate in thousands of hertz, e.g. 20 becomes 20000.0 here.
        m_dSampleHz = m_chuiDataPara.iSampHz * 1000.0;
        m_dDevAmp = m_chuiDataPara.iDevAmp;

        // Order matters: FomatDisp fills the tick arrays and scale value used by the next two
        // calls, and myDrawMoNiZhuang sets the limits that myDrawCeliangLine clamps to.
        myDrawZuoBiao(canvas); //画坐标线
        FomatDisp(canvas);
        myDrawMoNiZhuang(canvas); //画下面的模拟桩
        myDrawZuoBiaoKeDu(canvas);//画坐标刻度

        myDrawCeliangLine(canvas);//画测量线

    }

    /**
     * Draws a red vertical line from 1/10 to 25/30 of the height and prints three values beside
     * it: depth, two-way time and the amplitude of the sample under the line.
     */
    void myDrawCeliangLine(Canvas canvas) {
        String strbuf;
        float fbuf;
        Paint painttest = new Paint();
        painttest.setColor(Color.RED);
        painttest.setStrokeWidth(2);
        painttest.setAntiAlias(false); //设置画笔不抗锯齿
        painttest.setTextSize(15 * fDispDensity);
        int iaddr_y1 = m_iDispHeight / 10;
        int iaddr_y2 = m_iDispHeight * 25 / 30;

        // Clamps again here because a resize, SetChuiNo or a new record can leave the stored x
        // outside the current limits.
        if (m_iCeLiangLineX > m_fCeLiangLineXmax) m_iCeLiangLineX = (int) m_fCeLiangLineXmax;
        if (m_iCeLiangLineX < m_fCeLiangLineXmin) m_iCeLiangLineX = (int) m_fCeLiangLineXmin;

        canvas.drawLine(m_iCeLiangLineX, iaddr_y1, m_iCeLiangLineX, iaddr_y2, painttest);

        //模拟桩长度(m)显示
        fbuf = m_chuiDataPara.fPileLenth * (m_iCeLiangLineX - m_fCeLiangLineXmin) / (m_fCeLiangLineMoNiPileBottom - m_fCeLiangLineXmin);
        // Depth is interpolated linearly from 0 m at the left limit to fPileLenth at the bar's
        // bottom x, and time = 2·depth·1000/speed in ms; e.g. limits 100 and 400 px, line at 250,
        // a 10 m pile give 5 m, and at 4000 m/s that is 2.50 ms. A line right of the bottom gives
        // values above the pile length.
        float zhouqi = 2 * fbuf * 1000 / m_chuiDataPara.fWaveSpeed;
        if (fbuf < 0.01) fbuf = 0;
        if (zhouqi < 0.01) zhouqi = 0;
        DecimalFormat declFmtdd = new DecimalFormat("0.00");
        strbuf = declFmtdd.format(fbuf);
        // Text normally starts 8 px right of the line; within 60·density+5 px of the right limit
        // it moves left by 60·density−5 px, e.g. with density 2 the move starts beyond xmax−125
        // and the offset is −115.
        int iOffSetPos = 8;
        // 靠近右边界时文字显示在测量线左侧
        if (m_iCeLiangLineX > m_fCeLiangLineXmax - 15 * fDispDensity * 4 - 5)
            iOffSetPos = -1 * ((int) (15 * fDispDensity * 4) - 5);

        painttest.setColor(Color.RED);
        canvas.drawText(strbuf + "m", m_iCeLiangLineX + iOffSetPos, iaddr_y1 + 10 * fDispDensity, painttest);

        //模拟桩周期(ms)显示
        declFmtdd = new DecimalFormat("0.00");
        strbuf = declFmtdd.format(zhouqi);
        painttest.setColor(Color.GRAY);
        canvas.drawText(strbuf + "ms", m_iCeLiangLineX + iOffSetPos, iaddr_y1 + 26 * fDispDensity, painttest);

        int iPileTopOffSetDotCnt;
        int iCeliangDateIndex;
        double fddbuf;
        // Width/8 is the x where the pile-top sample sits; e.g. width 800 puts it at 100, so a
        // line at 300 with 2 px per sample reads index m_iDataPileTopPos+100. The cap of 2045
        // keeps the index inside the 2048-sample buffers.
        float x0 = m_iDispWidth / 8.0f;
        fbuf = (m_iCeLiangLineX - x0);
        fbuf = fbuf / m_fDotJiangeXiShu;
        iPileTopOffSetDotCnt = (int) fbuf;
        iCeliangDateIndex = m_iDataPileTopPos + iPileTopOffSetDotCnt;
        if (iCeliangDateIndex > 2045)
            iCeliangDateIndex = 2045;
        double CeLiangValue = 0;
        // The sample is negated and scaled by the same constant chain that FomatDisp uses for the
        // axis label, so the readout agrees with the scale; velocity also divides by the sample
        // rate and gives cm/s, while acceleration gives m/s².
        if (m_bDispModeV == true) {
            fddbuf = m_fVbuf[iCeliangDateIndex] * -1;
            CeLiangValue = (fddbuf * 2.5 * 1000 * 9.8
                    / (3.2768 * 1000000 * m_dSampleHz * m_dDevAmp))
                    * 100.0; //cm/s表示
            CeLiangValue = CeLiangValue * 3.0606062412261963;
        } else {
            fddbuf = m_fAbuf[iCeliangDateIndex] * -1;
            CeLiangValue = (fddbuf * 2.5 * 1000 * 9.8
                    / (3.2768 * 1000000 * m_dDevAmp));
            CeLiangValue = CeLiangValue * 3.0606062412261963;
        }

        CeLiangValue = CeLiangValue * 100.0 / 100.0;
        // Rounds to three decimals through DecimalFormat's default half-even mode.
        DecimalFormat declFmtddCeLiang = new DecimalFormat("0.000");
        String strbufCeLiang = declFmtddCeLiang.format(CeLiangValue);//保留三位小数
        painttest.setColor(Color.GRAY);
        if (m_bDispModeV == true)
            canvas.drawText(strbufCeLiang + "cm/s", m_iCeLiangLineX + iOffSetPos, iaddr_y1 + 42 * fDispDensity, painttest);
        else
            canvas.drawText(strbufCeLiang + "m/s²", m_iCeLiangLineX + iOffSetPos, iaddr_y1 + 42 * fDispDensity, painttest);

    }

    /**
     * The vertical axis sits at width/20 and runs from y=10 to 7/8 height, with a two-stroke
     * arrowhead from y 10 to 25; the horizontal line at half height is the trace baseline.
     */
    void myDrawZuoBiao(Canvas canvas) {
        Paint painttest = new Paint();
        painttest.setStrokeWidth(5);
        painttest.setColor(Color.GRAY);
        painttest.setStrokeWidth(2);
        painttest.setAntiAlias(false); //设置画笔不抗锯齿
        int iaddr_x;
        iaddr_x = m_iDispWidth / 20;
        int iaddr_y1 = m_iDispHeight / 10;
        int iaddr_y2 = m_iDispHeight * 7 / 8;
        canvas.drawLine(iaddr_x, 10, iaddr_x, iaddr_y2, painttest);

        canvas.drawLine(0, m_iDispHeight / 2, m_iDispWidth, m_iDispHeight / 2, painttest);

        canvas.drawLine(iaddr_x, 10, iaddr_x - 5, 25, painttest);
        canvas.drawLine(iaddr_x, 10, iaddr_x + 5, 25, painttest);

        // The tick at 1/10 height lies 0.4·height above the baseline, the distance FomatDisp maps
        // to full-scale amplitude Max, so this is where the m_dKeduY value belongs.
        iaddr_y1 = m_iDispHeight * 1 / 10;
        canvas.drawLine(iaddr_x, iaddr_y1, iaddr_x + 5, iaddr_y1, painttest);

    }

    /**
     * Prints the unit at the top left and the full-scale value m_dKeduY beside the axis tick;
     * larger values start further left so that the wider number ends near the axis.
     */
    void myDrawZuoBiaoKeDu(Canvas canvas) {//画坐标刻度
        Paint painttest = new Paint();
        painttest.setStrokeWidth(5);
        painttest.setColor(Color.GRAY);
        painttest.setStrokeWidth(2);
        painttest.setAntiAlias(false); //设置画笔不抗锯齿
        painttest.setTextSize(12 * fDispDensity);

        painttest.setColor(Color.BLACK);

        int iaddr_x = m_iDispWidth / 20;

        String strbuf;
        if (m_bDispModeV == true) {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这样你就不需要做四舍五入了
            strbuf = decimalFormat.format(m_dKeduY);
            canvas.drawText("cm/s", 2, 16 * fDispDensity, painttest);
            painttest.setTextSize(9 * fDispDensity);
            // Values above 9.99 have two integer digits and shift 5·density px further left; the
            // acceleration branch uses a 9.9 threshold and a 3·density shift.
            if (m_dKeduY > 9.99)
                canvas.drawText(strbuf, iaddr_x - 24 * fDispDensity, m_iDispHeight * 1 / 10 + 5, painttest);
            else
                canvas.drawText(strbuf, iaddr_x - 19 * fDispDensity, m_iDispHeight * 1 / 10 + 5, painttest);
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这样你就不需要做四舍五入了
            strbuf = decimalFormat.format(m_dKeduY);
            canvas.drawText("m/s²", 2, 16 * fDispDensity, painttest);
            painttest.setTextSize(9 * fDispDensity);

            if (m_dKeduY > 9.9)
                canvas.drawText(strbuf, iaddr_x - 19 * fDispDensity, m_iDispHeight * 1 / 10 + 5, painttest);
            else
                canvas.drawText(strbuf, iaddr_x - 16 * fDispDensity, m_iDispHeight * 1 / 10 + 5, painttest);

        }


    }

    /**
     * Draws the bar whose length maps fPileLenth onto a width rounded up to fXuNiZhuangLenth, with
     * tick marks, rotated depth labels, time labels and dashed lines up to the trace.
     */
    void myDrawMoNiZhuang(Canvas canvas) {
        if (m_iCurChuiNo < 0)
            return;
        float fzhuangDispkuandu;
        // The bar starts at width/8 and spans 13/20 of the width in stretch mode, 8/20 otherwise;
        // e.g. width 800, stretch, pile 9.4 m, rounded length 9.5 m gives a 520 px span and a
        // bottom at 100 + 514.5 px.
        float iaddr_x1 = m_iDispWidth / 8.0f;
        if (AppDatPara.sysPara.bWaveWidthLaSheng == 1)//0-宽幅模式(全屏) 1-拉伸模式
            fzhuangDispkuandu = m_iDispWidth * 13.0f / 20.0f;
        else
            fzhuangDispkuandu = m_iDispWidth * 8.0f / 20.0f;
        float iaddr_x2 = iaddr_x1 + m_chuiDataPara.fPileLenth * fzhuangDispkuandu / fXuNiZhuangLenth;

        float iaddr_x3 = iaddr_x1 + fzhuangDispkuandu;
        // These three values are refreshed on every draw and bound the measurement line, so the
        // line can move past the pile bottom up to 5 px from the right edge.
        m_fCeLiangLineMoNiPileBottom = iaddr_x2; //模拟桩Bottom线位置，用于波形测量
        m_fCeLiangLineXmax = m_iDispWidth - 5; //推桩后测量线Xmax的限制，避免到屏幕之外
        m_fCeLiangLineXmin = iaddr_x1;

        // The bar's top edge sits at 25/30 of the height, where the measurement line ends, and it
        // is 9·density px tall.
        float iaddr_y1 = m_iDispHeight * 25.0f / 30.0f;
        float iaddr_y2 = iaddr_y1 + 9 * fDispDensity;
        String strbuf;

        Paint painttest = new Paint();
        painttest.setStrokeWidth(2);
        painttest.setStyle(Paint.Style.FILL);

		/*************平均波形标识***********************/
        if (AppDatPara.sysPara.bDispAvgWave == 1 && m_iCurChuiNo == AppDatPara.ListChuiDatPara.size() - 1) {
            // When the average flag is on and the last record is selected, a title is drawn from
            // the count size−1 followed by the chuiAvgBo string.
            painttest.setColor(Color.GRAY);
            painttest.setTextSize(30 * fDispDensity);

            strbuf = AppDatPara.ListChuiDatPara.size() - 1 + mContext.getString(R.string.chuiAvgBo);
            canvas.drawText(strbuf, (m_iDispWidth - 180 * fDispDensity) / 2.0f, 60 * fDispDensity, painttest);
        }
		/*************平均波形标识***********************/
        if (m_bDispModeV == true)
            painttest.setColor(Color.rgb(0, 0, 130));

        else
            painttest.setColor(Color.GRAY);


        // The bar is dark blue in velocity mode and gray in acceleration mode, and it is widened
        // by 1 px on the left and 2 px on the right.
        canvas.drawRect(iaddr_x1 - 1, iaddr_y1, iaddr_x2 + 2, iaddr_y2, painttest);

        float fbuf;
        painttest.setColor(Color.GRAY);

        // Draws 5 px upward ticks at every tick offset up to and including the bottom entry,
        // skipping any at or past the bottom x.
        for (int i = 0; i <= iKeduValidDotCnt; i++) {
            if ((iaddr_x1 + fPileKeduLineX[i]) < iaddr_x2) {
                canvas.drawLine(iaddr_x1 + fPileKeduLineX[i], iaddr_y1, iaddr_x1 + fPileKeduLineX[i], iaddr_y1 - 5,
                        painttest);
            }
        }

        painttest.setColor(Color.GRAY);
        painttest.setTextSize(10 * fDispDensity);
        DecimalFormat decimalFormat = new DecimalFormat("0.0");//构造方法的字符格式这样你就不需要做四舍五入了
        // After moving the origin to the bar's left top and rotating −90°, a negative x draws text
        // above the bar and y is the distance along the bar, so labels run vertically at each
        // tick.
        canvas.save();
        canvas.translate(iaddr_x1, iaddr_y1);
        canvas.rotate(-90);
        Paint paint = new Paint();
        //设置抗锯齿效果
        paint.setAntiAlias(true);
        //设置描边风格
        paint.setStyle(Paint.Style.STROKE);
        //设置文本尺寸大小
        paint.setTextSize(12 * fDispDensity);

        //设置文本颜色为蓝色
        paint.setColor(Color.rgb(0, 0, 200));
        // The extra increment visits only even ticks 0, 2, 4… and labels them with step·i in blue;
        // it stops within 10·density px of the bottom so the labels do not overlap the pile-length
        // label.
        for (int i = 0; i < iKeduValidDotCnt; i++) {
            fbuf = fKeduStepLenth * i;
            if (fPileKeduLineX[i] > fPileKeduLineX[iKeduValidDotCnt] - 10 * fDispDensity) break;
            strbuf = decimalFormat.format(fbuf);
            if (fbuf < 10) {
                canvas.drawText(strbuf, -27 * fDispDensity, fPileKeduLineX[i] + 5 * fDispDensity, paint);
            } else {
                canvas.drawText(strbuf, -34 * fDispDensity, fPileKeduLineX[i] + 5 * fDispDensity, paint);
            }
            i = i + 1;
        }
        // The bottom is labelled with the true pile length to two decimals, not the rounded-up
        // length.
        DecimalFormat declFmtdd = new DecimalFormat("0.00");
        strbuf = declFmtdd.format(m_chuiDataPara.fPileLenth);
        if (m_chuiDataPara.fPileLenth < 10) {
            canvas.drawText(strbuf, -34 * fDispDensity, iaddr_x2 - iaddr_x1 + 5 * fDispDensity, paint);
        } else {
            canvas.drawText(strbuf, -38 * fDispDensity, iaddr_x2 - iaddr_x1 + 5 * fDispDensity, paint);
        }

        paint.setColor(Color.rgb(160, 160, 160));
        // The increment before use visits odd ticks 1, 3, 5… in light gray; the break is reached
        // no later than the bottom index, which the cap of 49 keeps inside the arrays.
        for (int i = 0; i < iKeduValidDotCnt; i++) {
            i += 1;
            fbuf = fKeduStepLenth * i;
            if (fPileKeduLineX[i] > fPileKeduLineX[iKeduValidDotCnt] - 10 * fDispDensity) break;
            strbuf = decimalFormat.format(fbuf);
            if (fbuf < 10) {
                canvas.drawText(strbuf, -27 * fDispDensity, fPileKeduLineX[i] + 5 * fDispDensity, paint);
            } else {
                canvas.drawText(strbuf, -34 * fDispDensity, fPileKeduLineX[i] + 5 * fDispDensity, paint);
            }
        }
        canvas.restore();

        // The top label and a unit line sit left of the bar, and the bottom label sits just right
        // of the bottom x.
        String stringZhuangDing = mContext.getString(R.string.zhuangDing);
        canvas.drawText(stringZhuangDing, iaddr_x1 - 28 * fDispDensity, iaddr_y1 + 7 * fDispDensity, painttest);

        canvas.drawText("(m)", iaddr_x1 - 28 * fDispDensity, iaddr_y1 + 18 * fDispDensity, painttest);

        String stringZhuangDi = mContext.getString(R.string.zhuangDi);
        canvas.drawText(stringZhuangDi, iaddr_x2 + 4 * fDispDensity, iaddr_y1 + 8 * fDispDensity, painttest);

        painttest.setColor(Color.BLACK);
        strbuf = mContext.getString(R.string.time) + "(ms)";
        canvas.drawText(strbuf, iaddr_x1 - 50 * fDispDensity, iaddr_y1 + 45 * fDispDensity, painttest);

        // Even ticks get a time label of 2·depth·1000/speed ms, e.g. step 0.5, tick 4, 4000 m/s
        // gives 1.00 ms; once a tick falls within 19·density px of the bottom, the bottom's own
        // time is printed at the bottom x and the loop ends.
        for (int i = 0; i <= iKeduValidDotCnt; i++) {
            if ((fPileKeduLineX[i] > fPileKeduLineX[iKeduValidDotCnt] - 19 * fDispDensity)) {
                strbuf = declFmtdd.format(m_chuiDataPara.fPileLenth * 2 * 1000 / m_chuiDataPara.fWaveSpeed);
                canvas.drawText(strbuf, iaddr_x1 + fPileKeduLineX[iKeduValidDotCnt] - 6 * fDispDensity,
                        iaddr_y1 + 45 * fDispDensity, painttest);
                break;
            }
            if (i % 2 == 0) {
                fbuf = fKeduStepLenth * i * 2 * 1000 / m_chuiDataPara.fWaveSpeed; //周期时间
                strbuf = declFmtdd.format(fbuf);
                if (fbuf > 9.99)
                    canvas.drawText(strbuf, -11 * fDispDensity + iaddr_x1 + fPileKeduLineX[i],
                            iaddr_y1 + 45 * fDispDensity, painttest);
                else
                    canvas.drawText(strbuf, -8 * fDispDensity + iaddr_x1 + fPileKeduLineX[i],
                            iaddr_y1 + 45 * fDispDensity, painttest);
            }
        }
        // Acceleration mode adds a red caption centred over the bar.
        if (m_bDispModeV == false) {
            painttest.setTextSize(12 * fDispDensity);
            painttest.setColor(Color.RED);
            strbuf = mContext.getString(R.string.aQuXian);
            canvas.drawText(strbuf, iaddr_x1 + (iaddr_x2 - iaddr_x1) / 2.0f - 30 * fDispDensity, iaddr_y1 + 1 * fDispDensity,
                    painttest);
        }


        Paint paint1 = new Paint();
        // Dashes are 5 px on and 5 px off with a 1 px phase; odd ticks get gray dashed lines from
        // just above the bar up to the trace's y at that tick.
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint1.setColor(Color.rgb(160, 160, 160));
        paint1.setStrokeWidth(2);
        Path path1 = new Path();//虚线
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setPathEffect(effects);

        for (int i = 1; i < iKeduValidDotCnt; i += 2) {
            if (fPileKeduLineX[i] > fPileKeduLineX[iKeduValidDotCnt] - 10 * fDispDensity) break;
            path1.moveTo(iaddr_x1 + fPileKeduLineX[i], iaddr_y1 - 6);
            path1.lineTo(iaddr_x1 + fPileKeduLineX[i], fPileKeduLineY[i]);
        }
        canvas.drawPath(path1, paint1);

        Paint paint5 = new Paint();
        PathEffect effects5 = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint5.setColor(Color.rgb(0, 0, 200));
        paint5.setStrokeWidth(2);
        Path path5 = new Path();//虚线
        paint5.setStyle(Paint.Style.STROKE);
        paint5.setPathEffect(effects5);

        // The increment inside the loop visits even ticks 2, 4, 6… for the blue dashed lines, with
        // the same near-bottom cutoff.
        for (int i = 1; i < iKeduValidDotCnt; i += 1) {
            i += 1;
            if (fPileKeduLineX[i] > fPileKeduLineX[iKeduValidDotCnt] - 10 * fDispDensity) break;
            path5.moveTo(iaddr_x1 + fPileKeduLineX[i], iaddr_y1 - 6);
            path5.lineTo(iaddr_x1 + fPileKeduLineX[i], fPileKeduLineY[i]);
        }
        canvas.drawPath(path5, paint5);

        painttest.setColor(Color.rgb(0, 0, 200));
        // The member-named local paint is reused with the dash effect for two blue lines that join
        // the trace to the bar at the pile top and at the pile bottom.
        Path path = new Path();//桩顶、桩底虚线
        painttest.setStyle(Paint.Style.STROKE);
        painttest.setPathEffect(effects);

        path.moveTo(iaddr_x1, fPileKeduLineY[0]);
        path.lineTo(iaddr_x1, iaddr_y1 - 5);

        path.moveTo(iaddr_x1 + fPileKeduLineX[iKeduValidDotCnt], fPileKeduLineY[iKeduValidDotCnt]);
        path.lineTo(iaddr_x1 + fPileKeduLineX[iKeduValidDotCnt], iaddr_y1);
        canvas.drawPath(path, painttest);
    }

    //根据速度波形确定桩顶位置，计算显示数据点的起止序号，返回有效数据点数
    public int JiSuanDispDotNum(int iStartPos[], int iStopPos[]) {
        // Looks for the pile top: the most negative value in the first 600 samples sets a
        // threshold of a quarter of it (e.g. −800 gives −200); samples 2..999 are then scanned for
        // a run below that threshold, keeping the index of the run's lowest value. The scan stops
        // after more than three such samples if the next five values rise strictly, or when such a
        // run ends; a run with no stop gives 3 and then the fallback of 5.
        double fMaxVbuf = 0;
        int iPileTopPosbuf = 0;
        int iPileTopPos1000 = 5;

        int iDotCntBuf = 0;
        for (int kk = 0; kk < 600; kk++) {
            if (m_fVbuf[kk] < fMaxVbuf)
                fMaxVbuf = m_fVbuf[kk];
        }

        double f1000_5000Eth = fMaxVbuf / 4.0;

        fMaxVbuf = 0;
        int kk;
        for (kk = 2; kk < 1000; kk++) {
            if (m_fVbuf[kk] < f1000_5000Eth) {//明显超过，可能是桩顶位置
                if (m_fVbuf[kk] < fMaxVbuf) {//是否是最大超过
                    fMaxVbuf = m_fVbuf[kk];
                    iPileTopPosbuf = kk;
                }
                iDotCntBuf++;
                if (iDotCntBuf > 3) {//可能是桩顶了
                    //连续下降
                    if (m_fVbuf[kk] < m_fVbuf[kk + 1] && m_fVbuf[kk + 1] < m_fVbuf[kk + 2] && m_fVbuf[kk + 2] < m_fVbuf[kk + 3]
                            && m_fVbuf[kk + 3] < m_fVbuf[kk + 4])
                        break;
                }
            } else {
                if (iDotCntBuf > 3)
                    break;
                fMaxVbuf = 0;
                iDotCntBuf = 0;
            }
        }
        if (kk >= 1000)
            iPileTopPosbuf = 3;


        // Only a position strictly between 5 and 1000 is accepted; a signal with no negative
        // values leaves a threshold of 0 and ends with 5.
        if (iPileTopPosbuf > 5 && iPileTopPosbuf < 1000) {
            iPileTopPos1000 = iPileTopPosbuf;
        } else iPileTopPos1000 = 5;

        float fBoSu = m_chuiDataPara.fWaveSpeed;
        float fZhuangChang = m_chuiDataPara.fPileLenth;

        float fPingLv = m_chuiDataPara.iSampHz;
        float fzhuangDispkuandu;
        if (AppDatPara.sysPara.bWaveWidthLaSheng == 1)//0-宽幅模式(全屏) 1-拉伸模式
            fzhuangDispkuandu = m_iDispWidth * 13.0f / 20.0f;
        else
            fzhuangDispkuandu = m_iDispWidth * 8.0f / 20.0f;
        float fMaxDispHigh = m_iDispHeight * 0.4f;
        float fDispBaseLine = m_iDispHeight * 0.5f;
        // The record's rate is in kHz, so the period is in seconds, and fYouXiaoDotCnt is the
        // number of samples for a two-way trip, e.g. 10 m, 4000 m/s, 20 kHz: 0.005 s / 0.00005 s =
        // 100 samples.
        float fZhouqi = 1.0f / fPingLv / 1000.0f;
        float fYouXiaoDotCnt = (2 * fZhuangChang / fBoSu / fZhouqi);
        float fAllDispDotCnt;
        if (AppDatPara.sysPara.bWaveWidthLaSheng == 1)//0-宽幅模式(全屏) 1-拉伸模式
            fAllDispDotCnt = 20.0f * fYouXiaoDotCnt / 13.0f;
        else
            fAllDispDotCnt = 20.0f * fYouXiaoDotCnt / 8.0f;

        // Pixels per sample so that the two-way trip fills the bar, e.g. 520 px / 100 = 5.2; the
        // full display count is 20/13 or 20/8 of the trip, clamped to 20..2047.
        float fDotJiangeXiShu = (fzhuangDispkuandu / fYouXiaoDotCnt);

        //有效屏数据点所在序号
        int iDispAllDotCnt = (int) (fAllDispDotCnt);
        if (iDispAllDotCnt > 2048)
            iDispAllDotCnt = 2047;
        if (iDispAllDotCnt < 20)
            iDispAllDotCnt = 20;

        int iPileTopPos = iPileTopPos1000;
        // This offset puts the pile-top sample at x = width/8; samples with x > 0 are counted up
        // to one more than the display count, and at least 5.
        float fPileTopOffset = (m_iDispWidth / 8.0f - iPileTopPos * fDotJiangeXiShu);
        int iValidDotCnt = 0;

        for (kk = 0; kk < 2048; kk++) {
            if (kk * fDotJiangeXiShu + fPileTopOffset > 0) {
                if (iValidDotCnt == 0) iStartPos[0] = kk;
                iValidDotCnt++;
                if (iValidDotCnt > iDispAllDotCnt)
                    break;
            }
        }
        if (iValidDotCnt < 5) iValidDotCnt = 5;
        iStopPos[0] = iStartPos[0] + iValidDotCnt;
        // Returns the two-way sample count, truncated; the start and stop indices come back
        // through the one-element arrays.
        return (int) fYouXiaoDotCnt;
    }

    /**
     * Rebuilds the buffers from the selected record, cleans and filters them, finds the pile top
     * again, sets up tick geometry and scale, and draws the trace; it returns true on both paths.
     */
    public boolean FomatDisp(Canvas canvas) {
        if (m_iCurChuiNo < 0)
            return true;
        m_dSampleHz = m_chuiDataPara.iSampHz * 1000.0;
        // Copies the record's 2048 integer samples into doubles, passing them through float on the
        // way.
        for (int i = 0; i < 2048; i++) {
            m_fVbuf[i] = (float) m_chuiDataPara.iVDat[i];
            m_fAbuf[i] = (float) m_chuiDataPara.iADat[i];
        }
        // The velocity used from here on comes from Va2VD applied to the DC-removed acceleration,
        // and it replaces the values just copied from iVDat.
        Utl_SuanFa.JiaSuDuRemoveDC(m_fAbuf);
        m_fVbuf = Utl_SuanFa.Va2VD(m_fAbuf, m_fAbuf.length);
        int iStartPos[] = new int[2];
        int iStopPos[] = new int[2];
        JiSuanDispDotNum(iStartPos, iStopPos);
        // A low-pass or high-pass setting above 5 filters only the velocity buffer, and the
        // pile-top search below runs on the filtered data.
        if (m_chuiDataPara.iLowFilter > 5) //-FIR低通
            m_fVbuf = Utl_SuanFa.LowFilter56(m_fVbuf, m_chuiDataPara.iLowFilter, 0, m_chuiDataPara.iSampHz * 1000.0);
        if (m_chuiDataPara.iHightFilter > 5) //-FIR高通
            m_fVbuf = Utl_SuanFa.LowFilter56(m_fVbuf, 0, m_chuiDataPara.iHightFilter, m_chuiDataPara.iSampHz * 1000.0);


        double fMaxVbuf = 0;
        int iPileTopPosbuf = 0;
        int iPileTopPos1000 = 5;

        int iDotCntBuf = 0;

        // Unlike JiSuanDispDotNum, the minimum here is taken over the whole buffer, while the run
        // search still covers samples 2..999.
        for (int kk = 0; kk < m_fVbuf.length; kk++) {
            if (m_fVbuf[kk] < fMaxVbuf)
                fMaxVbuf = m_fVbuf[kk];
        }
        double f1000_5000Eth = fMaxVbuf / 4.0;

        fMaxVbuf = 0;
        int kk;
        for (kk = 2; kk < 1000; kk++) {
            if (m_fVbuf[kk] < f1000_5000Eth) {//明显超过，可能是桩顶位置
                if (m_fVbuf[kk] < fMaxVbuf) {//是否是最大超过
                    fMaxVbuf = m_fVbuf[kk];
                    iPileTopPosbuf = kk;
                }
                iDotCntBuf++;
                if (iDotCntBuf > 3) {//可能是桩顶了
                    //连续下降
                    if (m_fVbuf[kk] < m_fVbuf[kk + 1] && m_fVbuf[kk + 1] < m_fVbuf[kk + 2] && m_fVbuf[kk + 2] < m_fVbuf[kk + 3]
                            && m_fVbuf[kk + 3] < m_fVbuf[kk + 4])
                        break;
                }
            } else {
                if (iDotCntBuf > 3)
                    break;
                fMaxVbuf = 0;
                iDotCntBuf = 0;
            }
        }
        if (kk >= 1000)
            iPileTopPosbuf = 3;

        if (iPileTopPosbuf > 5 && iPileTopPosbuf < 1000) {
            iPileTopPos1000 = iPileTopPosbuf;
        } else iPileTopPos1000 = 5;

        // Saved so that myDrawCeliangLine maps pixels to samples from the same pile top that
        // positions the trace.
        m_iDataPileTopPos = iPileTopPos1000;

        /*******根据桩顶位置去除F卡尔效应******************/
        if (iPileTopPos1000 > 5) {
            // Walking back from the pile top, the first sample above 5 is found, and then every
            // sample from there to index 0 whose magnitude exceeds 5 is set to 1, flattening the
            // content before the pile top.
            for (int j = iPileTopPos1000; j >= 0; j--) {
                if (m_fVbuf[j] > 5) {
                    for (int kkk = j; kkk >= 0; kkk--) {
                        if (Math.abs(m_fVbuf[kkk]) > 5)
                            m_fVbuf[kkk] = 1;
                    }
                    break;
                }
            }
        }

        /*******根据桩顶位置去除F卡尔效应******************/
        float fBoSu = m_chuiDataPara.fWaveSpeed;
        // The ranges are half-open and the last has no upper end, so a length exactly on a
        // boundary takes the larger step.
        if (m_chuiDataPara.fPileLenth < 2)
            fKeduStepLenth = 0.1f;
        if (m_chuiDataPara.fPileLenth >= 2 && m_chuiDataPara.fPileLenth < 5)
            fKeduStepLenth = 0.2f;
        if (m_chuiDataPara.fPileLenth >= 5 && m_chuiDataPara.fPileLenth < 8)
            fKeduStepLenth = 0.3f;
        if (m_chuiDataPara.fPileLenth >= 8 && m_chuiDataPara.fPileLenth < 15)
            fKeduStepLenth = 0.5f;
        if (m_chuiDataPara.fPileLenth >= 15 && m_chuiDataPara.fPileLenth < 30)
            fKeduStepLenth = 1f;
        if (m_chuiDataPara.fPileLenth >= 30 && m_chuiDataPara.fPileLenth < 50)
            fKeduStepLenth = 2f;
        if (m_chuiDataPara.fPileLenth >= 50 && m_chuiDataPara.fPileLenth < 80)
            fKeduStepLenth = 2.5f;
        if (m_chuiDataPara.fPileLenth >= 80)
            fKeduStepLenth = 5f;

        // Rounds the pile length up to a whole number of steps in tenths, e.g. 9.4 m with step
        // 0.5: ittt 5, ichang 98, 98/5 = 19, giving 9.5 m; an exact 10 m gives 104/5 = 20, i.e.
        // 10.0 m.
        int ittt = (int) (fKeduStepLenth * 10);
        int ichang = (int) ((m_chuiDataPara.fPileLenth + fKeduStepLenth - 0.001) * 10); //虚拟模拟桩长度
        int ichang1 = ichang / ittt;
        fXuNiZhuangLenth = ichang1 * ittt / 10.0f;

        float fPingLv = m_chuiDataPara.iSampHz;
        float fzhuangDispkuandu;
        if (AppDatPara.sysPara.bWaveWidthLaSheng == 1)//0-宽幅模式(全屏) 1-拉伸模式
            fzhuangDispkuandu = m_iDispWidth * 13.0f / 20.0f;
        else
            fzhuangDispkuandu = m_iDispWidth * 8.0f / 20.0f;

        float fMaxDispHigh = m_iDispHeight * 0.4f;
        float fDispBaseLine = m_iDispHeight * 0.5f;
        float fZhouqi = 1.0f / fPingLv / 1000.0f;
        // Here the sample span uses the rounded-up length, so the bar width covers
        // fXuNiZhuangLenth and the real bottom falls short of its right end.
        float fYouXiaoDotCnt = (2 * fXuNiZhuangLenth / fBoSu / fZhouqi);

        float fAllDispDotCnt;
        if (AppDatPara.sysPara.bWaveWidthLaSheng == 1)//0-宽幅模式(全屏) 1-拉伸模式
            fAllDispDotCnt = 20.0f * fYouXiaoDotCnt / 13.0f;
        else
            fAllDispDotCnt = 20.0f * fYouXiaoDotCnt / 8.0f;

        float fDotJiangeXiShu = (fzhuangDispkuandu / fYouXiaoDotCnt);
        m_fDotJiangeXiShu = fDotJiangeXiShu;
        //有效屏数据点所在序号
        int iDispAllDotCnt = (int) (fAllDispDotCnt);
        if (iDispAllDotCnt > 2048)
            iDispAllDotCnt = 2047;
        if (iDispAllDotCnt < 20)
            iDispAllDotCnt = 20;

        int iPileTopPos = iPileTopPos1000;
        // The record keeps the filtered, flattened velocity buffer as it was before any
        // exponential gain below.
        m_chuiDataPara.m_fVbuf = m_fVbuf;
        // The gain ramp is applied only in velocity mode with a factor above 1, over the span from
        // the pile top to the top plus the two-way count.
        if (m_bDispModeV && m_chuiDataPara.iZhiShuFangDa > 1) //指数放大
        {
            m_fVbuf = ZhiShuFangDa(m_fVbuf, iPileTopPos, iPileTopPos + (int) fYouXiaoDotCnt, m_chuiDataPara.iZhiShuFangDa, m_chuiDataPara.iFangDaQidian);
        }
        // Acceleration is rebuilt from the possibly ramped velocity, so both display modes show
        // the same processed signal.
        m_fAbuf = Utl_SuanFa.V2VaD(m_fVbuf, m_fVbuf.length);
        float fPileTopOffset = (m_iDispWidth / 8.0f - iPileTopPos * fDotJiangeXiShu);
        int iValidDotCnt = 0;
        double fDotBufX[] = new double[2048];
        double fDotBufY[] = new double[2048];
        // The start index is the sample that lands on the axis at width/20, e.g. width 800, 5.2
        // px/sample: (40−100)/5.2 = −11 after truncation, added to the pile top; the stop index is
        // the sample at the right edge. Both use integer division of the width.
        kk = (int) ((m_iDispWidth / 20 - m_iDispWidth / 8) / fDotJiangeXiShu + iPileTopPos); //调整开始显示下标
        if (kk < 0) kk = 0;
        m_chuiDataPara.iStopIndex = (int) ((m_iDispWidth - m_iDispWidth / 8) / fDotJiangeXiShu + iPileTopPos); //调整结束显示下标
        m_chuiDataPara.iZhuangDingIndex = iPileTopPos; //桩顶序号
        m_chuiDataPara.iStartIndex = kk; //开始显示序号

        // Collects screen x and raw y for samples right of x = 0; bFanXiang set to 1 negates the
        // values before scaling.
        for (; kk < 2048; kk++) {
            float fbuf = (kk * fDotJiangeXiShu + fPileTopOffset);
            if (fbuf > 0) {
                fDotBufX[iValidDotCnt] = fbuf;
                if (m_bDispModeV) {
                    if (AppDatPara.sysPara.bFanXiang == 1)//0:正向显示 1：反向显示
                    {
                        fDotBufY[iValidDotCnt] = m_fVbuf[kk] * -1;
                    } else fDotBufY[iValidDotCnt] = m_fVbuf[kk];
                } else {
                    if (AppDatPara.sysPara.bFanXiang == 1)//0:正向显示 1：反向显示
                    {
                        fDotBufY[iValidDotCnt] = m_fAbuf[kk] * -1;
                    } else fDotBufY[iValidDotCnt] = m_fAbuf[kk];
                }
                iValidDotCnt++;
                if (iValidDotCnt > iDispAllDotCnt)
                    break;
            }
        }
        // With fewer than 5 points, the extra entries keep the arrays' initial zeros.
        if (iValidDotCnt < 5) iValidDotCnt = 5;
        // Max starts at 10, so a near-silent trace is not blown up to full height; y = 0.4·h·v/Max
        // + 0.5·h, e.g. Max 2000 and v 1000 give 0.7·h, below the baseline.
        double Max = 10;
        for (int ibuf = 0; ibuf < iValidDotCnt; ibuf++) {
            if (Math.abs(fDotBufY[ibuf]) > Max)
                Max = Math.abs(fDotBufY[ibuf]);
        }

        for (int ibuf = 0; ibuf < iValidDotCnt; ibuf++) {
            fDotBufY[ibuf] = (fMaxDispHigh * fDotBufY[ibuf] / Max + fDispBaseLine);
        }

        float fKeduYValue2 = 2.5f; // 基准刻度长度 2.5V

        // At least a 1 m length and a 0.1 m step keep the tick count finite; e.g. 9.5/0.5 gives 19
        // ticks, capped at 49 to fit the 50-slot arrays.
        if (fXuNiZhuangLenth < 1.0f) fXuNiZhuangLenth = 1;
        if (fKeduStepLenth < 0.1) fKeduStepLenth = 1;
        iKeduValidDotCnt = (int) ((fXuNiZhuangLenth + 0.001) / fKeduStepLenth);
        if (iKeduValidDotCnt > 49) iKeduValidDotCnt = 49;
        for (int ibuf = 0; ibuf <= iKeduValidDotCnt; ibuf++) {
            // Each tick's sample is its share of the two-way count after the pile top, and its x
            // is evenly spaced across the bar; a sample past 2000 is drawn at the baseline.
            int iposbuf = (int) ((ibuf * fYouXiaoDotCnt) * (fKeduStepLenth + 0.001) / fXuNiZhuangLenth) + iPileTopPos;
            fPileKeduLineX[ibuf] = ibuf * fzhuangDispkuandu / iKeduValidDotCnt;
            if (iposbuf > 2000) {
                fPileKeduLineY[ibuf] = m_iDispHeight / 2;
            } else {
                if (m_bDispModeV) {
                    if (AppDatPara.sysPara.bFanXiang == 1)//0:正向显示 1：反向显示
                        fPileKeduLineY[ibuf] = (float) (fMaxDispHigh * m_fVbuf[iposbuf] * -1 / Max + fDispBaseLine);
                    else
                        fPileKeduLineY[ibuf] = (float) (fMaxDispHigh * m_fVbuf[iposbuf] / Max + fDispBaseLine);
                } else {
                    if (AppDatPara.sysPara.bFanXiang == 1)//0:正向显示 1：反向显示
                        fPileKeduLineY[ibuf] = (float) (fMaxDispHigh * m_fAbuf[iposbuf] * -1 / Max + fDispBaseLine);
                    else
                        fPileKeduLineY[ibuf] = (float) (fMaxDispHigh * m_fAbuf[iposbuf] / Max + fDispBaseLine);
                }
            }

        }

        // The last slot is then overwritten for the real pile length, at the real bottom's sample
        // and x; mirroring as 2·base − y gives the same result as negating the value.
        int iposbuf = (int) (m_chuiDataPara.fPileLenth * fYouXiaoDotCnt / fXuNiZhuangLenth) + iPileTopPos;
        if (iposbuf > 2000)
            fPileKeduLineY[iKeduValidDotCnt] = m_iDispHeight / 2;
        else {
            if (m_bDispModeV)
                fPileKeduLineY[iKeduValidDotCnt] = (float) (fMaxDispHigh * m_fVbuf[iposbuf] / Max + fDispBaseLine);
            else
                fPileKeduLineY[iKeduValidDotCnt] = (float) (fMaxDispHigh * m_fAbuf[iposbuf] / Max + fDispBaseLine);
            if (AppDatPara.sysPara.bFanXiang == 1)//0:正向显示 1：反向显示
                fPileKeduLineY[iKeduValidDotCnt] = 2 * fDispBaseLine - fPileKeduLineY[iKeduValidDotCnt];
        }
        fPileKeduLineX[iKeduValidDotCnt] = (m_chuiDataPara.fPileLenth * fzhuangDispkuandu / fXuNiZhuangLenth);

        double dbuf;
        // The full-scale value is Max passed through the same constant chain as the measurement
        // readout, times 2.5, in cm/s for velocity and m/s² for acceleration.
        if (m_bDispModeV == true) {
            dbuf = (Max * fKeduYValue2 * 1000 * 9.8
                    / (3.2768 * 1000000 * m_dSampleHz * m_dDevAmp)); //速度m/s 表示
            dbuf = dbuf * 100.0; //cm/s表示
            dbuf = dbuf * 3.0606062412261963;
        } else {
            dbuf = (Max * fKeduYValue2 * 1000 * 9.8
                    / (3.2768 * 1000000 * m_dDevAmp)); //加速度m/s²表示
            dbuf = dbuf * 3.0606062412261963;
        }

        dbuf = dbuf * 100.0 / 100.0;
        m_dKeduY = dbuf;
        int nAddr = 0;
        // Builds segments for drawLines, four floats each: point i ends segment i−1 and starts
        // segment i, and the final segment is closed on the last point with zero length, so n
        // points fill exactly n·4 floats.
        float[] ptbuff = new float[iValidDotCnt * 4];
        ptbuff[nAddr++] = (float) fDotBufX[0];
        ptbuff[nAddr++] = (float) fDotBufY[0];
        for (int i = 1; i < iValidDotCnt; i += 1) {
            nAddr = i * 4;
            ptbuff[nAddr - 2] = ptbuff[nAddr] = (float) fDotBufX[i];
            ptbuff[nAddr + 1] = (float) fDotBufY[i];
            ptbuff[nAddr - 1] = (float) fDotBufY[i];
        }
        nAddr += 4;
        ptbuff[nAddr - 2] = ptbuff[nAddr - 4];
        ptbuff[nAddr - 1] = ptbuff[nAddr - 3];
        canvas.drawLines(ptbuff, painttest);

        return true;
    }

    /**
     * Multiplies samples in place by a gain that rises exponentially from 1 to the factor between
     * the ramp start and pileBottom, then falls back to 1 by pileBottom plus a quarter span,
     * capped at 1990. The array is returned unchanged if pileBottom exceeds 1990 or pileTop
     * exceeds pileBottom by more than 10.
     */
    public double[] ZhiShuFangDa(double fdata[], int pileTop, int pileBottom, int iZhiShuFandDaBeiShu, int iFangdaQidian) {
        if (pileTop > pileBottom + 10)
            return fdata;
        double tmpdata;
        int iZhiShuStartPos, iZhiShuStopPos;
        int biglen;
        // A positive iFangdaQidian starts the ramp at that percentage of the top-to-bottom span;
        // otherwise it starts a quarter span before the bottom.
        if (iFangdaQidian > 0) {
            iZhiShuStartPos = pileTop + (int) ((double) iFangdaQidian / 100.0 * (double) (pileBottom - pileTop));
        } else
            iZhiShuStartPos = pileBottom - (pileBottom - pileTop) / 4;

        iZhiShuStopPos = pileBottom + (pileBottom - pileTop) / 4;
        biglen = pileBottom - iZhiShuStartPos;
        if (iZhiShuStopPos > 1990) iZhiShuStopPos = 1990;
        if (pileBottom > 1990)
            return fdata;
        // E.g. top 5, bottom 105, factor 4, no start percent: the ramp starts at 80, biglen is 25,
        // the gain at 93 is exp(ln4·13/25) ≈ 2.06 and at 105 it is 4; the ramp back down ends at
        // 130, with 3.78 at 106.
        for (int kk = iZhiShuStartPos + 1; kk <= pileBottom; kk++) {
            tmpdata = Math.exp(Math.log(iZhiShuFandDaBeiShu) * (kk - iZhiShuStartPos) / biglen);
            fdata[kk] = (float) fdata[kk] * (float) tmpdata;
        }
        biglen = iZhiShuStopPos - pileBottom;
        for (int kk = pileBottom + 1; kk <= iZhiShuStopPos; kk++) {
            tmpdata = Math.exp(Math.log(iZhiShuFandDaBeiShu) * (iZhiShuStopPos - kk) / biglen);

            fdata[kk] = (float) fdata[kk] * (float) tmpdata;
        }

        return fdata;
    }

    /**
     * Both cutoffs must not be 0; values above 5 pick low-pass, high-pass, band-pass (hp ≤ lp) or
     * band-stop (hp > lp) taps. When no case matches, the taps already in m_dWFh are used, and the
     * sample rate is taken from m_dSampleHz as last set.
     */
    public void LowFilter(double fdata[], float nLpWave, float nHpWave) {
        int kk;
        if (nLpWave == 0 && nHpWave == 0)
            return;
        if (nLpWave > 5 && nHpWave < 5) { //-FIR低通
            filterFirWin(50, nLpWave, nHpWave, 1);
        } else if (nLpWave < 5 && nHpWave > 5) { //-FIR高通
            filterFirWin(50, nLpWave, nHpWave, 2);
        } else if (nLpWave > 5 && nHpWave > 5 && nHpWave <= nLpWave) { //-FIR带通
            filterFirWin(50, nLpWave, nHpWave, 3);
        } else if (nLpWave > 5 && nHpWave > 5 && nHpWave > nLpWave) { //-FIR带阻
            filterFirWin(50, nLpWave, nHpWave, 4);
        }
        int nDataCnt = 2048;
        double[] dbuf = new double[2048];
        double[] dTmpX1 = new double[2048];
        double[] dTmpY1 = new double[2048];
        double[] dTmpY2 = new double[2048];

        // Filters the reversed data, reverses the result and filters it again, so the output is
        // back in original order and has passed the filter in both directions; the data length is
        // fixed at 2048.
        for (kk = 0; kk < nDataCnt; kk++) {
            dTmpX1[kk] = fdata[2047 - kk];
        }

        // The convolution stops at index 0, so the first 50 outputs of each pass use fewer taps.
        for (int nPos = 0; nPos < nDataCnt; nPos++) {
            dbuf[nPos] = 0;
            for (int k = 0; k < 1 + 50; k++) {
                if ((nPos - k) < 0) break;
                dbuf[nPos] += dTmpX1[nPos - k] * m_dWFh[k];
            }
        }

        for (kk = 0; kk < nDataCnt; kk++) {
            dTmpY1[kk] = dbuf[kk];
        }

        for (kk = 0; kk < nDataCnt; kk++) {
            dTmpY2[2047 - kk] = dTmpY1[kk];
        }

        for (int nPos = 0; nPos < nDataCnt; nPos++) {
            dbuf[nPos] = 0;
            for (int k = 0; k < 1 + 50; k++) {
                if ((nPos - k) < 0) break;
                dbuf[nPos] += dTmpY2[nPos - k] * m_dWFh[k];
            }
        }
        for (kk = 0; kk < nDataCnt; kk++) {
            fdata[kk] = (float) dbuf[kk];
        }
    }

    /**
     * Builds a Hamming-windowed sinc filter with symmetric taps h[i] = h[nWFilter−i]; the cutoffs
     * are converted to angular frequency and divided by the sample rate.
     */
    public void filterFirWin(int nWFilter, float dLpFreq, double dHpFreq,
                             int nWFStyle) {
        double dSampFreq = 0, Wc1, Wc2;
        dSampFreq = m_dSampleHz;
        Wc1 = 2.0 * 4.0 * Math.atan(1.0) * dLpFreq;
        Wc2 = 0;
        if (nWFStyle >= 2)
            Wc2 = 2.0 * 4.0 * Math.atan(1) * dHpFreq;

        int nNumIs2;

        // For the even length of 50 used here, the loop runs to 26 and an exact centre tap exists
        // at 25, where the sinc formula is 0/0, so the centre is set afterwards by the closed form
        // below.
        if (!(nWFilter % 2 == 0)) {
            nNumIs2 = nWFilter / 2;
        } else {
            nNumIs2 = nWFilter / 2 + 1;
        }
        int isMid = 0; //----是否有对称中心点
        if (nWFilter % 2 == 0)
            isMid = 1;

        //带通时不计算第nNumIs2点
        int nLoopEnd = (nWFStyle == 3) ? nNumIs2 - 1 : nNumIs2;

        double dAlpha = nWFilter / 2.0;
        for (int i = 0; i <= nLoopEnd; i++) {
            double ddbuf = i - dAlpha;
            switch (nWFStyle) {
                case 1:// --FIR低通：
                    // The high-pass case below subtracts the low-pass sinc from a full-band sinc,
                    // sin(π·d)/(π·d).
                    m_dWFh[i] = Math.sin(Wc1 * ddbuf / dSampFreq)
                            / (4.0 * Math.atan(1.0) * ddbuf);
                    m_dWFh[i] *= CalcWinStyle(nWFilter + 1, i);
                    m_dWFh[nWFilter - i] = m_dWFh[i];
                    break;
                case 2:// ---FIR高通：
                    m_dWFh[i] = (Math.sin(4 * Math.atan(1) * ddbuf) - Math
                            .sin(Wc2 * ddbuf / dSampFreq))
                            / (4 * Math.atan(1) * ddbuf);
                    m_dWFh[i] *= CalcWinStyle(nWFilter + 1, i);
                    m_dWFh[nWFilter - i] = m_dWFh[i];
                    break;
                case 3:// --FIR带通：
                    m_dWFh[i] = (Math.sin(Wc2 * ddbuf / dSampFreq) - Math
                            .sin(Wc1 * ddbuf / dSampFreq))
                            / (4 * Math.atan(1) * ddbuf);
                    m_dWFh[i] *= CalcWinStyle(nWFilter + 1, i);
                    m_dWFh[nWFilter - i] = m_dWFh[i];
                    break;
                case 4:// --FIR带阻：
                    m_dWFh[i] = (Math.sin(Wc1 * ddbuf / dSampFreq) - Math
                            .sin(Wc2 * ddbuf / dSampFreq))
                            / (4 * Math.atan(1) * ddbuf);
                    m_dWFh[i] *= CalcWinStyle(nWFilter + 1, i);
                    m_dWFh[nWFilter - i] = m_dWFh[i];
                    break;
                default:
                    return;
            }
        }
        // The centre tap is the limit of each formula at d = 0, e.g. for low-pass 2π·f/π/fs =
        // 2f/fs.
        if (isMid == 1) {
            switch (nWFStyle) {
                case 1:// --FIR低通：
                    m_dWFh[nWFilter / 2] = Wc1 / (4 * Math.atan(1)) / dSampFreq;
                    break;
                case 2:// ----FIR高通
                    m_dWFh[nWFilter / 2] = 1 - Wc2 / (4 * Math.atan(1))
                            / dSampFreq;
                    break;
                case 3:// --FIR带通：
                    m_dWFh[nWFilter / 2] = (Wc2 - Wc1) / (4 * Math.atan(1))
                            / dSampFreq;
                    break;
                case 4:// ----FIR带阻
                    m_dWFh[nWFilter / 2] = 1 + (Wc1 - Wc2) / (4 * Math.atan(1))
                            / dSampFreq;
                    break;
            }
        }
        double sum = 0;
        // Low-pass and band-stop taps are scaled to sum to 1 for unit gain at DC; high-pass taps
        // are scaled so the alternating-sign sum, the gain at half the sample rate, is 1.
        // Band-pass taps are left as computed.
        switch (nWFStyle) {
            case 1:
                for (int ibuf = 0; ibuf < 51; ibuf++) //---归一化
                {
                    sum += m_dWFh[ibuf];
                }
                for (int ibuf = 0; ibuf < 51; ibuf++) //---归一化
                {
                    m_dWFh[ibuf] = m_dWFh[ibuf] / sum;
                }
                break;
            case 2: //---高通
                for (int ibuf = 0; ibuf < 51; ibuf++) //---归一化
                {
                    if (ibuf % 2 == 0 || ibuf == 0)
                        sum += m_dWFh[ibuf];
                    else
                        sum += m_dWFh[ibuf] * -1;
                }
                for (int ibuf = 0; ibuf < 51; ibuf++) //---归一化
                {
                    m_dWFh[ibuf] = m_dWFh[ibuf] / sum;
                }
                break;
            case 3:
                break;
            case 4:
                for (int ibuf = 0; ibuf < 51; ibuf++) //---归一化
                {
                    sum += m_dWFh[ibuf];
                }
                for (int ibuf = 0; ibuf < 51; ibuf++) //---归一化
                {
                    m_dWFh[ibuf] = m_dWFh[ibuf] / sum;
                }
                break;
        }
    }

    /**
     * Returns the Hamming weight 0.54 − 0.46·cos(2π·n/(N−1)); with N = 51 that is 0.08 at n = 0
     * and 1.0 at n = 25.
     */
    public double CalcWinStyle(int nWF, int nCurFilter) {
        double w;
        /* HAMMING WINDOW */
        w = 0.54 - 0.46
                * Math.cos(2.0 * nCurFilter * 4 * Math.atan(1)
                / (nWF - 1));
        return w;
    }

    @Override
    //监听屏幕点触事件
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                TouchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                TouchMove(x, y);
                break;
        }
        // Returning true on the down event is what keeps Android delivering the move events that
        // follow; other actions are ignored.
        return true;
    }

    /**
     * Down only records the finger's x; the line does not move until the first move event.
     */
    private void TouchDown(int x, int y) {
        m_iMoveStartPosX = x;
        m_iCeLiangLineStartX0 = m_iMoveStartPosX;//测量线移动的起始x坐标
    }

    private void TouchMove(int x, int y) {
        long curtime = System.currentTimeMillis();
        // Updates are limited to one per 50 ms or more; because the start x is the down position,
        // start plus distance equals the finger's current x, so the line follows the finger,
        // clamped to the limits from the last draw.
        if (curtime - m_lastMoveLongTime > 50) {
            int dis = x - m_iMoveStartPosX;//手指移动的距离
            m_iCeLiangLineX = m_iCeLiangLineStartX0 + dis;
            if (m_iCeLiangLineX > m_fCeLiangLineXmax) m_iCeLiangLineX = (int) m_fCeLiangLineXmax;
            if (m_iCeLiangLineX < m_fCeLiangLineXmin) m_iCeLiangLineX = (int) m_fCeLiangLineXmin;
            invalidate();
            m_lastMoveLongTime = curtime;
        }
    }
}
