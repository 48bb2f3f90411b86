package com.zenvavan.errorHandler;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zenvavan.R;

/**
 * Shows the stack trace that ExceptionHandler passes in the "crash" extra.
 */
public class ForceClose extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.force_close);
        TextView error = (TextView) findViewById(R.id.tv_crash);
        error.setText(getIntent().getStringExtra("crash"));
    }
}
