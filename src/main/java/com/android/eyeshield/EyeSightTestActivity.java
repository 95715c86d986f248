/*
 * Runs a tumbling-E eyesight test. An E is drawn facing one of four random directions, and the
 * user answers by swiping on the root layout or tapping one of four arrow buttons.
 * onDirectionChosen compares each answer with currentDirection. Each correct answer raises level
 * and shrinks the E to the next sizeTable entry, which is converted to pixels through the
 * display's pixels-per-millimetre value from computeXdpi. A second miss at one level, or passing
 * level 12, opens the result dialog. The main-looper handler carries the delayed intro dialog, the
 * feedback colour resets and the delayed result, and confirming the result restarts the test at
 * level 1.
 */
package com.android.eyeshield;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.eyeshield.common.ThrottledClickListener;
import com.android.eyeshield.common.Toaster;
import com.android.eyeshield.config.ConfigChecker;
import com.android.eyeshield.popup.AnimDialog;
import com.android.eyeshield.popup.BasePopup;
import com.android.eyeshield.popup.ResultDialog;
import com.android.eyeshield.util.AppUtils;
import com.android.eyeshield.view.CircleFrame;
import com.android.eyeshield.view.E_TestView;
import com.valbevio.eyeshield.R;

import java.util.Random;

public class EyeSightTestActivity extends BaseActivity {

    private E_TestView eTestView;
    private View directResultView;
    private CircleFrame circleFrame;
    private AnimDialog animDialog;
    private ResultDialog resultDialog;

    // rotation angles in degrees: right, down, left, up
    private int[] directions = new int[]{0, 90, 180, 270};
    /**
     * Applied to every sizeTable entry before conversion, so all E sizes shrink by the same ratio.
     */
    private final float scaleFactor = 0.8f;
    /**
     * Twelve E sizes, largest first, indexed by level - 1: entry 0 is used at level 1 and entry 11
     * at level 12. Each value is multiplied by scaleFactor and then passed to calcTestSize, e.g.
     * 72.7 * 0.8 = 58.16 for level 1.
     */
    private float[] sizeTable = new float[]{72.7f, 65.43f, 61.795f, 54.525f, 47.982f,
            43.62f, 36.35f, 29.08f, 21.81f, 14.54f, 10.905f, 7.27f};
    /**
     * Decimal score for each result index, parallel to sizeTable: stopping at level 1 reports 0.1,
     * and stopping at level 12 reports 1.2.
     */
    private float[] resultTable = new float[]{0.1f, 0.12f, 0.15f, 0.2f, 0.25f, 0.3f,
            0.4f, 0.5f, 0.6f, 0.8f, 1.0f, 1.2f
    };
    /**
     * Second score scale with the same index as resultTable; it is appended to the result text on
     * channels other than google.
     */
    private float[] resultTableZh = new float[]{4.0f, 4.1f, 4.2f, 4.3f, 4.4f, 4.5f, 4.6f, 4.7f, 4.8f, 4.9f, 5.0f, 5.1f};
    // pixels per millimetre
    private double xdpi = 10.0;
    /**
     * Direction index of the E on screen, 0 to 3 in the order of directions. Answers are compared
     * against it, and randomDirection reads it to avoid repeating a direction.
     */
    private int currentDirection = 0;
    /**
     * Current test level, 1-based and kept within 1 to 12; it selects both the E size and the
     * result index.
     */
    private int level = 1;
    /**
     * Misses at the current level; every correct answer and resetTest set it back to 0.
     */
    private int errorCount = 0;
    /**
     * Touch-down coordinates, kept from ACTION_DOWN until ACTION_UP to measure the swipe.
     */
    private float downX = 0.0f;
    private float downY = 0.0f;
    /**
     * Guards showInitialDialog so the intro dialog appears only once per activity instance.
     */
    private boolean firstShow = true;

    /**
     * Called from the 600 ms delayed post in onCreate; once firstShow is false, later calls do
     * nothing.
     */
    public void showInitialDialog() {
        if (firstShow) {
            animDialog.show(R.style.dialog_anim_center);
            firstShow = false;
        }
    }

    /**
     * Main-looper handler passed to ConfigChecker and also used for every delayed UI post in this
     * activity; message 5 is only logged.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 5) {
                Log.i("EyeTest", "init ad:");
            }
        }
    };

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        EyeApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EyeApplication.getInstance().addActivity(this);
        setContentView(R.layout.fragment_sight_test);

        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.eye_test_e));
        // Pads the root layout by the status bar height so the content starts below the status
        // bar.
        findViewById(R.id.root_layout).setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
        // Init E_TestView
        eTestView = (E_TestView) findViewById(R.id.sight_test_e);

        circleFrame = findViewById(R.id.circle_frame);
        circleFrame.setSelect(getResources().getColor(R.color.sight_test_common));

        animDialog = new AnimDialog(this);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before the first calcTestSize call; otherwise sizes use the default of 10
        // pixels per millimetre.
        computeXdpi();

        level = 1;
        errorCount = 0;
        // Level-1 size, e.g. on a 420 dpi screen: 72.7 * 0.8 * 0.65 / 5 ≈ 7.56 mm, times 420 /
        // 25.4 ≈ 16.54 px/mm, gives 125 px.
        int size = calcTestSize(sizeTable[level - 1] * scaleFactor);
        Log.i("EyeTest", "size:" + size);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.e_show_area).getLayoutParams();
        // The display area is set once to four times the level-1 E size (500 px in the example
        // above) and is never resized, so every smaller E fits inside it.
        layoutParams.height = size * 4;
        layoutParams.width = size * 4;
        findViewById(R.id.e_show_area).setLayoutParams(layoutParams);

        setE_Size(size);
        showNextE(false);

        // Detects swipes on release. A move of more than 100 px along one axis, with less than 100
        // px drift on the other, picks a direction: right 0, down 1, left 2, up 3. For example,
        // down at (200, 300) and up at (350, 340) gives dx 150 and dy 40, so right. Shorter or
        // diagonal moves choose nothing.
        findViewById(R.id.root_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("EyeTest", "root_layout onTouch");
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() - downX > 100.0f && Math.abs(downY - event.getY()) < 100.0f) {
                        onDirectionChosen(0);
                    } else if (event.getX() - downX < -100.0f && Math.abs(downY - event.getY()) < 100.0f) {
                        onDirectionChosen(2);
                    } else if (event.getY() - downY > 100.0f && Math.abs(downX - event.getX()) < 100.0f) {
                        onDirectionChosen(1);
                    } else if (event.getY() - downY < -100.0f && Math.abs(downX - event.getX()) < 100.0f) {
                        onDirectionChosen(3);
                    }
                }
                // Returning true keeps the gesture routed to this listener, so ACTION_UP arrives
                // after ACTION_DOWN.
                return true;
            }
        });

        // Becomes visible after the first answer (see onDirectionChosen); tapping it ends the test
        // early and shows the result for the current level.
        directResultView = findViewById(R.id.e_direct_result);
        directResultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResult();
                Toaster.show(EyeSightTestActivity.this, "reset");
            }
        });

        // Arrow buttons use the same direction codes as swipes. Each is rotated by the angle for
        // its code, and the right button keeps rotation 0.
        findViewById(R.id.e_up).setOnClickListener(new ThrottledClickListener(300) {
            @Override
            protected void onThrottledClick(View v) {
                onDirectionChosen(3);
            }
        });
        findViewById(R.id.e_up).setRotation(270);

        findViewById(R.id.e_left).setOnClickListener(new ThrottledClickListener(300) {
            @Override
            protected void onThrottledClick(View v) {
                onDirectionChosen(2);
            }
        });
        findViewById(R.id.e_left).setRotation(180);

        findViewById(R.id.e_down).setOnClickListener(new ThrottledClickListener(300) {
            @Override
            protected void onThrottledClick(View v) {
                onDirectionChosen(1);
            }
        });
        findViewById(R.id.e_down).setRotation(90);

        findViewById(R.id.e_right).setOnClickListener(new ThrottledClickListener(300) {
            @Override
            protected void onThrottledClick(View v) {
                onDirectionChosen(0);
            }
        });

        // Shows the intro dialog after 600 ms; the post is queued on the shared handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInitialDialog();
            }
        }, 600);

        ConfigChecker.requestConfig(EyeSightTestActivity.this, handler);
    }

    /**
     * Converts a scaled table value to whole pixels: value * 0.65 / 5 millimetres, times pixels
     * per millimetre, truncated toward zero.
     */
    private int calcTestSize(float sizeFactor) {
        double size = sizeFactor * 0.65f / 5.0f;
        return (int) (size * xdpi);
    }

    /**
     * Reads the display's horizontal dpi and stores pixels per millimetre in the xdpi field by
     * dividing by 25.4, the number of millimetres per inch. On any exception the field keeps its
     * previous value.
     */
    private void computeXdpi() {
        float xdpi;
        try {
            Display mDisplay = getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            mDisplay.getMetrics(metrics);
            Point realSize = new Point();
            Display.class.getMethod("getRealSize", Point.class).invoke(mDisplay, realSize);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            xdpi = dm.xdpi;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        double pixelsPerMm = xdpi / 25.4;
        try {
            this.xdpi = pixelsPerMm;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the circle frame to the right or error colour, then restores the common colour 800 ms
     * later.
     */
    private void showFeedback(boolean correct) {
        if (correct) {
            circleFrame.setSelect(getResources().getColor(R.color.sight_test_right));
            // Clears every pending callback and message on the shared handler first, so only the
            // latest colour reset runs. For the same reason, onDirectionChosen posts the delayed
            // result only after calling showFeedback.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    circleFrame.setSelect(getResources().getColor(R.color.sight_test_common));
                }
            }, 800);
        } else {
            circleFrame.setSelect(getResources().getColor(R.color.sight_test_error));
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    circleFrame.setSelect(getResources().getColor(R.color.sight_test_common));
                }
            }, 800);
        }
    }

    /**
     * Scores one answer. On a correct answer, the circle flashes the right colour (which also
     * cancels a result still pending from a second miss), level goes up, the miss count resets and
     * a new E of the next size is shown; past level 12, level is held at 12 and the result is
     * shown. On a wrong answer, the first miss shows a new E of the same size facing a different
     * way, and the second schedules the result 1.2 s later. Further misses before the result
     * appears only increase errorCount.
     */
    private void onDirectionChosen(int direction) {
        // 0, 1, 2, 3 -> (clockwise)
        directResultView.setVisibility(View.VISIBLE);
        if (direction == currentDirection) {
            // correct
            showFeedback(true);
            level++;
            if (level > 12) {
                level = 12;
                showResult();
            } else {
                // reset error count
                errorCount = 0;
                int size = calcTestSize(sizeTable[level - 1] * scaleFactor);
                Log.i("EyeTest", "size:" + size);
                setE_Size(size);
                showNextE(false);
            }
        } else {
            Log.i("EyeTest", "select error");
            errorCount++;
            if (errorCount == 1) {
                int size = calcTestSize(sizeTable[level - 1] * scaleFactor);
                setE_Size(size);
                showNextE(true);
                showFeedback(false);
            } else if (errorCount == 2) {
                // Feedback must run before the post because showFeedback clears the handler queue;
                // in the other order the result would be cancelled.
                showFeedback(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showResult();
                    }
                }, 1200);
            }
        }
    }

    private void showResult() {
        // The dialog is built once and reused; confirming it restarts the test through resetTest.
        if (resultDialog == null) {
            resultDialog = new ResultDialog(this);
            resultDialog.setListener(new BasePopup.PopupListener() {
                @Override
                public void onDismiss() {
                    resetTest();
                }

                @Override
                public void onShow() {
                }
            });
        }
        // Maps level to a table index clamped to 0..11; e.g. level 5 gives index 4, which is 0.25
        // and 4.4.
        int resultIndex = 0;
        if (level <= 0) {
            resultIndex = 0;
        } else if (level >= 12) {
            resultIndex = 11;
        } else {
            resultIndex = level - 1; // table start at 0
        }
        // The google channel shows only the resultTable line; other channels add the resultTableZh
        // line.
        if (AppUtils.getChannel(this).equals("google")) {
            String resultEn = "\n" + getResources().getString(R.string.test_result_en) + String.valueOf(resultTable[resultIndex]) + "\n\n";
            resultDialog.setResult(resultEn);
        } else {
            String resultEn = "\n" + getResources().getString(R.string.test_result_en) + String.valueOf(resultTable[resultIndex]) + "\n\n";
            String resultZh = getResources().getString(R.string.test_result_zh) + String.valueOf(resultTableZh[resultIndex]) + "\n";
            resultDialog.setResult(resultEn + resultZh);
        }

        resultDialog.show(R.style.dialog_anim_center);
    }

    /**
     * Makes the E view a square of the given pixel size inside the fixed display area.
     */
    private void setE_Size(int size) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) eTestView.getLayoutParams();
        params.height = size;
        params.width = size;
        eTestView.setLayoutParams(params);
    }

    /**
     * The new direction is picked before currentDirection is overwritten, because randomDirection
     * compares against the old value.
     */
    private void showNextE(boolean newDirect) {
        int direction = randomDirection(newDirect);
        eTestView.setPattern(direction);
        currentDirection = direction;
    }

    /**
     * With newDirect, keeps drawing, recursing on each repeat, until the result differs from
     * currentDirection; with four directions this takes about 4/3 draws on average. Without
     * newDirect, any of the four may come back, including the current one.
     */
    private int randomDirection(boolean newDirect) {
        if (newDirect) {
            int next = new Random().nextInt(directions.length);
            if (currentDirection == next) {
                return randomDirection(true);
            } else {
                return next;
            }
        } else {
            return new Random().nextInt(directions.length);
        }
    }

    /**
     * Returns to level 1 with no misses and a fresh level-1 E. The display area needs no change
     * because it was sized for level 1.
     */
    private void resetTest() {
        level = 1;
        errorCount = 0;
        int size = calcTestSize(sizeTable[level - 1] * scaleFactor);
        Log.i("EyeTest", "size:" + size);
        setE_Size(size);
        showNextE(false);
        circleFrame.setSelect(getResources().getColor(R.color.sight_test_common));
    }
}
