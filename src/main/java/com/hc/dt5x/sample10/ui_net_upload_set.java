package com.hc.dt5x.sample10;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hc.dt5x.base.BaseActivity;
import com.hc.dt5x.main.R;
import com.hc.dt5x.utils.SPUtils;

/**
 * Upload settings, started for result (request 1) from ui_sample10's btn_upload_set. Shows and
 * edits what the Bluetooth upload senders read from SPUtils: the server kind indexServer (0..3,
 * one radio button each) and one text edit per key of KEYS (tagged with its key). OK saves them
 * and returns result 1 with the extra isOk; Cancel returns without saving.
 */
public class ui_net_upload_set extends BaseActivity {
    static final String[] KEYS = {"serverUrl", "serverNameSpace", "account", "pwd", "xm_num",
            "etp_id", "yiqihao", "liushuihao", "node", "url", "appid", "appsecret", "shanggangzheng"};
    private RadioGroup m_rgServer;
    private LinearLayout m_llFields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_net_upload_set52);
        m_rgServer = (RadioGroup) findViewById(R.id.rg_server);
        for (String strKind : getResources().getStringArray(R.array.lbl_bt_servers)) {
            RadioButton rb = new RadioButton(this);
            rb.setText(strKind);
            m_rgServer.addView(rb);
        }
        ((RadioButton) m_rgServer.getChildAt(SPUtils.getData("indexServer", 0))).setChecked(true);
        m_llFields = (LinearLayout) findViewById(R.id.ll_fields);
        String[] labels = getResources().getStringArray(R.array.lbl_bt_fields);
        for (int i = 0; i < KEYS.length; i++) {
            TextView tv = new TextView(this);
            tv.setText(labels[i]);
            m_llFields.addView(tv);
            EditText et = new EditText(this);
            et.setSingleLine(true);
            et.setTag(KEYS[i]);
            et.setText(SPUtils.getData(KEYS[i], ""));
            m_llFields.addView(et);
        }
    }

    public void Btn_Ok(View view) {
        SPUtils.saveData("indexServer", m_rgServer.indexOfChild(findViewById(m_rgServer.getCheckedRadioButtonId())));
        for (String key : KEYS) {
            SPUtils.saveData(key, ((EditText) m_llFields.findViewWithTag(key)).getText().toString());
        }
        setResult(1, new Intent().putExtra("isOk", true));
        finish();
    }

    public void Btn_Cancel(View view) {
        finish();
    }
}
