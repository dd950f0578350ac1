/*
 * Draws one record from AppDatPara.ListChuiDatPara, chosen by m_iCurChuiNo, as an enlarged
 * waveform above a horizontal bar that stands for the pile, with depth ticks, round-trip time
 * labels and a draggable measurement line. onDraw calls five steps in a fixed order, and each step
 * reads what the one before it left in fields. FomatDisp rebuilds the velocity and acceleration
 * buffers, finds the pile-top sample, draws the curve and fills the tick arrays, m_fDotJiangeXiShu
 * and m_dKeduY. myDrawMoNiZhuang then draws the bar from those arrays and sets the measurement
 * line limits. myDrawZuoBiaoKeDu and myDrawCeliangLine read those results last, while touch events
 * only move the line and request a redraw.
 */
package com.hc.dt5x.browse30;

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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.db.ClasChuiDataPara;
import com.hc.dt5x.main.R;
import com.hc.dt5x.utils.Utl_SuanFa;

import java.text.DecimalFormat;

public class clas_browse30_wave extends View {

	/**
	 * FIR taps written by filterFirWin and read by LowFilter; 51 entries match the filter order of
	 * 50 used there.
	 */
	double []m_dWFh=new double[51];
	float []fDataDotx=new float[2048];
	float []fDataDoty=new float[2048];
    /**
     * Background bitmap created once by initDisp at the display size of that moment; each onDraw
     * erases it to light gray and draws it first.
     */
    private Bitmap m_AllBitmap;
    private Matrix m_DispMatrix;
    
    /**
     * True shows the velocity buffer in cm/s and false the acceleration buffer in m/s²; onDraw
     * copies it from the record on every frame.
     */
    boolean m_bDispModeV;
    private Paint  m_CursorPaint;	//光标线
    Canvas m_MyCanvas; 	
    /**
     * Both buffers hold 2048 samples, and FomatDisp replaces them with the arrays returned by
     * Utl_SuanFa calls, so the array objects can change on each frame.
     */
    double[] m_fVbuf=new double[2048]; 
    double []m_fAbuf=new double[2048]; 
    /**
     * X holds each tick's offset in pixels from the bar's left edge, and Y the waveform's screen Y
     * at that depth; index iKeduValidDotCnt is overwritten with the real pile bottom, so 51 slots
     * allow 50 steps plus that end.
     */
    float []fPileKeduLineX=new float[51];   // ticks 0..50
    float []fPileKeduLineY=new float[51];
    /**
     * Pixels per sample, stored by FomatDisp and used by myDrawCeliangLine to turn the line's X
     * back into a sample index.
     */
    float m_fDotJiangeXiShu;
    /**
     * Sample index of the pile top found by FomatDisp in the filtered velocity buffer; anything at
     * 5 or below is replaced by 5.
     */
    int   m_iDataPileTopPos;		//桩顶位置
    
    private int m_iCurChuiNo;  //当前锤号
    /**
     * Pile length rounded up to a whole number of tick steps; the bar's full display width
     * represents this length.
     */
    float fXuNiZhuangLenth;
    float fKeduStepLenth;
    /**
     * Number of tick steps across fXuNiZhuangLenth, capped at 50.
     */
    int iKeduValidDotCnt;
    /**
     * iSampHz multiplied by 1000.0; filterFirWin designs its cutoffs against this value.
     */
    double m_dSampleHz;
    double m_dDevAmp;
	/**
	 * Value printed at the top tick of the Y axis, which is where a sample of magnitude fYYMaxV is
	 * drawn.
	 */
	double m_dKeduY;
	/**
	 * The display size is static, so every instance of this view shares it. onSizeChanged sets
	 * it to each new size.
	 */
	private static int m_iDispWidth=200;   //波形显示宽度
	private static int m_iDispHeight=200;  //波形显示高度
	/**
	 * Record read on each onDraw; FomatDisp writes the computed display range back into its
	 * iStartIndex and iStopIndex.
	 */
	ClasChuiDataPara m_chuiDataPara;
	int m_iTestxx=10;
	int m_iTestyy=20;
	float fDotJiangeXiShu;
	int iDispDotCnt;
	float fPileTopLineY;
	float fPileBottomLineY;
	/**
	 * TouchDown sets this and m_iMoveStartPosX to the same touch X, so during a drag the line sits
	 * at the finger's current X.
	 */
	int m_iCeLiangLineStartX0;
	int m_iCeLiangLineX;				//测量线中心位置
	/**
	 * Screen X of the real pile bottom; positions from m_fCeLiangLineXmin to here map linearly
	 * onto 0..fPileLenth metres.
	 */
	float m_fCeLiangLineMoNiPileBottom;		//虚拟桩低坐标
	/**
	 * Limits are set by myDrawMoNiZhuang and read by the line clamping in myDrawCeliangLine and
	 * TouchMove; they stay 0 until the first draw.
	 */
	float m_fCeLiangLineXmax;				//测量线左右最大范围
	float m_fCeLiangLineXmin;
	/**
	 * Set by the first initDisp call, after which initDisp does nothing.
	 */
	private boolean m_bInitPara=false;
	ClasAppDataPara AppDatPara;
	Context mContext;
	/**
	 * Scale for text sizes and label offsets, taken from the application's density with a ±0.15
	 * adjustment.
	 */
	float fDispDensity;
	/**
	 * Time of the last accepted move, used to accept at most one line update every 50 ms.
	 */
	long m_lastMoveLongTime;
	/**
	 * Paint for the waveform segments drawn by FomatDisp; only the two-argument constructor
	 * creates it.
	 */
	private Paint painttest;
	/**
	 * Touch X recorded on ACTION_DOWN; TouchMove measures the drag from here.
	 */
	int m_iMoveStartPosX;

    /**
     * Stores only the context; AppDatPara, fDispDensity, m_iCurChuiNo and the waveform paint are
     * set by the two-argument constructor alone.
     */
    public clas_browse30_wave(Context context) {
        super(context);
    	mContext=context;
    }
    public clas_browse30_wave(Context context, AttributeSet attrs) {
        super(context, attrs);
    	mContext=context;
        // In a layout editor it stops here, before any application data is read.
        if (this.isInEditMode()) return;
        AppDatPara = (ClasAppDataPara)(mContext.getApplicationContext());
        fDispDensity=AppDatPara.fDispDensity;
        // Example: an application density of 2.0 becomes 1.85 when installType contains "DT52" and
        // 2.15 otherwise.
        if (ClasAppDataPara.App.installType.contains("DT52"))
        {
        	fDispDensity-=0.15f;  //52安装尺寸分辨率小点
        }
        else
        	fDispDensity+=0.15f;
        // -1 means no record; onDraw, myDrawMoNiZhuang and FomatDisp all return early on a
        // negative index.
        m_iCurChuiNo = -1;
        if (AppDatPara.ListChuiDatPara.size() > 0)
        {
        	m_iCurChuiNo = AppDatPara.m_iHighLightChuiNo;
        }
		// The stroke width is set to 5 and then to 2, so the waveform is drawn 2 px wide, black,
		// without anti-aliasing.
		painttest =new Paint();
		painttest.setStrokeWidth(5);
		painttest.setStyle(Paint.Style.STROKE);
		painttest.setColor(Color.BLACK);
		painttest.setStrokeWidth(2);
		painttest.setAntiAlias(false);
   }
    
    
    
    /**
     * Stores only the context, as the one-argument constructor does.
     */
    public clas_browse30_wave(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    	mContext=context;
        
    }

	/**
	 * Creates the cursor paint, matrix and background bitmap and resets the line to X 0; because
	 * it runs once, the bitmap keeps the size in effect at the first call.
	 */
	private void initDisp() {
		if (m_bInitPara) return;
		m_bInitPara=true;
		m_bDispModeV=true;
		m_CursorPaint = new Paint();
		m_CursorPaint.setAntiAlias(true);
		m_DispMatrix=new Matrix();
		m_AllBitmap= Bitmap.createBitmap(m_iDispWidth, m_iDispHeight, Bitmap.Config.ARGB_8888);
		m_iCeLiangLineX=0;
		m_lastMoveLongTime=0;
	}
	/**
	 * The call order matters. FomatDisp must run before myDrawMoNiZhuang, which reads the tick
	 * arrays and fXuNiZhuangLenth it computes, and before myDrawZuoBiaoKeDu, which prints
	 * m_dKeduY. myDrawMoNiZhuang must run before myDrawCeliangLine, because it sets the line
	 * limits the clamp uses in the same frame.
	 */
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!m_bInitPara) initDisp();
        // Without a record nothing is drawn, not even the background.
        if (m_iCurChuiNo<0) return;
        m_AllBitmap.eraseColor(Color.rgb(240, 240, 240));
        canvas.drawBitmap(m_AllBitmap, m_DispMatrix, m_CursorPaint);
        if (isInEditMode()) return;
        Log.i("fei", "放大模式锤号：" + m_iCurChuiNo);
        m_chuiDataPara=AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);
        
        m_bDispModeV=m_chuiDataPara.bDispModeV;
        // Velocity and acceleration unit conversions in myDrawCeliangLine and FomatDisp divide by
        // these two values.
        m_dSampleHz=m_chuiDataPara.iSampHz*1000.0;
        m_dDevAmp=m_chuiDataPara.iDevAmp;
        myDrawZuoBiao(canvas);
        FomatDisp(canvas);
    	myDrawMoNiZhuang(canvas);
        myDrawZuoBiaoKeDu(canvas);
        myDrawCeliangLine(canvas);
    }
	
	
	
	/**
	 * Draws the red measurement line and three labels beside it: depth in metres, round-trip time
	 * in ms, and the signal value at that sample in the current unit.
	 */
	void myDrawCeliangLine(Canvas canvas)
	{ 
		Paint painttest=new Paint();
		painttest.setColor(Color.RED);
		painttest.setStrokeWidth(2);
		painttest.setAntiAlias(false);
		painttest.setTextSize(15*fDispDensity);
		  
		// The line runs from 1/10 of the height down to 25/30, the Y where myDrawMoNiZhuang draws
		// the bar.
		int iaddr_y1=m_iDispHeight/10;
		int iaddr_y2=m_iDispHeight*25/30;
		// Clamps again here because SetChuiNo or a resize can leave the line outside the limits
		// set in this frame.
		if (m_iCeLiangLineX>m_fCeLiangLineXmax) m_iCeLiangLineX=(int)m_fCeLiangLineXmax;
		if (m_iCeLiangLineX<m_fCeLiangLineXmin) m_iCeLiangLineX=(int)m_fCeLiangLineXmin;
		canvas.drawLine(m_iCeLiangLineX, iaddr_y1, m_iCeLiangLineX,iaddr_y2, painttest);
		// Linear map from bar left to pile bottom. Example: xmin 100, bottom 400, fPileLenth 12
		// and line at 250 give 6 m; past the bottom, up to xmax, the value exceeds the pile
		// length.
		float fPos=m_chuiDataPara.fPileLenth*(m_iCeLiangLineX-m_fCeLiangLineXmin)/(m_fCeLiangLineMoNiPileBottom-m_fCeLiangLineXmin);
		// Round-trip time in ms, 2·depth/speed. Example: 6 m at fWaveSpeed 4000 gives 3.00 ms.
		float fTime=fPos*2*1000.0f/m_chuiDataPara.fWaveSpeed;
		// Values under 0.01 are forced to 0 so the labels read 0.00.
		if (fPos<0.01) fPos=0;
		if (fTime<0.01) fTime=0;
	    DecimalFormat declFmtdd = new DecimalFormat("0.00"); 
	 	String strbuf=declFmtdd.format(fPos);
	 	// Near the right limit the labels move to the left of the line. Example: with density 1.5
	 	// this starts 95 px before xmax, and the offset becomes −85 instead of 8.
	 	float fDispMaxPos=m_fCeLiangLineXmax-15*4*fDispDensity-5;
	 	int iOffSetPos=8;
	 	if (m_iCeLiangLineX>fDispMaxPos) iOffSetPos=-1*((int)(15*4*fDispDensity)-5);
	 	//测量线的深度参数
	 	painttest.setColor(Color.RED);
	 	canvas.drawText(strbuf+"m", m_iCeLiangLineX+(iOffSetPos), iaddr_y1+10*fDispDensity, painttest);
	 	strbuf=declFmtdd.format(fTime);
	 	painttest.setColor(Color.GRAY);
	 	canvas.drawText(strbuf+"ms", m_iCeLiangLineX+(iOffSetPos), iaddr_y1+26*fDispDensity, painttest);
	 	//测量线处的速度或加速度参数
	 	float fbuf=(m_iCeLiangLineX-m_iDispWidth/8)/m_fDotJiangeXiShu;
	 	int iPileTopOffSetDotCnt=(int)fbuf;
		int iCeliangDateIndex=m_iDataPileTopPos+iPileTopOffSetDotCnt;
		// The cap at 2045 keeps the index inside the 2048-sample buffers.
		if (iCeliangDateIndex>2040+5) iCeliangDateIndex=2040+5;
		double fddbuf=0;
		double dCeLiangValue=0;
		if (m_bDispModeV) 
		{
			// Reads the buffers as the last FomatDisp left them, after filtering and
			// amplification, and negates the sample whether or not bFanXiang is set.
			fddbuf=m_fVbuf[iCeliangDateIndex];
			fddbuf=-1*fddbuf;
			// Same scaling that FomatDisp uses for m_dKeduY, so the readout is in the same units
			// as the axis label; the velocity form also divides by the sample rate and multiplies
			// by 100.
			dCeLiangValue=2.5*fddbuf*1000.0*9.8/(m_dSampleHz*3.2768E06*m_dDevAmp)*100.0*3.0606062412261963;
		}
		else
		{
			fddbuf=m_fAbuf[iCeliangDateIndex];
			fddbuf=-1*fddbuf;
			dCeLiangValue=2.5*fddbuf*1000.0*9.8/(m_dDevAmp*3.2768E06)*3.0606062412261963;
		}
		DecimalFormat declFmtdd1 = new DecimalFormat("0.000"); 
		// Multiplying by 100 and dividing by 100.0 leaves the value as it is; the three-decimal
		// format does the rounding.
		dCeLiangValue=dCeLiangValue*100/100.0;
		strbuf=declFmtdd1.format(dCeLiangValue);
		
	 	painttest.setColor(Color.GRAY);
	 	if (m_bDispModeV) 
	 		canvas.drawText(strbuf+"cm/s", m_iCeLiangLineX+(iOffSetPos), iaddr_y1+42*fDispDensity, painttest);
	 	else 
	 		canvas.drawText(strbuf+"m/s²", m_iCeLiangLineX+(iOffSetPos), iaddr_y1+42*fDispDensity, painttest);
	 	
	}

    
    /**
     * Because m_iDispWidth and m_iDispHeight are static, a size that another instance has already
     * stored does not trigger initDisp here; onDraw then calls it itself.
     */
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Every new non-empty size updates the shared width and height.
		if ((w!=m_iDispWidth||h!=m_iDispHeight)&&w>0&&h>0)
		{
			m_iDispWidth=w;
			m_iDispHeight=h;
			initDisp();
		}

	}


	/**
	 * Outside the wave-speed measuring mode, the line goes back to the left limit from the last
	 * draw; the new index is used on the next onDraw.
	 */
	public void SetChuiNo(int iChuiNo)
	{
		if (!AppDatPara.PilePara.bDispModeCeBosu) m_iCeLiangLineX=(int)m_fCeLiangLineXmin;
	    m_iCurChuiNo=iChuiNo;
		invalidate();
	}
	
	////////////////////////////////////////////////////////
	void myDrawZuoBiao(Canvas canvas)
	{ 
		// Draws the Y axis at width/20 with an arrowhead and a short tick at 1/10 of the height,
		// plus a horizontal baseline at half height. The baseline is the same fDispBaseLine that
		// FomatDisp draws zero at, and the tick is where −fYYMaxV lands (0.5h − 0.4h).
		Paint painttest=new Paint();
		painttest.setColor(Color.GRAY);
		painttest.setStrokeWidth(2);
		painttest.setAntiAlias(false);
		int iaddr_x=m_iDispWidth/20;
		canvas.drawLine(iaddr_x, 10, iaddr_x, m_iDispHeight*7/8, painttest);
		canvas.drawLine(0, m_iDispHeight/2, m_iDispWidth, m_iDispHeight/2, painttest);
		
		canvas.drawLine(iaddr_x, 10, iaddr_x-5, 25, painttest);
		canvas.drawLine(iaddr_x, 10, iaddr_x+5, 25, painttest);
		
		canvas.drawLine(iaddr_x, m_iDispHeight*1/10, iaddr_x+5, m_iDispHeight*1/10, painttest);
	}
	/**
	 * Prints the unit and m_dKeduY next to the 1/10-height tick; values of 10 and above get a
	 * wider left offset for the extra digit.
	 */
	void myDrawZuoBiaoKeDu(Canvas canvas)
	{ 
		Paint painttest=new Paint();
		painttest.setStrokeWidth(5);
		painttest.setColor(Color.GRAY);
		painttest.setStrokeWidth(2);
		painttest.setAntiAlias(false);
		painttest.setTextSize(12*fDispDensity);
		painttest.setColor(Color.BLACK);
		int iaddr_x=m_iDispWidth/20;
		if (m_bDispModeV)
		{
		    DecimalFormat decimalFormat = new DecimalFormat("0.00"); 
		 	String strbuf=decimalFormat.format(m_dKeduY);
		 	canvas.drawText("cm/s", iaddr_x+7, 13*fDispDensity, painttest);
		 	painttest.setTextSize(9*fDispDensity);
		 	if (m_dKeduY>9.99) canvas.drawText(strbuf, iaddr_x-24*fDispDensity, 5+m_iDispHeight*1/10, painttest);
		 	else canvas.drawText(strbuf, iaddr_x-19*fDispDensity, 5+m_iDispHeight*1/10, painttest);
		}
		else
		{
		    DecimalFormat decimalFormat = new DecimalFormat("0.00"); 
		 	String strbuf=decimalFormat.format(m_dKeduY);
		 	canvas.drawText("m/s²", iaddr_x+7, 13*fDispDensity, painttest);
		 	painttest.setTextSize(9*fDispDensity);
		 	if (m_dKeduY>9.9) canvas.drawText(strbuf, iaddr_x-19*fDispDensity, 5+m_iDispHeight*1/10, painttest);
		 	else canvas.drawText(strbuf, iaddr_x-16*fDispDensity, 5+m_iDispHeight*1/10, painttest);  
		}
	}
	/**
	 * Draws the pile bar, its ticks, depth labels, time labels and the dashed lines from ticks up
	 * to the waveform, all from fields FomatDisp set earlier in the same frame.
	 */
	void myDrawMoNiZhuang(Canvas canvas)
	{ 
		if (m_iCurChuiNo<0) return;
		float fXuNiZhuangDispLenth=fXuNiZhuangLenth;
	    float fZhuangtopleft=m_iDispWidth/8.0f;
	    float fZhuangDispkuandu;
	    // Chooses between the same two bar widths as FomatDisp, so tick X offsets computed there
	    // line up with this bar.
	    if (AppDatPara.sysPara.bWaveWidthLaSheng==1) 
	    	//拉伸百分之六十五
	    	fZhuangDispkuandu=m_iDispWidth*13.0f/20.0f;
        else  
        	fZhuangDispkuandu=m_iDispWidth*8.0f/20.0f;
	 	// Example: width 800 with stretching gives left 100 and bar width 520; fPileLenth 12.3
	 	// over virtual length 12.5 puts the bottom at 100 + 511.68 = 611.68.
	 	float fPileBottomLineX=fZhuangtopleft+m_chuiDataPara.fPileLenth*fZhuangDispkuandu/fXuNiZhuangDispLenth;
	 	float fPileBottomLineY=fZhuangtopleft+fZhuangDispkuandu;
		//画坐标体
		   m_fCeLiangLineMoNiPileBottom=fPileBottomLineX;	 
		   m_fCeLiangLineXmax=m_iDispWidth-5;
		   m_fCeLiangLineXmin=fZhuangtopleft;
		   // Bar top at 25/30 of the height and 9·density tall; the tick and label offsets below
		   // are measured from this Y.
		   float fZhuangBottomPos=m_iDispHeight*25.0f/30.0f;
		   float fzhuangBottomhigh=9*fDispDensity;
		   Paint painttest=new Paint();
		   painttest.setStrokeWidth(2);
		   painttest.setStyle(Paint.Style.FILL);

		   // A label is drawn only when averaging is on and the last record in the list is shown;
		   // the number printed is the list size minus one.
		   if ((AppDatPara.sysPara.bDispAvgWave==1)&&
					(m_iCurChuiNo==AppDatPara.ListChuiDatPara.size()-1))
		   {
			   painttest.setColor(Color.GRAY);
			   painttest.setTextSize(30*fDispDensity);
			   String strbuf=(AppDatPara.ListChuiDatPara.size()-1)+mContext.getString(R.string.chuiAvgBo);
			   canvas.drawText(strbuf,(m_iDispWidth-180*fDispDensity)/2.0f,60*fDispDensity, painttest);   
		   }
		   if (m_bDispModeV) painttest.setColor(Color.rgb(0, 0, 130));
		   else painttest.setColor(Color.GRAY);
		   canvas.drawRect(fZhuangtopleft-1, fZhuangBottomPos, fPileBottomLineX+2, fZhuangBottomPos+fzhuangBottomhigh, painttest);
		   painttest.setColor(Color.GRAY);
		   // Small ticks are drawn only where they fall left of the real pile bottom, since the
		   // last tick sits at the bottom itself.
		   for (int i=0;i<=iKeduValidDotCnt;i++)
		   {
			   if ((fPileKeduLineX[i]+fZhuangtopleft)<fPileBottomLineX)
			   canvas.drawLine(fPileKeduLineX[i]+fZhuangtopleft, fZhuangBottomPos, fZhuangtopleft+fPileKeduLineX[i], fZhuangBottomPos-5, painttest);
		   }
		   ///////////////////////////////////////////////////////////////
		   //////     画深度刻度

		   painttest.setColor(Color.GRAY);
		   painttest.setTextSize(10*fDispDensity);
		   DecimalFormat decimalFormat = new DecimalFormat("0.0"); 
		   // After translating to the bar's left edge and rotating −90°, drawing at (−a, x) puts
		   // text a pixels below the bar at tick offset x, reading upward.
		   canvas.save();
		   canvas.translate(fZhuangtopleft, fZhuangBottomPos);
	       canvas.rotate(-90);
	       Paint paint=new Paint();
	       paint.setAntiAlias(true); // 设置画笔为抗锯齿
	       paint.setStyle(Paint.Style.STROKE); // 设置画笔风格
	       paint.setTextSize(12*fDispDensity); // 设置字体大小
	       paint.setColor(Color.rgb(0, 0,200)); // 设置画笔颜色
	       // Even ticks get blue depth labels. Labels stop once a tick comes within 10·density of
	       // the bottom tick, leaving room for the pile length label drawn next.
	       for (int i=0;i<iKeduValidDotCnt;i+=2)
	       {
	    	   float fbuf=fKeduStepLenth*i;
	    	   if (fPileKeduLineX[i]>(fPileKeduLineX[iKeduValidDotCnt]-10*fDispDensity)) break;
	    	   String strbuf=decimalFormat.format(fbuf);
	    	   if (fbuf<10)
	    	       canvas.drawText(strbuf, -27*fDispDensity, fPileKeduLineX[i]+5*fDispDensity, paint);
	    	   else
	    	       canvas.drawText(strbuf, -34*fDispDensity, fPileKeduLineX[i]+5*fDispDensity, paint);
	         }
	       DecimalFormat declFmtdd = new DecimalFormat("0.00"); 
	       String strbuf=declFmtdd.format(m_chuiDataPara.fPileLenth);
	       if (m_chuiDataPara.fPileLenth<10)
	       canvas.drawText(strbuf, -34*fDispDensity, fPileBottomLineX-fZhuangtopleft+5*fDispDensity, paint);
	       else canvas.drawText(strbuf, -38*fDispDensity, fPileBottomLineX-fZhuangtopleft+5*fDispDensity, paint);
	       
	       // 画笔颜色
	       paint.setColor(Color.rgb(160, 160, 160)); 
		   // The extra i++ inside the body makes this visit odd ticks 1, 3, 5…, drawn in gray.
		   for (int i=0;i<iKeduValidDotCnt;i++)
		   {
			   i++;
			   float fbuf=fKeduStepLenth*i;
			   if (fPileKeduLineX[i]>(fPileKeduLineX[iKeduValidDotCnt]-10*fDispDensity)) break;
	    	   String strbuf1=decimalFormat.format(fbuf);
	    	   if (fbuf<10)
	    	       canvas.drawText(strbuf1, -27*fDispDensity, fPileKeduLineX[i]+5*fDispDensity, paint);
	    	   else
	    	       canvas.drawText(strbuf1, -34*fDispDensity, fPileKeduLineX[i]+5*fDispDensity, paint);
		   }
	       canvas.restore();
	       String strLabel = mContext.getString(R.string.zhuangDing);
		   canvas.drawText(strLabel, fZhuangtopleft-28*fDispDensity, fZhuangBottomPos+7*fDispDensity, painttest);
		   canvas.drawText("(m)", fZhuangtopleft-28*fDispDensity, fZhuangBottomPos+18*fDispDensity, painttest);
	       strLabel = mContext.getString(R.string.zhuangDi);
		   canvas.drawText(strLabel, fPileBottomLineX+4*fDispDensity, fZhuangBottomPos+8*fDispDensity, painttest);

		   painttest.setColor(Color.BLACK);
           String time = mContext.getString(R.string.time);
           strLabel = time + "(ms)";
		   canvas.drawText(strLabel, fZhuangtopleft-50*fDispDensity, fZhuangBottomPos+45*fDispDensity, painttest);
		   // Time labels go on even ticks as depth·2·1000/fWaveSpeed. Example: step 0.5 at tick 4
		   // is 2 m, which is 1.00 ms at 4000. When a tick nears the last one, the pile's own
		   // round-trip time is printed there instead and the loop ends.
		   for (int i=0;i<=iKeduValidDotCnt;i++)
		   {
			   if (fPileKeduLineX[i]>(fPileKeduLineX[iKeduValidDotCnt]-19*fDispDensity)) 
			   {
				   strbuf=declFmtdd.format(m_chuiDataPara.fPileLenth*2*1000.0f/m_chuiDataPara.fWaveSpeed);
				   canvas.drawText(strbuf, fZhuangtopleft+fPileKeduLineX[iKeduValidDotCnt]-6*fDispDensity, 45*fDispDensity+fZhuangBottomPos, painttest);
				   break;
			   }
			   if ((i%2)==0)
			   {
				   float fWaveTimeKeDu=fKeduStepLenth*i*2*1000.0f/m_chuiDataPara.fWaveSpeed;
				   strbuf=declFmtdd.format(fWaveTimeKeDu);
				   if (fWaveTimeKeDu>9.99)
				       canvas.drawText(strbuf, fZhuangtopleft+fPileKeduLineX[i]-11*fDispDensity, 45*fDispDensity+fZhuangBottomPos, painttest);
				   else
				       canvas.drawText(strbuf, fZhuangtopleft+fPileKeduLineX[i]-8*fDispDensity, 45*fDispDensity+fZhuangBottomPos, painttest);
			   }
		   }
		   if (!m_bDispModeV)
		   {
			   painttest.setTextSize(12*fDispDensity);
			   painttest.setColor(Color.RED);
			   strbuf = mContext.getString(R.string.aQuXian);
			   canvas.drawText(strbuf, fZhuangtopleft+(fPileBottomLineX-fZhuangtopleft)/2.0f-30*fDispDensity, fZhuangBottomPos+1*fDispDensity, painttest);
		   }
		   /////////////////////////////////////////////////////////////////
		   //虚线
		   // 创建一个画笔
           Paint paintkedu = new Paint();
           // Dashed lines join the bar to the curve at each tick's waveform Y. This first loop
           // covers odd ticks in gray, and the next one, which increments before its body, covers
           // even ticks in blue.
           PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5},1);  
           // 设置路径效果
           paintkedu.setColor(Color.rgb(160, 160, 160)); // 画笔颜色
           paintkedu.setStrokeWidth(2); // 设置笔触宽度
           Path path = new Path(); // 创建路径路由
           paintkedu.setStyle(Paint.Style.STROKE);
           paintkedu.setPathEffect(effects); // 设置路径效果
           // 根据控制点绘制

           for (int i=1;i<iKeduValidDotCnt;++i)
           { 
        	   if (fPileKeduLineX[i]>(fPileKeduLineX[iKeduValidDotCnt]-10*fDispDensity)) break;
        	   path.moveTo(fPileKeduLineX[i]+fZhuangtopleft, fZhuangBottomPos-6);
        	   path.lineTo(fPileKeduLineX[i]+fZhuangtopleft, fPileKeduLineY[i]);
	           i++;//隔一个刻度画一条虚线
           }
           canvas.drawPath(path, paintkedu);
		   //虚线
		   // 创建一个画笔
           Paint paintkedu22 = new Paint();
           PathEffect effects22 = new DashPathEffect(new float[] { 5, 5, 5, 5},1);  
           // 设置路径效果
           paintkedu22.setColor( Color.rgb(0, 0, 200)); // 画笔颜色
           paintkedu22.setStrokeWidth(2); // 设置笔触宽度
           Path path22 = new Path(); // 创建路径路由
           paintkedu22.setStyle(Paint.Style.STROKE);
           paintkedu22.setPathEffect(effects22); // 设置路径效果
           // 根据控制点绘制

           for (int i=1;i<iKeduValidDotCnt;++i)
           { i++;  //隔一个刻度画一条虚线
        	   if (fPileKeduLineX[i]>(fPileKeduLineX[iKeduValidDotCnt]-10*fDispDensity)) break;
        	   path22.moveTo(fPileKeduLineX[i]+fZhuangtopleft, fZhuangBottomPos-6);
        	   path22.lineTo(fPileKeduLineX[i]+fZhuangtopleft, fPileKeduLineY[i]);
           }
           canvas.drawPath(path22, paintkedu22);
           
           
		   //顶线
		   painttest.setColor(Color.rgb(0, 0,200));
		   // Dashed blue verticals at the pile top and at the real pile bottom, each from the
		   // waveform's Y at that point down to the bar.
		   Path path2 = new Path(); // 创建路径路由
           painttest.setStyle(Paint.Style.STROKE);
           painttest.setPathEffect(effects); // 设置路径效果
           path2.moveTo(fZhuangtopleft,fPileKeduLineY[0]);
           path2.lineTo(fZhuangtopleft, fZhuangBottomPos-5);
           path2.moveTo(fPileKeduLineX[iKeduValidDotCnt]+fZhuangtopleft,fPileKeduLineY[iKeduValidDotCnt]);
           path2.lineTo(fPileKeduLineX[iKeduValidDotCnt]+fZhuangtopleft, fZhuangBottomPos);
           canvas.drawPath(path2, painttest);
	}
	/**
	 * Finds the pile-top sample in the current velocity buffer and the range of samples that fills
	 * the display width, writing the first and the one-past-last index into the array arguments.
	 * It returns the number of samples in one round trip over fPileLenth, truncated. FomatDisp
	 * calls it before filtering and keeps only the two indices.
	 */
	public int JiSuanDispDotNum(int []iStartPos,int [] iStopPos)
	{
		int iCnt=0;
		int j;
		double nfMinV=0,nfMinIndex=0;
		for (j=0;j<600;j++)
		{
			if (m_fVbuf[j]<nfMinV)
			{
				nfMinV=m_fVbuf[j];
			}
		}
		// The threshold is a quarter of the lowest value in the first 600 samples. Example: a
		// minimum of −800 gives −200; if nothing is negative the threshold is 0, nothing passes,
		// and the top falls back to 5.
		double dEth=nfMinV/4;  //桩顶判定门限
		double dMinVbuf=0;
		// Tracks the lowest sample inside a run below the threshold. After more than 3 samples in
		// the run it stops when the next four steps rise strictly, or when the run ends; a shorter
		// run resets the search.
		for (j=2;j<1000;j++)  //定位桩顶在修正后数据中的位置
		{
			if (m_fVbuf[j]<dEth)
			{
				if (m_fVbuf[j]<dMinVbuf)
				{
					dMinVbuf=m_fVbuf[j];
					nfMinIndex=j;//最小值位置
				}
				iCnt++;
				if (iCnt>3)
				if ((m_fVbuf[j]<m_fVbuf[j+1])&&(m_fVbuf[j+1]<m_fVbuf[j+2])&&(m_fVbuf[j+2]<m_fVbuf[j+3])
						&&(m_fVbuf[j+3]<m_fVbuf[j+4])) 
				{
					break;
				}
			}
			else
			{
				if (iCnt>3) break;
				iCnt=0;
				dMinVbuf=0;
			}
		}
		// Reaching 1000 means no qualifying run, so the index falls back to 5; indices of 5 or
		// less also become 5.
		if (j>=1000) nfMinIndex=3;
		int iDataPileTopPos;
		if (nfMinIndex>5&&nfMinIndex<1000) iDataPileTopPos=(int)nfMinIndex;
		else iDataPileTopPos=5;
		float fBoSu=m_chuiDataPara.fWaveSpeed;
		float fZhuangChang=m_chuiDataPara.fPileLenth;
		float fPingLv=m_chuiDataPara.iSampHz;
		float fZhuangDispkuandu;
		if (AppDatPara.sysPara.bWaveWidthLaSheng==1) 
			//波形显示拉伸
			fZhuangDispkuandu=m_iDispWidth*13.0f/20.0f;
        else 
        	//波形显示不拉伸
        	fZhuangDispkuandu=m_iDispWidth*8.0f/20.0f;
	    float fMaxDispHigh=m_iDispHeight*0.4f;
        float fDispBaseLine=m_iDispHeight*0.5f;
        float fZhouqi=1.0f/fPingLv/1000.0f;
        // Samples in one round trip, 2L/c divided by the sample period. Example: 10 m at 4000 with
        // iSampHz 20 gives 5 ms / 0.05 ms = 100 samples.
        float fYouXiaoDotCnt=2.0f*fZhuangChang/fBoSu/fZhouqi;  
        //20 代表桩底离显示边缘的距离系数
        float fAllDispDotCnt;
        // The bar covers 13/20 or 8/20 of the width, so scaling by 20/13 or 20/8 gives samples for
        // the full width. Example: 100 becomes 153 or 250.
        if (AppDatPara.sysPara.bWaveWidthLaSheng==1)
            fAllDispDotCnt=20*fYouXiaoDotCnt/13;
    	else  
    	    fAllDispDotCnt=20*fYouXiaoDotCnt/8;
        
        float fDotJiangeXiShu=fZhuangDispkuandu/fYouXiaoDotCnt;


        int iDispAllDotCnt=(int)fAllDispDotCnt;
        if (iDispAllDotCnt>2048) iDispAllDotCnt=2048-1;
        if (iDispAllDotCnt<20) iDispAllDotCnt=20;

        // Shifts the trace so the pile-top sample lands at width/8. Example: top 40 at 5.2 px per
        // sample gives 100 − 208 = −108.
        float fPileTopOffset=(m_iDispWidth/8.0f)-(iDataPileTopPos*fDotJiangeXiShu);
        int iValidDotCnt=0;
 	    int i=0,j1=0;
 	     
    	// The first sample with a positive X starts the range (21 in the example, since 21·5.2 =
    	// 109.2), and counting stops one past the display total.
    	for (i=0;i<2048;i++)    
 	    {
            float fbuf = i*fDotJiangeXiShu + fPileTopOffset;
            if (fbuf<=0)  continue;
 		    if (iValidDotCnt==0) 
 		    {
 			    iStartPos[0]=i;
 		    }
 		    iValidDotCnt++; if (iValidDotCnt>iDispAllDotCnt) break; 
		}

 	    if (iValidDotCnt<5) iValidDotCnt=5;
 	    j1=iStartPos[0]+iValidDotCnt;
 	    iStopPos[0]=j1;
 		return (int)fYouXiaoDotCnt;
	}
	/**
	 * Rebuilds the buffers from the record and filters them, locates the pile top and removes
	 * ringing before it. It then applies optional exponential gain, maps the samples to screen
	 * points with the painttest field and sets the tick arrays and axis scale. It returns true
	 * whether or not a record is selected.
	 */
	public boolean FomatDisp(Canvas canvas)
	{  
		if (m_iCurChuiNo<0) return true;
		int k=0;
	    m_dSampleHz=(m_chuiDataPara.iSampHz*1000.0);
		// The iVDat copy is replaced two lines down by the array Utl_SuanFa.Va2VD returns from the
		// acceleration buffer.
		for (k=0;k<2048;k++)
		{
			m_fVbuf[k] =(float)m_chuiDataPara.iVDat[k];
			m_fAbuf[k]=(float)m_chuiDataPara.iADat[k];
		}
     	Utl_SuanFa.JiaSuDuRemoveDC(m_fAbuf);
		m_fVbuf=Utl_SuanFa.Va2VD(m_fAbuf,m_fAbuf.length);
		////////////////////////////////////////////////////////
		int iStartPos[]=new int[2],iStopPos[]=new int[2];
		JiSuanDispDotNum(iStartPos,iStopPos);
		m_chuiDataPara.iStopIndex=iStopPos[0];
		m_chuiDataPara.iStartIndex=iStartPos[0];
     	/////////////////////////////////
		if (m_chuiDataPara.iLowFilter>5)    //滤波	
	          m_fVbuf =Utl_SuanFa.LowFilter56(m_fVbuf, m_chuiDataPara.iLowFilter, 0, m_chuiDataPara.iSampHz*1000.0);//滤低频
		if (m_chuiDataPara.iHightFilter>5)
	          m_fVbuf =Utl_SuanFa.LowFilter56(m_fVbuf, 0, m_chuiDataPara.iHightFilter, m_chuiDataPara.iSampHz*1000.0);//滤高频 
        
		//////重新修正桩顶点位置
		double nfMinV=0,nfMinIndex=0;
		int iCnt=0,j,k1;
		for (j=0;j<600;j++)
		{
			if (m_fVbuf[j]<nfMinV)
			{
				nfMinV=m_fVbuf[j];
			}
		}
		double dEth=nfMinV/4;  //桩顶判定门限
		double dMinVbuf=0;
		for (j=2;j<1000;j++) 
		{
			if (m_fVbuf[j]<dEth)
			{
				if (m_fVbuf[j]<dMinVbuf) {dMinVbuf=m_fVbuf[j];nfMinIndex=j;}
				iCnt++;
				if (iCnt>3) 
				if ((m_fVbuf[j]<m_fVbuf[j+1])&&(m_fVbuf[j+1]<m_fVbuf[j+2])&&(m_fVbuf[j+2]<m_fVbuf[j+3])&&(m_fVbuf[j+3]<m_fVbuf[j+4])) break;
			}
			else
			{
				if (iCnt>3) break;
				iCnt=0;dMinVbuf=0;
			}
		}
		if (j>=1000) nfMinIndex=3;
		if (nfMinIndex>5&&nfMinIndex<1000) m_iDataPileTopPos=(int)nfMinIndex;
        else m_iDataPileTopPos=5;
		int iDataPileTopPos=m_iDataPileTopPos;
		// Scanning back from the pile top, the first sample above 5 starts a clear-out: from there
		// down to index 0, every sample whose magnitude exceeds 5 is set to 1.
		if (iDataPileTopPos>5) //去桩头震荡
		{
			for (j=iDataPileTopPos;j>=0;j--)
			  if (m_fVbuf[j]>5)
			  {
				  for (k1=j;k1>=0;k1--)
				  {    
					  if (Math.abs(m_fVbuf[k1])>5) m_fVbuf[k1]=1;
				  }
				  break;
			  }
		}
		//////////////////////////////////////////////////////////////////
        float fBoSu=m_chuiDataPara.fWaveSpeed;

        // The tick step depends on pile length; 80 m and longer use 5 m.
        if (m_chuiDataPara.fPileLenth<2) fKeduStepLenth=0.1f;
        if ((m_chuiDataPara.fPileLenth>=2)&&(m_chuiDataPara.fPileLenth<5))  fKeduStepLenth=0.2f;
        if ((m_chuiDataPara.fPileLenth>=5)&&(m_chuiDataPara.fPileLenth<8))  fKeduStepLenth=0.3f;
        if ((m_chuiDataPara.fPileLenth>=8)&&(m_chuiDataPara.fPileLenth<15))  fKeduStepLenth=0.5f;
        if ((m_chuiDataPara.fPileLenth>=15)&&(m_chuiDataPara.fPileLenth<30))  fKeduStepLenth=1;
        if ((m_chuiDataPara.fPileLenth>=30)&&(m_chuiDataPara.fPileLenth<50))  fKeduStepLenth=2;
        if ((m_chuiDataPara.fPileLenth>=50)&&(m_chuiDataPara.fPileLenth<80))  fKeduStepLenth=2.5f;       
        if (m_chuiDataPara.fPileLenth>=80)  fKeduStepLenth=5;
        //先放大10倍再缩小数据只保留一位小数
        int iStepTenths=(int)(fKeduStepLenth*10);        
        int ichang=(int)(((m_chuiDataPara.fPileLenth+fKeduStepLenth)-0.001)*10); 
        ichang=(ichang/iStepTenths)*iStepTenths;     
        fXuNiZhuangLenth=ichang/10.0f;

        
		///
		float fZhuangDispkuandu;
		float fPingLv=m_chuiDataPara.iSampHz;
		if (AppDatPara.sysPara.bWaveWidthLaSheng==1) 
	         fZhuangDispkuandu=m_iDispWidth*13.0f/20.0f;
        else  fZhuangDispkuandu=m_iDispWidth*8.0f/20.0f;
	    float fMaxDispHigh=m_iDispHeight*0.4f;
        float fDispBaseLine=m_iDispHeight*0.5f;
        float fZhouqi=1.0f/fPingLv/1000.0f;
        // Same scaling as JiSuanDispDotNum but with the rounded length, so the bar width spans
        // fXuNiZhuangLenth. Example: 12.5 m at 4000 and 20 kHz is 125 samples, and 520/125 gives
        // 4.16 px.
        float fYouXiaoDotCnt=2.0f*fXuNiZhuangLenth/fBoSu/fZhouqi;   
        float fAllDispDotCnt;
        if (AppDatPara.sysPara.bWaveWidthLaSheng==1)
            fAllDispDotCnt=20*fYouXiaoDotCnt/13;
    	else  
    	    fAllDispDotCnt=20*fYouXiaoDotCnt/8;
        
        float fDotJiangeXiShu=fZhuangDispkuandu/fYouXiaoDotCnt;
        m_fDotJiangeXiShu=fDotJiangeXiShu;
        int iDispAllDotCnt=(int)fAllDispDotCnt;
        if (iDispAllDotCnt>2048) iDispAllDotCnt=2048-1;
        if (iDispAllDotCnt<20) iDispAllDotCnt=20;

		////////////////////////////////////////////////////////////////////
		//只对应力波执行指数放大//先对原始数据进行指数放大
         if (m_bDispModeV)
		         if (m_chuiDataPara.iZhiShuFangDa>1)
		               this.m_fVbuf =ZhiShuFangDa(this.m_fVbuf, iDataPileTopPos, iDataPileTopPos+(int)fYouXiaoDotCnt, m_chuiDataPara.iZhiShuFangDa, m_chuiDataPara.iFangDaQidian);
         // Acceleration is derived again from the processed velocity buffer, so both modes show
         // the filtered result.
         m_fAbuf=Utl_SuanFa.V2VaD(m_fVbuf,m_fVbuf.length);

         int iValidDotCnt=0;
 	     float fPileTopOffset=clas_browse30_wave.m_iDispWidth/8.0f-iDataPileTopPos*fDotJiangeXiShu;
 	     double [] fDotBufX=new double[2048];
 	     double [] fDotBufY=new double[2048];
 	    Log.i("fei", "放大界面参数：" + m_iDispWidth +"      "+ m_iDispWidth+"     "+m_fDotJiangeXiShu+"     "+m_iDataPileTopPos );   
 	    // Starts at the sample that would fall on the Y axis at width/20. Example: width 800, 4.16
 	    // px per sample and top 40 give (40 − 100)/4.16 + 40 = 25; samples before it are not
 	    // plotted.
 	    int indexX=(int)((clas_browse30_wave.m_iDispWidth/20-clas_browse30_wave.m_iDispWidth/8)/m_fDotJiangeXiShu+m_iDataPileTopPos);
 	    Log.i("fei", "放大界面平移：" + indexX); 
 	    if ( indexX< 0) indexX = 0;
 	     for (j=indexX;j<2048;j++)    
 	     {
            float fbuf = j * fDotJiangeXiShu + fPileTopOffset;
            if (fbuf<=0) continue;
            fDotBufX[iValidDotCnt]=fbuf;
 		    //按反向设置取波形值
 		    if (m_bDispModeV) 
             {
 			   // bFanXiang set to 1 flips the sign of every plotted value.
 			   if (AppDatPara.sysPara.bFanXiang==1)
 				   fDotBufY[iValidDotCnt]=m_fVbuf[j]*-1.0;
 			   else
 		           fDotBufY[iValidDotCnt]=m_fVbuf[j];
            }
 		    else
 		    {
 		    	if (AppDatPara.sysPara.bFanXiang==1)
 		           fDotBufY[iValidDotCnt]=m_fAbuf[j]*-1.0;
 		        else
 		    	   fDotBufY[iValidDotCnt]=m_fAbuf[j];
 		    }
 		    // The count can reach iDispAllDotCnt + 1 before the loop breaks.
 		    iValidDotCnt++; if (iValidDotCnt>iDispAllDotCnt) break; 
		}
         // With fewer than 5 points, the padding points keep X 0 and a value of 0, which maps to
         // the baseline.
         if (iValidDotCnt<5) iValidDotCnt=5;

        //计算应力波最大值
         double fYYMaxV=10;
         for (j=0;j<iValidDotCnt;j++)
         {
     		if (Math.abs(fDotBufY[j])>fYYMaxV) fYYMaxV=Math.abs(fDotBufY[j]);
         }
         
 	    //换算为屏幕坐标
 		 for (j=0;j<iValidDotCnt;j++)
 	     {
    	  // Example with height 400: a value equal to fYYMaxV maps to 360, its negative to 40 (the
    	  // 1/10 tick), and 0 to 200.
    	  fDotBufY[j]=fMaxDispHigh*fDotBufY[j]/(float)fYYMaxV+fDispBaseLine;
		}
        
       //////////////////////////////////////////////////////////////////
 	     if (fXuNiZhuangLenth<0) fXuNiZhuangLenth=0.1f;
         
         if (fKeduStepLenth<0.1) fKeduStepLenth=1;
         // The extra 0.001 keeps a float quotient such as 12.5/0.5 from truncating to 24.
         iKeduValidDotCnt=(int)((fXuNiZhuangLenth+0.001)/fKeduStepLenth);
         Log.i("fei","个数：" + iKeduValidDotCnt+"    步长:"+ fKeduStepLenth+"      虚拟桩长："+fXuNiZhuangLenth);
         if (iKeduValidDotCnt>50) iKeduValidDotCnt=50;
         for (j=0;j<=iKeduValidDotCnt;j++)//最多五十个刻度
         {
        	 //刻度线
        	 int iposbuf=(int)(j*fYouXiaoDotCnt*(fKeduStepLenth+0.001)/fXuNiZhuangLenth)+iDataPileTopPos;
    	     fPileKeduLineX[j]=j*fZhuangDispkuandu/iKeduValidDotCnt;
    	     if (iposbuf>2000) 
    	    	 fPileKeduLineY[j]=clas_browse30_wave.m_iDispHeight/2;
    	     else
    	     {	 if (m_bDispModeV)
    	          {
    	    	  	   if (AppDatPara.sysPara.bFanXiang==1)
    	    	  		   fPileKeduLineY[j]=(float)(fDispBaseLine+(fMaxDispHigh*m_fVbuf[iposbuf]*-1.0f)/(float)fYYMaxV);
    	    	  	   else
    	    	   		   fPileKeduLineY[j]=(float)(fDispBaseLine+(fMaxDispHigh*m_fVbuf[iposbuf])/(float)fYYMaxV);
    	          }
                 else
                 {
                	 if (AppDatPara.sysPara.bFanXiang==1)
                		 fPileKeduLineY[j]=(float)(fDispBaseLine+(fMaxDispHigh*m_fAbuf[iposbuf]*-1.0f)/(float)fYYMaxV);
                	 else
                	     fPileKeduLineY[j]=(float)(fDispBaseLine+(fMaxDispHigh*m_fAbuf[iposbuf])/(float)fYYMaxV);
                 }
	         }
         }
         // The last tick is redone at the real fPileLenth rather than the rounded length, so its X
         // (12.3/12.5·520 = 511.68 in the example) and Y mark the actual pile bottom.
         int iposbuf=iDataPileTopPos+(int)(m_chuiDataPara.fPileLenth*fYouXiaoDotCnt/fXuNiZhuangLenth);
         if (iposbuf>2000) 
        	 fPileKeduLineY[iKeduValidDotCnt]=clas_browse30_wave.m_iDispHeight/2;
         else
         {
         	if (m_bDispModeV)
         	{
         		if (AppDatPara.sysPara.bFanXiang==1)
         		    fPileKeduLineY[iKeduValidDotCnt]=(float)(fDispBaseLine+(fMaxDispHigh*m_fVbuf[iposbuf]*-1.0f)/(float)fYYMaxV);
         	    else
         	    	fPileKeduLineY[iKeduValidDotCnt]=(float)(fDispBaseLine+(fMaxDispHigh*m_fVbuf[iposbuf])/(float)fYYMaxV);
         	}
            else
            {
         		if (AppDatPara.sysPara.bFanXiang==1)
          		   fPileKeduLineY[iKeduValidDotCnt]=(float)(fDispBaseLine+(fMaxDispHigh*m_fAbuf[iposbuf]*-1.0f)/(float)fYYMaxV);
          		else
          			fPileKeduLineY[iKeduValidDotCnt]=(float)(fDispBaseLine+(fMaxDispHigh*m_fAbuf[iposbuf])/(float)fYYMaxV);
            }
         }
         
        
         fPileKeduLineX[iKeduValidDotCnt]=m_chuiDataPara.fPileLenth*fZhuangDispkuandu/fXuNiZhuangLenth;
         

         // Full-scale value for the Y label from fYYMaxV, using the same conversions as the
         // measurement readout.
         if (m_bDispModeV)
        	  m_dKeduY=2.5*fYYMaxV*1000.0*9.8/(m_dSampleHz*3.2768E06*m_dDevAmp)*100.0*3.0606062412261963;
         else
        	  m_dKeduY=2.5*fYYMaxV*1000.0*9.8/(m_dDevAmp*3.2768E06)*3.0606062412261963;
         m_dKeduY=m_dKeduY*100/100.0;
         
         // Each point after the first is stored twice, as the end of one segment and the start of
         // the next, because drawLines takes four floats per segment. The last slot is a
         // zero-length copy of the final point.
         float fXPoint[] = new float[iValidDotCnt*4];
     	 //相邻点首尾相连组成线段
         fXPoint[0] = (float) fDotBufX[0];        
         fXPoint[1] = (float) fDotBufY[0];

         for (int i = 1; i < iValidDotCnt; i++) {
         		fXPoint[i * 4 - 2] = fXPoint[i * 4] = (float) fDotBufX[i];
         		fXPoint[i * 4 + 1] = (float)fDotBufY[i];
         		fXPoint[i * 4 - 1] = (float)fDotBufY[i];
         }
        fXPoint[iValidDotCnt * 4 - 2] = fXPoint[iValidDotCnt * 4 - 4];
        fXPoint[iValidDotCnt * 4 - 1] = fXPoint[iValidDotCnt * 4 - 3];
 		 
 		canvas.drawLines(fXPoint,painttest);
 	 	return true;
	}
////////////////////
	public double [] ZhiShuFangDa(double []fdata,int pileTop,int pileBottom,int iZhiShuFandDaBeiShu,int iFangdaQidian)
	{
		// Multiplies samples in place by a gain that rises exponentially to the full factor at
		// pileBottom and then falls back to 1 over a quarter of the pile span. Example: top 40,
		// bottom 140, factor 8 and no start percentage give start 115 and stop 165, with gain 8 at
		// 140 and 1 at 165.
		int k,iStartposIndex,iStopposIndex;
		int biglen;
		double dTmpData;
		
		if (pileTop>(pileBottom+10)) return fdata;
		//计算放大开始位置
		int iZhiShuStartPos;
		// A positive iFangdaQidian sets the start as that percentage of the span past the top;
		// otherwise the gain starts a quarter of the span before the bottom.
		if (iFangdaQidian>0) iZhiShuStartPos=(int)(iFangdaQidian/100.0*(pileBottom-pileTop))+pileTop;
		else 
			iZhiShuStartPos=pileBottom-(pileBottom-pileTop)/4; //桩低减(桩低-桩顶)/4
		int iZhiShuStopPos=(pileBottom-pileTop)/4+pileBottom;
		iStartposIndex=iZhiShuStartPos;
		iStopposIndex=pileBottom;
		//计算放大位置的物理长度
		biglen=iStopposIndex-iStartposIndex;
		// Stop is capped at 1990, and a bottom beyond 1990 returns the data unchanged, so the
		// loops stay inside the buffer.
		if (iZhiShuStopPos>1990) iZhiShuStopPos=1990;
		if (iStopposIndex>1990) return fdata;
	     for (k=iZhiShuStartPos+1;k<=iStopposIndex;k++)
		 {
			dTmpData=Math.exp((Math.log(iZhiShuFandDaBeiShu))*(k-iZhiShuStartPos)/biglen);
			fdata[k]=(float)fdata[k]*(float)dTmpData;
		 }
		biglen=iZhiShuStopPos-iStopposIndex; //放大部份的物理长度
		for (k=iStopposIndex+1;k<=iZhiShuStopPos;k++) ////桩低点到桩底加(桩底-桩顶)/4点放大
		{
			dTmpData=Math.exp((Math.log(iZhiShuFandDaBeiShu))*(iZhiShuStopPos-k)/biglen);
			fdata[k]=(float)fdata[k]*(float)dTmpData;
		}
		
		return fdata;
	}

	public void LowFilter(double [] fdata,float nLpWave,float nHpWave)
	{
		// Runs the 51-tap FIR over 2048 samples in both directions, reversing, filtering,
		// reversing and filtering again, so the output is back in forward order. Both cutoffs zero
		// returns at once. Settings that match no type leave m_dWFh with whatever taps it held.
		int nFilter=50;                     // 滤波器阶数
		int nPos,nDataCnt;
		double dSum;
		double [] dbuf=new double[2048];
		double  [] dTmpX1=new double[2048];
		double [] dTmpY1=new double[2048];
		double [] dTmpY2=new double[2048];
		int i,k;
		int nType = 0;
		if (nLpWave==0&&nHpWave==0) return;
		if (nLpWave>5&&nHpWave<5)
			    nType=1;  //按上步条件作低通
		if (nLpWave<5&&nHpWave>5)
				nType=2;  //按下步条件作高通
		if (nLpWave>5&&nHpWave>5&&nHpWave<=nLpWave)
				nType=3;  //按上步条件作带通
		if (nLpWave>5&&nHpWave>5&&nHpWave>nLpWave)
				nType=4;
		nDataCnt=2048;
		filterFirWin(nFilter,nLpWave,nHpWave,nType);
		for (k=0;k<nDataCnt;k++) dTmpX1[nDataCnt-k-1]=fdata[k]; //翻转格式
		for ( nPos=0;nPos<nDataCnt;nPos++ )    //Filter
		{
		    dSum=0;    
			for (i=0;i<=nFilter;i++)
		    {
		        if ((nPos-i)>=0)
		            dSum+=dTmpX1[nPos-i]*m_dWFh[i];
		    }
		    dbuf[nPos]=dSum;
		}
		for (k=0;k<nDataCnt;k++) dTmpY1[k]=dbuf[k];
		for (k=0;k<nDataCnt;k++) dTmpY2[nDataCnt-k-1]=dTmpY1[k];
		for ( nPos=0;nPos<nDataCnt;nPos++ )    //Filter
		{
		    dSum=0;
		    for (i=0;i<=nFilter;i++)
		    {
		        if ((nPos-i)>=0)
		            dSum+=dTmpY2[nPos-i]*m_dWFh[i];
		    }
		    dbuf[nPos]=dSum;
		}
        for (k=0;k<nDataCnt;k++) fdata[k]=(float)dbuf[k];
	}

	/**
	 * Designs a windowed-sinc FIR into m_dWFh against m_dSampleHz. Type 1 is low-pass, 2
	 * high-pass, and 3 and 4 combine both cutoffs. The normalising loops assume 51 taps, so
	 * nWFilter must be 50.
	 */
	public void filterFirWin(int nWFilter,float dLpFreq,double dHpFreq,int nWFStyle)   //各种FIR 滤波器设计
	{
	    double dSampFreq=m_dSampleHz,nPhimid=0;
	    int  nMid=0,n2;
	    double w,Wo,Wo1=0;
	    double Pi = Math.atan(1.0) * 4.0;
	    if(nWFilter % 2 == 0)
	    { 
	        nMid=1;
	        n2=nWFilter/2+1;
	    }   //if 
	    else
	    {   
	        nMid=0;
	        n2=nWFilter/2;
	    }   //else
	    // Angular cutoff; dividing by the sample rate in each term gives the normalised frequency
	    // of the ideal sinc.
	    w    =2*Pi*dLpFreq;
	    Wo=nWFilter/2.0;

	    if (nWFStyle>=2) Wo1=2*Pi*dHpFreq;
	    switch(nWFStyle)
	    {
	    case 1://低通
	        {
	            for (int i=0;i<=n2;i++)
	            {
	                // At i = 25 the offset is 0 and the sinc divides zero by zero; the nMid line
	                // after the loop replaces that centre tap.
	                nPhimid=i-Wo;
	                m_dWFh[i]=Math.sin(w*nPhimid/dSampFreq)/(Pi*(nPhimid))*CalcWinStyle(nWFilter+1,i);
	                m_dWFh[nWFilter-i]=m_dWFh[i];
	            }   //for i
	            // Low-pass and type 4 taps are scaled to sum to 1 for unit gain at zero frequency.
	            if(nMid==1) m_dWFh[nWFilter/2]=w/Pi/dSampFreq;
	            //归一化
	            double dSum=0;
	            for( int i=0;i<51;i++)
	                dSum+=m_dWFh[i];
	            for( int i=0;i<51;i++)
	                m_dWFh[i]/= dSum;
	            break;
	        }   //case 1
	    case 2:  //高通
	        {
	            for (int i=0;i<=n2;i++)
		        {
		               nPhimid=i-Wo;
		            m_dWFh[i]=(Math.sin(Pi*nPhimid)-Math.sin(Wo1*nPhimid/dSampFreq)) /(Pi* (nPhimid));
		            m_dWFh[i]*=CalcWinStyle(nWFilter+1,i);
		            m_dWFh[nWFilter-i]=m_dWFh[i];
		        }   //for i
	            if(nMid==1) m_dWFh[nWFilter/2]=1-Wo1/Pi/dSampFreq;
	            //归一化，截取高通输出
	            double dSum=0;
	            // The alternating sum is the response at half the sample rate, so dividing by it
	            // sets high-pass gain there to 1.
	            for( int i=0;i<51;i++)
                    if(i%2==0)
	                  dSum+=m_dWFh[i];
	                else
	                  dSum-=m_dWFh[i];
	            for( int i=0;i<51;i++)
	                m_dWFh[i]/= dSum;
	            break;
	        }   //case 2
	    case 3:
	        {   //带通或带阻
	            for (int i=0;i<n2;i++)
		        {
		            nPhimid=i-Wo;
		          m_dWFh[i]=(Math.sin( Wo1*nPhimid/dSampFreq)-Math.sin( w*nPhimid/dSampFreq) ) /(Pi* (nPhimid));

		            m_dWFh[i]*=CalcWinStyle(nWFilter+1,i);

		            m_dWFh[nWFilter-i]=m_dWFh[i];
		        }
	            // Type 3 sets the centre tap but, unlike the other types, is not normalised.
	            if(nMid==1) m_dWFh[nWFilter/2]=(Wo1-w)  /Pi/dSampFreq;
	            break;
	        }
	    case 4:
	        {   //带阻或带通
	            for (int i=0;i<=n2;i++)
		        {
		            nPhimid=i-Wo;
		          m_dWFh[i]=(Math.sin( w*nPhimid/dSampFreq)-Math.sin( Wo1*nPhimid/dSampFreq) ) /(Pi* (nPhimid));
		            m_dWFh[i]*=CalcWinStyle(nWFilter+1,i);
		            m_dWFh[nWFilter-i]=m_dWFh[i];
		        }
	            if(nMid==1) m_dWFh[nWFilter/2]=(w-Wo1)  /Pi/dSampFreq+1;
	            //归一化
	            double dSum=0;
	            for( int i=0;i<51;i++)
	                dSum+=m_dWFh[i];
	            for( int i=0;i<51;i++)
	                m_dWFh[i]/= dSum;
	            break;
	        }   //case 4
	    }   //case 

	}

	////////////////////////////////
	public double CalcWinStyle(int nWF,int nCurFilter)
	{  //计算Hamming窗口函数
	  // Hamming weight 0.54 − 0.46·cos(2πn/(N−1)). Example with N 51: n 0 gives 0.08 and n 25
	  // gives 1.0.
	  double Dat;
	  double Pi = Math.atan(1.0) * 4.0;
	  Dat=0.54-0.46*Math.cos((2.0*nCurFilter)*Pi/(nWF-1));
	  return Dat;
	}
	/////////////////////////////
	
	 @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        // Only down and move change state. Returning true consumes the down event so move
	        // events keep arriving.
	        int x = (int) event.getX();
	        int y = (int) event.getY();
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                TouchDown(x,y);
	                break;
	            case MotionEvent.ACTION_MOVE:
	            	TouchMove(x, y);
	            	break;
	           case MotionEvent.ACTION_POINTER_DOWN:
        		  break;
        		  
	            case MotionEvent.ACTION_UP:
	            	break;
	        }
	        return true; // 这里记得返回true, 不然只能接收到点击事件。
	    }
	 /**
	  * Both fields get the touch X, so the drag offset in TouchMove is measured from the touch
	  * point.
	  */
	 private void TouchDown(int x, int y) {
		   m_iMoveStartPosX=x;
		   m_iCeLiangLineStartX0=m_iMoveStartPosX; //点下记住起点位置
	 }
	 private void TouchMove(int x, int y) {
    	  // Moves the line at most once every 50 ms; it clamps to the limits from the last draw
    	  // and then requests a redraw.
    	  long  lNowTime=System.currentTimeMillis();
    	  int iMoveInterval=50;
  	      if ((lNowTime-m_lastMoveLongTime) > iMoveInterval) {
 		    int iMoveLength=x-m_iMoveStartPosX;
    		m_iCeLiangLineX=m_iCeLiangLineStartX0+iMoveLength;
    		
    		if (m_iCeLiangLineX>m_fCeLiangLineXmax) m_iCeLiangLineX=(int)m_fCeLiangLineXmax;
    		if (m_iCeLiangLineX<m_fCeLiangLineXmin) m_iCeLiangLineX=(int)m_fCeLiangLineXmin;
            this.invalidate();
            m_lastMoveLongTime=lNowTime;
          }

	 }

}
