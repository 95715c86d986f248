/*
 * Builds a list of eye-knowledge or eye-food articles from a bundled text asset and opens
 * KnowledgeDetailActivity for the tapped one. onCreate reads KNOWLEDGE_TYPE, loadContent picks the
 * asset and sets the title, and readAsset decodes it as UTF-8. Each line then becomes one
 * DownloadItem through parseItem. The tapped item's title and file name are passed to the detail
 * screen as the knowledge_title and knowledge_file extras.
 */
package com.android.eyeshield;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.eyeshield.adapter.KnowledgeAdapter;
import com.android.eyeshield.model.DownloadItem;
import com.android.eyeshield.util.AppUtils;
import com.valbevio.eyeshield.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class KnowledgeListActivity extends BaseActivity {

    private RecyclerView listView;
    /**
     * Filled once in onCreate in file line order; the adapter receives this same list.
     */
    public List<DownloadItem> items = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        EyeApplication.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = findViewById(R.id.knowledge_list_view);
        findViewById(R.id.root_layout).setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);

        if (getIntent() != null) {
            // A missing extra falls back to type 1.
            int type = getIntent().getIntExtra("KNOWLEDGE_TYPE", 1);
            String data = loadContent(type);
            // Each newline-separated line of the asset becomes one list item, in file order.
            String[] datas = data.split("\n");

            for (String item : datas) {
                items.add(parseItem(item));
            }

            KnowledgeAdapter adapter = new KnowledgeAdapter(this, items);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            listView.setLayoutManager(layoutManager);
            listView.setItemAnimator(new DefaultItemAnimator());
            listView.setAdapter(adapter);
            adapter.setOnItemClickListener(new KnowledgeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(DownloadItem item, int pos) {
                    Intent intent = new Intent(KnowledgeListActivity.this, KnowledgeDetailActivity.class);
                    intent.putExtra("knowledge_title", item.getTitle());
                    intent.putExtra("knowledge_file", item.getFileName());
                    Log.i("KnowledgeListActivity", "------------" + item.toString());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Expects comma-separated fields: field 0 is the title for ZH/CN locales, field 1 the title
     * otherwise, and field 2 the base name of the article asset. For example, "A,B, tips" gives
     * title A and file tips.txt in a CN locale, or title B and file tips_tw.txt elsewhere; trim
     * removes the space before the name.
     */
    public DownloadItem parseItem(String item) {
        String[] data = item.split(",");
        DownloadItem downloadItem = new DownloadItem();
        // Compares the locale's country code, upper-cased, against ZH and CN.
        String country = getResources().getConfiguration().locale.getCountry();
        if (country.toUpperCase().equals("ZH") || country.toUpperCase().equals("CN")) {
            downloadItem.setTitle(data[0]);
            downloadItem.setFileName(data[2].trim() + ".txt");
        } else {
            downloadItem.setTitle(data[1]);
            downloadItem.setFileName(data[2].trim() + "_tw.txt");
        }
        return downloadItem;
    }

    /**
     * Type 2 selects the food asset and title. Type 1 and any other value read the knowledge
     * asset, but only types 1 and 2 set the screen title.
     */
    public String loadContent(int type) {
        String name = "all_data_eye_knowledge.txt";
        if (type == 1) {
            name = "all_data_eye_knowledge.txt";
            ((TextView)findViewById(R.id.title)).setText(getResources().getString(R.string.discovery_eye_knowledge));
        } else if (type == 2) {
            name = "all_data_eye_food.txt";
            ((TextView)findViewById(R.id.title)).setText(getResources().getString(R.string.discovery_eye_food));
        }
        return readAsset(name);
    }

    /**
     * Reads a whole asset as UTF-8, using available() as the buffer size. On IOException it
     * returns a fixed error message in place of the content.
     */
    public String readAsset(String assetName) {
        String res = "";
        try {
            InputStream is = getAssets().open(assetName);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            res = new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            res = "读取错误，请检查文件名";
        }
        return res;
    }

    @Override
    protected void onDestroy() {
        EyeApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
