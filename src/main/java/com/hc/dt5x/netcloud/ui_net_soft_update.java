package com.hc.dt5x.netcloud;

import com.hc.dt5x.base.BaseActivity;

public class ui_net_soft_update extends BaseActivity {
}
