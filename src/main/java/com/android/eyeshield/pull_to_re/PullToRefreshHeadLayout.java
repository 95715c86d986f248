/*
 * Provides a pull-to-refresh header whose four icons and their container are looked up once the
 * view is inflated. setHeadLayoutHeight takes the visible height, centres the icon container
 * inside that visible strip, and turns the height into a percentage that setPullProgress uses to
 * reveal the icons one by one. startAnimation runs two endless animators: one spins the container
 * and one shakes each icon diagonally. stopAnimation cancels both animators, their cancel
 * listeners put the rotation and positions back, and it drops them so the next start builds new
 * ones. Every method that touches the icons relies on onFinishInflate having found them.
 */
package com.android.eyeshield.pull_to_re;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valbevio.eyeshield.R;

public class PullToRefreshHeadLayout extends FrameLayout {

    // 上下文环境
    private Context context = null;
    // 刷新状态
    private int refreshState = 0;
    // 头布局高度
    private int headLayoutHeight = 0;
    // 经典图标
    private ImageView pullIcon1 = null;
    private ImageView pullIcon2 = null;
    private ImageView pullIcon3 = null;
    private ImageView pullIcon4 = null;

    /**
     * Rotated as a whole by rotateAnimator and moved vertically by setHeadLayoutHeight.
     */
    private FrameLayout pullIconLayout = null;//对应容器

    // 两个动画
    // 1.旋转动画
    private ValueAnimator rotateAnimator = null;
    // 2.晃动动画
    private ValueAnimator shakeAnimator = null;

    /**
     * The constructors only keep the context; the icon lookups wait until onFinishInflate.
     */
    public PullToRefreshHeadLayout(Context context) {
        super(context);
        this.context = context;
    }

    public PullToRefreshHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PullToRefreshHeadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation finishes, so the icon fields are set here and not in
        // a constructor; if the layout lacks these ids, the fields stay null.
        initViews();
    }

    // 初始化视图
    private void initViews() {
        pullIcon1 = findViewById(R.id.pull_icon1);
        pullIcon2 = findViewById(R.id.pull_icon2);
        pullIcon3 = findViewById(R.id.pull_icon3);
        pullIcon4 = findViewById(R.id.pull_icon4);
        pullIconLayout = findViewById(R.id.pull_icon_layout);
    }

    /**
     * 设置当前头控件的高度
     *
     * @param headLayoutHeight
     */
    public void setHeadLayoutHeight(int headLayoutHeight) {
        this.headLayoutHeight = headLayoutHeight;
        // The visible strip is the bottom headLayoutHeight pixels of the view. For example, with a
        // measured height of 600, a visible height of 200 and a container 60 tall, paddingTop is
        // 400 and the container's Y is 400 + 100 - 30 = 470. The progress is headLayoutHeight /
        // 400 * 100, so 100 px gives 25 and 400 px or more gives 100 or more.
        int paddingTop = getMeasuredHeight()  - headLayoutHeight;
        // 图标容器在可见区域内垂直居中
        pullIconLayout.setY(paddingTop + headLayoutHeight / 2 - pullIconLayout.getMeasuredHeight() / 2);
        // 令onDraw()重新绘制一次
        invalidate();
        // 按高度换算下拉进度，更新图标
        setPullProgress((int) (headLayoutHeight/400f*100));
    }

    /**
     * 下拉过程中的回调方法
     *
     * @param progress
     */
    public void setPullProgress(int progress) {


        // 进度不超过10时，全部隐藏
        if (progress <= 10) {
            pullIcon1.setVisibility(View.INVISIBLE);
            pullIcon2.setVisibility(View.INVISIBLE);
            pullIcon3.setVisibility(View.INVISIBLE);
            pullIcon4.setVisibility(View.INVISIBLE);

        }
        // These checks are not else-if, so every matching block runs and the last one wins. For
        // progress 35, the blocks for >10, >20 and >30 all run, leaving icons 1, 2 and 4 visible
        // and icon 3 hidden.
        if (progress > 10) {
            pullIcon1.setVisibility(View.VISIBLE);
            pullIcon2.setVisibility(View.INVISIBLE);
            pullIcon3.setVisibility(View.INVISIBLE);
            pullIcon4.setVisibility(View.INVISIBLE);
        }
        if (progress > 20) {
            pullIcon1.setVisibility(View.VISIBLE);
            pullIcon2.setVisibility(View.VISIBLE);
            pullIcon3.setVisibility(View.INVISIBLE);
            pullIcon4.setVisibility(View.INVISIBLE);
        }
        // In this step the fourth icon appears before the third; the third only appears above 40.
        if (progress > 30){
            pullIcon1.setVisibility(View.VISIBLE);
            pullIcon2.setVisibility(View.VISIBLE);
            pullIcon4.setVisibility(View.VISIBLE);
            pullIcon3.setVisibility(View.INVISIBLE);
        }
        if (progress > 40){
            pullIcon1.setVisibility(View.VISIBLE);
            pullIcon2.setVisibility(View.VISIBLE);
            pullIcon3.setVisibility(View.VISIBLE);
            pullIcon4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开始释放刷新，开启动画
     * 1.容器很慢的旋转 360 度
     * 2.把4个图标，会抖动，晃
     */
    public void startAnimation() {
        // 先停止所有动画
        stopAnimation();

        // 1.容器很慢的旋转 360 度
        if (rotateAnimator == null) {
            // 记录初始旋转角度
            final float startRotation = pullIconLayout.getRotation();
            // stopAnimation has just nulled both animators, so this block and the shake block
            // always run and rebuild them. Because cancelling restores the resting angle,
            // startRotation read above is the resting angle and not a mid-spin one. The animator
            // runs from 0 to 1, and the update listener scales that value to 0–360 degrees.
            rotateAnimator = ValueAnimator.ofFloat(0f, 1f);
            // One full turn every 2000 ms; with infinite repeat it spins until stopAnimation
            // cancels it.
            rotateAnimator.setDuration(2000);
            // 无限循环
            rotateAnimator.setRepeatCount(Animation.INFINITE);
            // 动画更新监听
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // 0~1之间
                    float fraction = (float) valueAnimator.getAnimatedValue();
                    // 给容器设置旋转角度
                    pullIconLayout.setRotation(fraction * 360);
                    // 令onDraw()重新绘制一次
                    pullIconLayout.invalidate();
                }
            });

            // Both end and cancel put back the angle read before the spin, so the next read of
            // getRotation starts from rest.
            rotateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // 动画结束，可以控制重置恢复
                    pullIconLayout.setRotation(startRotation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // 取消动画，可以控制重置恢复
                    pullIconLayout.setRotation(startRotation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            // 匀速旋转
            rotateAnimator.setInterpolator(new LinearInterpolator());
            // 开启动画
            rotateAnimator.start();
        }

        // 2.把4个图标，会抖动，晃
        if (shakeAnimator == null) {
            // 4个图标记录
            final float pullIcon1StartX = pullIcon1.getX();
            // The starting X and Y of each icon are read once per start, before the animator
            // exists. They are the base for the shake offsets and the values the listener
            // restores.
            final float pullIcon1StartY = pullIcon1.getY();

            final float pullIcon2StartX = pullIcon2.getX();
            final float pullIcon2StartY = pullIcon2.getY();

            final float pullIcon3StartX = pullIcon3.getX();
            final float pullIcon3StartY = pullIcon3.getY();

            final float pullIcon4StartX = pullIcon4.getX();
            final float pullIcon4StartY = pullIcon4.getY();

            // The offset runs from 0 to one fifth of the container's first child's measured width,
            // using integer division. For example, a child 52 px wide gives 0 to 10 px.
            shakeAnimator = ValueAnimator.ofInt(0, pullIconLayout.getChildAt(0).getMeasuredWidth() / 5);
            // Each leg takes 500 ms, and REVERSE plays it back, so one full out-and-back swing
            // lasts 1 s.
            shakeAnimator.setDuration(500);
            // 往返执行动画
            shakeAnimator.setRepeatMode(ValueAnimator.REVERSE);
            shakeAnimator.setRepeatCount(Animation.INFINITE);
            // The same offset moves each icon along a different diagonal: icon 1 goes right and
            // down, icon 2 left and down, icon 3 right and up, icon 4 left and up.
            shakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // 拿到值
                    int value = (int) valueAnimator.getAnimatedValue();
                    pullIcon1.setX(pullIcon1StartX + value);
                    pullIcon1.setY(pullIcon1StartY + value);

                    pullIcon2.setX(pullIcon2StartX - value);
                    pullIcon2.setY(pullIcon2StartY + value);

                    pullIcon3.setX(pullIcon3StartX + value);
                    pullIcon3.setY(pullIcon3StartY - value);

                    pullIcon4.setX(pullIcon4StartX - value);
                    pullIcon4.setY(pullIcon4StartY - value);
                }
            });
            // End and cancel both restore the captured positions, so the positions read by a later
            // startAnimation are the resting ones.
            shakeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // 动画结束，可以控制重置恢复
                    pullIcon1.setX(pullIcon1StartX);
                    pullIcon1.setY(pullIcon1StartY);

                    pullIcon2.setX(pullIcon2StartX);
                    pullIcon2.setY(pullIcon2StartY);

                    pullIcon3.setX(pullIcon3StartX);
                    pullIcon3.setY(pullIcon3StartY);

                    pullIcon4.setX(pullIcon4StartX);
                    pullIcon4.setY(pullIcon4StartY);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // 取消动画，可以控制重置恢复
                    pullIcon1.setX(pullIcon1StartX);
                    pullIcon1.setY(pullIcon1StartY);

                    pullIcon2.setX(pullIcon2StartX);
                    pullIcon2.setY(pullIcon2StartY);

                    pullIcon3.setX(pullIcon3StartX);
                    pullIcon3.setY(pullIcon3StartY);

                    pullIcon4.setX(pullIcon4StartX);
                    pullIcon4.setY(pullIcon4StartY);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            // 加速插值
            shakeAnimator.setInterpolator(new AccelerateInterpolator());
            // 开启动画
            shakeAnimator.start();
        }
    }

    /**
     * 停止所有动画
     */
    public void stopAnimation() {
        // cancel fires the listeners above, which restore the rotation and icon positions. Setting
        // the fields to null lets startAnimation create fresh animators. Calling this when nothing
        // runs does nothing.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (shakeAnimator != null) {
            shakeAnimator.cancel();
            shakeAnimator = null;
        }
    }


    public void reset() {

    }

    /**
     * Hides the same icons as progress of 10 or less. INVISIBLE keeps each icon's space in the
     * layout, so positions do not shift.
     */
    public void hideIcons() {
        pullIcon1.setVisibility(View.INVISIBLE);
        pullIcon2.setVisibility(View.INVISIBLE);
        pullIcon3.setVisibility(View.INVISIBLE);
        pullIcon4.setVisibility(View.INVISIBLE);
    }


}
