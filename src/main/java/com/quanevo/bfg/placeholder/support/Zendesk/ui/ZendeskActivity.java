package com.quanevo.bfg.placeholder.support.Zendesk.ui;

import android.app.Activity;

public class ZendeskActivity extends Activity {
}
