/*
 * Runs a colour-vision test screen. onCreate reads color_blind_data.txt from assets, turns each
 * line into a NewsModel, shuffles the list and shows the first entry. showItem loads the current
 * entry's image and fills in the answer text, which stays hidden at first. updateResultButton then
 * switches one button between revealing the answers and moving to the next entry, wrapping back to
 * the start after the last one. The bitmap field holds the image on screen and is recycled when it
 * is replaced and when the screen is destroyed.
 */
package com.android.eyeshield;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.eyeshield.model.NewsModel;
import com.android.eyeshield.util.AppUtils;
import com.android.eyeshield.util.BitmapUtils;
import com.valbevio.eyeshield.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColorBlindTestActivity extends BaseActivity {
    /**
     * Test entries in shuffled order: title is the image asset path, and link, imageUrl and
     * summary hold the three answer texts that showItem places after their labels.
     */
    private List<NewsModel> items;
    /**
     * Position of the entry on screen; the next button wraps it back to 0 after the last entry, so
     * the test cycles.
     */
    private int index = 0;
    private ImageView imageView;
    private TextView resultView;
    private Bitmap bitmap;

    /**
     * Target image width in pixels, set in onCreate before the first showItem call; showItem
     * derives the height from it so the aspect ratio is kept.
     */
    private int imageSize;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers with the application's activity list; onDestroy removes it again.
        EyeApplication.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_color_blind_test);

        // Pads the root by the status bar height so the content starts below the bar.
        findViewById(R.id.root_layout).setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
        TextView title = findViewById(R.id.title);
        title.setText(getResources().getString(R.string.eye_test_sm));

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageView = findViewById(R.id.color_blind_image);
        resultView = findViewById(R.id.color_blind_result);
        try {
            InputStream is = getAssets().open("color_blind_data.txt");
            byte[] buf = new byte[is.available()];
            is.read(buf);
            is.close();
            // The asset bytes are decoded as GBK, so the file must be saved in that encoding.
            String content = new String(buf, "GBK");

            // Each line must have at least four comma-separated fields, in the order image path,
            // normal answer, red-green answer and colour-weak answer; any later fields are
            // ignored.
            String[] imageData = content.split("\n");
            items = new ArrayList<>();
            for (String data : imageData) {
                String[] tmpData = data.split(",");
                NewsModel model = new NewsModel();
                model.setTitle(tmpData[0]);
                model.setLink(tmpData[1]);
                model.setImageUrl(tmpData[2]);
                model.setSummary(tmpData[3]);
                items.add(model);
            }
            // Shuffling gives a new order of images each time the screen opens.
            Collections.shuffle(items);

            // Screen width minus the padding on both sides; for example, with a 1080 px screen and
            // 30 px padding the image width is 1020.
            imageSize = AppUtils.getScreenWidth(this) - 2 * (int) getResources().getDimension(R.dimen.padding_10);

            showItem();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Turns the single button into either "next" (show = true) or "check result" (show = false)
     * and attaches the matching click action.
     */
    private void updateResultButton(boolean show) {
        if (show) {
            ((TextView) findViewById(R.id.color_blind_check_result)).setText(getResources()
                    .getString(R.string.next));
            findViewById(R.id.color_blind_check_result).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    index++;
                    if (index == items.size()) {
                        index = 0;
                    }
                    showItem();
                }
            });
        } else {
            ((TextView) findViewById(R.id.color_blind_check_result)).setText(getResources()
                    .getString(R.string.check_test_result));
            findViewById(R.id.color_blind_check_result).setOnClickListener(new View.OnClickListener
                    () {
                @Override
                public void onClick(View v) {
                    // Shows the answers, hides the hint and switches the button to "next" mode.
                    resultView.setVisibility(View.VISIBLE);
                    findViewById(R.id.color_blind_result_hint).setVisibility(View.INVISIBLE);
                    updateResultButton(true);
                }
            });
        }
    }

    /**
     * Loads and shows the entry at index, resets the answers to hidden and puts the button back
     * into "check result" mode.
     */
    private void showItem() {
        if (index < items.size()) {
            // Frees the previous image's pixels before the next one is decoded.
            if (bitmap != null) {
                bitmap.recycle();
            }

            AssetManager assetManager = getAssets();
            InputStream is = null;
            try {
                is = assetManager.open(items.get(index).getTitle());
                bitmap = BitmapFactory.decodeStream(is);
                is.close();

                // Scales to imageSize wide and keeps the aspect ratio; with imageSize 1000 and a
                // 500×750 image, the height is 1000*750/500 = 1500.
                bitmap = BitmapUtils.scaleBitmap(bitmap, imageSize, imageSize * bitmap.getHeight()
                        / bitmap.getWidth());
                RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(getResources(),
                        bitmap);
                d.setCornerRadius(10f);
                imageView.setImageDrawable(d);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Hides the answers again, so each new image starts with the hint visible until the
            // button is pressed.
            resultView.setVisibility(View.INVISIBLE);
            findViewById(R.id.color_blind_result_hint).setVisibility(View.VISIBLE);

            String resultHint = getResources().getString(R.string.color_blind_normal) + items.get
                    (index).getLink() + "\n";
            resultHint += getResources().getString(R.string.color_blind_redgreen) + items.get
                    (index).getImageUrl() + "\n";
            resultHint += getResources().getString(R.string.color_blind_colorweak) + items.get
                    (index).getSummary();
            resultView.setText(resultHint);

            updateResultButton(false);
        } else {
            Toast.makeText(this, "Over", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        EyeApplication.getInstance().removeActivity(this);
        super.onDestroy();

        // Releases the last image's pixels when the screen goes away.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
