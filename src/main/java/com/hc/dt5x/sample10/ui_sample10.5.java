package com.hc.dt5x.sample10;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.hc.dt5x.base.BaseActivity;
import com.hc.dt5x.bean.Bean_Event;
import com.hc.dt5x.db.ClasChuiDataPara;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.main.R;
import com.hc.dt5x.utils.SPUtils;
import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public  class  ui_sample10 extends BaseActivity implements View.OnClickListener,BlueService.ConnectionStateChangedListener,BlueService.ReadDataListener{
    TextView m_tvWifiStatus;
    private String m_strDispDevNameNum;

    private String m_strLastPileLenth;
    private int    m_iLastWaveSpeed;//这两个变量在编辑时候使用，如果编辑过，就得作用在所有锤的数据中去
    private DBService db;
    Intent m_wifiService;
    Intent m_SocketService;
    int m_iHighLightChuiIndex = -1;//重新编辑工程时候 采样，此值需设置成-1
    private String[] zhuangXArr;


    Samp10WavAdapter m_SampWaveAdapter; //采样波形
    ListView m_SampWaveCheckList;
    List<String> m_SampWaveData;
    private boolean m_bStartSampFlag;
    private boolean m_bStartSampFlagBuf;

    /**
     * Opens the project, pile number, length and wave speed dialog. Sampling is paused while the
     * dialog is open, and each new value is applied either to the current pile or to a fresh one.
     */
    public void  EditProjectInfo( int  iFocusIndex){
        // The assignment inside the condition records whether sampling was running, and stops it
        // if it was. Cancel and OK restart sampling only when this saved flag is set.
        if(m_bStartSampFlagBuf=m_bStartSampFlag){
            StartStopCmd();
        }
        // These are snapshots of the values before editing. OK compares against them to decide
        // which hammer records need updating.
        m_strLastPileLenth = AppDatPara.PilePara.strPileLenth ;
        m_iLastWaveSpeed   = AppDatPara.PilePara.iWaveSpeed;

        final ui_samp10_edit_project_info editDialog = new ui_samp10_edit_project_info(this,iFocusIndex);//显示编辑项目名称、桩号、波速的对话框
        editDialog.setCanceledOnTouchOutside(false);   
        editDialog.show();


        final EditText ed_pileno = (EditText) editDialog.findViewById(R.id.edit_pileno);
        final EditText ed_pilelenth = (EditText) editDialog.findViewById(R.id.edit_pilelenth);
        final EditText ed_wavespeed = (EditText) editDialog.findViewById(R.id.edit_wave_speed);
        final EditText ed_projname =(EditText) editDialog.findViewById(R.id.edit_project_name);
        final Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
        final Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);

        final Button Add1btn = (Button) editDialog.findViewById(R.id.btn_add1);
        final Button Dec1btn = (Button) editDialog.findViewById(R.id.btn_dec1);
        Add1btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0){
                String strbuf=ed_pileno.getText().toString();
                // The plus and minus buttons only rewrite the pile number text in the dialog.
                // Nothing is saved until OK is pressed.
                strbuf=PileNoAdd1(strbuf);
                ed_pileno.setText(strbuf);
            };
        });

        Dec1btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0){
                String strbuf=ed_pileno.getText().toString();
                strbuf=PileNoDec1(strbuf);
                ed_pileno.setText(strbuf);
            };
        });

        Cancelbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0){
                editDialog.cancel();
                if(m_bStartSampFlagBuf){
                    StartStopCmd();
                }
            };
        });
        Okbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0){
                String  strprojecname,strpileno,strpilelenth,strwavespeed;
                strpileno= ed_pileno.getText().toString();
                strpilelenth= ed_pilelenth.getText().toString();
                strwavespeed= ed_wavespeed.getText().toString();
                strprojecname=ed_projname.getText().toString();
                String  strkkk;
                // The project name is upper-cased, and characters that cannot appear in file names
                // become underscores. Trimming happens afterwards, so the empty checks see the
                // trimmed text.
                strkkk=strprojecname.toUpperCase();
                strprojecname=strkkk;
                // 工程名中不能用作文件名的字符替换为下划线
                strprojecname=strprojecname.replace('/','_').replace('\\','_').replace('|','_').replace('*','_').replace('?','_').replace('>','_').replace('<','_').replace(':','_').replace('"','_');

                strwavespeed=strwavespeed.trim();
                strprojecname=strprojecname.trim();
                String  strpileno1=strpileno.trim();
                strpilelenth=strpilelenth.trim();
                // All four fields are checked for emptiness after trimming. The first empty field
                // shows its own message and keeps the dialog open.
                if (strpileno1.length()<1){
                    InfoDialog(getStr(R.string.nullZhuangNo));
                    return;
                }
                if (strpilelenth.length()<1){
                    InfoDialog(getStr(R.string.nullZhuangLeg));
                    return;
                }
                if (strwavespeed.length()<1){
                    InfoDialog(getStr(R.string.nullBoSpeed));
                    return;
                }
                if (strprojecname.length()<1){
                    InfoDialog(getStr(R.string.nullProName));
                    return;
                }

                // A length that fails to parse keeps -0.5 and falls into the pile-type error
                // branch. Accepted lengths run from 0.2 to 99 inclusive.
                float flenth=-0.5f;
                try{
                    flenth=Float.parseFloat(strpilelenth);
                }catch(Exception e){}
                if(flenth<0){
                    InfoDialog(getStr(R.string.errZhuangType));
                    return;
                }
                else if(flenth<0.2) {
                    InfoDialog(getStr(R.string.zhuangLitter));
                    return;
                }
                if(flenth>99) {
                    InfoDialog(getStr(R.string.zhuangBigger));
                    return;
                }


                int   ispeed=Integer.parseInt(strwavespeed);
                // Accepted wave speeds run from 200 to 10000 inclusive.
                if (ispeed<200) {
                    InfoDialog(getStr(R.string.boSuLitter));
                    return;
                }
                if (ispeed>10000){
                    InfoDialog(getStr(R.string.boSuBigger));
                    return;
                }
                // The length is stored as text with two decimals, so 12.5 becomes "12.50". The
                // check for a changed length compares strings, so this format must match how
                // earlier saves stored the length.
                DecimalFormat decimalFormat=new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
                strpilelenth=decimalFormat.format(flenth);//format 返回的是字符串

                // Same project and same pile means an edit in place. The sampled hammer data is
                // kept and only the parameters change. Any other name pair switches to a different
                // pile.
                if (strprojecname.equals(AppDatPara.PilePara.strProjName)&&strpileno1.equals(AppDatPara.PilePara.strPileNo)){
                    AppDatPara.PilePara.strProjName   =strprojecname;
                    AppDatPara.PilePara.strPileNo     =strpileno1;
                    AppDatPara.PilePara.strPileLenth  =strpilelenth;
                    AppDatPara.PilePara.iWaveSpeed    =ispeed;

                    AppDatPara.PilePara.iBkColorChuiJiAllCnt        =0;
                    AppDatPara.PilePara.iBkColorLastValidChuiCnt    =0;
                    ( (Button) findViewById(R.id.projectname) ).setText(AppDatPara.PilePara.strProjName);
                    ( (Button) findViewById(R.id.pileno) ).setText(AppDatPara.PilePara.strPileNo);
                    ( (Button) findViewById(R.id.pile_lenth) ).setText(AppDatPara.PilePara.strPileLenth);
                    ( (Button) findViewById(R.id.wavespeed) ).setText("" + AppDatPara.PilePara.iWaveSpeed);


                    AppDatPara.m_bDateParaEdited = true;
                    db.dbSavePilePara(AppDatPara.PilePara);
                    editDialog.cancel();
                    // A new pile length is written into every hammer record in the list. A new
                    // wave speed is written only into the highlighted one.
                    if (!AppDatPara.PilePara.strPileLenth.equals(m_strLastPileLenth)) {
                        int isize=m_SampWaveCheckList.getCount();
                        for(int i=0;i<isize;i++) {
                            ClasChuiDataPara chuiDataPara= AppDatPara.ListChuiDatPara.get(i);
                            chuiDataPara.fPileLenth=Float.parseFloat(AppDatPara.PilePara.strPileLenth) ;
                            if(i==m_iHighLightChuiIndex){
                                chuiDataPara.fWaveSpeed=AppDatPara.PilePara.iWaveSpeed;
                            }

                        }
                        m_SampWaveAdapter.notifyDataSetChanged();
                    }
                    if (m_iLastWaveSpeed != AppDatPara.PilePara.iWaveSpeed) {
                        int isize=m_SampWaveCheckList.getCount();
                        if( isize>0) {
                            ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);
                            chuiDataPara.fWaveSpeed=AppDatPara.PilePara.iWaveSpeed;
                            m_SampWaveAdapter.notifyDataSetChanged();
                        }
                    }
                    // Sampling is restarted only on this same-pile path. The new-pile path below
                    // does not restart it.
                    if (m_bStartSampFlagBuf){
                        StartStopCmd();
                    }
                    return;
                }
                // A stop command is sent unless the stored indexServer setting is 2.
                if( ((int) SPUtils.getData("indexServer",Integer.valueOf(0)))!=2){
                    sendStopBt();
                }
                int id;
                // If the new project and pile pair already has a table, it goes to the same-name
                // handling. Nothing has been saved or cleared at that point.
                id=db.dbFindPileTableIsValid(strprojecname,strpileno1);
                if(id>0){
                    TongNameSelInfo(strprojecname,strpileno1);
                    return;
                }
                // This runs before the parameters are overwritten below, because it still needs
                // the old project and pile names. A pile with hammer data is saved under the old
                // names. A pile with no data has its table deleted.
                if( AppDatPara.ListChuiDatPara.size()>0){
                    AppDatPara.m_bDateParaEdited = true;
                    db.dbSavePileTabletoSQLite(AppDatPara.PilePara.strProjName,  AppDatPara.PilePara.strPileNo);
                }
                else{
                    id=db.dbFindPileTableIsValid(AppDatPara.PilePara.strProjName,AppDatPara.PilePara.strPileNo);
                    db.dbDeletePileTable(id);
                }
                // Switching piles empties the hammer list and resets the highlight to -1, as a new
                // project requires.
                AppDatPara.ClearChuiDataPara();
                m_SampWaveData.clear();
                m_iHighLightChuiIndex=-1;
                updateUpload();

                m_SampWaveAdapter.notifyDataSetChanged();  //方法更新列表的显示，程序中如果修改了datas列表的数据可以直接调用此方法刷新列表，



                // A new pile starts with the first entry of the biaoZhu array as its mark.
                AppDatPara.PilePara.strPileBiaoZhu = getResources().getStringArray(R.array.biaoZhu)[0];
                ( (Button) findViewById(R.id.pile_biaozhu) ).setText(AppDatPara.PilePara.strPileBiaoZhu);
                editDialog.cancel();

                AppDatPara.PilePara.strProjName     =strprojecname;
                AppDatPara.PilePara.strPileNo       =strpileno1;
                AppDatPara.PilePara.strPileLenth    =strpilelenth;
                AppDatPara.PilePara.iWaveSpeed      =ispeed;

                AppDatPara.PilePara.iBkColorChuiJiAllCnt        =0;
                AppDatPara.PilePara.iBkColorLastValidChuiCnt    =0;
                ( (Button) findViewById(R.id.projectname) ).setText(AppDatPara.PilePara.strProjName);
                ( (Button) findViewById(R.id.pileno) ).setText(AppDatPara.PilePara.strPileNo);
                ( (Button) findViewById(R.id.pile_lenth) ).setText(AppDatPara.PilePara.strPileLenth);
                ( (Button) findViewById(R.id.wavespeed) ).setText("" + AppDatPara.PilePara.iWaveSpeed);

                AppDatPara.m_bDateParaEdited = true;
                db.dbSavePilePara(AppDatPara.PilePara);

            };
        });
    }




    /**
     * The reconnect popup is not offered while sampling is running.
     */
    public void ReConnectWifi(){
        if(m_bStartSampFlag){
            return;
        }
        final int layout = R.layout.ui_samp_re_connect_wifi52;
        View contentView = LayoutInflater.from(this).inflate(layout, null);
        // The popup matches the width of the status text view and is focusable.
        final PopupWindow mPopWindow = new PopupWindow(contentView,m_tvWifiStatus.getWidth(),(int) getResources().getDimension(R.dimen.dp_50),true);
        Button m_bt_wifi_con = (Button) contentView.findViewById(R.id.btn_reconnet);
        if(null==m_bt_wifi_con)return;
        m_bt_wifi_con.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {

                                                     final ui_samp10_reconnect_dialog editDialog = new ui_samp10_reconnect_dialog(ui_sample10.this);//显示重新连接的对话框
                                                     editDialog.setCanceledOnTouchOutside(false);
                                                     editDialog.show();
                                                     final Button btnReconnect = (Button) editDialog.findViewById(R.id.btn_ok);

                                                     btnReconnect.setOnClickListener(new View.OnClickListener() {
                                                         public void onClick(View v){

                                                             m_tvWifiStatus.setText(m_strDispDevNameNum + getStr(R.string.onHand));
                                                             m_tvWifiStatus.setTextColor(Color.BLACK);

                                                             // 重启连接服务
                                                             new Thread(){
                                                                 @Override
                                                                 public void run() {
                                                                     stopService(m_SocketService);
                                                                     try {
                                                                         Thread.sleep(1000);
                                                                     } catch (InterruptedException e) {
                                                                         e.printStackTrace();
                                                                     }
                                                                     startService(m_SocketService);
                                                                     // Once the socket service is restarted, reconnection
                                                                     // is flagged and the event is posted. After that the
                                                                     // wifi service is restarted as well.
                                                                     AppDatPara.sysPara.iEnableWifiHandleReConnect = 1;
                                                                     Bean_Event  bean_event=new Bean_Event();
                                                                     bean_event.setWhat(114);
                                                                     bean_event.setStr("intent.action.wifiOff");
                                                                     EventBus.getDefault().post(bean_event);
                                                                     stopService(m_wifiService);
                                                                     startService(m_wifiService);
                                                                 }
                                                             }.start();

                                                             editDialog.cancel();

                                                         };
                                                     });

                                                     mPopWindow.dismiss();
                                                 }
                                             });
        // A background drawable is set because older Android versions need one for the popup to
        // close on outside touches.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.showAsDropDown(m_tvWifiStatus);

    }

    /**
     * Opens the pile type, concrete grade and diameter dialog.
     */
    public void  EditPileInfo( int  iFocusIndex){
        final ui_samp10_edit_pile_info editDialog = new ui_samp10_edit_pile_info(this,iFocusIndex);//显示编辑桩型、砼等级、桩径的对话框
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();

        final Spinner paraSp1 = (Spinner) editDialog.findViewById(R.id.zhuang_xing_spinner);
        final Spinner paraSp4 = (Spinner) editDialog.findViewById(R.id.tong_dengji_spinner);
        final EditText paraname =(EditText) editDialog.findViewById(R.id.ui_samp10_edit_zhuang_jing );
        final EditText paraname2 =(EditText) editDialog.findViewById(R.id.ui_samp10_edit_zhuang_jing2 );

        final Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
        final Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);

        Cancelbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0){
                editDialog.cancel();
            };
        });
        Okbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0){
                // Pile type and concrete grade are applied to the screen and the parameters at
                // once. This happens even if a diameter check below returns early, but the
                // database save only happens at the end.
                String strbuf=(String ) paraSp1.getSelectedItem().toString();
                Button btn=( (Button) findViewById(R.id.zhuang_xing));
                btn.setText(strbuf);
                AppDatPara.PilePara.strZhuangXing=strbuf;

                strbuf=(String )  paraSp4.getSelectedItem().toString();
                ( (Button) findViewById(R.id.tong_dengji)).setText(strbuf);
                AppDatPara.PilePara.strTongDengJi=strbuf;


                strbuf=paraname.getText().toString().trim();
                if(strbuf.equals("")){
                    InfoDialog(String.format(getStr(R.string.notZhuangJ),1));
                    return;
                }
                AppDatPara.PilePara.strZhuangJing=strbuf;

                strbuf=paraname2.getText().toString();
                strbuf=strbuf.trim();
                // 这两种桩型需要第二个桩径
                if(strbuf.equals("")&& ( AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[1])||AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[3]) )   ){
                    InfoDialog(String.format(getStr(R.string.notZhuangJ),2));
                    return;
                }
                AppDatPara.PilePara.strZhuangJing2=strbuf;

                if(AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[1])||AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[3])){
                    ( (Button) findViewById(R.id.zhuangjing)).setText(AppDatPara.PilePara.strZhuangJing+"x"+AppDatPara.PilePara.strZhuangJing2 );
                }
                else{
                    ( (Button) findViewById(R.id.zhuangjing) ).setText("" + AppDatPara.PilePara.strZhuangJing);
                }
                // The edited flag is set and the parameters are saved only after both diameter
                // checks pass.
                AppDatPara.m_bDateParaEdited = true;
                db.dbSavePilePara(AppDatPara.PilePara);
                editDialog.cancel();
            };
        });
    }
}
