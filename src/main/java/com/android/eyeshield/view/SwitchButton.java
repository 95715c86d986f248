/*
 * Draws an on/off toggle as a rounded track with a circular thumb, taking the thumb and track
 * colours from the SwitchView styleable attributes. Each click flips the State, recolours the
 * thumb, animates the thumb's X and the track colour together, and then notifies the registered
 * listener. setCurStatus sets the State directly through a zero-length animation and sends no
 * callback. Geometry is computed in onSizeChanged, and the animators write thumbX and trackColor,
 * which onDraw reads, so each frame redraws with the latest values.
 */
package com.android.eyeshield.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.valbevio.eyeshield.R;

public class SwitchButton extends View implements View.OnClickListener{
    //track round rect paint
    private Paint trackPaint;
    //thumb circle paint
    private Paint thumbPaint;
    //view width
    private int viewWidth;
    //view height
    private int viewHeight;
    //corner radius
    private int cornerRadius = 0;
    /**
     * Starts as CLOSE in init. onSizeChanged places the thumb from it, and each toggle flips it.
     */
    private State state;
    /**
     * Milliseconds for the toggle animation. onClick sets 300 and setCurStatus sets 0 before every
     * animation, so the initial 200 is never used.
     */
    private int animDuration = 200;

    //thumb right X, current X and center Y (center Y is also the left X)
    private int rightX;
    private float thumbX;
    private int centerY;


    /**
     * Gap between the thumb and the top and bottom edges, one thirtieth of the width. It reduces
     * the thumb radius.
     */
    private float inset;
    //thumb radius
    private float thumbRadius;

    private int trackColor;
    private int thumbColor;
    private RectF trackRect;
    //inactiveTrack
    private int inactiveTrackColor;
    //activeTrack
    private int activeTrackColor;
    /**
     * Thumb colours for open and closed, loaded from resources. Changing them through the setters
     * takes effect only on the next toggle, because the thumb paint is recoloured only at that
     * point.
     */
    private int onColor;
    private int offColor;
    public SwitchButton(Context context) {
        this(context, null);
    }
    public SwitchButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public SwitchButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getIndexCount covers only attributes that resolved to a value from attrs, the default
        // style or the theme. A colour with no value anywhere stays 0.
        TypedArray tyArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.SwitchView, defStyleAttr, R.style.def_switch_view);
        int count = tyArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = tyArray.getIndex(i);
            switch (attr) {
                // thumb color
                case R.styleable.SwitchView_switch_ball_color:
                    thumbColor = tyArray.getColor(attr, Color.BLACK);
                    break;
                // track color
                case R.styleable.SwitchView_switch_bg_color:
                    trackColor = tyArray.getColor(attr, Color.BLACK);
                    break;
                default:
                    break;
            }
        }
        // The array is recycled before init, which needs the colours read above to build the
        // paints and to copy the track colour as the active one.
        tyArray.recycle();
        init();
        // Loaded after init, so the thumb is drawn in the attribute colour until the first toggle
        // or setCurStatus call.
        onColor = getContext().getResources().getColor(R.color.switch_ball_f);
        offColor = getContext().getResources().getColor(R.color.switch_ball_n);
    }

    /**
     * init data
     */
    private void init() {
        activeTrackColor = trackColor;
        // Fixed track colour for the open side: opening fades the track into it, and closing fades
        // from it back to the attribute colour.
        inactiveTrackColor = Color.parseColor("#15294E");
        //set Paint
        thumbPaint = createPaint(thumbColor, 0, Paint.Style.FILL, 0);
        trackPaint = createPaint(trackColor, 0, Paint.Style.FILL, 0);
        state = State.CLOSE;
        // The view handles its own clicks, so a later call to setOnClickListener would replace
        // this toggle behaviour.
        setOnClickListener(this);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewHeight = h;
        viewWidth = w;
        inset = w * 1.0f/30.0f;
        // centerY is also the left resting X, so the thumb stops half a height from each end. For
        // a 120x60 px view this gives inset 4, centerY 30, radius 26, rightX 90, and a track from
        // (5,10) to (115,50) with corner radius 20.
        centerY = viewHeight / 2;
        thumbRadius = (viewHeight - 2 * inset) / 2;
        rightX = viewWidth - centerY;
        // A resize puts the thumb on the side of the current state.
        thumbX = state == State.OPEN ? rightX : centerY;
        trackRect = new RectF(5, viewHeight / 6, viewWidth - 5, viewHeight * 5 / 6);
        cornerRadius = viewHeight / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // A wrap_content or unconstrained size becomes exactly 120 dp wide and 60 dp tall, e.g.
        // 240 by 120 px at a density of 2. Exact sizes pass through unchanged.
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120f, getResources()
                                    .getDisplayMetrics()),
                    MeasureSpec.EXACTLY);
        }
        if (heightMode == MeasureSpec.AT_MOST
                || heightMode == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, getResources()
                                    .getDisplayMetrics()),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //draw track
        drawTrack(canvas);
        //draw thumb
        drawThumb(canvas);
    }

    /**
     * draw thumb
     * @param canvas
     */
    private void drawThumb(Canvas canvas) {
        canvas.drawCircle(thumbX, centerY, thumbRadius, thumbPaint);
    }

    /**
     * draw track
     * @param canvas
     */
    private void drawTrack(Canvas canvas) {
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint);
    }

    /**
     * create Paint
     * @param color
     * @param textSize
     * @param style
     * @param strokeWidth
     * @return the anti-aliased paint
     */
    private Paint createPaint(int color, int textSize, Paint.Style style, int strokeWidth) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setStrokeWidth(strokeWidth);
        p.setDither(true);
        p.setTextSize(textSize);
        p.setStyle(style);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        return p;
    }

    /**
     * Called only from onClick, never from setCurStatus.
     */
    private OnCheckedChangeListener checkedListener;
    public interface OnCheckedChangeListener {
        public void onCheckedChanged(SwitchButton buttonView, boolean isChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedListener = listener;
    }

    public int getOnColor() {
        return onColor;
    }

    public void setOnColor(int onColor) {
        this.onColor = onColor;
    }
    public int getOffColor() {
        return offColor;
    }
    public void setOffColor(int offColor) {
        this.offColor = offColor;
    }

    @Override
    public void onClick(View v) {
        // The duration is set before animateToggle reads it.
        animDuration = 300;
        // When closing, the thumb runs from rightX to centerY and the track fades from the fixed
        // colour to the attribute colour. Opening runs the reverse.
        state = state == State.CLOSE ? State.OPEN : State.CLOSE;
        if (state == State.CLOSE) {
            thumbPaint.setColor(offColor);
            animateToggle(rightX, centerY, inactiveTrackColor, activeTrackColor);
        } else {
            thumbPaint.setColor(onColor);
            animateToggle(centerY, rightX, activeTrackColor, inactiveTrackColor);
        }
        // The listener fires right after the animation starts, not when it ends, and receives true
        // for OPEN.
        if (checkedListener != null) {
            if (state == State.OPEN) {
                checkedListener.onCheckedChanged(this, true);
            } else {
                checkedListener.onCheckedChanged(this, false);
            }
        }
    }
    public enum State {
        OPEN,
        CLOSE
    }
    public void setCurStatus(State state) {
        // Zero duration makes the change effectively immediate, and no listener is notified. If
        // called before the first size change, rightX and centerY are still 0, but onSizeChanged
        // later repositions the thumb from the stored state.
        animDuration = 0;
        this.state = state;
        if (this.state == State.CLOSE) {
            thumbPaint.setColor(offColor);
            animateToggle(rightX, centerY, inactiveTrackColor, activeTrackColor);
        } else {
            thumbPaint.setColor(onColor);
            animateToggle(centerY, rightX, activeTrackColor, inactiveTrackColor);
        }
    }
    /**
     * Animates the thumb from one X to another while fading the track color.
     * @param l start X of the thumb
     * @param r end X of the thumb
     * @param start start track color
     * @param end end track color
     */
    private void animateToggle(int l, int r, int start, int end) {
        // The integer end points widen to floats. Each frame stores the thumb X and requests a
        // redraw through postInvalidate.
        ValueAnimator va = ValueAnimator.ofFloat(l, r);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbX = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        // color transition
        ValueAnimator vca = ValueAnimator.ofObject(new ArgbEvaluator(), start, end);
        vca.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // activeTrackColor was copied in init, so overwriting trackColor here does not
                // change the colours that later toggles fade between.
                trackColor = (int) valueAnimator.getAnimatedValue();
                trackPaint.setColor(trackColor);
                postInvalidate();
            }
        });

        AnimatorSet as = new AnimatorSet();
        // Both animators share one duration, so the thumb and the colour finish together.
        as.playTogether(va, vca);
        as.setDuration(animDuration);
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Clicks are disabled while the animation runs, so a second tap cannot start an
                // overlapping toggle.
                setClickable(false);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                setClickable(true);
            }
        });
        as.start();
    }
}
