/*
 * Runs a step-by-step sight test. E_TestView shows a pattern turned to one of four directions, and
 * the user answers by swiping on the root layout or tapping one of four arrow buttons. Each right
 * answer raises level by one, which shrinks the pattern through sizeTable, scaleFactor and the
 * screen density. A first wrong answer redraws the same level in a new direction, and a second
 * wrong answer shows the result. The result dialog reports the reached level from occurTable, plus
 * logMarTable outside the google channel, and dismissing it restarts at level 1. A main-looper
 * handler drives the timed color feedback and the delayed result, and it is cleared when the view
 * is destroyed.
 */
package com.android.eyeshield.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.eyeshield.common.ThrottledClickListener;
import com.android.eyeshield.common.Toaster;
import com.android.eyeshield.popup.AnimDialog;
import com.android.eyeshield.popup.BasePopup;
import com.android.eyeshield.popup.ResultDialog;
import com.android.eyeshield.util.AppUtils;
import com.android.eyeshield.view.CircleFrame;
import com.android.eyeshield.view.E_TestView;
import com.valbevio.eyeshield.R;

import java.lang.reflect.Method;
import java.util.Random;

public class SightTestFragment extends Fragment {

    private E_TestView eTestView;
    private AnimDialog loadingDialog;
    private ResultDialog resultDialog;
    private CircleFrame circleFrame;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * randomDirection returns an index into this array, not the degree value itself; each index
     * times 90 gives the matching rotation.
     */
    private int[] directions = {0, 90, 180, 270};

    private final float scaleFactor = 0.8f;

    /**
     * Indexed by level - 1 across the twelve levels. Each entry is multiplied by scaleFactor and
     * converted to pixels by computeSize, so a larger entry gives a larger pattern.
     */
    private float[] sizeTable = {72.7f, 65.43f, 61.795f, 54.525f, 47.982f, 43.62f, 36.35f, 29.08f, 21.81f, 14.54f, 10.905f, 7.27f};
    /**
     * 视力
     */
    private float[] occurTable = {0.1f, 0.12f, 0.15f, 0.2f, 0.25f, 0.3f, 0.4f, 0.5f, 0.6f, 0.8f, 1f, 1.2f};
    /**
     * 对数视力
     */
    private float[] logMarTable = {4.0f, 4.1f, 4.2f, 4.3f, 4.4f, 4.5f, 4.6f, 4.7f, 4.8f, 4.9f, 5f, 5.1f};

    /**
     * Pixels per millimetre. The value 10 is kept if measureDensity throws.
     */
    private double pixels = 10;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getActivity() == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_sight_test, container, false);
        view.findViewById(R.id.root_layout).setPadding(0, AppUtils.getStatusBarHeight(getActivity()), 0, 0);
        eTestView = (E_TestView) view.findViewById(R.id.sight_test_e);
        circleFrame = view.findViewById(R.id.circle_frame);
        circleFrame.setSelect(getActivity().getResources().getColor(R.color.sight_test_common));
        loadingDialog = new AnimDialog(getActivity());
        measureDensity();

        level = 1;
        errorCount = 0;
        int size = computeSize(sizeTable[level - 1] * scaleFactor);
        Log.i("EyeTest", "size:" + size);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.findViewById(R.id.e_show_area).getLayoutParams();
        // The show area is set once, to four times the pattern's side, so a 75 px pattern sits in
        // a 300 px square.
        layoutParams.width = size * 4;
        layoutParams.height = size * 4;
        View eShowArea = view.findViewById(R.id.e_show_area);
        eShowArea.setLayoutParams(layoutParams);
        setEyeSize(size);
        // Passing false allows any direction, including the default 0.
        pickDirection(false);
        view.findViewById(R.id.root_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("EyeTest", "root_layout onTouch");
                // The down position is stored so the UP event can compare against it. A swipe
                // counts only if it moves more than 100 px along one axis and less than 100 px
                // along the other. For example, dx 150 with dy 40 answers right (0), while dx 150
                // with dy 120 is ignored.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() - touchDownX > 100 && Math.abs(touchDownY - event.getY()) < 100) {
                        onDirectionSelected(0);
                    } else if (event.getX() - touchDownX < -100 && Math.abs(touchDownY - event.getY()) < 100) {
                        onDirectionSelected(2);
                    } else if (event.getY() - touchDownY > 100 && Math.abs(touchDownX - event.getX()) < 100) {
                        onDirectionSelected(1);
                    } else if (event.getY() - touchDownY < -100 && Math.abs(touchDownX - event.getX()) < 100) {
                        onDirectionSelected(3);
                    }
                }
                // Returning true consumes the DOWN event, so the layout keeps receiving the
                // gesture and its UP event reaches this listener.
                return true;
            }
        });
        directResultView = view.findViewById(R.id.e_direct_result);
        directResultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResultDialog();
                Toaster.show(getActivity(), "reset");
            }
        });
        view.findViewById(R.id.e_up).setOnClickListener(new ThrottledClickListener(300) {
            @Override
            protected void onThrottledClick(View view) {
                onDirectionSelected(3);
            }
        });
        // Each rotation matches the index its button reports: up 270 for 3, left 180 for 2, down
        // 90 for 1. The right button keeps rotation 0 for index 0, which matches the swipe mapping
        // above.
        view.findViewById(R.id.e_up).setRotation(270);
        view.findViewById(R.id.e_left).setOnClickListener(new ThrottledClickListener(300) {
            @Override
            protected void onThrottledClick(View view) {
                onDirectionSelected(2);
            }
        });
        view.findViewById(R.id.e_left).setRotation(180);

        view.findViewById(R.id.e_down).setOnClickListener(new ThrottledClickListener(300) {
            @Override
            protected void onThrottledClick(View view) {
                onDirectionSelected(1);
            }
        });
        view.findViewById(R.id.e_down).setRotation(90);

        view.findViewById(R.id.e_right).setOnClickListener(new ThrottledClickListener(300) {
            @Override
            protected void onThrottledClick(View view) {
                onDirectionSelected(0);
            }
        });
        return view;
    }

    private int level = 1;
    private int errorCount = 0;
    private float touchDownX = 0;
    private float touchDownY = 0;
    private boolean running = true;
    private int currentDirection = 0;
    private View directResultView;

    /**
     * After the 0.65 factor, the value divided by 5 is multiplied by pixels per millimetre. At
     * level 1 with pixels 10: 72.7 × 0.8 = 58.16, × 0.65 = 37.804, / 5 = 7.56, × 10 = 75.6,
     * truncated to 75 px.
     */
    private int computeSize(float size) {
        size = size * 0.65f;
        return (int) (size / 5f * pixels);
    }

    /**
     * Sets pixels from the display's horizontal dpi divided by 25.4 mm per inch, so 254 xdpi gives
     * 10 pixels per mm. Any exception, including one from the reflective getRealSize lookup,
     * leaves pixels unchanged.
     */
    private void measureDensity() {
        try {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            display.getMetrics(new DisplayMetrics());
            Method mGetRawH = Display.class.getMethod("getRealSize", Point.class);
            Point pt = new Point();
            mGetRawH.invoke(display, pt);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float xdpi = displayMetrics.xdpi;
            // 每毫米像素数
            pixels = (xdpi / 25.4D);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The circle frame shows the right or error color for 800 ms, then returns to the common
     * color. Clearing all pending handler callbacks first restarts that timer, but it also drops a
     * result dialog still waiting from a second miss.
     */
    private void showFeedback(boolean right) {
        if (right) {
            circleFrame.setSelect(getActivity().getResources().getColor(R.color.sight_test_right));
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    circleFrame.setSelect(getActivity().getResources().getColor(R.color.sight_test_common));
                }
            }, 800);
        } else {
            circleFrame.setSelect(getActivity().getResources().getColor(R.color.sight_test_error));
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    circleFrame.setSelect(getActivity().getResources().getColor(R.color.sight_test_common));
                }
            }, 800);
        }
    }

    private void onDirectionSelected(int id) {
        directResultView.setVisibility(View.VISIBLE);
        if (id == currentDirection) { //选择正确
            showFeedback(true);
            level += 1;
            // Going past level 12 ends the test. level is held at 12 so the result index stays in
            // range, and the last table entry is reported.
            if (level > 12) {
                level = 12;
                showResultDialog();
            } else {
                // A right answer resets the error count, so both misses must happen on the same
                // level to end the test.
                errorCount = 0;
                int size = computeSize(sizeTable[level - 1] * scaleFactor);
                Log.i("EyeTest", "size:" + size);
                setEyeSize(size);
                pickDirection(false);
            }
        } else { //选择错误
            Log.i("EyeTest", "select error");
            errorCount += 1;
            // The first miss keeps the level and size but picks a direction different from the one
            // just missed.
            if (errorCount == 1) {
                int size = computeSize(sizeTable[level - 1] * scaleFactor);
                setEyeSize(size);
                pickDirection(true);
                showFeedback(false);
            } else if (errorCount == 2) {
                showFeedback(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showResultDialog();
                    }
                }, 1200);
            }
        }
    }

    private void showResultDialog() {
        // The dialog and its listener are built once and reused, and every dismiss calls restart.
        if (resultDialog == null) {
            resultDialog = new ResultDialog(getActivity());
            resultDialog.setListener(new BasePopup.PopupListener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onDismiss() {
                    restart();
                }
            });
        }
        // Clamps level into the index range 0 to 11. For example, level 5 gives index 4, which
        // reports 0.25 and 4.4.
        int resultIndex = (level <= 0) ? 0 : ((level >= 12) ? 11 : level - 1);
        // The google channel shows only the occurTable value. Other channels also show the
        // logMarTable value under a second string.
        if (AppUtils.getChannel(getActivity()).equals("google")) {
            String resultStr =
                    "\n" + getActivity().getResources().getString(R.string.test_result_en) + String.valueOf(occurTable[resultIndex]) +
                            "\n\n";
            resultDialog.setResult(resultStr);
        } else {
            String resultStr =
                    "\n" + getActivity().getResources().getString(R.string.test_result_en) + String.valueOf(occurTable[resultIndex]) +
                            "\n\n" + getActivity().getResources().getString(R.string.test_result_zh) + String.valueOf(logMarTable[resultIndex]) + "\n";
            resultDialog.setResult(resultStr);
        }

        resultDialog.show(R.style.dialog_anim_center);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing pending callbacks keeps a color reset or delayed result from running after the
        // view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    private void setEyeSize(int size) {
        // The cast requires E_TestView's parent to use FrameLayout.LayoutParams.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) eTestView.getLayoutParams();
        layoutParams.height = size;
        layoutParams.width = size;
        eTestView.setLayoutParams(layoutParams);
    }

    private void pickDirection(boolean pickNear) {
        int direction = randomDirection(pickNear);
        eTestView.setPattern(direction);
        currentDirection = direction;
    }

    /**
     * When isNear is true, it draws again until the index differs from currentDirection. For
     * example, with current 2, a draw of 2 recurses and a draw of 0 is returned; each draw has a 3
     * in 4 chance of ending the loop.
     */
    private int randomDirection(boolean isNear) {
        if (isNear) {
            int index = new Random().nextInt(directions.length);
            if (currentDirection == index) {
                return randomDirection(true);
            } else {
                return index;
            }
        } else {
            return new Random().nextInt(directions.length);
        }
    }

    /**
     * Resets the same state as onCreateView, apart from the show area, which keeps the level 1
     * size set there.
     */
    private void restart() {
        level = 1;
        errorCount = 0;
        int size = computeSize(sizeTable[level - 1] * scaleFactor);
        Log.i("EyeTest", "size:" + size);
        setEyeSize(size);
        pickDirection(false);
        circleFrame.setSelect(getActivity().getResources().getColor(R.color.sight_test_common));
    }
}
