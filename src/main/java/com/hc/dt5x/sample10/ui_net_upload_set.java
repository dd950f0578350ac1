package com.hc.dt5x.sample10;

import com.hc.dt5x.base.BaseActivity;

public class ui_net_upload_set extends BaseActivity {
}
