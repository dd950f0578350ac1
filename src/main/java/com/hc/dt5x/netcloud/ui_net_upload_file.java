/*
 * UploadGo disables the go button and runs UploadAll on a worker thread. The result text and the
 * re-enabled button reach the views through runOnUiThread. UploadAll lists each project folder
 * twice: first to count every file for the progress scale, then to post each file through PostFile
 * and record upload state through DBService. The bar and label are updated after every file.
 */
package com.hc.dt5x.netcloud;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hc.dt5x.base.BaseActivity;
import com.hc.dt5x.browse10.clasbrowsePileInfo;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.db.initDataSavePath;
import com.hc.dt5x.main.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;

/**
 * Cloud upload of whole projects, opened by ui_browse10.UpLoadCloud after it has put the chosen
 * project names and the summary texts into sysPara. The go button posts every file under
 * FILE_PATH/<project>/ to the server at sysPara.strServIP (host:port), one HTTP POST
 * /upload?project=P&file=F per file on a worker thread, and marks all blows of each pile whose
 * .dt file went up as uploaded. The first failure stops the upload and is shown.
 */
public class ui_net_upload_file extends BaseActivity {
    private DBService db;
    TextView m_tvPress;
    ProgressBar m_pbPress;
    Button m_btnGo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_net_upload_file52);
        db = DBService.getInstence(this);
        ((TextView) findViewById(R.id.tv_upload_info)).setText(AppDatPara.sysPara.strNeedUploadInfo);
        ((TextView) findViewById(R.id.tv_upload_size)).setText(AppDatPara.sysPara.strNeedUploadDataSize);
        m_tvPress = (TextView) findViewById(R.id.tv_upload_press);
        m_pbPress = (ProgressBar) findViewById(R.id.pb_upload_press);
        m_btnGo = (Button) findViewById(R.id.btn_upload_go);
    }

    public void UploadGo(View view) {
        // Disabled so a second tap cannot start a parallel upload; only the result runnable
        // enables it again.
        m_btnGo.setEnabled(false);
        m_tvPress.setText(getStr(R.string.upLoading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String strMess;
                try {
                    UploadAll();
                    strMess = getStr(R.string.dataUpLoadSucc);
                } catch (Exception e) {
                    // The exception text is appended, for example java.io.IOException: HTTP 500
                    // from PostFile.
                    strMess = getStr(R.string.dataUpLoadFail) + ": " + e;
                }
                final String strResult = strMess;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_tvPress.setText(strResult);
                        m_btnGo.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    void UploadAll() throws Exception {
        List<String> listProj = AppDatPara.sysPara.listStrNeedUploadProjectName;
        int iAllCnt = 0, iCnt = 0;
        for (String strProj : listProj) {
            // listFiles gives null for a missing or unreadable folder, which then adds nothing to
            // the total.
            File[] files = new File(initDataSavePath.FILE_PATH + "/" + strProj).listFiles();
            if (files != null) iAllCnt += files.length;
        }
        for (String strProj : listProj) {
            File[] files = new File(initDataSavePath.FILE_PATH + "/" + strProj).listFiles();
            // The folder is listed again, so a folder that has vanished since the count is skipped
            // here.
            if (files == null) continue;
            List<clasbrowsePileInfo> listPile = db.dbBrowseReadPileInfo(strProj);
            for (File file : files) {
                // The file is posted before any marking, so a failing post leaves its pile
                // unmarked, while piles sent earlier keep the state already written.
                PostFile(strProj, file);
                for (clasbrowsePileInfo pile : listPile) {
                    // Only a file named after a pile number plus .dt marks that pile; other files
                    // are uploaded without changing any state.
                    if ((pile.strPileNo + ".dt").equals(file.getName())) {
                        JSONArray jUploadState = new JSONArray();
                        // One 1 per blow: iChuiNum 3 gives [1,1,1], and iChuiNum 0 gives an empty
                        // array.
                        for (int i = 0; i < pile.iChuiNum; i++) jUploadState.put(1);
                        db.dbUpdateUploadState(pile.id, jUploadState);
                    }
                }
                iCnt++;
                // Percent of all counted files, rounded down: the 3rd of 8 files gives 3 * 100 / 8
                // = 37.
                final int iPress = iCnt * 100 / iAllCnt;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_pbPress.setProgress(iPress);
                        m_tvPress.setText(getStr(R.string.upLoading) + " " + iPress + "%");
                    }
                });
            }
        }
    }

    void PostFile(String strProj, File file) throws IOException {
        // Both names are URL-encoded so spaces, & or non-ASCII characters stay inside one query
        // value.
        URL url = new URL("http://" + AppDatPara.sysPara.strServIP + "/upload?project="
                + URLEncoder.encode(strProj, "UTF-8") + "&file=" + URLEncoder.encode(file.getName(), "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        FileInputStream in = new FileInputStream(file);
        byte[] buf = new byte[4096];
        int iLen;
        while ((iLen = in.read(buf)) != -1) out.write(buf, 0, iLen);
        in.close();
        out.close();
        // Waits for the server's status; any status other than 200 becomes an IOException that
        // ends UploadAll.
        int iCode = conn.getResponseCode();
        conn.disconnect();
        if (iCode != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + iCode);
    }

    public void ReturnUI(View view) {
        finishActNoAct();
    }
}
