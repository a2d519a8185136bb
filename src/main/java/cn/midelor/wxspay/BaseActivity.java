package cn.midelor.wxspay;

import android.app.Activity;

/** The app's screens' base class; each screen does its own window and layout work. */
public class BaseActivity extends Activity {
}
