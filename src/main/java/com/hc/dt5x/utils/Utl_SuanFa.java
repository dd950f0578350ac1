/*
 * Signal helpers for sampled waveforms: straight-line trend removal, conversion between per-step
 * differences and running sums, windowed-sinc FIR design and filtering, DC correction over a span,
 * and a search for the first deep negative dip. filterFirWin writes its taps into the static
 * m_dWFh, and LowFilter and both LowFilter56 overloads call it and then apply those taps at once.
 * LowFilter runs a fixed 51-tap design backward then forward over 2048 samples, while LowFilter56
 * sizes the design from the sample rate and applies it once, causally. wavePileTopPos and
 * JiSuanDispDotNum run the same dip search; JiSuanDispDotNum then maps the found index to the
 * sample range that fits the display width.
 */
package com.hc.dt5x.utils;

import android.util.Log;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.db.ClasChuiDataPara;

import org.apache.commons.math3.fitting.PolynomialCurveFitter;
import org.apache.commons.math3.fitting.WeightedObservedPoints;

public class Utl_SuanFa {

    /**
     * Every filter call shares this array: filterFirWin writes the taps and the filters read them,
     * so each design must be used before the next one. Each design replaces the array with one of
     * its order + 1 entries; LowFilter reads entries 0..50.
     */
    static private double[] m_dWFh = new double[51];

    /**
     * Works in place: the caller's array is changed and the same array is returned.
     */
    public static double[] JiaSuDuRemoveDC(double[] fAbuf) {

        WeightedObservedPoints obs = new WeightedObservedPoints();
        for (int i = 0; i < fAbuf.length; i++) {
            obs.add(i, fAbuf[i]);
        }

        //fit a straight line and subtract it
        final PolynomialCurveFitter fitter1 = PolynomialCurveFitter.create(1);
        // For degree 1 the fitter returns {intercept, slope}, so coeff[0] + coeff[1] * i is the
        // fitted line at sample i.
        final double[] coeff = fitter1.fit(obs.toList());


        for (int i = 0; i < fAbuf.length; i++) {
            fAbuf[i] = fAbuf[i] - (coeff[1] * i + coeff[0]);
        }

        return fAbuf;

    }

    /**
     * Running sum of the first nDataCnts steps, in a new array; [1, 2, 3] becomes [1, 3, 6].
     * nDataCnts must be at least 1, because index 0 is written without a check.
     */
    static public double[] Va2VD(double[] wsVa, int nDataCnts) {
        final double[] wsV = new double[nDataCnts];
        wsV[0] = wsVa[0];
        for (int i = 1; i < nDataCnts; i++) {
            wsV[i] = wsVa[i] + wsV[i - 1];
        }
        return wsV;
    }

    static public double[] V2VaD(double[] wsV, int nDataCnts) {
        final double[] wsVa = new double[nDataCnts];
        // The (short) cast drops the fraction and keeps only the low 16 bits of the first value.
        wsVa[0] = (short) wsV[0];
        int nValue = 0;
        for (int i = 1; i < nDataCnts; i++) {
            // Each difference is truncated toward zero and then clamped to ±32766, so [0, 40000]
            // gives a step of 32766. Clamped steps do not add back to the original through Va2VD.
            nValue = (int) (wsV[i] - wsV[i - 1]);
            if (nValue > 32766) {
                wsVa[i] = 32766;
            } else if (nValue < -32766) {
                wsVa[i] = -32766;
            } else {
                wsVa[i] = nValue;
            }

        }
        return wsVa;
    }

    /**
     * Needs at least 2048 samples in fdata and filters only the first 2048, in place.
     */
    public static void LowFilter(float[] fdata, float nLpWave, float nHpWave,double dSampFreq)
    {
        int nDataCnt = 2048;

        // Both cutoffs zero leaves the data untouched. If no branch below matches, for example a
        // cutoff of exactly 5 or both below 5 but not zero, no design runs and the taps left by
        // the previous filter call are used. Those taps must have at least 51 entries.
        if (nLpWave == 0f && nHpWave == 0f) {
            return;
        }
        else if (nLpWave > 5f && nHpWave < 5f) {
            filterFirWin(50, nLpWave, nHpWave, 1,dSampFreq);
        }

        else if (nLpWave < 5f && nHpWave > 5f) {
            filterFirWin(50, nLpWave, nHpWave, 2,dSampFreq);
        }
        else if (nLpWave > 5f && nHpWave > 5f && nHpWave <= nLpWave) {
            filterFirWin(50, nLpWave, nHpWave, 3,dSampFreq);
        }
        else if (nLpWave > 5f && nHpWave > 5f && nHpWave > nLpWave) {
            filterFirWin(50, nLpWave, nHpWave, 4,dSampFreq);
        }

        double[] dbuf = new double[nDataCnt];
        double[] dTmpX1 = new double[nDataCnt];
        double[] dTmpY1 = new double[nDataCnt];
        double[] dTmpY2 = new double[nDataCnt];
        int i = 0;

        // The data is reversed, filtered, reversed back and filtered again, so the delay of the
        // first pass cancels the delay of the second and peaks stay where they were.
        for (i = 0; i < nDataCnt; i++) {
            dTmpX1[nDataCnt - 1 - i] = fdata[i];
        }

        double sum = 0;
        // Causal convolution in which samples before index 0 count as zero, so the first 50
        // outputs of each pass are built from partial sums.
        for (int k = 0; k < nDataCnt; k++) {
            sum = 0;
            for (i = 0; i < 51; i++) {

                if (k - i >= 0) {
                    sum = sum + dTmpX1[k - i] * m_dWFh[i];
                }

            }
            dbuf[k] = sum;
        }


        for (i = 0; i < nDataCnt; i++) {
            dTmpY1[i] = dbuf[i];

        }

        // Flipping back into the original order before the second pass leaves the final output in
        // the caller's order with no further reversal.
        for (i = 0; i < nDataCnt; i++) {
            dTmpY2[nDataCnt - 1 - i] = dTmpY1[i];
        }

        sum = 0;
        for (int k = 0; k < nDataCnt; k++) {
            sum = 0;
            for (i = 0; i < 51; i++) {

                if (k - i >= 0) {
                    sum = sum + dTmpY2[k - i] * m_dWFh[i];
                }

            }
            dbuf[k] = sum;
        }


        for (i = 0; i < nDataCnt; i++) {
            fdata[i] = (float) dbuf[i];
        }
    }



    /**
     * Filters fdata in place and returns the same array. The output is delayed by about half the
     * tap count, because it passes once through a causal filter.
     */
    public static double[] LowFilter56(double[] fdata, float nLpWave, float nHpWave,double dSampFreq) {
        int g_nLpOrder;

        //calc order
        if (nHpWave == 0) {
            // The tap count is the sample rate over the governing cutoff, plus one. For example,
            // 10000 / 500 + 1 gives 21 taps, which is a design order of 20.
            g_nLpOrder = (int) (dSampFreq / nLpWave);

            g_nLpOrder++;
        } else {
            g_nLpOrder = (int) (dSampFreq / nHpWave);

            g_nLpOrder++;
        }
        // When both cutoffs are zero, the division gives infinity for a positive rate. The int
        // cast makes that Integer.MAX_VALUE, ++ wraps it to Integer.MIN_VALUE, and this floor
        // resets it to 2 before the early return.
        if (g_nLpOrder < 2) {
            g_nLpOrder = 2;
        }


        // filterFirWin replaces this array again with one of g_nLpOrder entries, so the length
        // still matches what Filter reads.
        m_dWFh = new double[g_nLpOrder];
        //init m_dWFh
        //----------------------------------------------------
        if (nLpWave == 0 && nHpWave == 0) {
            return fdata;
        } else if (nLpWave != 0 && nHpWave == 0) {
            filterFirWin(g_nLpOrder - 1, nLpWave, nHpWave, 1,dSampFreq);
        } else if (nLpWave == 0 && nHpWave != 0) {
            filterFirWin(g_nLpOrder - 1, nLpWave, nHpWave, 2,dSampFreq);
        } else {
            filterFirWin(g_nLpOrder - 1, nLpWave, nHpWave, nHpWave <= nLpWave ? 3 : 4, dSampFreq);
        }


        return FilterDouble(fdata, fdata.length, m_dWFh, g_nLpOrder);
    }

    /**
     * Float copy of the double overload, with the same order rule and style choice. It filters
     * fdata in place.
     */
    public static float[] LowFilter56(float[] fdata, float nLpWave, float nHpWave,double dSampFreq) {
        int g_nLpOrder;

        //calc order
        if(nHpWave==0)
        {
            g_nLpOrder = (int)(dSampFreq/nLpWave);

            g_nLpOrder += 1;
        }
        else
        {
            g_nLpOrder = (int)(dSampFreq/nHpWave);

            g_nLpOrder += 1;
        }
        if(g_nLpOrder<2)
        {
            g_nLpOrder = 2;
        }


        m_dWFh = new double[g_nLpOrder];
        //init m_dWFh
        //----------------------------------------------------
        if(nLpWave==0 && nHpWave==0)
        {
            return fdata;
        }
        else if(nLpWave!=0 && nHpWave==0)
        {
            filterFirWin(g_nLpOrder-1, nLpWave, nHpWave, 1,dSampFreq);
        }
        else if(nLpWave==0 && nHpWave!=0)
        {
            filterFirWin(g_nLpOrder-1, nLpWave, nHpWave, 2,dSampFreq);
        }
        else
        {
            filterFirWin(g_nLpOrder-1, nLpWave, nHpWave, nHpWave<=nLpWave ? 3 : 4, dSampFreq);
        }


        return Filter(fdata, fdata.length, m_dWFh, g_nLpOrder);
    }

    /**
     * Writes nWFilter + 1 windowed-sinc taps into m_dWFh. Cutoffs are divided by dSampFreq, so
     * they share its unit. A style outside 1..4 leaves all taps zero. wc2 stays 0 for style 1.
     */
    public static void filterFirWin(int nWFilter, float dLpFreq, double dHpFreq, int nWFStyle,double dSampFreq) {
        int i;

        double wc1 = 0, wc2 = 0;
        double Pi = Math.atan(1) * 4;
        double delay;
        int n2;
        int mid;
        // Example: order 50 gives delay 25 and n2 26, so indices 0..26 and their mirrors 50..24
        // cover all 51 taps. Order 11 gives delay 5.5 and n2 5, covering 0..5 and 11..6.
        m_dWFh = new double[nWFilter + 1];
        // An even order has an integer centre index where i - delay is 0 and the sinc gives 0/0 =
        // NaN, so mid marks that the centre must be set afterwards. An odd order has no such tap.
        if (nWFilter % 2 == 0) {
            mid = 1;//偶数
            n2 = nWFilter / 2 + 1;

        } else {
            mid = 0;
            n2 = nWFilter / 2;
        }

        delay = (double) nWFilter / 2;

        wc1 = 2 * Pi * dLpFreq;

        if (nWFStyle >= 2) {
            wc2 = 2 * Pi * dHpFreq;
        }

        switch (nWFStyle) {
            case 1:
                for (i = 0; i <= n2; i++) {
                    // The low-pass sinc sin(wc1 n / fs) / (pi n), with n the offset from the
                    // centre.
                    m_dWFh[i] = Math.sin(wc1 * (i - delay) / dSampFreq) / ((i - delay) * Pi);
                    m_dWFh[i] = m_dWFh[i] * CalcWinStyle(nWFilter + 1, i);//加窗
                    m_dWFh[nWFilter - i] = m_dWFh[i];//偶函数
                }

                if (mid == 1) {
                    // This is the limit of the sinc at n = 0, 2 * fLp / fs. The Hamming weight at
                    // the centre index is exactly 1, so leaving out the window here changes
                    // nothing.
                    m_dWFh[nWFilter / 2] = wc1 / Pi / dSampFreq;
                }

                // Scaling the taps to sum to 1 gives unity gain at zero frequency.
                double dSum = 0;
                for (i = 0; i < m_dWFh.length; i++) {
                    dSum = dSum + m_dWFh[i];

                }
                //归一化
                for (i = 0; i < m_dWFh.length; i++) {
                    m_dWFh[i] = m_dWFh[i] / dSum;
                }

                break;
            case 2:
                for (i = 0; i <= n2; i++) {
                    // An all-pass impulse minus a low-pass at wc2 gives a high-pass.
                    m_dWFh[i] = (Math.sin(Pi * (i - delay)) - Math.sin(wc2 * (i - delay) / dSampFreq)) / ((i - delay) * Pi);
                    m_dWFh[i] = m_dWFh[i] * CalcWinStyle(nWFilter + 1, i);//加窗
                    m_dWFh[nWFilter - i] = m_dWFh[i];//偶函数
                }
                if (mid == 1) {
                    m_dWFh[nWFilter / 2] = 1 - wc2 / Pi / dSampFreq;
                }

                dSum = 0;
                // The alternating-sign sum is the response at half the sample rate, so dividing by
                // it gives unity gain there. The passband of a high-pass sits at that frequency.
                for (i = 0; i < m_dWFh.length; i++) {
                    if (i % 2 == 0) {
                        dSum = dSum + m_dWFh[i];
                    } else {
                        dSum = dSum - m_dWFh[i];
                    }
                }

                for (i = 0; i < m_dWFh.length; i++) {
                    m_dWFh[i] = m_dWFh[i] / dSum;
                }

                break;
            case 3:
                // Band-pass from the high-pass cutoff up to the low-pass cutoff: the low-pass at
                // wc1 less the low-pass at wc2.
                for (i = 0; i <= n2; i++) {

                    m_dWFh[i] = (Math.sin(wc1 * (i - delay) / dSampFreq) - Math.sin(wc2 * (i - delay) / dSampFreq)) / ((i - delay) * Pi);
                    m_dWFh[i] = m_dWFh[i] * CalcWinStyle(nWFilter + 1, i);//加窗

                    m_dWFh[nWFilter - i] = m_dWFh[i];//偶函数
                }
                // Unlike the other styles, no normalization is applied, so the band gain is
                // whatever the windowed design gives.
                if (mid == 1)
                    m_dWFh[nWFilter / 2] = (wc1 - wc2) / Pi / dSampFreq;
                break;
            case 4:
                for (i = 0; i <= n2; i++) {
                    m_dWFh[i] = (Math.sin(wc1 * (i - delay) / dSampFreq) - Math.sin(wc2 * (i - delay) / dSampFreq)) / ((i - delay) * Pi);
                    m_dWFh[i] = m_dWFh[i] * CalcWinStyle(nWFilter + 1, i);//加窗
                    m_dWFh[nWFilter - i] = m_dWFh[i];//偶函数
                }

                // With the high cutoff above the low one, wc1 - wc2 is negative, so the centre is
                // 1 minus the band between them. This makes a band-stop, scaled below to unity
                // gain at zero frequency.
                if (mid == 1)
                    m_dWFh[nWFilter / 2] = 1 + (wc1 - wc2) / Pi / dSampFreq;
                //归一化
                dSum = 0;
                for (i = 0; i < m_dWFh.length; i++) {
                    dSum = dSum + m_dWFh[i];
                }
                for (i = 0; i < m_dWFh.length; i++) {
                    m_dWFh[i] = m_dWFh[i] / dSum;
                }
                break;
        }
    }

    //加窗方式
    private static double CalcWinStyle(int nWF, int nCurFilter) {
        double dW;//窗口加权  

        // Hamming window over nWF points: 0.54 at both ends and 1.0 at the middle index.
        dW = 0.54 - 0.46 * Math.cos((double) 2 * nCurFilter * Math.atan(1) * 4 / (double) (nWF - 1));//汉明窗

        return dW;
    }


    /**
     * Causal direct-form FIR in place. The history buffer starts as zeros, so the first N - 1
     * outputs use only part of the history. Needs h to have at least N taps.
     */
    private static float[] Filter(float[] pfSignal, int dwLenSignal, double[] h, int N) {

        float[] Input_Buffer = new float[N];
        float Output_Data;
        //FIR filter
        for (int Count = 0; Count != dwLenSignal; Count++) {
            Save_Input_Data(pfSignal[Count], N, Input_Buffer);

            Output_Data = Real_Time_FIR_Filter(h, N, Input_Buffer);
            pfSignal[Count] = Output_Data;
        }

        return pfSignal;
    }

    /**
     * Same as Filter, but each output comes back as a float from Real_Time_FIR_Filter, so the
     * stored results carry only float precision.
     */
    private static double[] FilterDouble(double[] pfSignal, int dwLenSignal, double[] h, int N) {

        double[] Input_Buffer = new double[N];
        double Output_Data;
        //FIR filter
        for (int Count = 0; Count != dwLenSignal; Count++) {
            Save_Input_DataDouble(pfSignal[Count], N, Input_Buffer);

            Output_Data = Real_Time_FIR_Filter(h, N, Input_Buffer);
            pfSignal[Count] = Output_Data;
        }

        return pfSignal;
    }

    /**
     * Shifts the window left by one and puts the new sample last. Each call costs Depth - 1 moves.
     */
    private static void Save_Input_DataDouble(double Scand, int Depth, double[] Input_Data) {
        int Count = 0;
        //Save input data in to buffer
        for (Count = 0; Count < Depth - 1; Count++) {
            Input_Data[Count] = Input_Data[Count + 1];
        }

        Input_Data[Depth - 1] = Scand;
    }

    /**
     * Input_Data[b_Lenth - 1] is the newest sample, so b[0] weights the current input and b[k] the
     * sample k steps back.
     */
    private static float Real_Time_FIR_Filter(double[] b, int b_Lenth, double[] Input_Data) {
        float Output_Data = 0;
        int Count;
        //FIR operations
        for (Count = 0; Count < b_Lenth; Count++) {
            Output_Data += b[Count] * Input_Data[b_Lenth - 1 - Count];
        }

        return Output_Data;
    }

    private static float Real_Time_FIR_Filter(double[] b, int b_Lenth, float[] Input_Data) {
        float Output_Data = 0;
        int Count;
        //FIR operations
        for (Count = 0; Count < b_Lenth; Count++) {
            Output_Data += b[Count] * Input_Data[b_Lenth - 1 - Count];
        }

        return Output_Data;
    }

    private static void Save_Input_Data(float Scand, int Depth, float[] Input_Data) {
        int Count = 0;
        //Save input data in to buffer
        for (Count = 0; Count < Depth - 1; Count++) {
            Input_Data[Count] = Input_Data[Count + 1];
        }

        Input_Data[Depth - 1] = Scand;
    }

    /**
     * Returns {dip index, largest absolute value among samples 0..599}, both as floats. Reads up
     * to index 1003, so the buffer needs at least 1004 samples.
     */
    public static float[] wavePileTopPos(float[] m_fVbuf) {
        int iPileTopPosbuf = 0;

        int iUpDotCnt = 0; //连续上升点数
        float fMaxVbuf = 0f;

        float fEth = 0; //第一个桩顶点饺值
        int kk = 0;
        float nfMaxV = 0;
        float maxV =0;

        // nfMaxV starts at 0, so it ends as the most negative of the first 600 samples, or 0 if
        // none is negative.
        for (int i = 0; i < 600; i++) {
            if (m_fVbuf[i] < nfMaxV) {
                nfMaxV = m_fVbuf[i];
            }

            if(Math.abs(m_fVbuf[i])>maxV)
            {
                maxV = Math.abs(m_fVbuf[i]);
            }
        }

        // A sample counts as part of the dip when it falls below a quarter of that minimum. For
        // example, a minimum of -8 gives a threshold of -2.
        fEth = nfMaxV / 4f;

        // Tracks the lowest point of the current run below the threshold. The search stops when a
        // run longer than 3 samples either climbs for four steps in a row or rises back above the
        // threshold. Shorter runs reset the count and the running minimum.
        for (kk = 2; kk < 1000; kk++) {
            if (m_fVbuf[kk] < fEth) {
                if (m_fVbuf[kk] < fMaxVbuf)//粗略求最大值点位置
                {
                    fMaxVbuf = m_fVbuf[kk];
                    iPileTopPosbuf = kk;
                }
                iUpDotCnt++;

                if (iUpDotCnt > 3) {
                    if (m_fVbuf[kk] < m_fVbuf[kk + 1]
                            && m_fVbuf[kk + 1] < m_fVbuf[kk + 2]
                            && m_fVbuf[kk + 2] < m_fVbuf[kk + 3]
                            && m_fVbuf[kk + 3] < m_fVbuf[kk + 4]) {
                        break;
                    }
                }
            } else {
                if (iUpDotCnt > 3) {
                    break;
                }

                iUpDotCnt = 0;
                fMaxVbuf = 0f;
            }
        }

        // If no stop condition is met by sample 999, index 3 is returned as the no-dip marker.
        if (kk >= 1000) {
            iPileTopPosbuf = 3;//无桩顶
        }

        return new float[]{iPileTopPosbuf, maxV};


    }



    //锤击波速度去直流,nStartPos为桩头点，nEndPos为桩尾点
    static public void SuDuRemoveDC(float[] fVbuf, int nStartPos, int nEndPos) {

        // Needs at least 2048 samples. Samples before nStartPos are left alone, and a span shorter
        // than 10 is left uncorrected.
        if (nStartPos < 0) {
            nStartPos = 0;
        }
        if (nEndPos >= 2047) {
            nEndPos = 2047;
        }
        if (nEndPos - nStartPos < 10) {
            return;
        }

        // Example: start 100 and end 400 put the split at 100 + 600 / 3 = 300, using integer
        // division. The mean of samples 300..399 becomes dAvg.
        int iXiuZhengPos2_3 = nStartPos + 2 * (nEndPos - nStartPos) / 3;

        double dSum = 0, dAvg = 0, dStepLenth;

        for (int i = iXiuZhengPos2_3; i < nEndPos; i++) {
            dSum += fVbuf[i];
        }

        dAvg = dSum / (nEndPos - iXiuZhengPos2_3);

        // Subtracts a ramp that rises from 0 at the start toward dAvg at the split, so it meets
        // the constant subtracted after the split without a jump. In the example, each step is
        // dAvg / 200.
        dStepLenth = dAvg / (iXiuZhengPos2_3 - nStartPos);

        //自桩头点到2/3处进行修正
        for (int i = nStartPos; i < iXiuZhengPos2_3; i++) {
            fVbuf[i] -= (float) ((i - nStartPos) * dStepLenth);
        }

        //2/3后到数据末尾，整体修正
        nEndPos = 2047;
        // The constant applies through index 2047, past the caller's end point.
        for (int i = iXiuZhengPos2_3; i <= nEndPos; i++) {
            fVbuf[i] -= (float) dAvg;
        }

    }

    //锤击波速度去直流,nStartPos为桩头点，nEndPos为桩尾点
    static public void SuDuRemoveDC_000(float[] fVbuf, int nStartPos, int nEndPos) {

        // Same split and ramp as SuDuRemoveDC, but the tail from the split to 2047 is set to zero
        // instead of shifted.
        if (nStartPos < 0) {
            nStartPos = 0;
        }
        if (nEndPos >= 2047) {
            nEndPos = 2047;
        }
        if (nEndPos - nStartPos < 10) {
            return;
        }

        int iXiuZhengPos2_3 = nStartPos + 2 * (nEndPos - nStartPos) / 3;

        double dSum = 0, dAvg = 0, dStepLenth;

        for (int i = iXiuZhengPos2_3; i < nEndPos; i++) {
            dSum += fVbuf[i];
        }

        dAvg = dSum / (nEndPos - iXiuZhengPos2_3);

        Log.d("", "dbg,dAvg:" + dAvg);

        dStepLenth = dAvg / (iXiuZhengPos2_3 - nStartPos);

        //自桩头点到2/3处进行修正
        for (int i = nStartPos; i < iXiuZhengPos2_3; i++) {
            fVbuf[i] -= (float) ((i - nStartPos) * dStepLenth);
        }

        //2/3后到数据末尾，置零
        nEndPos = 2047;
        for (int i = iXiuZhengPos2_3; i <= nEndPos; i++) {
            fVbuf[i] = 0;
        }

    }

    /**
     * iStartPos and iStopPos are one-element output holders. The return value is the number of
     * samples in the pile's round trip, truncated to int.
     */
    static public int JiSuanDispDotNum(float[] m_fVbuf, int[] iStartPos, int[] iStopPos, int m_iDispWidth,
                                       ClasChuiDataPara m_chuiDataPara) {
        int iPileTopPosbuf = 0;

        int iUpDotCnt = 0; //连续上升点数
        float fMaxVbuf = 0f;

        float fEth = 0; //第一个桩顶点饺值
        int kk = 0;
        float nfMaxV = 0;
        for (int i = 0; i < 600; i++) {
            if (m_fVbuf[i] < nfMaxV) {
                nfMaxV = m_fVbuf[i];
            }
        }

        fEth = nfMaxV / 4f;

        for (kk = 2; kk < 1000; kk++) {
            if (m_fVbuf[kk] < fEth) {
                if (m_fVbuf[kk] < fMaxVbuf)//粗略求最大值点位置
                {
                    fMaxVbuf = m_fVbuf[kk];
                    iPileTopPosbuf = kk;
                }
                iUpDotCnt++;

                if (iUpDotCnt > 3) {
                    if (m_fVbuf[kk] < m_fVbuf[kk + 1]
                            && m_fVbuf[kk + 1] < m_fVbuf[kk + 2]
                            && m_fVbuf[kk + 2] < m_fVbuf[kk + 3]
                            && m_fVbuf[kk + 3] < m_fVbuf[kk + 4]) {
                        break;
                    }
                }
            } else {
                if (iUpDotCnt > 3) {
                    break;
                }

                iUpDotCnt = 0;
                fMaxVbuf = 0f;
            }
        }

        if (kk >= 1000) {
            iPileTopPosbuf = 3;//无桩顶
        }

        int iDataPileTopPos = 0;

        // The no-dip marker 3, and any index of 5 or less, falls back to 5.
        if (iPileTopPosbuf > 5 && iPileTopPosbuf < 1000) {
            iDataPileTopPos = iPileTopPosbuf;
        } else {
            iDataPileTopPos = 5;
        }

        //----------------------------------------------------------
        float fBoSu;
        fBoSu = m_chuiDataPara.fWaveSpeed;
        float fZhuangChang = m_chuiDataPara.fPileLenth;
        float fPingLv = m_chuiDataPara.iSampHz;
        //----------------------------------------------------------
        float fZhuangDispkuandu = 0f;

        if (ClasAppDataPara.App.sysPara.bWaveWidthLaSheng == 1) {
            fZhuangDispkuandu = (float) m_iDispWidth * 13 / 20;
        } else {
            fZhuangDispkuandu = (float) m_iDispWidth * 8 / 20;
        }

        //为桩长度的2倍，所以是长度*2
        float fZhouqi = 1.0f / fPingLv / 1000.0f;
        // The round-trip time 2 * length / speed, divided by the sample period. For example, rate
        // 20, length 10 and speed 4000 give a period of 0.00005, a time of 0.005, and 100 samples.
        float fYouXiaoDotCnt = (2.0f * fZhuangChang / fBoSu) / fZhouqi;

        float fAllDispDotCnt = 0f;
        if (ClasAppDataPara.App.sysPara.bWaveWidthLaSheng == 1) {
            // The round trip fills 13/20 or 8/20 of the width, so the whole width holds 20/13 or
            // 20/8 times as many samples. In 8/20 mode, 100 becomes 250.
            fAllDispDotCnt = 20f * fYouXiaoDotCnt / 13;
        } else {
            fAllDispDotCnt = 20f * fYouXiaoDotCnt / 8;
        }


        // Pixels per sample. At width 800 in 8/20 mode this is 320 / 100 = 3.2.
        float fDotJiangeXiShu = fZhuangDispkuandu / fYouXiaoDotCnt;

        int iDispAllDotCnt = (int) fAllDispDotCnt;
        // The sample count is clamped to between 20 and 2047. A value of exactly 2048 passes
        // unchanged.
        if (iDispAllDotCnt > 2048) {
            iDispAllDotCnt = 2047;
        }
        if (iDispAllDotCnt < 20) {
            iDispAllDotCnt = 20;
        }

        // Places the dip at one eighth of the width. At width 800 with the dip at sample 50, the
        // offset is 100 - 160 = -60, so the first visible sample is 19.
        float fPileTopOffset = m_iDispWidth / 8f - (iDataPileTopPos * fDotJiangeXiShu);


        int iValidDotCnt = 0;
        // The start is the first sample with a positive x. Counting stops one past iDispAllDotCnt,
        // so 250 allowed samples give 251. If no sample is visible, iStartPos[0] keeps the
        // caller's value.
        for (int i = 0; i < 2048; i++) {
            if (i * fDotJiangeXiShu + fPileTopOffset > 0) {
                if (iValidDotCnt == 0) {
                    iStartPos[0] = i;
                }
                iValidDotCnt++;
                if (iValidDotCnt > iDispAllDotCnt) {
                    break;
                }
            }
        }
        if (iValidDotCnt < 5) {
            iValidDotCnt = 5;
        }

        // The stop is exclusive. With start 0 and 251 counted samples, it is 251.
        iStopPos[0] = iStartPos[0] + iValidDotCnt;
        return (int) fYouXiaoDotCnt;
    }


}
