/*
 * Shifts header, content and footer together as one vertical strip offset by pullY, and takes
 * vertical drags in dispatchTouchEvent before the children get them. A negative pullY reveals the
 * footer, and a positive one reveals the header, whose own height is set from pullY. On release
 * the pull starts loading, asks the listener to refresh, or just snaps back. Only STATE_PULL
 * accepts a new drag, so moves pass to the children while loading or while the end state shows.
 */
package com.android.eyeshield.pull_to_re;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.valbevio.eyeshield.R;

/**
 * Holds the refresh_head header, the content view given in the layout and the load_more footer.
 * Pulling up at the end of the content shows the footer; releasing once it is fully shown calls
 * onLoadMore, and loadMoreFinish shows the end state before the footer goes.
 */
public class PullToRefreshLayout extends ViewGroup {

    // 上拉加载状态
    private static final int STATE_PULL = 0;
    /**
     * STATE_LOADING lasts from startLoadMore until loadMoreFinish; STATE_DONE lasts the second the
     * end message shows before hideLoadMore.
     */
    private static final int STATE_LOADING = 1;
    private static final int STATE_DONE = 2;

    private View headView;
    private View contentView;
    private View loadMoreView;
    private TextView stateText;
    private OnPullRefreshListener listener;
    private boolean pullDownEnable = true;
    private int state = STATE_PULL;
    // 内容偏移：正数露出头部，负数露出底部
    private float pullY = 0;
    /**
     * Previous event's y, so each move adds only the step since the last one.
     */
    private float lastY = 0;
    /**
     * Set once this gesture has moved pullY; only then does the release act and get consumed.
     */
    private boolean pulling = false;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child from the layout file is read before the header goes in at index 0.
        contentView = getChildAt(0);
        headView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_head, this, false);
        addView(headView, 0);
        loadMoreView = LayoutInflater.from(getContext()).inflate(R.layout.load_more, this, false);
        addView(loadMoreView);
        stateText = loadMoreView.findViewById(R.id.loadstate_tv);
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.listener = listener;
    }

    public void setPullDownEnable(boolean enable) {
        pullDownEnable = enable;
    }

    /**
     * 0 loaded, 1 failed, 2 no more data; the footer goes a second after the end state is shown.
     */
    public void loadMoreFinish(int result) {
        View loadingIcon = loadMoreView.findViewById(R.id.loading_icon);
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(View.GONE);
        // Result 0 hides the footer at once; 1 shows the failure text, and any other value shows
        // the no-more text.
        if (result == 0) {
            hideLoadMore();
            return;
        }
        state = STATE_DONE;
        loadMoreView.findViewById(R.id.loadstate_iv).setVisibility(View.VISIBLE);
        stateText.setText(result == 1 ? R.string.load_fail : R.string.load_no_more);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoadMore();
            }
        }, 1000);
    }

    private void hideLoadMore() {
        state = STATE_PULL;
        loadMoreView.findViewById(R.id.loadstate_iv).setVisibility(View.GONE);
        loadMoreView.findViewById(R.id.pullup_icon).setVisibility(View.VISIBLE);
        stateText.setText(R.string.pullup_to_load);
        setPullY(0);
    }

    private void setPullY(float y) {
        pullY = y;
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive dy means the finger moved down; lastY advances even when the move is
                // not taken.
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (state != STATE_PULL || listener == null) {
                    break;
                }
                // Taken when the strip is already pulled up, or from rest on an upward move when
                // the listener allows it and the content cannot scroll further down. Math.min
                // stops pullY at 0 instead of crossing into the header. Example: with a 100 px
                // footer, a 240 px upward drag gives pullY -120, which is past -100, so the text
                // asks to release.
                if (pullY < 0 || (pullY == 0 && dy < 0 && listener.canPullUp()
                        && !contentView.canScrollVertically(1))) {
                    // 阻力：手指移动一半的距离
                    setPullY(Math.min(0, pullY + dy / 2));
                    stateText.setText(
                            -pullY >= loadMoreView.getMeasuredHeight() ? R.string.release_to_load : R.string.pullup_to_load);
                    pulling = true;
                    // Consuming the move keeps the content from scrolling along with the pull.
                    return true;
                }
                // The mirror case at the top edge also needs pull-down to be enabled; the header's
                // height then follows pullY, cut to an int.
                if (pullY > 0 || (pullY == 0 && dy > 0 && pullDownEnable && listener.canPullDown()
                        && !contentView.canScrollVertically(-1))) {
                    setPullY(Math.max(0, pullY + dy / 2));
                    ((PullToRefreshHeadLayout) headView).setHeadLayoutHeight((int) pullY);
                    pulling = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) {
                    break;
                }
                pulling = false;
                // A footer shown in full starts loading and stays in view. A header shown in full
                // snaps back and then calls onRefresh. Any shorter pull only snaps back.
                if (-pullY >= loadMoreView.getMeasuredHeight()) {
                    startLoadMore();
                } else if (pullY >= headView.getMeasuredHeight()) {
                    setPullY(0);
                    listener.onRefresh(this);
                } else {
                    setPullY(0);
                }
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startLoadMore() {
        state = STATE_LOADING;
        // Exactly minus the footer height, so the footer stays fully shown while loading.
        setPullY(-loadMoreView.getMeasuredHeight());
        loadMoreView.findViewById(R.id.pullup_icon).setVisibility(View.INVISIBLE);
        View loadingIcon = loadMoreView.findViewById(R.id.loading_icon);
        loadingIcon.setVisibility(View.VISIBLE);
        // 匀速旋转，一秒一圈
        RotateAnimation rotating = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotating.setDuration(1000);
        rotating.setRepeatCount(Animation.INFINITE);
        rotating.setInterpolator(new LinearInterpolator());
        loadingIcon.startAnimation(rotating);
        stateText.setText(R.string.loading);
        listener.onLoadMore(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured with this view's own specs so that onLayout can read their
        // heights.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Example: pullY -60, content 800 and footer 100 put the content at -60 to 740 and the
        // footer at 740 to 840, with the header ending at -60.
        int offset = (int) pullY;
        int width = r - l;
        int contentHeight = contentView.getMeasuredHeight();
        headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
        contentView.layout(0, offset, width, offset + contentHeight);
        loadMoreView.layout(0, offset + contentHeight, width, offset + contentHeight + loadMoreView.getMeasuredHeight());
    }

    /**
     * canPullDown and canPullUp are asked only when a pull starts from rest.
     */
    public interface OnPullRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);

        boolean canPullDown();

        boolean canPullUp();
    }
}
