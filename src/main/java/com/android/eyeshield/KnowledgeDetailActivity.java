/*
 * Shows one knowledge article. The title and asset file name come from the knowledge_title and
 * knowledge_file intent extras set by KnowledgeListActivity. The asset is read whole and decoded
 * as GBK into the content text view.
 */
package com.android.eyeshield;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.android.eyeshield.util.AppUtils;
import com.valbevio.eyeshield.R;

import java.io.IOException;
import java.io.InputStream;

public class KnowledgeDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers with EyeApplication; onDestroy removes the same instance.
        EyeApplication.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_detail);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getIntent() != null) {
            String title = getIntent().getStringExtra("knowledge_title");
            String fileName = getIntent().getStringExtra("knowledge_file");
            ((TextView)findViewById(R.id.title)).setText(title);
            findViewById(R.id.root_layout).setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
            try {
                // Reads the asset in one call, using available() as the buffer size. On
                // IOException the stack trace is printed and no text is set.
                InputStream is = getAssets().open(fileName);
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                String res = new String(buffer, "GBK");
                ((TextView)findViewById(R.id.content_text)).setText(res);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        EyeApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
