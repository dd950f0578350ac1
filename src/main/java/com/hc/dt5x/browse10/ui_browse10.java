/*
 * Lists the stored projects and, for the highlighted one, its piles, with the data coming from
 * DBService. Tapping a project reloads the pile list. Tapping a pile opens ui_browse20 through a
 * delayed handler message. The buttons upload, delete or copy to a U disk every project whose
 * bSelected flag is set. Before upload or copying, CheckAllSelectProjectFiles rebuilds small data
 * files. The pile list and pile highlight are shared with ui_browse20 through ClasAppDataPara, and
 * an "intent.action.Browse20.Exit" broadcast refreshes both lists when that screen closes.
 */
package com.hc.dt5x.browse10;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.hc.dt5x.base.BaseActivity;
import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.browse20.ui_browse20;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.db.initDataSavePath;
import com.hc.dt5x.dlg.DlgSigleBtWithPic;
import com.hc.dt5x.dlg.DlgUPanSavePress;
import com.hc.dt5x.main.R;
import com.hc.dt5x.netcloud.ui_net_upload_file;
import com.hc.dt5x.sample10.ui_dlg_sel_info;
import com.hc.dt5x.utils.UtilComment;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ui_browse10 extends BaseActivity {
    ListView m_Projcheck_list, m_Pilecheck_list;
    private DBService db;

    CheckBox m_ProjCkBoxSel;
    /**
     * Mirrors the header checkbox at its last click and is copied into every project's bSelected
     * flag.
     */
    boolean m_bAllSelectProjInfo;
    ProjCheckAdapter m_ProjCkAdapter;
    PileCheckAdapter m_PileCkAdapter;

    List<clasBrowseProjInfo> m_listProjInfo;
    List<clasbrowsePileInfo> m_listPileInfo;
    /**
     * Row indexes of the highlighted project and pile, where -1 means none; the pile index is
     * published to AppDatPara before ui_browse20 starts.
     */
    int m_iHighLightProjInfoIndex, m_iHighLightPileInfoIndex;
    ContentResolver m_ContentResolver;
    ProgressDialog m_Dialog;
    private IntentFilter filters;
    /**
     * Set by a pile tap and cleared by a background thread about two seconds later, so further
     * pile taps in that window are ignored.
     */
    boolean m_bKeyDownFlag = false;
    /**
     * Gates ReturnUI and the back key so the receiver is unregistered and the activity finished
     * only once; it is cleared while ui_browse20 is open and set again by the exit broadcast.
     */
    boolean m_bInitFinish = false;
    /**
     * Built while the activity is constructed, so this handler runs its messages on the UI thread
     * even when a worker thread posts them.
     */
    Handler m_Handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Message 2 is posted by the pile-click thread; the list and index are published first
            // because ui_browse20 reads them from AppDatPara rather than from the intent.
            if (msg.what == 2) {
                AppDatPara.m_listBrowsePileInfo = m_listPileInfo;
                AppDatPara.m_iBrowseHighLightPileNo = m_iHighLightPileInfoIndex;
                // Back and ReturnUI stay disabled until ui_browse20 broadcasts its exit.
                m_bInitFinish = false;
                Intent i = new Intent(ui_browse10.this, ui_browse20.class);
                i.putExtra("KeyName", "KeyValue");
                startActNoAct(i);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ui_browse10dt52);
        db = DBService.getInstence(this);
        // The application object holds the state shared with ui_browse20 and the upload screen.
        AppDatPara = (ClasAppDataPara) getApplicationContext();
        m_Projcheck_list = (ListView) findViewById(R.id.projectList);
        m_Pilecheck_list = (ListView) findViewById(R.id.pileList);
        m_ProjCkBoxSel = (CheckBox) findViewById(R.id.allprojectCheckBox);
        m_ContentResolver = getContentResolver();
        m_listProjInfo = new ArrayList<clasBrowseProjInfo>();
        m_listPileInfo = new ArrayList<clasbrowsePileInfo>();
        m_iHighLightProjInfoIndex = -1;
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent.action.Browse20.Exit");
        // Registered for the whole life of the activity; ReturnUI, the back key and onDestroy each
        // unregister it.
        registerReceiver(browse20_receiver, filter);
        filters = new IntentFilter();
        filters.addAction("android.net.wifi.STATE_CHANGE");
        filters.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filters.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        m_Dialog = new ProgressDialog(this);
        // Must run before initListener, which attaches the check listener to the project adapter
        // created here.
        updateListInfo(-1);
        initListener();
        if (m_iHighLightPileInfoIndex >= 0) {
            AppDatPara.m_listBrowsePileInfo = m_listPileInfo;
            AppDatPara.m_iBrowseHighLightPileNo = m_iHighLightPileInfoIndex;
            int i = AppDatPara.m_iBrowseHighLightPileNo;
            clasBrowseProjInfo cprojbuf = m_listProjInfo.get(i);
            CheckProjDataFile(cprojbuf.strProjName);
        }
        // setCompoundDrawables uses the drawable's own bounds, so they are fixed to 25 by 25
        // before it is set.
        Drawable drawable = getResources().getDrawable(R.drawable.cb_style);
        drawable.setBounds(0, 0, 25, 25);
        m_ProjCkBoxSel.setCompoundDrawables(drawable, null, null, null);
        m_bInitFinish = true;
    }

    /**
     * For each pile in AppDatPara.m_listBrowsePileInfo, rereads the pile row and rewrites its data
     * file when db.CheckFileSize reports below 1000. The shared list must already hold this
     * project's piles, so every caller assigns it just before calling.
     */
    void CheckProjDataFile(String ProjName) {
        for (int i = 0; i < AppDatPara.m_listBrowsePileInfo.size(); i++) {
            int iPileID = AppDatPara.m_listBrowsePileInfo.get(i).id;
            String PileName = AppDatPara.m_listBrowsePileInfo.get(i).strPileNo;
            if (db.CheckFileSize(ProjName, PileName) < 1000)
            {
                db.dbReadPileTable(iPileID);
                db.dbUpdatePileDataToFile(iPileID);
            }
        }
    }

    void initListener() {
        m_Projcheck_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                m_ProjCkAdapter.setSelectItem(position);
                m_iHighLightProjInfoIndex = position;
                // The old pile list is emptied before the new one is loaded. AppDatPara may still
                // point at it, and it stays empty there until the list is reassigned below.
                m_listPileInfo.clear();
                clasBrowseProjInfo cprojbuf = m_listProjInfo.get(position);
                m_listPileInfo = db.dbBrowseReadPileInfo(cprojbuf.strProjName);
                m_PileCkAdapter = new PileCheckAdapter(ui_browse10.this,
                        m_listPileInfo);
                m_Pilecheck_list.setAdapter(m_PileCkAdapter);
                m_PileCkAdapter.notifyDataSetChanged();
                // The project row index is stored as the browse highlight, because the pile
                // highlight is set only when a pile is tapped.
                AppDatPara.m_listBrowsePileInfo = m_listPileInfo;
                AppDatPara.m_iBrowseHighLightPileNo = m_iHighLightPileInfoIndex;
                CheckProjDataFile(cprojbuf.strProjName);
            }

        });
        m_Pilecheck_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (m_bKeyDownFlag == true)
                    return;
                m_bKeyDownFlag = true;
                m_PileCkAdapter.setSelectItem(position);
                m_iHighLightPileInfoIndex = position;
                // The message is sent after 50 ms and the guard flag is cleared after a further
                // 2000 ms, so a second tap within about two seconds opens nothing.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(50);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        m_Handler.obtainMessage(2, "test")
                                .sendToTarget();
                        try {
                            Thread.sleep(2000);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Written from the worker thread and read on the UI thread by the next
                        // tap.
                        m_bKeyDownFlag = false;
                    }
                }).start();
            }

        });

        m_ProjCkAdapter.setOnCheckClickLisenter(new ProjCheckAdapter.OnCheckClickLisenter() {

            @Override
            public void onCheckClick() {
                // The header box is checked only when every project is selected and at least one
                // exists. With 3 projects and 2 selected, isAllChoice becomes false and the box
                // clears. With an empty list, isNoChoice stays true, so the box is also cleared.
                boolean isAllChoice = true;
                boolean isNoChoice = true;
                for (int i = 0; i < m_listProjInfo.size(); i++) {
                    if (m_listProjInfo.get(i).bSelected) {
                        isNoChoice = false;
                    } else {
                        isAllChoice = false;
                    }
                }
                if (isAllChoice && !isNoChoice) {
                    m_ProjCkBoxSel.setChecked(true);
                } else {
                    m_ProjCkBoxSel.setChecked(false);
                }
            }
        });

        /**
         * 全选
         */
        m_ProjCkBoxSel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Applies the header box's new state to all projects, and notifyDataSetChanged
                // redraws their row checkboxes.
                m_bAllSelectProjInfo = m_ProjCkBoxSel.isChecked();
                for (int i = 0; i < m_listProjInfo.size(); i++) {
                    m_listProjInfo.get(i).bSelected = m_bAllSelectProjInfo;
                }
                m_ProjCkAdapter.notifyDataSetChanged();
            }
        });
    }// end init listener

    /**
     * Refreshes the data files of every selected project, then reloads the highlighted project's
     * piles. The loop leaves m_listPileInfo and AppDatPara pointing at the last selected project,
     * and that reload restores the visible list and the shared list.
     */
    void CheckAllSelectProjectFiles() {
        if (m_listProjInfo.size() < 1)
            return;
        for (int i = 0; i < m_listProjInfo.size(); i++) {
            clasBrowseProjInfo cprojbuf = m_listProjInfo.get(i);
            if (cprojbuf.bSelected)// 是否是选中的项目
            {
                m_listPileInfo = db.dbBrowseReadPileInfo(cprojbuf.strProjName);
                AppDatPara.m_listBrowsePileInfo = m_listPileInfo;
                AppDatPara.m_iBrowseHighLightPileNo = m_iHighLightPileInfoIndex;
                CheckProjDataFile(cprojbuf.strProjName);
            }
        }
        if (m_iHighLightProjInfoIndex >= 0) {
            m_listPileInfo.clear();
            clasBrowseProjInfo cprojbuf = m_listProjInfo.get(m_iHighLightProjInfoIndex);
            m_listPileInfo = db.dbBrowseReadPileInfo(cprojbuf.strProjName);
            m_PileCkAdapter = new PileCheckAdapter(this, m_listPileInfo);
            m_Pilecheck_list.setAdapter(m_PileCkAdapter);
            m_PileCkAdapter.notifyDataSetChanged();
            AppDatPara.m_listBrowsePileInfo = m_listPileInfo;
            AppDatPara.m_iBrowseHighLightPileNo = m_iHighLightPileInfoIndex;
        }

    }

    /**
     * 更新数据列表
     */
    void updateListInfo(int iProjHighNo) {
        m_listProjInfo = db.dbBrowseReadProjInfo();
        // The new adapter keeps the check listener that initListener gave the first one.
        ProjCheckAdapter.OnCheckClickLisenter lisenter = m_ProjCkAdapter == null ? null : m_ProjCkAdapter.onCheckClickLisenter;
        m_ProjCkAdapter = new ProjCheckAdapter(this, m_listProjInfo);
        m_ProjCkAdapter.setOnCheckClickLisenter(lisenter);
        m_Projcheck_list.setAdapter(m_ProjCkAdapter);
        m_iHighLightPileInfoIndex = -1;
        if (m_listProjInfo.size() > 0) {
            if (iProjHighNo > -1 && iProjHighNo < m_listProjInfo.size()) {
                m_iHighLightProjInfoIndex = iProjHighNo;
            } else m_iHighLightProjInfoIndex = 0;
            m_ProjCkAdapter.setSelectItem(m_iHighLightProjInfoIndex);
            m_Projcheck_list.smoothScrollToPosition(m_iHighLightProjInfoIndex);
            m_Projcheck_list.setSelection(m_iHighLightProjInfoIndex);
            clasBrowseProjInfo cprojbuf = m_listProjInfo.get(m_iHighLightProjInfoIndex);
            m_listPileInfo = db.dbBrowseReadPileInfo(cprojbuf.strProjName);
        } else {
            m_iHighLightProjInfoIndex = -1;
            m_listPileInfo.clear();
        }
        // A fresh pile adapter is set in both branches, so the pile view never keeps rows of an
        // earlier project.
        m_PileCkAdapter = new PileCheckAdapter(this, m_listPileInfo);
        m_Pilecheck_list.setAdapter(m_PileCkAdapter);
        m_ProjCkAdapter.notifyDataSetChanged();
        m_PileCkAdapter.notifyDataSetChanged();
        m_bAllSelectProjInfo = false;
        m_ProjCkBoxSel.setChecked(false);
    }

    public void UpLoadCloud(View view) {
        // Nothing happens with no projects; with projects but none selected, a toast is shown
        // instead of opening the upload screen.
        int i, isize = m_listProjInfo.size();
        if (isize < 1)
            return;
        boolean bUpload = false;
        for (i = 0; i < isize; i++) {
            if (m_listProjInfo.get(i).bSelected) {
                bUpload = true;
                break;
            }
        }
        if (!bUpload) {
            Toast.makeText(ui_browse10.this, getStr(R.string.NoProToUpLoad), Toast.LENGTH_LONG).show();
            return;
        }
        CheckAllSelectProjectFiles();// 所有工程中的桩数据都与数据文件核实一下 ，重新更新文件
        List<String> listStrProjectName = new ArrayList<String>();
        listStrProjectName.clear();

        // Totals are taken over selected projects only. iUpdateChuiNum counts entries equal to 1
        // in the jUploadState arrays of selected piles, and a JSON read error skips just that
        // entry.
        int iSelAllChuiNum = 0, iUpdateChuiNum = 0, iSelAllPileNum = 0, iNeedUpProjectCnt = 0;
        if (isize > 0) {
            iNeedUpProjectCnt = 0;
            for (i = 0; i < isize; i++) {
                if (m_listProjInfo.get(i).bSelected) {
                    iNeedUpProjectCnt++;
                    iSelAllChuiNum += m_listProjInfo.get(i).iChuiNum;
                    iSelAllPileNum += m_listProjInfo.get(i).iPileNum;
                    listStrProjectName.add(m_listProjInfo.get(i).strProjName);
                    List<clasbrowsePileInfo> flagPileInfo = db
                            .dbBrowseReadPileInfo(m_listProjInfo.get(i).strProjName);
                    for (int p = 0; p < flagPileInfo.size(); p++) {
                        if (flagPileInfo.get(p).jUploadState != null && flagPileInfo.get(p).bSelected) {
                            for (int j = 0; j < flagPileInfo.get(p).jUploadState.length(); j++) {
                                try {
                                    if (flagPileInfo.get(p).jUploadState.getInt(j) == 1) {
                                        iUpdateChuiNum++;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        // A size estimate of 5608 per pile plus 4376 per chui entry, divided by 1000 for display.
        // For 2 piles and 10 entries, 11216 + 43760 = 54976, which is shown and passed as 54.
        int iAllFileSize = iSelAllPileNum * 5608 + iSelAllChuiNum * 4376;
        String strDatSize = String
                .format(getStr(R.string.upLoadAllSize), iAllFileSize / 1000);
        String strPileTongJiInfo = String
                .format(getStr(R.string.upLoadMess), iNeedUpProjectCnt,
                        iSelAllPileNum, iUpdateChuiNum,
                        iSelAllChuiNum - iUpdateChuiNum);
        // The same figures go both to AppDatPara.sysPara and to the intent extras, so
        // ui_net_upload_file can read them either way.
        AppDatPara.sysPara.listStrNeedUploadProjectName = listStrProjectName;
        AppDatPara.sysPara.strNeedUploadDataSize = strDatSize;
        AppDatPara.sysPara.strNeedUploadInfo = strPileTongJiInfo;
        Intent intent = new Intent(ui_browse10.this, ui_net_upload_file.class);
        intent.putExtra("m_listProjInfo", (Serializable) m_listProjInfo);
        intent.putExtra("iAllFileSize", iAllFileSize / 1000);
        intent.putExtra("iNeedUpProjectCnt", iNeedUpProjectCnt);
        intent.putExtra("iSelAllPileNum", iSelAllPileNum);
        intent.putExtra("iUpdateChuiNum", iUpdateChuiNum);
        intent.putExtra("uploadingNum", iSelAllChuiNum - iUpdateChuiNum);
        startActivity(intent);

    }

    public void DeleteData(View view) {
        // Re-enables back and ReturnUI before any early return.
        m_bInitFinish = true;
        int i, isize = m_listProjInfo.size();
        if (isize < 1)
            return;
        boolean bDelete = false;
        if (isize > 0) {
            for (i = 0; i < isize; i++) {
                if (m_listProjInfo.get(i).bSelected) {
                    bDelete = true;
                    break;
                }
            }
        }
        if (!bDelete) {
            Toast.makeText(ui_browse10.this, getStr(R.string.NoProToDel), Toast.LENGTH_LONG).show();
            return;
        }
        String strTitle = getStr(R.string.isDelPro);
        String strMessage = getStr(R.string.delAfter);
        // Deletion happens only from the OK handler. Cancel just closes the dialog, and selection
        // and lists are left unchanged.
        final ui_dlg_sel_info editDialog = new ui_dlg_sel_info(this, strTitle, strMessage);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();
        Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
        Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);
        Cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDialog.cancel();
            }
        });
        Okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int i, isize = m_listProjInfo.size();
                boolean bDelete = false;
                // Each selected project is removed from the database and from disk. The list is
                // refreshed once afterwards with updateListInfo(-1), which highlights the first
                // remaining project.
                for (i = 0; i < isize; i++) {
                    if (m_listProjInfo.get(i).bSelected) {
                        String strprojname = m_listProjInfo.get(i).strProjName;
                        db.dbBrowseDeleteProj(strprojname);
                        bDelete = true;
                        // 删除文件夹
                        deleteFolder(m_listProjInfo.get(i).strProjName);
                    }
                }
                if (bDelete) {
                    updateListInfo(-1);
                }
                editDialog.cancel();
            }
        });
    }

    /**
     * Deletes the project's folder under initDataSavePath.FILE_PATH. Only files directly inside
     * are removed, and File.delete fails on a directory that still holds entries, so a folder with
     * subfolders stays. All exceptions are discarded silently.
     */
    public void deleteFolder(String strPorjName) {
        try {
            String strPath = initDataSavePath.FILE_PATH + "/" + strPorjName;
            File filDir = new File(strPath);
            if (filDir.isDirectory()) {
                File[] files = filDir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
            filDir.delete();
        } catch (Exception e) {
        }
    }

    /**
     * 保存数据到 u盘上
     *
     * @param view
     */
    public void SaveUdisk(View view) {

        // Like UpLoadCloud, this needs at least one selected project; otherwise it returns, with a
        // toast shown when projects exist but none is selected.
        int isize = m_listProjInfo.size();
        if (isize < 1) {
            return;
        }

        boolean bZhuan = false;
        if (isize > 0) {
            for (int i = 0; i < isize; i++) {
                if (m_listProjInfo.get(i).bSelected) {
                    bZhuan = true;
                    break;
                }
            }
        }
        if (!bZhuan) {
            Toast.makeText(ui_browse10.this, getStr(R.string.NoProToUPan), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // Data files are rebuilt before the copy so the copy dialog sees current files.
        CheckAllSelectProjectFiles();// 所有工程中的桩数据都与数据文件核实一下 ，重新更新文件

        // The drive list is read only when no U-disk root is known yet; a false result means no
        // drive and stops here.
        if (AppDatPara.m_UDiskRoot == null) {
            if (!UtilComment.readUDiskDevsList()) {
                Toast.makeText(ui_browse10.this, getStr(R.string.noUPan), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        DlgUPanSavePress panSavePress = new DlgUPanSavePress(ui_browse10.this);
        // The whole project list is handed over, so the dialog itself has to pick the selected
        // projects through their bSelected flags.
        panSavePress.init(AppDatPara.m_UDiskRoot, m_listProjInfo);
        panSavePress.show();


    }

    public void ReturnUI(View view) {
        // The flag check and reset prevent a second unregister, which would throw
        // IllegalArgumentException, and a second finish.
        if (m_bInitFinish == false)
            return;
        m_bInitFinish = false;
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        unregisterReceiver(browse20_receiver);
        finishActNoAct();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ReturnUI and the back key unregister before finishing; any other end of the activity
        // unregisters here.
        try {
            // Unregistering an already removed receiver throws IllegalArgumentException, which is
            // caught so onDestroy can run after ReturnUI or the back key.
            unregisterReceiver(browse20_receiver);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not auto-repeat, is acted on, and only while m_bInitFinish is
        // set; false is returned in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (m_bInitFinish == false)
                return false;
            m_bInitFinish = false;
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            unregisterReceiver(browse20_receiver);
            finishActNoAct();
            return false;
        }
        return false;
    }

    /**
     * Runs when ui_browse20 exits. It reloads the projects, keeps the current project highlight,
     * and restores the pile highlight from the "Browse20HightLightNo" extra.
     */
    BroadcastReceiver browse20_receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("intent.action.Browse20.Exit")) {
                int iPileHighNo = intent.getIntExtra("Browse20HightLightNo", -1);
                // updateListInfo rebuilds the pile list for the same project and resets the pile
                // highlight; the code below reloads it so the returned pile can be highlighted.
                updateListInfo(m_iHighLightProjInfoIndex);
                if (m_iHighLightProjInfoIndex > -1) {
                    m_listPileInfo.clear();
                    clasBrowseProjInfo cprojbuf = m_listProjInfo.get(m_iHighLightProjInfoIndex);
                    m_listPileInfo = db.dbBrowseReadPileInfo(cprojbuf.strProjName);
                    m_PileCkAdapter = new PileCheckAdapter(ui_browse10.this, m_listPileInfo);
                    m_Pilecheck_list.setAdapter(m_PileCkAdapter);
                    // A missing or out-of-range pile index falls back to the last pile. With 4
                    // piles and 7 received, row 3 is highlighted. With no piles the index becomes
                    // -1, and the size check skips the selection.
                    if (iPileHighNo < 0 || iPileHighNo >= m_listPileInfo.size())
                        iPileHighNo = m_listPileInfo.size() - 1;
                    if (m_listPileInfo.size() > 0) {
                        m_PileCkAdapter.setSelectItem(iPileHighNo);
                        m_Pilecheck_list.smoothScrollToPosition(iPileHighNo);
                        m_Pilecheck_list.setSelection(iPileHighNo);
                    }
                    m_PileCkAdapter.notifyDataSetChanged();
                }
                // Re-enables back and ReturnUI, which the handler disabled before ui_browse20
                // started.
                m_bInitFinish = true;
            }
        }
    };

    /**
     * Shows strInfo in a single-button dialog titled with the tip string. The dialog is dismissed
     * on its button whatever isOk is.
     */
    public void InfoDialog(String strInfo) {
        final DlgSigleBtWithPic dlg = new DlgSigleBtWithPic(this);
        dlg.show();
        dlg.setTitle(getStr(R.string.dlgTip));
        dlg.setMess(strInfo);
        dlg.setOnSiglePicListener(new DlgSigleBtWithPic.OnSiglePicListener() {

            @Override
            public void onClick(boolean isOk) {
                dlg.dismiss();
            }
        });
    }
}
