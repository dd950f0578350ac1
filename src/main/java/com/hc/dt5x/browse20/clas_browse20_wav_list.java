/*
 * Draws one entry of the shared ListChuiDatPara as a waveform tile: its acceleration is turned
 * into a velocity curve, filtered, optionally gain-boosted and plotted with the pile top pinned at
 * one eighth of the width and the pile toe a fixed fraction further right. onDraw sets the call
 * order: axes first, then FomatDisp, which fills fPileKeduLineY and m_dKeduY, then the pile model
 * and the scale label, which read those two results. The pile-top search (first deep negative
 * trough in the first thousand samples) is written out in FindTopPos, JiSuanDispDotNum and
 * FomatDisp alike, so a change to it has to be made in each. LowFilter, filterFirWin and
 * CalcWinStyle form a windowed-sinc FIR filter that shares m_dWFh and m_dSampleHz with the drawing
 * code.
 */
package com.hc.dt5x.browse20;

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
import android.util.Log;
import android.view.View;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.db.ClasChuiDataPara;
import com.hc.dt5x.main.R;
import com.hc.dt5x.utils.Utl_SuanFa;

import java.text.DecimalFormat;

public class  clas_browse20_wav_list extends View {
	private Paint painttest;
	ClasAppDataPara AppDatPara;
	Context mContext;
	/**
	 * Screen density from ClasAppDataPara; text sizes and most text offsets below are multiplied
	 * by it, while line positions stay in raw pixels.
	 */
	float fDispDensity; 
	
	/**
	 * This view's own width and height, taken from onSizeChanged.
	 */
	private int m_iDispWidth = 200;
	private int m_iDispHeight = 200;
	
    /**
     * The tile counts as highlighted when this value equals m_iCurChuiNo; both start at -1, so
     * they match until one is set. invalidate() schedules onDraw so the new colours appear.
     */
    public void SetHighLightChuiNo(int iChuiNo) {
        m_iHighLightChuiNo=iChuiNo;
        invalidate();
    }
	/**
	 * Guards initDisp; onSizeChanged clears it so the bitmap is made again at the new size.
	 */
	private boolean  m_bInitPara=false;
	private Matrix m_DispMatrix;
	private Bitmap m_AllBitmap;
	private Canvas m_AllCanvas;
	private Paint  m_CursorPaint;
		
	int iDispDotCnt;
	/**
	 * Index into AppDatPara.ListChuiDatPara; below zero, onDraw paints only the background, and
	 * FomatDisp and myDrawMoNiZhuang return at once.
	 */
	private int m_iCurChuiNo=-1;
	/**
	 * Written by filterFirWin and read by both passes of LowFilter; the loops there always run
	 * over all 51 entries.
	 */
	public double [] m_dWFh=new double[51];//计算后的滤波权数
	ClasChuiDataPara m_chuiDataPara;
	boolean  m_bDispModeV;
	
	float []fDataDotx=new float[2048];
	float []fDataDoty=new float[2048];
	double [] m_fVbuf=new double[2048];
	double []m_fAbuf=new double[2048];
	
	float fDotJiangeXiShu;
	float fPileTopLineY,fPileBottomLineY;
	/**
	 * Screen y of the curve at the pile top, each tenth of the pile and the toe (11 entries);
	 * filled by FomatDisp in velocity mode only and read by myDrawMoNiZhuang.
	 */
	float []fPileKeduLineY=new float[11];
	
	/**
	 * Set by FomatDisp and printed by myDrawZuoBiaoKeDu beside the tick at one tenth of the
	 * height.
	 */
	double m_dKeduY;//纵坐标刻度值
	 double m_dDevAmp;
	 double m_dSampleHz ;

	private int	m_iHighLightChuiNo=-1;
    /**
     * Only this constructor fills AppDatPara, fDispDensity and painttest, which onDraw and the
     * drawing helpers read; in the layout editor it stops right after super, so no application
     * data is touched.
     */
    public  clas_browse20_wav_list(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		if (isInEditMode()) 
	        return;
		AppDatPara = (ClasAppDataPara) mContext.getApplicationContext();
		fDispDensity=AppDatPara.fDispDensity;
		
		painttest=new Paint();
	    painttest.setStrokeWidth(5f);
	    painttest.setStyle(Paint.Style.STROKE);
	    painttest.setColor(Color.BLACK);
	    painttest.setStrokeWidth(2);
	    painttest.setAntiAlias(false);
		

	}
    public  clas_browse20_wav_list(Context context) {
		super(context);
		mContext=context;

		
	}

    /**
     * The entry is looked up again on each onDraw, so later edits to it show on the next redraw.
     */
    public void SetChuiNo(int iChuiNo) {
    	m_iCurChuiNo=iChuiNo;
    	invalidate();
    }

	public  clas_browse20_wav_list(Context context, AttributeSet attrs,
								   int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	/**
	 * Creates the off-screen bitmap at the current m_iDispWidth x m_iDispHeight (200 x 200 until
	 * onSizeChanged supplies a size) plus the paint and matrix used to blit it. To rebuild,
	 * m_bInitPara must be cleared first.
	 */
	private void initDisp()
	{
		if (m_bInitPara) return;
				
		m_bInitPara=true;
		m_CursorPaint=new Paint();
		m_CursorPaint.setAntiAlias(true);

				
		
		m_DispMatrix=new Matrix();
		m_AllBitmap=Bitmap.createBitmap(m_iDispWidth, m_iDispHeight, Bitmap.Config.ARGB_8888);
		m_AllCanvas=new Canvas(m_AllBitmap);		
		
	}


	
	/*************************************************
	 * 画坐标轴
	**************************************************/
	void myDrawZuoBiao(Canvas canvas)
	{
		Paint painttest=new Paint();
	    painttest.setStrokeWidth(5f);
	    painttest.setColor(Color.GRAY);
	    painttest.setStrokeWidth(2);
	    painttest.setAntiAlias(false);
		
		// The vertical axis sits at one twentieth of the width and the horizontal axis at half the
		// height, the zero line of FomatDisp. The tick at one tenth of the height is where a
		// display value of magnitude fMaxV lands (0.5h minus 0.4h). E.g. 800 x 200 puts the axis
		// at x=40, the baseline at y=100 and the tick at y=20.
		int iaddr_x=m_iDispWidth/20;
		canvas.drawLine(iaddr_x, 10, iaddr_x , m_iDispHeight*3/4, painttest);
		canvas.drawLine(0, m_iDispHeight/2, m_iDispWidth, m_iDispHeight/2, painttest);
		
		
		//箭头
		canvas.drawLine(iaddr_x, 10, iaddr_x -5, 25, painttest);
		canvas.drawLine(iaddr_x, 10, iaddr_x +5, 25, painttest);
		
		//刻度
		canvas.drawLine(iaddr_x, m_iDispHeight*1/10,iaddr_x +5, m_iDispHeight*1/10, painttest);//10%
		
	}
	/*************************************************
	 * 竖直坐标的单位和刻度值
	**************************************************/
	void myDrawZuoBiaoKeDu(Canvas canvas)
	{
		String strbuf;
		Paint painttest=new Paint();
	    painttest.setStrokeWidth(5f);
	    painttest.setColor(Color.GRAY);
	    painttest.setStrokeWidth(2);
	    painttest.setAntiAlias(false);
		
	    painttest.setTextSize(12*fDispDensity);
		painttest.setColor(Color.BLACK);
		int iaddr_x=m_iDispWidth/20;
		// Both branches print m_dKeduY to two decimals beside that tick; only the unit differs.
		// The value is the one left by the last FomatDisp, so this must run after it.
		if (m_bDispModeV)
		{
			DecimalFormat myfd=new DecimalFormat("0.00");
			strbuf=myfd.format(m_dKeduY);
			canvas.drawText("cm/s", iaddr_x+7, 13*fDispDensity, painttest);//cm/s
			painttest.setTextSize(9*fDispDensity);
			canvas.drawText(strbuf, iaddr_x-19*fDispDensity, m_iDispHeight*1/10+5, painttest);//10%
		}
		else
		{
			DecimalFormat myfd=new DecimalFormat("0.00");
			 strbuf=myfd.format(m_dKeduY);
			
			canvas.drawText("m/s\u00B2", iaddr_x+7, 13*fDispDensity , painttest);//m/s²
			painttest.setTextSize(9*fDispDensity);
			canvas.drawText(strbuf, iaddr_x-19*fDispDensity,m_iDispHeight*1/10+5, painttest);//10%	
		}
		
				
			
		

	}
	 /*************************************************
	  * 画模拟桩
	 **************************************************/
	 void myDrawMoNiZhuang(Canvas canvas)
	 {
		//画桩时长，桩身波速和桩长
		 float fZhuangLenth=m_chuiDataPara.fPileLenth+ (float)0.001;//桩头与画面开头预留一毫米
		 //画桩时长主要调这三个变量
		 float  x1,x2;//画桩身头和尾横坐标
		 // x1 equals the pile-top x used in FomatDisp (width/8), and x2 adds the same pile display
		 // width (13/20 or 8/20 of the width), so the bar spans the samples from pile top to toe.
		 // E.g. width 800 with stretch on: x1=100, x2=620.
		 x1=m_iDispWidth/8f;
		 //波形拉伸时桩身对应显示的宽度要大些
		 if (AppDatPara.sysPara.bWaveWidthLaSheng==1)
		 {
			 x2=x1+m_iDispWidth*13f/20;
		 }
		 else
		 {
			  x2=x1+m_iDispWidth*8f/20;
		 }

		 // The bar top is at 80% of the height and the bar is 9 dp tall; ruler ticks rise 5 px
		 // above it and labels sit below it.
		 float   y1= m_iDispHeight*24f/30, y2;
	     y2=y1+ 9*fDispDensity;
	     Paint painttest=new Paint();
	     painttest.setStrokeWidth(2);
	     // Returns after the paint is made but before anything is drawn, so no selected entry
	     // means no pile model.
	     if (m_iCurChuiNo <0 ) return;
	     
	     // The last list entry is treated as the averaged one only when bDispAvgWave is 1; the
	     // caption puts the list size minus one before the string resource.
	     if ((AppDatPara.sysPara.bDispAvgWave==1)&&(m_iCurChuiNo ==(AppDatPara.ListChuiDatPara.size()-1)))
	     {
	    	 //显示平均波时，在顶部提示平均波字样
		     painttest.setColor(Color.GRAY);
		     painttest.setTextSize(15*fDispDensity);
		     String s=(AppDatPara.ListChuiDatPara.size()-1)+mContext.getString(R.string.chuiAvgBo);
		     canvas.drawText(s,(m_iDispWidth -150*fDispDensity)/2, 16*fDispDensity, painttest);
	     }
	     if (m_iCurChuiNo ==m_iHighLightChuiNo)
		     painttest.setColor(Color.rgb(0, 0, 130));
	     else
	    	 painttest.setColor(Color.GRAY);
	     painttest.setStyle(Paint.Style.FILL);
	     canvas.drawRect(x1-1, y1,x2+2, y2, painttest);

	     //底部画的尺子
		 float fstep=(x2-x1)/10;
		 painttest.setColor(Color.GRAY);
		 for(int i=0;i<11;i++)
		 {
			 canvas.drawLine(x1+i*fstep, y1, x1+i*fstep, y1-5, painttest);
		 }


	 	 painttest.setColor(Color.GRAY);
    	 painttest.setTextSize(10*fDispDensity);
	     // Example: fPileLenth 10 gives fzhuang 1.0001, labelled 0.00 up to 10.00 by the
	     // two-decimal format.
	     float fzhuang=fZhuangLenth/10;
	     String strbuf;
		 DecimalFormat myfd=new DecimalFormat("0.00");
	     for(int i=0;i<11;i++)
	     {
	    	 strbuf=myfd.format(i*fzhuang);
		     canvas.drawText(strbuf, x1+i*fstep-9*fDispDensity, y1+19*fDispDensity , painttest);
	     }
	     //桩顶标注 (m)
	     canvas.drawText(mContext.getString(R.string.zhuangDing), x1-28*fDispDensity, y1+7*fDispDensity , painttest);
	     canvas.drawText("(m)", x1-28*fDispDensity, y1+18*fDispDensity , painttest);

	     // Dashed lines run from just above the ruler to the curve height at each inner tenth
	     // (entries 1 to 9), only for the highlighted tile in velocity mode.
	     if (m_bDispModeV && m_iCurChuiNo ==m_iHighLightChuiNo)
	     {
	    	//画桩身刻度线
	    	 Paint paintkedu=new  Paint();
	    	 paintkedu.setColor(Color.rgb(160, 160, 160));
		     paintkedu.setStrokeWidth(2);
	    	 Path path = new Path();
	    	 float[] dashes = {5, 5, 5, 5};
		     PathEffect effects = new DashPathEffect(dashes, 1);
		     paintkedu.setStyle(Paint.Style.STROKE);
		     paintkedu.setPathEffect(effects);
		     for(int i=1;i<10;i++)
		     {
		    	 path.moveTo(x1+fstep*i, y1-6);
		    	 path.lineTo(x1+fstep*i,fPileKeduLineY[i]);
		     }
		     canvas.drawPath(path, paintkedu);
	     }
	    	 
	     //画桩头 桩尾刻度线
	     if (m_bDispModeV)
	     {
	    	 // Pile top and toe lines use entries 0 and 10 and are drawn for every tile in
	    	 // velocity mode, red when highlighted.
	    	 if (m_iCurChuiNo ==m_iHighLightChuiNo)
		    	 painttest.setColor(Color.rgb(200, 0, 0));
			 else
				 painttest.setColor(Color.GRAY);

	    	 float[] dashes = {5, 5, 5, 5};
		     PathEffect effects = new DashPathEffect(dashes, 1);
		     Path path = new Path();
		    painttest.setStyle(Paint.Style.STROKE);
		    painttest.setPathEffect(effects);
		     
			path.moveTo(x1, fPileKeduLineY[0]);
		    path.lineTo(x1, y1-5);
		    path.moveTo(x2, fPileKeduLineY[10]);//桩尾
		    path.lineTo(x2, y1-5);
		    canvas.drawPath(path, painttest);
	     }
	     else
	     {
	    	 //标注加速度曲线
	    	 painttest.setTextSize(12*fDispDensity);
		     // In acceleration mode fPileKeduLineY is not refreshed, so a text caption centred on
		     // the bar takes the place of the dashed lines.
		     painttest.setColor(Color.RED);
		     String s0=mContext.getString(R.string.aQuXian);
		     
		     canvas.drawText(s0, (x2-x1)/2+x1-30*fDispDensity, y1+1*fDispDensity , painttest);
	     }

	 }
	

	//返回桩头位置
	public int FindTopPos(float [] OrgData)
	{
		// The threshold is a quarter of the most negative value in the first 600 samples, so
		// OrgData needs at least 600 entries, and up to 1004 once the rising check reads kk+4.
		float nfMinV=0;
		//求data前段的最小值
		for (int i=0;i<600;i++)
		{
			if (OrgData[i]<nfMinV) nfMinV=OrgData[i];
		}
		//测量数据的前面一段没信号，这里找到待删除的起始地址
		int iUpDotCnt=0;
		float fEth=nfMinV/4f;
		int iPileTopPosbuf=0;
		int kk;
		float fMinVbuf=0;
		// Within a run of samples below the threshold the lowest one is kept; the search stops
		// once the run is longer than three samples and either the next four values rise strictly
		// or the run ends. Example: minimum -400 gives threshold -100; a run falling from 100 to
		// its low at 105 and rising after stops at kk=105, result 105.
		for (kk=2;kk<1000;kk++)
		{
			if (OrgData[kk]<fEth-0)
			{
				if (OrgData[kk]<fMinVbuf)
				{
					fMinVbuf=OrgData[kk];
					iPileTopPosbuf=kk;
				}

				iUpDotCnt++;
				if (iUpDotCnt>3)
				{
					if ((OrgData[kk]<OrgData[kk+1])&&
						(OrgData[kk+1]<OrgData[kk+2])&&
						(OrgData[kk+2]<OrgData[kk+3])&&
						(OrgData[kk+3]<OrgData[kk+4]))
					{
						break;
					}
				}
			}
			else
			{
				if (iUpDotCnt>3)
				break;
				iUpDotCnt=0;
				fMinVbuf=0;
			}
		}
		// Reaching 1000 without a stop (e.g. no negative sample, so a threshold of 0 is never
		// undercut) sets 3, and any position of 5 or less comes back as 5.
		if (kk>=1000) iPileTopPosbuf=3;
		
		return (iPileTopPosbuf> 5&&(iPileTopPosbuf < 1000)) ? iPileTopPosbuf : 5;//定位桩头位置															
	}

	
	
	 /**
	  * Repeats the pile-top search on m_fVbuf, stores the first sample that lands right of x=0 in
	  * iStartPos[0] and that index plus the counted samples in iStopPos[0], and returns the pile's
	  * travel time in samples. Example: width 800, stretch on, 100 samples, top 105: spacing 5.2,
	  * first index 86, 154 counted, stop 240.
	  */
	 public int JiSuanDispDotNum(int []iStartPos,int []iStopPos)
	 {
		 //本算法目的：求出桩头位置对应的点号,另外求出需绘制的点的数量iDispAllDotCnt
		double nfMinV=0;
		//求data前段的最小值
		for (int i=0;i<600;i++)
		{
			if (m_fVbuf[i]<nfMinV) nfMinV=m_fVbuf[i];
		}
		//测量数据的前面一段没信号，这里找到待删除的起始地址
		int iUpDotCnt=0;
		double dEth=nfMinV/4;
		int iPileTopPosbuf=0;
		int kk;
		double dMinVbuf=0;
		for (kk=2;kk<1000;kk++)
		{
			if (m_fVbuf[kk]<dEth-0)
			{
				if (m_fVbuf[kk]<dMinVbuf)
				{
					dMinVbuf=m_fVbuf[kk];
					iPileTopPosbuf=kk;
				}

				iUpDotCnt++;
				if (iUpDotCnt>3)
				{
					if ((m_fVbuf[kk]<m_fVbuf[kk+1])&&
						(m_fVbuf[kk+1]<m_fVbuf[kk+2])&&
						(m_fVbuf[kk+2]<m_fVbuf[kk+3])&&
						(m_fVbuf[kk+3]<m_fVbuf[kk+4]))
					{
						break;
					}
				}
			}
			else
			{
				if (iUpDotCnt>3) break;
				iUpDotCnt=0;
				dMinVbuf=0;


			}
		}//for kk
		if (kk>=1000) iPileTopPosbuf=3;
		int iDataPileTopPos= (iPileTopPosbuf> 5&&(iPileTopPosbuf < 1000)) ? iPileTopPosbuf : 5;
        float fBoSu=m_chuiDataPara.fWaveSpeed;//桩身波速
		float   fZhuangChang=m_chuiDataPara.fPileLenth;
		float fPingLv=m_chuiDataPara.iSampHz;
		
		float fZhuangDispkuandu;
		 if (AppDatPara.sysPara.bWaveWidthLaSheng==1)
		 {
			fZhuangDispkuandu=m_iDispWidth*13f/20;//桩身显示宽度
		 }
		 else
		 {
			fZhuangDispkuandu=m_iDispWidth*8f/20;//桩身显示宽度
		 }
		 
		 float LineJuTop=m_iDispHeight*0.4f;//波形最大幅值高度
		 float LineJuBottom=m_iDispHeight*0.5f;//波形基线
		 
		//1.根据桩长和波速求桩底桩头间点数
		float fZhouqi=1/fPingLv/1000;//采样间隔
		float fYouXiaoDotCnt;
		float fAllDispDotCnt;//画面上显示的全部的点数(含桩头前后)
		// 2·L/c is the time down the pile and back, divided by the sample interval; e.g. L 10, c
		// 4000, iSampHz 20 gives 0.005 / 0.00005 = 100 samples.
		fYouXiaoDotCnt=2*fZhuangChang/fBoSu/fZhouqi;
		if (AppDatPara.sysPara.bWaveWidthLaSheng==1)
		{
			fAllDispDotCnt=20*fYouXiaoDotCnt/13;
		}
		else
		{	
			fAllDispDotCnt=20*fYouXiaoDotCnt/8;
		}
		
		float fDotJiangeXiShu=fZhuangDispkuandu/fYouXiaoDotCnt;//每个点对应的显示宽度
		int iDispAllDotCnt=(int) fAllDispDotCnt;
		// Keeps the count inside the 2048-sample buffers and at least 20.
		if (iDispAllDotCnt>2048) iDispAllDotCnt=2047;
		if (iDispAllDotCnt<20) iDispAllDotCnt=20;
		
		 //4.确认起始,与结束点点号 
		//点号与坐标的关系：     iXaddr=iDataPileTopPos*fDotJiangeXiShu+fPileTopLineX+(i-iDataPileTopPos)*fDotJiangeXiShu
		float fPileTopLineX=m_iDispWidth/8f;
			
		// Offset that puts sample iDataPileTopPos at width/8; sample i then lands at
		// i*spacing+fTemp.
		float fTemp=fPileTopLineX-iDataPileTopPos*fDotJiangeXiShu;
		//找到在横坐标0位置的点号，相当于负桩长的点号
		int iValidDotCnt=0;
		for(int i=0;i<2048;i++)
		{
			float ix=i*fDotJiangeXiShu+fTemp;
			if (ix>0)
			{
				if (iValidDotCnt==0) 
				{
					iStartPos[0]=i;
				}
				iValidDotCnt++;
				if (iValidDotCnt>iDispAllDotCnt) 
				{
					
					break;
				}
			}
		}//for i
		// At least 5 samples are counted even when fewer land on screen.
		if (iValidDotCnt < 5)
		{
			iValidDotCnt=5;
		}
		iStopPos[0]=iStartPos[0]+iValidDotCnt;
		return (int) fYouXiaoDotCnt;
		
	 }

	 
	 /**
	  * Draws the curve with the field painttest and leaves fPileKeduLineY and m_dKeduY for the
	  * later steps; needs m_chuiDataPara, m_bDispModeV and m_dDevAmp set by onDraw first.
	  */
	 public void FomatDisp(Canvas canvas)
	 {
		int iDispAllDotCnt;//画面上显示的全部的点数(含桩头前后)

		if (m_iCurChuiNo <0 ) return;

		m_dSampleHz=m_chuiDataPara.iSampHz*1000.0;
		// All 2048 entries are read, so iVDat and iADat must hold at least that many; the iVDat
		// copy is overwritten a few lines below.
		for (int ikk=0;ikk<2048;ikk++)
		{
			m_fVbuf[ikk]=(float)m_chuiDataPara.iVDat[ikk];
			m_fAbuf[ikk]=(float)m_chuiDataPara.iADat[ikk];
		} 

		//加速度去直流后积分求速度
		m_fAbuf=Utl_SuanFa.JiaSuDuRemoveDC(m_fAbuf);
		m_fVbuf = Utl_SuanFa.Va2VD(m_fAbuf,m_fAbuf.length);

		int [] iStart=new int[2];
		int [] iStop=new int[2];

		// Called before filtering, so the indexes saved in m_chuiDataPara come from the unfiltered
		// velocity, while the pile top used for drawing is searched again afterwards.
		this.JiSuanDispDotNum(iStart,iStop);
		m_chuiDataPara.iStopIndex=iStop[0];
		m_chuiDataPara.iStartIndex=iStart[0];


		 //低通滤波
		 Log.i("fei","Adapter中的低通滤波："+m_chuiDataPara.iLowFilter);
		 // Each filter runs only for a setting above 5, so 0 to 5 leaves the data as it is; the
		 // rate passed is iSampHz times 1000.
		 if  (m_chuiDataPara.iLowFilter>5)
		 {
			 m_fVbuf=Utl_SuanFa.LowFilter56(m_fVbuf, m_chuiDataPara.iLowFilter,0,m_chuiDataPara.iSampHz*1000.0);
		 }
		 if  (m_chuiDataPara.iHightFilter>5)
		 {
			 m_fVbuf=Utl_SuanFa.LowFilter56(m_fVbuf, 0,m_chuiDataPara.iHightFilter,m_chuiDataPara.iSampHz*1000.0);
		 }
		 
		//求桩头位置
		double nfMinV=0;

		//求data前段的最小值
		for (int i=0;i<600;i++)
		{
			if (m_fVbuf[i]<nfMinV) nfMinV=m_fVbuf[i];
		}
		//测量数据的前面一段没信号，这里找到待删除的起始地址
		int iUpDotCnt=0;
		// Same pile-top search as FindTopPos, now on the filtered velocity.
		double dEth=nfMinV/4;
		int iPileTopPosbuf=0;
		int kk;
		double dMinVbuf=0;
		for (kk=2;kk<1000;kk++)
		{
			if (m_fVbuf[kk]<dEth-0)
			{
				if (m_fVbuf[kk]<dMinVbuf)
				{
					dMinVbuf=m_fVbuf[kk];
					iPileTopPosbuf=kk;
				}

				iUpDotCnt++;
				if (iUpDotCnt>3)
				{
					if ((m_fVbuf[kk]<m_fVbuf[kk+1])&&
							(m_fVbuf[kk+1]<m_fVbuf[kk+2])&&
							(m_fVbuf[kk+2]<m_fVbuf[kk+3])&&
							(m_fVbuf[kk+3]<m_fVbuf[kk+4]))
					{
						break;
					}
				}
			}
			else
			{
				if (iUpDotCnt>3) break;
				iUpDotCnt=0;
				dMinVbuf=0;

			}
		}//for kk
		if (kk>=1000) iPileTopPosbuf=3;
		int iDataPileTopPos= (iPileTopPosbuf> 5&&(iPileTopPosbuf < 1000)) ? iPileTopPosbuf : 5;
		//桩头之前出现正向大值时，将其之前超范围的数据置为1
		if (iDataPileTopPos>5)
		{
			// Scanning back from the pile top, the first sample above 5 marks where clean-up
			// starts; from there down to index 0 every sample of magnitude above 5 becomes 1. E.g.
			// 3, -7, 8 ending at that index become 3, 1, 1.
			for (int ikfor=iDataPileTopPos;ikfor>=0;ikfor--)
			{
				if  (m_fVbuf[ikfor]>5)
				{
					for (int ikforInside=ikfor;ikforInside>=0;ikforInside--)
					{
						if (Math.abs(m_fVbuf[ikforInside])>5)
						m_fVbuf[ikforInside]=1;
					}
					break;
					
				}
			}
		}
		
		float fDotJiangeXiShu;

        float fBoSu=m_chuiDataPara.fWaveSpeed;//桩身波速
		float   fZhuangChang=m_chuiDataPara.fPileLenth;
		float fPingLv=m_chuiDataPara.iSampHz;

		float fZhuangDispkuandu;
		 if (AppDatPara.sysPara.bWaveWidthLaSheng==1)
		 {
			fZhuangDispkuandu=m_iDispWidth*13f/20;//桩身显示宽度
		 }
		 else
		 {
			fZhuangDispkuandu=m_iDispWidth*8f/20;//桩身显示宽度
		 }
		 
		 float LineJuTop=m_iDispHeight*0.4f;//波形最大幅值高度
		 float LineJuBottom=m_iDispHeight*0.5f;//波形基线
		 
		//1.根据桩长和波速求桩底桩头间点数
		float fZhouqi=1/fPingLv/1000;//采样间隔
		float fYouXiaoDotCnt;
		float fAllDispDotCnt;//画面上显示的全部的点数(含桩头前后)
		fYouXiaoDotCnt=2*fZhuangChang/fBoSu/fZhouqi;

		if (AppDatPara.sysPara.bWaveWidthLaSheng==1)
		{
			fAllDispDotCnt=20*fYouXiaoDotCnt/13;
		}
		else
		{	
			fAllDispDotCnt=20*fYouXiaoDotCnt/8;
		}
		
		// Pixels per sample; e.g. 800 wide with stretch on: 520 / 100 = 5.2.
		fDotJiangeXiShu=fZhuangDispkuandu/fYouXiaoDotCnt;//每个点对应的显示宽度
		 iDispAllDotCnt=(int) fAllDispDotCnt;
		if (iDispAllDotCnt>2048) iDispAllDotCnt=2047;
		if (iDispAllDotCnt<20) iDispAllDotCnt=20;
		
		 // The array itself is stored, and ZhiShuFangDa below scales it in place, so that scaling
		 // also shows in m_chuiDataPara.m_fVbuf.
		 m_chuiDataPara.m_fVbuf=m_fVbuf; // kept for the uploads, as the sampling views keep it
		 //速度时乘以指数放大
		 if ((m_bDispModeV)&&(m_chuiDataPara.iZhiShuFangDa>1))
		 {
		 	// Gain spans pile top to pile top plus the travel-time count, the toe sample;
		 	// afterwards the acceleration is derived again from this velocity.
		 	m_fVbuf=ZhiShuFangDa(m_fVbuf, iDataPileTopPos, iDataPileTopPos+(int)fYouXiaoDotCnt, m_chuiDataPara.iZhiShuFangDa, m_chuiDataPara.iFangDaQidian);
		 }
		 m_fAbuf=Utl_SuanFa.V2VaD(m_fVbuf, m_fVbuf.length);
	
		 
		 //4.确认起始点，桩头位于横坐标宽度的1/8处
		 float fTemp=m_iDispWidth/8f-iDataPileTopPos*fDotJiangeXiShu;
		
		  ////准备画的坐标值
		 double [] fDotBufX = new double[2048];
		 double [] fDotBufY = new double[2048];

		 int iValidDotCnt=0;
		 // Starts at the sample that lands on the vertical axis (x = width/20); both width terms
		 // use integer division. Example: 800 wide, spacing 5.2, top 105: (40-100)/5.2+105 = 93.5,
		 // truncated to 93, at x≈37.6.
		 int indexX = (int) ((m_iDispWidth/20 - m_iDispWidth/8)/fDotJiangeXiShu + iDataPileTopPos);
		 if (indexX<0) indexX=0;
		// Copies at most iDispAllDotCnt+1 on-screen samples, negated when bFanXiang is 1;
		// acceleration mode takes m_fAbuf instead.
		for(int i=indexX; i<2048; i++){
			 float ix = i*fDotJiangeXiShu + fTemp;
			 if (ix>0)
			 {	 fDotBufX[iValidDotCnt] = ix;
				 if (m_bDispModeV)
				 {
					 if (AppDatPara.sysPara.bFanXiang==1)
						 fDotBufY[iValidDotCnt] = -1*m_fVbuf[i];
					 else
						 fDotBufY[iValidDotCnt] = m_fVbuf[i];
				 }
				 else
				 {
					 if (AppDatPara.sysPara.bFanXiang==1)
					 fDotBufY[iValidDotCnt] = -1*m_fAbuf[i];
					 else
						 fDotBufY[iValidDotCnt] = m_fAbuf[i];
				 }
				 iValidDotCnt++;
				 if (iValidDotCnt>iDispAllDotCnt)
					break;

			 }

		 }//for
		if (iValidDotCnt < 5)
		{
			iValidDotCnt=5;
		}
		 // Starting at 10 means curves whose peak is below 10 are not stretched to full height.
		 double fMaxV = 10.0;
		 for (int i = 0; i < iValidDotCnt; i++) {
			 if (Math.abs(fDotBufY[i]) > fMaxV) {
				 fMaxV = Math.abs(fDotBufY[i]);
			 }
		 }
		 for (int i = 0; i < iValidDotCnt; i++) {    //Y坐标进行要素转换
			 // Maps ±fMaxV to 0.4 of the height around the half-height baseline; screen y grows
			 // downward, so positive values plot below the axis. E.g. height 200, fMaxV 500, value
			 // 250: 80·0.5+100 = 140.
			 fDotBufY[i] = LineJuTop*fDotBufY[i]/fMaxV +LineJuBottom;
		 }
		 
		 if (m_bDispModeV)
		 {
			 
			 for (int i = 0; i < 11; i++) {
				 // Sample index at each tenth of the pile; e.g. 100 travel samples, top 105, i=5:
				 // (int)(101·5/10)+105 = 155. Past 2000 the line ends at the baseline.
				 int iposbuf=(int) ((1+fYouXiaoDotCnt)*i/10f)+iDataPileTopPos;
				 if (iposbuf>2000)
				 {
					 fPileKeduLineY[i]=(m_iDispHeight/2) ;
				 }
				 else
				 {
					 if (AppDatPara.sysPara.bFanXiang==1)
					 {
						 fPileKeduLineY[i] = (float)((m_iDispHeight/2)+ LineJuTop*(-1)*m_fVbuf[iposbuf]/fMaxV);
					 }
					 else
					 {
					 fPileKeduLineY[i] = (float) ((float)(m_iDispHeight/2)+ LineJuTop*m_fVbuf[iposbuf]/fMaxV);
					 }
				 }
			}//for DotCnt
		 }//if bDispModeV


		 //计算真实的竖坐标的数值
		 if  (m_bDispModeV)  
		 {
		     // Tick value grows with fMaxV and shrinks with m_dDevAmp; in velocity mode it is also
		     // divided by the sample rate in Hz and multiplied by 100.
		     m_dKeduY=2.5*fMaxV*1000*9.8/(m_dSampleHz*3.2768E06*m_dDevAmp)*100*3.0606062412261963;
		 }
		 else
		 {
			 m_dKeduY=2.5*fMaxV*1000*9.8/(m_dDevAmp*3.2768E06)*3.0606062412261963;
		 }
		 m_dKeduY=m_dKeduY*100/100;
		 
		 int iDrawAddr=0;
		 // drawLines takes separate segments of four floats, so each inner point is written twice,
		 // as the end of one segment and the start of the next. For 3 points: p0 p1 | p1 p2 | p2
		 // p2, the last segment of zero length.
		 float [] floatbuf=new float[iValidDotCnt*4];
		 //先画第一个小线断
		 floatbuf[0]=(float)fDotBufX[0];
		 floatbuf[1]=(float)fDotBufY[0];

		 for (int i=1;i<iValidDotCnt;i++)
		 {
			 iDrawAddr=i*4;
			 floatbuf[iDrawAddr-2]=floatbuf[iDrawAddr]=(float)fDotBufX[i];
			 floatbuf[iDrawAddr-1]=(float)fDotBufY[i];
			 floatbuf[iDrawAddr+1]=(float)fDotBufY[i];
		 }//for DotCnt
		 iDrawAddr+=4;
		// 最后一个收尾重合
		 floatbuf[iDrawAddr-2]=floatbuf[iDrawAddr-4];
		 floatbuf[iDrawAddr-1]=floatbuf[iDrawAddr-3];
		 canvas.drawLines(floatbuf, painttest);
		
	 }
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Runs here when no size has arrived yet, so the first frame uses the 200 x 200 default.
		if (!m_bInitPara)
			initDisp();


    	//整体背景颜色刷新
    	m_AllBitmap.eraseColor( Color.rgb(210, 210, 210));	
    	//选中时窗口颜色变化
    	if (m_iHighLightChuiNo==m_iCurChuiNo)
    	{
    		// Highlighted tiles are repainted white and get a 6 px frame on all sides, drawn into
    		// the off-screen bitmap before it is blitted.
    		m_AllBitmap.eraseColor( Color.WHITE);	
    		m_CursorPaint.setColor(ContextCompat.getColor(mContext, R.color.color_6F6F6F));
    		
	    	m_CursorPaint.setStrokeWidth(6);
	        m_AllCanvas.drawLine(3, 0, 3, m_iDispHeight, m_CursorPaint);
	        m_AllCanvas.drawLine(m_iDispWidth-3, 0, m_iDispWidth-3, m_iDispHeight-3, m_CursorPaint);
	    	m_AllCanvas.drawLine(3, 3, m_iDispWidth, 3, m_CursorPaint);
	    	m_AllCanvas.drawLine(3, m_iDispHeight-3, m_iDispWidth, m_iDispHeight-3, m_CursorPaint);
    	}		
    	canvas.drawBitmap(m_AllBitmap, m_DispMatrix, m_CursorPaint);
    	
	    Log.i("fei", "锤号："+m_iCurChuiNo);
		// Without a selected entry only the background is shown.
		if (m_iCurChuiNo<0) return;
		  
		// The index must be valid for ListChuiDatPara.
		m_chuiDataPara=AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);
		 //对话框中供绘图用的数据
		 m_bDispModeV=m_chuiDataPara.bDispModeV;
		 m_dSampleHz=m_chuiDataPara.iSampHz*1000.0;
		 m_dDevAmp=m_chuiDataPara.iDevAmp;
		
		
		// FomatDisp fills fPileKeduLineY and m_dKeduY, which myDrawMoNiZhuang and
		// myDrawZuoBiaoKeDu then read, so this order must hold.
		myDrawZuoBiao(canvas);
		FomatDisp(canvas);//格式化画波形
		myDrawMoNiZhuang(canvas);
		myDrawZuoBiaoKeDu(canvas);


	}
	   
	  /**
	   * Scales fdata in place and returns it: gain rises from 1 at the start point to
	   * iZhiShuFandDaBeiShu at pileBottom, then falls to 1 a quarter span past it (capped at
	   * 1990). iFangdaQidian above 0 sets the start as that percent of the span from pileTop, else
	   * the last quarter. Example: top 105, bottom 205, factor 4: start 180, stop 230, gain
	   * 4^(10/25)≈1.74 at 190, 4 at 205.
	   */
	  public double [] ZhiShuFangDa(double [] fdata,int pileTop,int pileBottom,int iZhiShuFandDaBeiShu,int iFangdaQidian)
	  {


		 int biglen;
		 int i;
		 double tmpdata;
		 int iZhiShuStartPos,iZhiShuStopPos;

	     if (pileTop>(pileBottom+10))
	          return fdata;
		 if (iFangdaQidian>0)
		 {
	         iZhiShuStartPos = (int)(iFangdaQidian/100.0*(pileBottom-pileTop)) + pileTop;
	     }
		 else
		 {
	         iZhiShuStartPos = pileBottom-(pileBottom-pileTop)/4;
	     }
	     iZhiShuStopPos = pileBottom + (pileBottom-pileTop)/4;
	     biglen=pileBottom-iZhiShuStartPos;
	     if (iZhiShuStopPos>1990)
		 {
	         iZhiShuStopPos=1990;
	     }
		 if (pileBottom>1990)
		 {
	          return fdata;
	     }
		 //放大起点到桩底之间指数增大
		 for(i=iZhiShuStartPos+1;i<=pileBottom;i++)
		 {
	          // k^((i-start)/biglen) written via exp and log; the product is formed in float
	          // precision. When start equals pileBottom this loop does not run, so a biglen of 0
	          // is never used.
	          tmpdata=Math.exp(Math.log(iZhiShuFandDaBeiShu)*(i-iZhiShuStartPos)/biglen);

	          fdata[i]=(float)fdata[i]*(float)tmpdata;
        }	          
	    
		 //桩底之后指数减小
		 biglen=iZhiShuStopPos-pileBottom;
		 // With a span under 4, the stop equals pileBottom and this loop is skipped.
		 for(i=pileBottom+1;i<=iZhiShuStopPos;i++)
		 {
	         tmpdata=Math.exp(Math.log(iZhiShuFandDaBeiShu)*(iZhiShuStopPos-i)/biglen);
	         fdata[i]=(float)fdata[i]*(float)tmpdata;
	
	     }
	     return fdata;
	    
	  
	  }
/*------------------------------------------
 *  FIR 窗函数滤波，先正向再反向各滤一次
 *	nDataCnt 待滤波数据数量
 *  nLpWave  通带左边界  Hz
 *  nHpWave  通带右边界  Hz
 ------------------------------------------*/
	public void LowFilter(double []fdata,float nLpWave,float nHpWave)
	{
		// Filters the first 2048 entries of fdata in place. Low above 5 with high below 5 gives
		// type 1, the reverse type 2, both above 5 type 3 or 4 by their order; other pairs, such
		// as a value of exactly 5, compute no taps and reuse whatever m_dWFh holds. m_dSampleHz
		// must be set first.
		int i;
		int nPos;
		int  nDataCnt=2048;
	
		
		if ((nLpWave==0)&&(nHpWave==0))
		{
			return ;
		}

		if ((nLpWave)>5&&(nHpWave<5) )
		{
			filterFirWin(50,nLpWave,nHpWave,1);
			//  50---滤波器权数
		}
		else if ((nLpWave)<5&&(nHpWave>5) )
		{
			filterFirWin(50,nLpWave,nHpWave,2);
		}
		else if ((nLpWave>5)&&(nHpWave>5)&&nHpWave<=nLpWave)
		{
			filterFirWin(50,nLpWave,nHpWave,3);
		}
		else if ((nLpWave>5)&&(nHpWave>5)&&nHpWave>nLpWave)
		{
			filterFirWin(50,nLpWave,nHpWave,4);
		}
		
		double [] dbuf=new double[2048];
		double [] dTmpX1=new double[2048];
		double [] dTmpY1=new double[2048];
		double [] dTmpY2=new double[2048];
		
		//先反向，进行滤波
		for(i=0;i<nDataCnt;i++)
		{
			// The data is reversed, filtered, reversed back and filtered again, so the output is
			// in forward order and the two passes' delays cancel. Each pass is a causal 51-tap sum
			// that skips taps reaching before index 0.
			dTmpX1[2047-i]=fdata[i];
		}
		  
		for (nPos=0;nPos<nDataCnt;nPos++)
		{
			double sum=0;
			for ( i=0;i<51;i++)
			{
				if (nPos-i<0) break;
				sum=sum+dTmpX1[nPos-i]*m_dWFh[i];
			}
			dbuf[nPos]=sum;
		}
		
		//后向，再次进行滤波
		for  (i=0;i<nDataCnt;i++)
		{
			dTmpY1[i]=dbuf[i];
		}
		for   (i=0;i<nDataCnt;i++)
		{
			dTmpY2[2047-i]=dTmpY1[i];
		}
		for (nPos=0;nPos<nDataCnt;nPos++)
		{
			double sum=0;
			for ( i=0;i<51;i++)
			{
				if (nPos-i<0) break;
				sum=sum+dTmpY2[nPos-i]*m_dWFh[i];
			}
			dbuf[nPos]=sum;
		}
		 
		for  (i=0;i<nDataCnt;i++)
		{
			// Results are rounded to float precision before being stored back.
			fdata[i]=(float)dbuf[i];
		}
		return;

		
	}
	

	/*--------------------------------------------
	nWFilter---滤波器权数量
	dLpFreq---低频截至频率；高频通过通带起始频率；带通滤波器通带起始频率
	dHpFreq---高频截至频率；带通滤波器通带终止频率
	nWFStyle---滤波器类型；1低通2高通；3带通滤波器(截至频率小于通带频率)；					
	4带通滤波器(截至频率大于通带频率)
	采样频率取m_dSampleHz
	--------------------------------------------*/
	public void filterFirWin(int nWFilter,float dLpFreq,double dHpFreq,int nWFStyle)
	{
		 // With the 50 used here, n2 is 26 and delay 25, so i=25 gives s=0 and 0/0; the centre
		 // assignment after the loop replaces it, so it must stay after. nWFilter above 50 writes
		 // past the array, and below 50 leaves entries that the 51-entry sums still include.
		 double dSampFreq=m_dSampleHz;
		 int i,n2,nodd=1;
		 
		 double pi=4.0*Math.atan(1.0),wc1,wc2,dFreq,s,delay;
	
		 
		 //设置几个基本参数
		 if (nWFilter % 2 ==0)
		 {
		 	n2=nWFilter/2+1;
			nodd=1;
		 }
		 else
		 {
		 	n2=nWFilter/2;
			nodd=0;
		 }

		 delay=nWFilter/2.0;

		 wc1=2.0*pi*dLpFreq;
		 if (nWFStyle>=2) wc2=2.0*pi*dHpFreq;
		 else wc2=0;
		 switch(nWFStyle)
		 {
			  //计算低通滤波器的权
		    case 1:
		      // Low-pass sinc at dLpFreq, scaled so the taps sum to 1, which is unit gain at DC.
		      for(i=0;i<=n2;i++)
		      {
		        s=i-delay;
		        m_dWFh[i]=Math.sin(wc1*s/dSampFreq)/(pi*s);
		        m_dWFh[i]=m_dWFh[i]*CalcWinStyle(nWFilter+1,i);
		        m_dWFh[nWFilter-i]=m_dWFh[i];
		      }
		      if (nodd==1) m_dWFh[nWFilter/2]=wc1/pi/dSampFreq;
		      //权因子的归一化
		      dFreq=0.0;
		      for(i=0;i<51;i++)
		      dFreq+=m_dWFh[i];
		      for(i=0;i<51;i++)
		      m_dWFh[i]/=dFreq;

		     break;
		     //计算高通滤波器的权
		    case 2:
		       // sin(πs) is zero at every integer s but the centre, so this is a unit impulse
		       // minus a low-pass at dHpFreq; the alternating sum is the gain at half the sample
		       // rate.
		       for(i=0;i<=n2;i++)
		      {
		        s=i-delay;
		        m_dWFh[i]=(Math.sin(pi*s)-Math.sin(wc2*s/dSampFreq))/(pi*s);
		        m_dWFh[i]=m_dWFh[i]*CalcWinStyle(nWFilter+1,i);
		        m_dWFh[nWFilter-i]=m_dWFh[i];
		      }
		      if (nodd==1) m_dWFh[nWFilter/2]=1.0-wc2/pi/dSampFreq;
		      //权因子的归一化
		      dFreq=0.0;
		      for(i=0;i<51;i++)
		      {
		        if (i%2==0)
		         dFreq+=m_dWFh[i];
		        else
		         dFreq-=m_dWFh[i];
		      }
		      for(i=0;i<51;i++)
		      m_dWFh[i]/=dFreq;

		      break;
		     //计算带通滤波器的权(截至频率小于通带频率)
		    case 3:
		      // Difference of two sincs, left unnormalised, so its gain comes from the raw taps.
		      for(i=0;i<n2;i++)
		      {
		        s=i-delay;
		        m_dWFh[i]=(Math.sin(wc2*s/dSampFreq)-Math.sin(wc1*s/dSampFreq))/(pi*s);
		        m_dWFh[i]=m_dWFh[i]*CalcWinStyle(nWFilter+1,i);
		        m_dWFh[nWFilter-i]=m_dWFh[i];
		      }
		      if (nodd==1) m_dWFh[nWFilter/2]=(wc2-wc1)/pi/dSampFreq;
		      break;
		     //计算带通滤波器的权(截至频率大于通带频率)
		    case 4:
		      // The opposite difference on top of a unit centre tap, normalised by the plain sum
		      // for unit gain at DC.
		      for(i=0;i<=n2;i++)
		      {
		        s=i-delay;
		        m_dWFh[i]=(Math.sin(wc1*s/dSampFreq)-Math.sin(wc2*s/dSampFreq))/(pi*s);
		        m_dWFh[i]=m_dWFh[i]*CalcWinStyle(nWFilter+1,i);
		        m_dWFh[nWFilter-i]=m_dWFh[i];
		      }
		      if (nodd==1) m_dWFh[nWFilter/2]=(wc1-wc2)/pi/dSampFreq+1.0;
		      
		      //权因子的归一化
		      dFreq=0.0;
		      for(i=0;i<51;i++)
		      dFreq+=m_dWFh[i];
		      for(i=0;i<51;i++)
		        m_dWFh[i]/=dFreq;

		      break;


	  }
	 
	
	
	}
	/*--------------------------------------------
	计算窗函数
	--------------------------------------------*/
	 public double CalcWinStyle(int nWF,int nCurFilter)
	 {
		  // Hamming window value; with nWF 51 it is 0.08 at taps 0 and 50 and 1.0 at tap 25. nWF
		  // of 1 divides by zero.
		  double dRet = 0,pi;
		  pi=4.0*Math.atan(1.0);
		  
		  //raised_cosine
		  dRet = 0.54 - 0.46 * Math.cos(2.0 * nCurFilter * pi / (nWF - 1));
	        return dRet;
	
	 }

	 @Override    
	 protected void onSizeChanged(int w, int h, int oldw, int oldh) {    
	        super.onSizeChanged(w, h, oldw, oldh);   
	        
	        // Every new size is taken up, and the bitmap is made again at that size (an empty
	        // size gives no bitmap, so it is not taken).
	        if ((w != m_iDispWidth || h != m_iDispHeight) && w > 0 && h > 0)
	        {
		        m_iDispWidth= w;    
		        m_iDispHeight = h;   
		        // Cleared first because initDisp returns at once while it is set.
		        m_bInitPara = false;
		        initDisp();

	        }
	 }   


}
