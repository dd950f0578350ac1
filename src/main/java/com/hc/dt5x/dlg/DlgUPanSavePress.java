/*
 * Shows a non-cancelable progress dialog while copying the selected project folders from local
 * storage to a USB drive through libaums. init must be called before show, since it stores the USB
 * root and the project list and registers a USB-state listener that stops the copy and closes the
 * dialog when the drive goes away. show starts a background thread that counts the files, creates
 * the target folders and files on the drive, and copies each file in chunks. The thread posts to
 * the main-thread handler after each file, where changeView updates the bar and the text, while
 * the shared isStopCopy flag lets the cancel button, the USB listener and completion stop the copy
 * loop at its next check.
 */
package com.hc.dt5x.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;
import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.browse10.clasBrowseProjInfo;
import com.hc.dt5x.db.initDataSavePath;
import com.hc.dt5x.main.R;
import com.hc.dt5x.utils.UtilComment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.List;

public class DlgUPanSavePress extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView tv_upanS_mess;
    private ProgressBar pb_upanS_press;
    private Button bt_upanS_cancel;


    private UsbFile upanFile;

    /**
     * Checked by the copy thread before each project, each file and each chunk, and set by the
     * cancel button, by USB removal and by completion.
     */
    private boolean isStopCopy = false;

    /**
     * Local root in which each selected project is a subfolder named by its strProjName, and the
     * direct entries of that subfolder are what gets copied.
     */
    private String srcPath = initDataSavePath.FILE_PATH;

    public DlgUPanSavePress(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public DlgUPanSavePress(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected DlgUPanSavePress(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    /**
     * Cancel and outside touches are disabled, so only the button or USB removal closes the
     * dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dlg_upansavepress);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        initListtener();
    }

    private void initView() {
        tv_upanS_mess = findViewById(R.id.tv_upanS_mess);
        // The message starts at 0 percent until the first file finishes.
        tv_upanS_mess.setText(String.format(getContext().getString(R.string.otherSaveing), 0));
        pb_upanS_press = findViewById(R.id.pb_upanS_press);
        bt_upanS_cancel = findViewById(R.id.bt_upanS_cancel);
    }

    private void initListtener() {
        bt_upanS_cancel.setOnClickListener(this);
    }


    /**
     * Must run before show, because the copy thread returns at once while the USB root or the list
     * is still null. The listener reacts only to false, and true leaves copying untouched.
     */
    public void init(UsbFile usbFile, List<clasBrowseProjInfo> m_listProjInfo) {
        this.upanFile = usbFile;
        this.m_listProjInfo = m_listProjInfo;
        // Stop copying and close when the USB drive is removed
        ClasAppDataPara.App.onUsbStateLisenter = new ClasAppDataPara.OnUsbStateLisenter() {
            @Override
            public void onUsbSate(boolean isExit) {
                if (!isExit) {
                    ClasAppDataPara.App.onUsbStateLisenter = null;
                    isStopCopy = true;
                    dismiss();
                }
            }
        };
    }

    private List<clasBrowseProjInfo> m_listProjInfo;

    private int allFileNum = 0;

    private int copyNum = 0;

    @Override
    public void show() {
        super.show();
        isStopCopy = false;   // a completed or stopped copy set it; this show copies again
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (upanFile == null || m_listProjInfo == null) {
                    return;
                }
                // Both counters are reset so that a second show starts its percentage from zero.
                allFileNum = 0;
                copyNum = 0;
                // The total is the number of files in the selected projects' folders, as copyNum
                // grows by one per copied file. For example, folders of 3 and 5 files give
                // allFileNum = 8.
                for (clasBrowseProjInfo info : m_listProjInfo) {
                    if (info.bSelected) {
                        File[] files = new File(srcPath + "/" + info.strProjName).listFiles();
                        allFileNum += files == null ? 0 : files.length;
                    }
                }
                try {
                    // The name of the top-level folder on the drive depends on whether installType
                    // contains DT52.
                    String uPathStr = "HC-DT52数据";
                    if (!ClasAppDataPara.App.installType.contains("DT52")) {
                        uPathStr = "HC-U96S低应变数据";
                    }
                    UsbFile root52File;
                    Log.i("fei", "根目录：" + upanFile.getName());
                    root52File = upanFile.search(uPathStr);
                    // An absent folder is created, with one retry after an exception, and a second
                    // failure goes to the outer catch and ends the thread.
                    if (root52File == null) {
                        try {
                            root52File = upanFile.createDirectory(uPathStr);
                        } catch (Exception e) {
                            root52File = upanFile.createDirectory(uPathStr);
                        }
                    }


                    for (clasBrowseProjInfo info : m_listProjInfo) {
                        if (info.bSelected) {
                            if (isStopCopy) {
                                return;
                            }
                            // Project folders and files are reused when found by name, so copying
                            // again writes into the same entries.
                            UsbFile proFile = root52File.search(info.strProjName);
                            if (proFile == null) {
                                proFile = root52File.createDirectory(info.strProjName);
                            }
                            File srcProFile = new File(srcPath + "/" + info.strProjName);
                            File[] srcFielArr = srcProFile.listFiles();
                            for (File src : srcFielArr) {
                                if (isStopCopy) {
                                    return;
                                }
                                UsbFile pileFile = proFile.search(src.getName());
                                // An existing entry of the same name that is a directory is not
                                // written into, and createFile is called for that name instead.
                                if (pileFile == null || pileFile.isDirectory()) {
                                    pileFile = proFile.createFile(src.getName());
                                }
                                FileInputStream inputStream = new FileInputStream(src);
                                FileChannel in = inputStream.getChannel();
                                UsbFileOutputStream uos = new UsbFileOutputStream(pileFile);
                                byte[] srcByte;
                                // The chunk size is 1024 bytes when the available byte count is a
                                // multiple of 1000 and 1000 bytes otherwise, so 5000 bytes take
                                // five reads (four full, one of 904) and 4500 bytes take five
                                // reads (four full, one of 500).
                                if (inputStream.available() % 1000 == 0) {
                                    srcByte = new byte[1024];
                                } else {
                                    srcByte = new byte[1000];
                                }
                                int readLen;
                                // Only the first readLen bytes of each chunk are written, so a
                                // short final read copies no leftover bytes. The stop check on
                                // each chunk closes both streams before returning, and the 5 ms
                                // pause adds about 5 ms per chunk.
                                while ((readLen = inputStream.read(srcByte)) != -1) {
                                    if (srcByte != null && srcByte.length > 0) {
                                        if (isStopCopy) {
                                            uos.close();
                                            inputStream.close();
                                            return;
                                        }
                                        uos.write(srcByte, 0, readLen);
                                        Thread.sleep(5);
                                    }
                                }
                                // copyNum counts files, not bytes, so the bar moves once per file,
                                // and 3 of 8 files gives 37.5, shown as 37.
                                copyNum++;
                                if (handler != null) {
                                    handler.sendEmptyMessage(12345);
                                    // Each copied file removes any pending re-enable message and
                                    // posts a new one, so the cancel button is re-enabled 5
                                    // seconds after the latest file rather than after the first.
                                    while (handler.hasMessages(12123)) {
                                        handler.removeMessages(12123);
                                    }
                                    handler.sendEmptyMessageDelayed(12123, 5000);
                                }
                                uos.flush();
                                uos.close();
                                in.close();
                                inputStream.close();
                            }

                        }
                    }
                    // Forces completion even if the copied file count differs from the counted
                    // total, so changeView shows success.
                    copyNum = allFileNum;
                    if (handler != null) {
                        handler.sendEmptyMessage(12345);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Runs on the handler's thread, and the null checks skip updates until onCreate has found the
     * views.
     */
    private void changeView() {
        if (context == null) {
            return;
        }
        if (tv_upanS_mess == null) {
            return;
        }
        if (pb_upanS_press == null) {
            return;
        }

        float fPercent = copyNum * 100f / allFileNum;
        pb_upanS_press.setProgress((int) fPercent);
        tv_upanS_mess.setText(String.format(getContext().getString(R.string.otherSaveing), (int) fPercent));
        // Completion also sets isStopCopy and turns the cancel button into an enabled OK button,
        // whose click then closes the dialog the same way a cancel does.
        if (allFileNum == copyNum) {
            isStopCopy = true;
            tv_upanS_mess.setText(getContext().getString(R.string.otherSaveSucc));
            bt_upanS_cancel.setText(getContext().getString(R.string.dlgOk));
            bt_upanS_cancel.setEnabled(true);
            bt_upanS_cancel.setTextColor(Color.BLACK);
        }
    }

    /**
     * Stopping is asynchronous: the flag makes the copy thread return at its next check, and
     * dismissal follows 200 ms later through the handler.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_upanS_cancel) {
            ClasAppDataPara.App.onUsbStateLisenter = null;
            isStopCopy = true;
            handler.sendEmptyMessageDelayed(-12345, 200);
        }
    }


    // 12345: refresh progress, -12345: close dialog, 12123: re-enable the cancel button
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 12345) {
                changeView();
            } else if (msg.what == -12345) {
                // The USB device list is read again before the dialog closes.
                UtilComment.readUDiskDevsList();
                dismiss();
            } else if (msg.what == 12123) {
                bt_upanS_cancel.setEnabled(true);
                bt_upanS_cancel.setTextColor(Color.BLACK);
            }
        }
    };

    DecimalFormat decimalFormat = new DecimalFormat("0.00");
}
