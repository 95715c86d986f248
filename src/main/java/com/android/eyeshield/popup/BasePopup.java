/*
 * Wraps a subclass-built view in a PopupWindow and dims the host activity while it shows. The
 * constructor calls the subclass's createView, then hooks dismissal so that onDismissed, the fade
 * back to full alpha and the PopupListener run in that order. show starts a 280 ms fade of the
 * activity window from alpha 1 to 0.5 and centers the popup. The context must be an Activity,
 * since the fades cast it to set window attributes.
 */
package com.android.eyeshield.popup;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class BasePopup {
    protected Context context;
    protected PopupWindow popupWindow;
    private View contentView;
    private PopupListener listener;
    /**
     * Shared by both fades so that starting one cancels the other instead of letting them fight
     * over the alpha.
     */
    private ValueAnimator animator;

    /**
     * createView is called before subclass constructors and field initializers run, so it may rely
     * only on its parameters.
     */
    BasePopup(Context context, int width, int height) {
        this.context = context;
        contentView = createView(context, LayoutInflater.from(context));

        // A spec of 0 means UNSPECIFIED, so the view is measured at its natural size.
        contentView.measure(0, 0);

        popupWindow = new PopupWindow(width, height);
        popupWindow.setContentView(contentView);

        // Focus lets the popup receive key events, which bindKeyListener depends on.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.getContentView().measure(0, 0);

        // Runs for every dismissal path: dismiss(), the back key and outside touches.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismissed();
                fadeOut();
                if (BasePopup.this.listener != null) {
                    BasePopup.this.listener.onDismiss();
                }
            }
        });
    }

    /**
     * Consumes BACK and dismisses if showing; other keys pass through. This works only while the
     * popup is focusable.
     */
    public void bindKeyListener() {
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Without focus the popup gets no key events; the touch interceptor returns false, so touches
     * follow normal dispatch.
     */
    public void makeNonFocusable() {
        popupWindow.setFocusable(false);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
    }

    private void fadeIn() {
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
        }
        // Dims from full opacity to half over 280 ms.
        animator = ValueAnimator.ofFloat(1, 0.5f);
        animator.setDuration(280);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float val = (Float) animation.getAnimatedValue();
                setWindowAlpha(val);
            }
        });
        animator.start();
    }

    private void fadeOut() {
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
        }
        // Mirrors fadeIn, restoring alpha from 0.5 to 1.
        animator = ValueAnimator.ofFloat(0.5f, 1);
        animator.setDuration(280);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float val = (Float) animation.getAnimatedValue();
                setWindowAlpha(val);
            }
        });
        animator.start();
    }

    public void show(int animationStyle) {
        // A second show while visible is ignored, so the fade and onShow do not repeat.
        if (popupWindow.isShowing()) {
            return;
        }
        // -1 keeps the popup's default animation style.
        if (animationStyle != -1) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        fadeIn();
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        if (listener != null) {
            listener.onShow();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    protected abstract View createView(Context context, LayoutInflater inflater);

    protected abstract void onDismissed();

    protected void setWindowAlpha(float alpha) {
        // Throws ClassCastException unless the context is an Activity; the value is a window alpha
        // from 0.0 to 1.0.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha; // 0.0-1.0
        ((Activity) context).getWindow().setAttributes(lp);
    }

    /**
     * Holds one listener; a later call replaces the earlier one, and null disables the callbacks.
     */
    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    public interface PopupListener {
        void onShow();

        void onDismiss();
    }

}
