// Stand-in for the ZBar camera scanner screen (com.zbar.lib.CaptureActivity; the camera is a device
// not available here): a text field (tag "scan_text") takes the code the camera would have read, and
// the "确定" button (tag "scan_ok") hands it on as the scanner screen does: with Intent extra
// "scan" = "refund" it starts cn.midelor.wxspay.ScanRefundActivity with extra "transaction_id" = the
// code; then this screen closes.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    private EditText scanText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        scanText = new EditText(this);
        scanText.setId(View.generateViewId());
        scanText.setTag("scan_text");
        scanText.setSingleLine(true);
        layout.addView(scanText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button ok = new Button(this);
        ok.setId(View.generateViewId());
        ok.setTag("scan_ok");
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDecode(scanText.getText().toString().trim());
            }
        });
        layout.addView(ok, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }

    /** What the scanner does with a code it has read; nothing is read from an empty field. */
    private void handleDecode(String code) {
        if (code.length() == 0) {
            return;
        }
        if ("refund".equals(getIntent().getStringExtra("scan"))) {
            Intent intent = new Intent();
            intent.setClassName(this, "cn.midelor.wxspay.ScanRefundActivity");
            intent.putExtra("transaction_id", code);
            startActivity(intent);
        }
        finish();
    }
}
