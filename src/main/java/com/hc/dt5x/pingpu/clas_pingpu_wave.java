/*
 * Turns the highlighted record's 2048 raw samples into a magnitude spectrum and draws it with a
 * frequency axis, peak markers and a touch cursor. The constructor reads the band and peak
 * settings. calsXY then conditions the signal, sets large samples before the detected pile top to
 * -1, and runs an in-place radix-2 FFT built from FFT, wnp and solve. OnPinPu picks the peaks
 * inside the band. drawPinPu renders from the shared fields m_dPingPu, mArrListPinF, nTouchNidx
 * and fDrawXMiDu, so touch mapping depends on a draw having run first. Bin width is taken as
 * iSampHz times 1000 divided by 2048 wherever Hz and bins are converted.
 */
package com.hc.dt5x.pingpu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.db.ClasChuiDataPara;
import com.hc.dt5x.main.R;
import com.hc.dt5x.utils.SPUtils;
import com.hc.dt5x.utils.Utl_SuanFa;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Implements onPinPuListener, so band and peak settings changed outside the view arrive through
 * OnPinPu.
 */
public class clas_pingpu_wave extends View implements onPinPuListener {
    Context mContext;
    private int m_iDispWidth = 200;
    private int m_iDispHeight = 200;
    /**
     * Pixels per spectrum bin on the x axis; it is set only in drawPinPu and reused by the touch
     * and cursor mapping.
     */
    float fDrawXMiDu;
    /**
     * Visible band as fractional bin indices: the Hz limits divided by the bin width.
     */
    float nDrawStart = 0;
    float nDrawStop = 170;
    /**
     * Band limits in Hz as chosen in settings; the first axis label shows nDlgStartPinLv directly.
     */
    int nDlgStartPinLv = 0, nDlgStopPinLv = 4000;
    /**
     * Peak search stops once the marker list reaches this size; the constructor loads the stored
     * FindNum plus one.
     */
    int nFindPinFengNum = 0;
    /**
     * Peak threshold in tenths of the largest amplitude: 3 requires a bin above 30% of
     * m_fMaxPingPu.
     */
    int nPinFengFilterNidx = 200;
    /**
     * Marker positions as bin indices, fractional when added from the cursor; drawPinPu converts
     * each to an x position and a Hz value.
     */
    List<Float> mArrListPinF = new ArrayList<Float>();
    /**
     * Plot margins in pixels; the band spans from fLeft to the width minus fRight.
     */
    float fLeft = 50, fRight = 100;
    DashPathEffect dashPathEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
    private int m_iCurChuiNo;
    ClasChuiDataPara m_chuiDataPara;
    boolean m_bDispModeV;
    ClasAppDataPara AppDatPara;
    /**
     * Scratch bits for the bit reversal in solve, so M may not exceed 100.
     */
    int[] s = new int[100];

    /**
     * Largest magnitude found by calsXY; it sets the y scale and the peak threshold.
     */
    double m_fMaxPingPu = 0.0;
    double[] m_fVbuf = new double[2048];
    double[] m_fAbuf = new double[2048];
    /**
     * Spectrum amplitude per bin, one entry per iVDat element; bin 0 stays 0.
     */
    double[] m_dPingPu;

    public clas_pingpu_wave(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // The layout editor has no application data, so the preview stops before any lookup.
        if (this.isInEditMode())
            return;
        AppDatPara = (ClasAppDataPara) mContext
                .getApplicationContext();

        fDispDensity = AppDatPara.fDispDensity;

        m_iCurChuiNo = -1;
        // The highlighted index is used only when the list is non-empty; an empty list leaves -1.
        if (AppDatPara.ListChuiDatPara.size() > 0) {
            m_iCurChuiNo = AppDatPara.m_iHighLightChuiNo;
        }
        // Without a record there is nothing to compute; onDraw then draws nothing.
        if (m_iCurChuiNo < 0)
            return;
        m_chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);

        // Stored band defaults are 0 and 3800 Hz.
        nDlgStartPinLv = Integer.valueOf(SPUtils.getData("StartPinLv","0"));
        nDlgStopPinLv = Integer.valueOf(SPUtils.getData("StopPinLv","3800"));

        // Early band estimate; OnPinPu, called at the end, recomputes it in float arithmetic and
        // replaces it.
        nDrawStart = nDlgStartPinLv / (m_chuiDataPara.iSampHz * 1000 / 2048);
        nDrawStop = nDlgStopPinLv / (m_chuiDataPara.iSampHz * 1000 / 2048);


        // Stored settings are offset by one, so a stored Value of 0 gives a 10% threshold.
        nFindPinFengNum = SPUtils.getData("FindNum",0).intValue()+1;
        nPinFengFilterNidx = SPUtils.getData("Value",0).intValue()+1;
        m_bDispModeV = m_chuiDataPara.bDispModeV;
        // calsXY must run before OnPinPu, which scans the m_dPingPu array that calsXY creates.
        calsXY();
        OnPinPu(nDlgStartPinLv, nDlgStopPinLv, nFindPinFengNum, nPinFengFilterNidx);

    }

    float fDispDensity;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no valid record nothing is drawn, not even the background.
        if (m_iCurChuiNo >= AppDatPara.ListChuiDatPara.size() || m_chuiDataPara == null) {

            return;
        }

        canvas.drawColor(Color.WHITE);
        drawPinPu(canvas);
    }


    /**
     * Time of the last redraw during a drag, in milliseconds.
     */
    long mTouchTime;
    float mTouchX;

    @SuppressLint("Range")
    private void drawPinPu(Canvas canvas) {
        // Nothing is drawn until calsXY has produced a spectrum longer than 10 bins.
        if (m_dPingPu == null || m_dPingPu.length <= 10)
            return;

        Paint paintDrawLine = new Paint();
        paintDrawLine.setStyle(Paint.Style.STROKE);
        paintDrawLine.setColor(Color.BLACK);
        paintDrawLine.setStrokeWidth(2);

        Paint paintDrawText = new Paint();
        paintDrawText.setStyle(Paint.Style.FILL);
        paintDrawText.setColor(Color.BLACK);
        paintDrawText.setTextSize(13 * fDispDensity);

        // The bottom tenth of the height is left for the tick labels.
        float fBottom = (float) (m_iDispHeight - ((double) m_iDispHeight / 10));
        // The largest amplitude reaches 1/3.5, about 29%, of the height to fBottom.
        float nMaxY = (float) (m_fMaxPingPu * 3.5);
        // Example: a width of 800 and a band of 0 to 389.12 bins give (800 - 150) / 389.12, about
        // 1.67 pixels per bin.
        fDrawXMiDu = (m_iDispWidth - fLeft - fRight) / (nDrawStop - nDrawStart);


        float fDrawYMiDu = fBottom / nMaxY;        //Y轴每单位幅值对应的像素长度


        //画横坐标
        float nSampMidu = (m_chuiDataPara.iSampHz * 1000.0f / 2048.0f);
        paintDrawLine.setColor(Color.parseColor("#979797"));
        paintDrawLine.setStrokeWidth(4);

        canvas.drawLine(fLeft, fBottom, m_iDispWidth - 5, fBottom, paintDrawLine);        //下横线
        canvas.drawLine(m_iDispWidth - 5, fBottom, m_iDispWidth - 25, fBottom - 20, paintDrawLine);        //右下线
        canvas.drawLine(m_iDispWidth - 5, fBottom, m_iDispWidth - 25, fBottom + 20, paintDrawLine);
        // The band is split into five equal parts, giving six ticks.
        float nKeDu = ((nDrawStop - nDrawStart) / 5);

        for (int i = 0; i < 6; i++) {
            int x = (int) ((nKeDu) * fDrawXMiDu * i + fLeft);
            // Tick label in Hz: bin position times bin width, truncated.
            int iHz = (int) ((nDrawStart + nKeDu * i) * nSampMidu);
            // The first label shows the configured start exactly and is shifted left by a fixed 40
            // px; the others are centred on their tick.
            if (i == 0) {
                iHz = nDlgStartPinLv;
            }

            float fOffset;
            if (i == 0)
                fOffset = 40;
            else
                fOffset = (paintDrawText.measureText(iHz + "Hz") / 2);

            canvas.drawText(iHz + "Hz", x - fOffset, fBottom + 55, paintDrawText);

            canvas.drawLine(x, fBottom, x, fBottom + 20, paintDrawLine);
        }

        //画纵坐标
        canvas.drawLine(fLeft, 5, fLeft, fBottom, paintDrawLine);
        canvas.drawLine(fLeft, 5, fLeft - 20, 25, paintDrawLine);
        canvas.drawLine(fLeft, 5, fLeft + 20, 25, paintDrawLine);

        paintDrawLine.setColor(Color.BLACK);
        paintDrawLine.setStrokeWidth(2);

        int gapY = 40;

        paintDrawText.setTextSize(12 * fDispDensity);

        // Fm is the frequency of the largest bin found by OnPinPu, even when it lies outside the
        // band; F0 is the bin width.
        String strMaxHz = "Fm=" + (int) (m_iMax * nSampMidu) + "Hz";
        strMaxHz += "        F0=" + (int) nSampMidu + "Hz";
        canvas.drawText(strMaxHz, this.m_iDispWidth / 4 * 2, gapY, paintDrawText);

        if (mArrListPinF.size() > 0) {
            paintDrawLine.setColor(Color.parseColor("#7ED321"));
            paintDrawLine.setPathEffect(dashPathEffect);

            for (int i = 0; i < mArrListPinF.size(); i++) {
                // Uses the same bin-to-pixel mapping as the curve, so each marker lines up with
                // the bin it names.
                float x = (mArrListPinF.get(i) - nDrawStart) * (fDrawXMiDu) + fLeft;
                Path path = new Path();
                path.moveTo(x, 0);
                path.lineTo(x, fBottom);
                canvas.drawPath(path, paintDrawLine);
                path.close();

                int iHz = (int) (mArrListPinF.get(i) * nSampMidu);
                String strHz = "F" + (i + 1) + "=" + iHz + "Hz";
                if (mArrListPinF.size() > 1) {
                    if (i > 0) {
                        // The step is taken between the truncated Hz values of neighbouring
                        // markers, in list order.
                        iHz = (int) (mArrListPinF.get(i) * nSampMidu) - (int) (mArrListPinF.get(i - 1) * nSampMidu);
                        strHz += "        F" + (i + 1) + "-F" + (i) + "=" + iHz + "Hz";

                        float fWaveSpeed = m_chuiDataPara.fWaveSpeed;
                        // H is wave speed over twice the frequency step: 4000 m/s and a 500 Hz
                        // step give 4.00 m. The division is in float, so a zero step gives
                        // infinity instead of throwing.
                        float fHeight = (1 / (float) iHz) * fWaveSpeed / 2;
                        DecimalFormat df = new DecimalFormat("0.00");
                        strHz += "        H" + (i) + "=" + df.format(fHeight) + "m";
                    }
                }

                // Each marker gets its own text row, 40 px below the previous one, starting one
                // row under the Fm line.
                canvas.drawText(strHz, this.m_iDispWidth / 4 * 2, gapY * (i + 2), paintDrawText);
            }
        }

        // A value of -1 means no cursor; otherwise a solid line and a Hz label mark its bin.
        if (nTouchNidx != -1) {
            paintDrawLine.setColor(Color.parseColor("#FF3EF0"));
            paintDrawLine.setPathEffect(null);
            // mTouchX is recomputed from nTouchNidx on every draw, so the cursor follows
            // nTouchNidx whatever last wrote mTouchX.
            mTouchX = (nTouchNidx - nDrawStart) * (fDrawXMiDu) + fLeft;

            int iHz = (int) (nTouchNidx * nSampMidu);
            canvas.drawLine(mTouchX, 0, mTouchX, fBottom, paintDrawLine);
            String str = "F:" + iHz + "Hz";
            paintDrawText.setColor(Color.parseColor("#FF3EF0"));
            canvas.drawText(str, this.mTouchX + 20, 150, paintDrawText);

        }
        paintDrawLine.setPathEffect(null);
        paintDrawText.setColor(Color.BLACK);
        paintDrawLine.setColor(Color.BLACK);
        // Plots bins from the truncated nDrawStart up to before the truncated nDrawStop. The range
        // needs at least one bin and must lie inside m_dPingPu.
        int nBins = (int) nDrawStop - (int) nDrawStart;
        float[] drawX = new float[nBins];
        float[] drawY = new float[nBins];
        for (int i = (int) nDrawStart; i < (int) nDrawStop; i++) {
            drawX[i - (int) nDrawStart] = (i - nDrawStart) * (fDrawXMiDu) + fLeft;
            drawY[i - (int) nDrawStart] = (float) (fBottom - m_dPingPu[i] * fDrawYMiDu);
        }

        int nAddr = 0;
        float[] fArr = new float[nBins * 4];//每四个数确认一条直线

        //将x,y两点放入float[]数组中，Canvas.drawLines可画出多条直线
        fArr[0] = drawX[0];
        fArr[1] = drawY[0];
        // Each group of four values is one segment. Writing point i both as the end of segment i-1
        // and as the start of segment i chains them: for points P0, P1, P2 the array becomes P0
        // P1, P1 P2, P2 P2.
        for (int i = 1; i < nBins; i++) {
            nAddr = i * 4;
            fArr[nAddr - 2] = fArr[nAddr] = drawX[i];
            fArr[nAddr + 1] = drawY[i];
            fArr[nAddr - 1] = fArr[nAddr + 1];
        }
        // nAddr now points past the array end, and the last segment is closed onto its own start
        // as a zero-length line.
        nAddr += 4;
        fArr[nAddr - 2] = fArr[nAddr - 4];
        fArr[nAddr - 1] = fArr[nAddr - 3];

        canvas.drawLines(fArr, paintDrawLine);
    }

    /**
     * Builds m_dPingPu from the record: the raw samples are converted and optionally filtered,
     * large samples before the pile top are replaced, and the result is transformed. Being
     * private, it runs only from the constructor, and m_fMaxPingPu is only ever raised.
     */
    private void calsXY() {
        // Copies exactly 2048 samples, so iADat must hold at least that many.
        for (int i = 0; i < 2048; i++) {
            m_fAbuf[i] = (float) m_chuiDataPara.iADat[i];    //生成赋值点的浮点缓冲区
        }

        m_fAbuf = Utl_SuanFa.JiaSuDuRemoveDC(m_fAbuf);
        m_fVbuf = Utl_SuanFa.Va2VD(m_fAbuf, m_fAbuf.length);


        JiSuanDispDotNum();


        // A cutoff of 5 or below leaves that filter off; the low and high settings go to separate
        // LowFilter56 calls, each with the other cutoff at 0.
        if (m_chuiDataPara.iLowFilter > 5)
            m_fVbuf = Utl_SuanFa.LowFilter56(m_fVbuf, m_chuiDataPara.iLowFilter, 0.0f, m_chuiDataPara.iSampHz * 1000.0);
        if (m_chuiDataPara.iHightFilter > 5)
            m_fVbuf = Utl_SuanFa.LowFilter56(m_fVbuf, 0.0f, m_chuiDataPara.iHightFilter, m_chuiDataPara.iSampHz * 1000.0);


        m_fAbuf = Utl_SuanFa.V2VaD(m_fVbuf, m_fVbuf.length);


        int iPileTopPos2 = 0;
        /////////////////////////////////////////////////////////////////////////////////////
        int iPileTopPosbuf = 0;
        int iUpDotCnt = 0;
        double fMaxV = 0;
        // fMaxV is the most negative value, starting at 0, so a signal with no negative samples
        // gives a zero threshold and no run is found.
        for (int i = 0; i < m_fVbuf.length; i++) {
            if (m_fVbuf[i] < fMaxV)
                fMaxV = m_fVbuf[i];
        }

        double fEth = fMaxV / 4;

        double fMaxVbuf = 0;
        int kk;
        // Scans samples 2 to 999 for runs below a quarter of the deepest value and keeps the
        // lowest point of the first run longer than 3 samples. Such a run ends when a sample rises
        // above the threshold or four strictly rising steps follow; shorter runs reset. Example:
        // with samples 10 to 14 below the threshold and the lowest at 12, sample 15 ends the run
        // and the position is 12.
        for (kk = 2; kk < 1000; kk++) {
            if (m_fVbuf[kk] < fEth) {
                iUpDotCnt++;
                if (m_fVbuf[kk] < fMaxVbuf) {
                    fMaxVbuf = m_fVbuf[kk];
                    iPileTopPosbuf = kk;
                }
                if (iUpDotCnt > 3) {
                    if (m_fVbuf[kk] < m_fVbuf[kk + 1] && m_fVbuf[kk + 1] < m_fVbuf[kk + 2] && m_fVbuf[kk + 2] < m_fVbuf[kk + 3] && m_fVbuf[kk + 3] < m_fVbuf[kk + 4]) {
                        break;
                    }
                }

            } else {
                if (iUpDotCnt > 3) {
                    break;
                } else {
                    fMaxVbuf = 0;
                    iUpDotCnt = 0;
                }
            }
        }
        // If no run qualifies inside the window, the position falls back to 3.
        if (kk >= 1000)
            iPileTopPosbuf = 3;
        iPileTopPos2 = iPileTopPosbuf;


        /////////////////////////////////////////////////////////////////////////////////////

        int iPileTopPos = 5;
        double fPeek = 5;
        // Positions of 5 or less keep the default of 5, which then skips the replacement below.
        if (iPileTopPos2 > 5 && iPileTopPos2 < 1000)
            iPileTopPos = iPileTopPos2;

        // 桩顶之前超过阈值的点置为-1
        if (iPileTopPos > fPeek) {
            // The backward search stops at the last sample above +5 at or before the pile top.
            // Only samples from there back to 0 are touched, and negative ones beyond -5 are
            // replaced as well, because the test uses the magnitude.
            for (int i = iPileTopPos; i >= 0; i--) {
                if (m_fVbuf[i] > fPeek) {
                    for (int i2 = i; i2 >= 0; i2--) {
                        if (Math.abs(m_fVbuf[i2]) > fPeek)
                            m_fVbuf[i2] = -1;
                    }
                    break;
                }
            }
        }

        //////////////////////////////////////////频谱相关//////////////////////////////////////////////////////////////////

        visited = new int[m_chuiDataPara.iVDat.length];
        x1 = new double[m_chuiDataPara.iVDat.length];   //数据的实部
        x2 = new double[m_chuiDataPara.iVDat.length];   //数据的虚部
        w1 = new double[m_chuiDataPara.iVDat.length];   //旋转因子的实 部
        w2 = new double[m_chuiDataPara.iVDat.length];   //旋转因子的虚 部
        y2 = new double[m_chuiDataPara.iVDat.length];   //输出的虚部
        m_dPingPu = new double[m_chuiDataPara.iVDat.length];

        // The transform input is the negated signal with a zero imaginary part, since new arrays
        // start at 0. N is iVDat's length, so m_fVbuf must be at least that long.
        for (int i = 0; i < m_chuiDataPara.iVDat.length; i++)
            x1[i] = -1 * m_fVbuf[i];


        float[] dAbs = new float[m_chuiDataPara.iVDat.length];
        int N, M;
        double mm;
        N = m_chuiDataPara.iVDat.length;
        mm = N;
        // M is log2 of N rounded, which is 11 for 2048; the transform assumes N is a power of two.
        M = (int) (Math.floor((Math.log10(mm * 1) / Math.log10(2)) + 0.5));
//进行FFT变换
        FFT(N, M);
//对实部和虚部做倒序重排
        solve(x1, N, M, 0);
        solve(x2, N, M, 1);
//计算离散点处的频率避免出现频率为0的情况从i=1依次进行
        for (int i = 1; i < N; i++) {
            try {
                dAbs[i] = (float) Math.sqrt(Math.pow(x1[i], 2) + Math.pow(x2[i], 2));
//获取每个频率点对应的频率幅度 按照公式 Y[i]=2*E[i]/N (i为频率点序号) (N 为一个周期内的采样点数 )
                m_dPingPu[i] = dAbs[i] * 2 / N;

                if (Math.abs(m_dPingPu[i]) > m_fMaxPingPu) {
                    m_fMaxPingPu = Math.abs(m_dPingPu[i]);
                }

            } catch (Exception e) {
                // Any exception ends the loop, leaving the later bins at 0.
                break;
            }
        }
    }


    /**
     * Radix-2 decimation-in-frequency transform done in place on x1 and x2, leaving its output in
     * bit-reversed order for solve. Stage l pairs j with j + n, where n = N / 2^l; the sum goes to
     * j and the difference times twiddle k = j mod n goes to j + n. For N = 8, stage 1 pairs (0,4)
     * to (3,7) with k from 0 to 3, and stage 2 pairs (0,2), (1,3), (4,6) and (5,7) with k of 0 or
     * 1.
     */
    void FFT(int N, int M) {
        int j, l, k;
        double t, u;
        int n = N;
        for (l = 1; l <= M; l++) {
            n = n / 2;
            // Cleared at each stage; marking j + n stops the partner from starting a second
            // butterfly.
            visited = new int[m_chuiDataPara.iVDat.length];
//计算本级所需的旋转因子
            wnp(M, l, N);
//该算法将原来的一长串序列利用蝶形位置进行分段单独进行FFT变换
            for (j = 0; j < N; j++) {
                if (visited[j] == 0) {
                    visited[j] = 1;
//求该点的蝶形位置点与其对应的点
                    visited[j + n] = 1;
//获取蝶形两点的差
                    t = x1[j] - x1[j + n];
                    u = x2[j] - x2[j + n];
//蝶形两点的和
                    x1[j] = x1[j] + x1[j + n];
                    x2[j] = x2[j] + x2[j + n];
//根据蝶型变换原理求各离散点位置变换值
                    k = j % (N / ((int) Math.pow(2, l * 1.0)));
//利用之前离散点的w值变换求出当前点的变换值
                    x1[j + n] = t * w1[k] - u * w2[k];
                    x2[j + n] = t * w2[k] + u * w1[k];
                }
            }
        }
    }

    /**
     * Marks indices already handled in the current stage.
     */
    int[] visited;
    /**
     * x1 and x2 hold the real and imaginary parts, transformed in place; w1 and w2 hold the
     * current stage's twiddles.
     */
    double[] x1, x2, w1, w2, y2;

    /**
     * Reverses the low M bits of each index k and swaps x[k] with x[j] when j < k, so each pair
     * swaps once. With M = 3, k = 1 (001) gives j = 4 (100), and the swap happens when k reaches
     * 4. nFlag only chooses the log text.
     */
    public void solve(double[] x, int N, int M, int nFlag) {
        if (nFlag == 0)
            Log.i("main", "x1");
        else if (nFlag == 1)
            Log.i("main", "x2");
//按二进制位倒序重排数据
        int i, j, k, q;
        double t;
        for (k = 0; k < N; k++) {
            i = k;
            j = 0;
            s = new int[100];

// 次数为总运算次数
            for (q = 0; q < M; q++) {
//判断值的奇偶性，获取相应值的2、4、8、16次方，得到倒序值，比如数字1对应二进制001，反向后100（十进制4）
                s[q] = i % 2;
                i = i / 2;
            }
            for (q = 0; q < M; q++)
                j += s[q] * ((int) Math.pow(2, M - 1 - q));
//倒序值小于当前序号时交换两个值，每对只交换一次
            if (j < k) {
                t = x[j];
                x[j] = x[k];
                x[k] = t;
            }
        }
    }

    /**
     * Fills w1 and w2 with the 2^(M-L) twiddles for stage L, each being exp(-i·2π·k·m/N) with m =
     * 2^(L-1). Each one comes from the previous by complex multiplication with the step (cos w0,
     * sin w0). For N = 8 and L = 2 this gives 1 and exp(-iπ/2). Fresh arrays replace the previous
     * stage's factors.
     */
    void wnp(int M, int L, int N) {
        int u, k, m, i;
        double t, z1, z2, w0;
        t = -2.0 * Math.PI / N; //圆周率Π 数据点个数N  旋转因子  Wj=exp{j*FaiX}  FaiX=2*Π/N
//计算所需的正弦余弦值，按照Wj=exp{j*FaiX}公式，FaiX取从0到总数据个数N值之间按运算顺序所得的参数
        u = (int) Math.pow(2, (M - L));
        m = (int) Math.pow(2, (L - 1));
// 根据此运算步骤，计算所需要的旋转因子数
        k = u - 1;
        w1 = new double[m_chuiDataPara.iVDat.length];               //定义旋转因子的实部
        w2 = new double[m_chuiDataPara.iVDat.length];               //定义旋转因子的虚部

        w0 = m * t;
        z1 = Math.cos(w0);              //cos
        z2 = Math.sin(w0);              //sin
        w1[0] = 1;
        w2[0] = 0;
        for (i = 1; i <= k; i++) {
            w1[i] = w1[i - 1] * z1 - w2[i - 1] * z2;
            w2[i] = w2[i - 1] * z1 + w1[i - 1] * z2;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        m_iDispWidth = w;
        m_iDispHeight = h;
    }


    /**
     * Cursor position as a fractional bin index; -1 means hidden.
     */
    float nTouchNidx = -1;
    /**
     * Bin of the largest amplitude, set by OnPinPu; ties keep the lowest bin.
     */
    int m_iMax = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps touch x to a fractional bin using fDrawXMiDu from the last draw, clamping x on the
        // left side only. Returning true keeps the move events coming.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = event.getX();

                if (mTouchX < fLeft) {
                    mTouchX = fLeft;
                }

                nTouchNidx = (mTouchX - fLeft) / fDrawXMiDu + nDrawStart;

                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:

                long mCurTime = new Date().getTime();
                mTouchX = event.getX();

                if (mTouchX < fLeft) {
                    mTouchX = fLeft;
                }

                nTouchNidx = (mTouchX - fLeft) / fDrawXMiDu + nDrawStart;

                // Redraws at most once per 70 ms while dragging; nTouchNidx still follows every
                // event, so the next redraw catches up.
                if (mCurTime - mTouchTime > 70) {
                    mTouchTime = mCurTime;
                    invalidate();
                }
                break;
        }
        return true;
    }

    /**
     * Steps the cursor one bin left, stopping at nDrawStart. For a band starting at 0 or above, a
     * hidden cursor (-1) drops below the band and is clamped to its start, so the first press
     * shows it there.
     */
    public void onMoveLeft() {
        nTouchNidx -= 1;

        if (nTouchNidx >= nDrawStart) {
            mTouchX = (nTouchNidx - nDrawStart) * (fDrawXMiDu) + fLeft;
        } else {
            nTouchNidx = nDrawStart;
        }

        invalidate();
    }

    /**
     * Steps one bin right, stopping at nDrawStop. A hidden cursor becomes bin 0, which lies left
     * of the band when the band starts above 0.
     */
    public void onMoveRight() {
        nTouchNidx += 1;

        if (nTouchNidx <= nDrawStop) {
            mTouchX = (nTouchNidx - nDrawStart) * (fDrawXMiDu) + fLeft;
        } else {
            nTouchNidx = nDrawStop;
        }

        invalidate();
    }

    @Override
    public void OnPinPu(int nStartPLv, int nStopPLv, int nFindNum, int nMenzhi) {
        if (m_chuiDataPara == null)
            return;
        nDlgStartPinLv = nStartPLv;
        nDlgStopPinLv = nStopPLv;

        // Example: iSampHz of 20 gives a bin width of 9.765625 Hz, so 3800 Hz is bin 389.12.
        nDrawStart = nDlgStartPinLv / (m_chuiDataPara.iSampHz * 1000.0f / 2048.0f);
        nDrawStop = nDlgStopPinLv / (m_chuiDataPara.iSampHz * 1000.0f / 2048.0f);

        nFindPinFengNum = nFindNum;
        nPinFengFilterNidx = nMenzhi;

        mArrListPinF.clear();
        double mMaxPinfu = 0.0;
        for (int i = 0; i < m_dPingPu.length; i++) {
            if (Math.abs(m_dPingPu[i]) > mMaxPinfu) {
                mMaxPinfu = Math.abs(m_dPingPu[i]);
                m_iMax = i;
            }
        }

        // A bin qualifies when it is strictly above both neighbours and above nMenzhi tenths of
        // m_fMaxPingPu. The scan starts one bin past the truncated start and reads bin + 1, so the
        // spectrum must extend one bin past the band.
        for (int nIdx = (int) (nDrawStart + 1); nIdx < nDrawStop; nIdx++) {
            if (m_dPingPu[nIdx] > nPinFengFilterNidx * (m_fMaxPingPu / 10) && m_dPingPu[nIdx] > m_dPingPu[nIdx - 1] && m_dPingPu[nIdx] > m_dPingPu[nIdx + 1]) {
                mArrListPinF.add(nIdx * 1.0f);
            }
            // Checked after each bin, so the search ends as soon as the list reaches
            // nFindPinFengNum.
            if (mArrListPinF.size() == nFindPinFengNum)
                break;
        }
        invalidate();
    }

    /**
     * Adding by hand stops at 5 markers and needs the cursor shown. The list is kept sorted
     * ascending so adjacent differences in drawPinPu are non-negative.
     */
    public void setPF() {
        if (mArrListPinF.size() >= 5) {
            Toast.makeText(mContext, mContext.getString(R.string.pinFenMax), Toast.LENGTH_SHORT).show();
            return;
        }

        if (nTouchNidx == -1)
            return;
        // The fractional cursor bin is stored as is, so its label truncates position times bin
        // width.
        mArrListPinF.add(nTouchNidx);
        Collections.sort(mArrListPinF);
        invalidate();
    }

    /**
     * Removes found and hand-set markers alike; the next OnPinPu call fills the list again.
     */
    public void clearPF() {
        mArrListPinF.clear();
        invalidate();
    }

    /**
     * 51 FIR taps, matching filterFirWin's order of 50 plus one; the loops in both filters use 51
     * directly.
     */
    double[] m_dWFh = new double[51];

    /**
     * Picks a tap set from the two cutoffs, then filters the first 2048 samples of fdata in place.
     * The data is reversed, convolved, reversed and convolved again, so the output comes back in
     * its own order with the phase shift cancelled and the magnitude response applied twice.
     * Samples before the start count as zero.
     */
    public void LowFilter(double[] fdata, float nLpWave, float nHpWave) {
        int nDataCnt = 2048;
        if (nLpWave == 0 && nHpWave == 0)
            return;

        // A cutoff counts as set above 5: only low gives style 1, only high gives style 2, and
        // both give style 3 when high is at most low, else style 4. Values from 0 to 5 match no
        // branch and reuse the previous taps, which are all zero before any design.
        if (nLpWave > 5 && nHpWave < 5) {
            filterFirWin(50, nLpWave, nHpWave, 1);
        } else if (nLpWave < 5 && nHpWave > 5) {
            filterFirWin(50, nLpWave, nHpWave, 2);
        } else if (nLpWave > 5 && nHpWave > 5 && nHpWave <= nLpWave) {
            filterFirWin(50, nLpWave, nHpWave, 3);
        } else if (nLpWave > 5 && nHpWave > 5 && nHpWave > nLpWave) {
            filterFirWin(50, nLpWave, nHpWave, 4);
        }

        double[] dbuf = new double[nDataCnt];
        double[] m_dTmpX1 = new double[nDataCnt];
        double[] m_dTmpY1 = new double[nDataCnt];
        double[] m_dTmpY2 = new double[nDataCnt];

        for (int i = 0; i < nDataCnt; i++)        m_dTmpX1[nDataCnt - 1 - i] = fdata[i];
        for (int i = 0; i < nDataCnt; i++) {
            double tmp = 0;        //本次输出
            for (int i2 = 0; i2 < 51; i2++) {
                if (i - i2 >= 0)
                    tmp += m_dTmpX1[i - i2] * m_dWFh[i2];
            }
            dbuf[i] = tmp;
        }
        for (int i = 0; i < nDataCnt; i++)        m_dTmpY1[i] = dbuf[i];
        for (int i = 0; i < nDataCnt; i++)        m_dTmpY2[nDataCnt - 1 - i] = m_dTmpY1[i];
        for (int i = 0; i < nDataCnt; i++) {
            double tmp = 0;        //本次输出
            for (int i2 = 0; i2 < 51; i2++) {
                if (i - i2 >= 0)
                    tmp += m_dTmpY2[i - i2] * m_dWFh[i2];
            }
            dbuf[i] = tmp;
        }

        for (int i = 0; i < nDataCnt; i++)
            fdata[i] = (float) dbuf[i];
    }

    /**
     * Designs a Hamming-windowed sinc FIR of nWFilter + 1 taps into m_dWFh, symmetric about delay
     * = nWFilter / 2, turning the cutoffs in Hz into radians per sample through dSampFreq. For the
     * even order of 50 used here, taps 0 to 26 are computed and mirrored, and the centre tap 25,
     * where n0 is 0, is then set to its limit value.
     */
    public void filterFirWin(int nWFilter, float dLpFreq, double dHpFreq, int nWFStyle) {
        int n2, mid;
        double wc1, wc2 = 0, tt;
        double dSampFreq = (m_chuiDataPara.iSampHz) * 1000.0;
        double delay, n0;
        double pi = Math.atan(1.0) * 4.0;
        if (nWFilter % 2 == 0) {
            mid = 1;        n2 = nWFilter / 2 + 1;
        } else {
            mid = 0;        n2 = nWFilter / 2;
        }
        delay = nWFilter / 2.0;
        wc1 = 2 * pi * dLpFreq;
        if (nWFStyle >= 2) wc2 = 2 * pi * dHpFreq;
        switch (nWFStyle) {
            case 1:
                for (int i = 0; i <= n2; i++) {
                    n0 = i - delay;
                    m_dWFh[i] = Math.sin(wc1 * n0 / dSampFreq) / (pi * n0) * CalcWinStyle(nWFilter + 1, i);
                    m_dWFh[nWFilter - i] = m_dWFh[i];
                }
                if (mid == 1)
                    m_dWFh[nWFilter / 2] = wc1 / pi / dSampFreq;
                tt = 0.0;
                // Dividing by the tap sum gives unity gain at 0 Hz.
                for (int i = 0; i < 51; i++)
                    tt += m_dWFh[i];
                for (int i = 0; i < 51; i++)
                    m_dWFh[i] /= tt;
                break;
            case 2:
                for (int i = 0; i <= n2; i++) {
                    n0 = i - delay;
                    m_dWFh[i] = (Math.sin(pi * n0) - Math.sin(wc2 * n0 / dSampFreq)) / (pi * n0);
                    m_dWFh[i] = m_dWFh[i] * CalcWinStyle(nWFilter + 1, i);
                    m_dWFh[nWFilter - i] = m_dWFh[i];
                }
                if (mid == 1)
                    m_dWFh[nWFilter / 2] = 1 - wc2 / pi / dSampFreq;
                tt = 0;
                // The alternating sum is the response at half the sample rate, so this division
                // gives unity gain there.
                for (int i = 0; i < 51; i++) {
                    if (i % 2 == 0)    tt += m_dWFh[i];
                    else        tt -= m_dWFh[i];
                }
                for (int i = 0; i < 51; i++)
                    m_dWFh[i] /= tt;
                break;
            case 3:
                for (int i = 0; i < n2; i++) {
                    n0 = i - delay;
                    m_dWFh[i] = (Math.sin(wc2 * n0 / dSampFreq) - Math.sin(wc1 * n0 / dSampFreq)) / (pi * n0);
                    m_dWFh[i] = m_dWFh[i] * CalcWinStyle(nWFilter + 1, i);
                    m_dWFh[nWFilter - i] = m_dWFh[i];
                }
                // This style is not normalised; the taps keep their designed scale.
                if (mid == 1)
                    m_dWFh[nWFilter / 2] = (wc2 - wc1) / pi / dSampFreq;
                break;
            case 4:
                for (int i = 0; i <= n2; i++) {
                    n0 = i - delay;
                    m_dWFh[i] = (Math.sin(wc1 * n0 / dSampFreq) - Math.sin(wc2 * n0 / dSampFreq)) / (pi * n0);
                    m_dWFh[i] = m_dWFh[i] * CalcWinStyle(nWFilter + 1, i);
                    m_dWFh[nWFilter - i] = m_dWFh[i];
                }
                if (mid == 1)
                    m_dWFh[nWFilter / 2] = (wc1 - wc2) / pi / dSampFreq + 1;
                tt = 0.0;
                for (int i = 0; i < 51; i++)
                    tt += m_dWFh[i];
                for (int i = 0; i < 51; i++)
                    m_dWFh[i] /= tt;
                break;
        }
    }

    /**
     * Hamming window value for tap nCurFilter of nWF taps, where 4·atan(1) is π. With 51 taps, tap
     * 0 gives 0.08 and tap 25 gives 1.0.
     */
    public double CalcWinStyle(int nWF, int nCurFilter) {
        return (0.54 - 0.46 * Math.cos(2 * nCurFilter * 4.0 * Math.atan(1.0) / (nWF - 1)));
    }

    /**
     * Runs the same pile-top scan as calsXY, with the threshold taken from the first 600 samples
     * only. It returns the number of samples a wave needs to travel twice fPileLenth at
     * fWaveSpeed. Example: 10 m at 4000 m/s takes 0.005 s, which is 100 samples at iSampHz 20.
     */
    public int JiSuanDispDotNum() {
        double fEth = 0;

        for (int i = 0; i < 600; i++) {
            if (m_fVbuf[i] < fEth)
                fEth = m_fVbuf[i];
        }
        fEth /= 4;

        double fMaxV = 0;
        int iUpDotCnt = 0;
        int iPileTopPosbuf = 0;
        int i;
        for (i = 2; i < 1000; i++) {
            if (m_fVbuf[i] < fEth) {
                iUpDotCnt++;
                if (m_fVbuf[i] < fMaxV) {
                    fMaxV = m_fVbuf[i];
                    iPileTopPosbuf = i;
                }
                if (iUpDotCnt > 3) {
                    if (m_fVbuf[i] < m_fVbuf[i + 1] && m_fVbuf[i + 1] < m_fVbuf[i + 2]
                            && m_fVbuf[i + 2] < m_fVbuf[i + 3] && m_fVbuf[i + 3] < m_fVbuf[i + 4]) {
                        break;
                    }
                }
            } else {
                if (iUpDotCnt > 3) {
                    break;
                } else {
                    fMaxV = 0;
                    iUpDotCnt = 0;
                }
            }
        }

        if (i >= 1000)    //没变点
            iPileTopPosbuf = 3;


        float fBoSu = m_chuiDataPara.fWaveSpeed;
        float fZhuangChang = m_chuiDataPara.fPileLenth;
        float fPingLv = m_chuiDataPara.iSampHz;

        float fZhuangDispkuandu;
        if (AppDatPara.sysPara.bWaveWidthLaSheng == 1)
            fZhuangDispkuandu = m_iDispWidth * 13.0f / 20.0f;
        else
            fZhuangDispkuandu = m_iDispWidth * 8.0f / 20.0f;

        float fTop = m_iDispHeight * 0.4f;
        float fMid = m_iDispHeight * 0.5f;

        // Sample period in seconds: 0.00005 for iSampHz 20.
        float fZhouqi = 1.0f / fPingLv / 1000.0f;
        float fYouXiaoDotCnt = 2.0f * fZhuangChang / fBoSu / fZhouqi;

        float fAllDispDotCnt;
        if (AppDatPara.sysPara.bWaveWidthLaSheng == 1)
            fAllDispDotCnt = fYouXiaoDotCnt * 20.0f / 13.0f;
        else
            fAllDispDotCnt = fYouXiaoDotCnt * 20.0f / 8.0f;

        float fPxPerDot = fZhuangDispkuandu / fYouXiaoDotCnt;

        int iDispAllDotCnt = (int) fAllDispDotCnt;
        if (iDispAllDotCnt > 2048)
            iDispAllDotCnt = 2047;

        // The count is truncated toward zero, so 99.9 samples gives 99.
        return (int) fYouXiaoDotCnt;
    }
}
