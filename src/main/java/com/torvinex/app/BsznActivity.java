/*
 * A guide menu with three buttons that share one listener. The listener opens ArticleActivity with
 * type 4 or 9, or bsznChildActivity with type 5, depending on which button was pressed.
 * ArticleActivity sends the type extra as its request parameter.
 */
package com.torvinex.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 便捷查询办事指南
 */
public class BsznActivity extends Activity {

    /**
     * Reused for all three buttons; after onCreate it holds bszn3.
     */
    Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bszn);
        btn = (Button)findViewById(R.id.bszn1);
        btn.setOnClickListener(listener);
        btn = (Button)findViewById(R.id.bszn2);
        btn.setOnClickListener(listener);
        btn = (Button)findViewById(R.id.bszn3);
        btn.setOnClickListener(listener);
    }

    /**
     * A field initializer, so it is assigned before onCreate registers it on the buttons.
     */
    private View.OnClickListener listener = new View.OnClickListener() { //创建监听

        @Override
        public void onClick(View v) {
            // Views with any other id fall through with no action.
            switch (v.getId()) { //判断ID

                case R.id.bszn1:
                    Intent intent = new Intent(BsznActivity.this,ArticleActivity.class);
                    // 发送Intent
                    intent.putExtra("type", "4");
                    startActivity(intent);
                    break;
                case R.id.bszn2:
                    Intent intent2 = new Intent(BsznActivity.this,bsznChildActivity.class);
                    // 发送Intent
                    intent2.putExtra("type", "5");
                    startActivity(intent2);
                    break;
                case R.id.bszn3:
                    Intent intent1 = new Intent(BsznActivity.this,ArticleActivity.class);
                    // 发送Intent
                    intent1.putExtra("type", "9");
                    startActivity(intent1);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        // Portrait is requested only when not already set, and before super.onResume.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }
}
