/*
 * A ListView with a pull-down header that triggers a refresh and a footer that triggers load-more
 * when pulled up or clicked. The header's exposure is stored as its container's layout height and
 * the footer's pull as its bottom padding. onTouchEvent grows one of them by the finger's movement
 * divided by OFFSET_RADIO. On release it may start a refresh or a load through IXListViewListener,
 * and then collapses the pull. mPullRefreshing and mPullLoading stay set until the owner calls
 * stopRefresh or stopLoadMore, and the footer appears only after setPullLoadEnable(true).
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sollatix.wxpay.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的 ListView
 */
public class XListView extends ListView {
    /**
     * Example: a 90 px finger move grows the header or footer by 90 / 1.8 = 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f; // 拉动距离与显示高度之比
    /**
     * Compared with the footer's bottom padding, in pixels.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过此值（px）松开即加载更多

    /**
     * The header and the footer use the same three display states: normal, ready to act on
     * release, and loading.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /**
     * -1 means no touch is being tracked; a move that arrives while it is -1 first takes its own
     * Y, so its delta is 0.
     */
    private float mLastY = -1;
    private IXListViewListener mListViewListener;

    // 头部：mHeaderView 包着布局 xlistview_header，布局的高度即头部露出的高度
    private LinearLayout mHeaderView;
    private View mHeaderContainer;
    private View mHeaderContent;
    private View mHeaderArrow;
    private View mHeaderProgressBar;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * Set from a qualifying release until stopRefresh; while set the header stays fully open and
     * no second onRefresh is sent.
     */
    private boolean mPullRefreshing = false;

    // 底部：mFooterView 包着布局 xlistview_footer，上拉时增加其底部留白
    private LinearLayout mFooterView;
    private View mFooterContainer;
    private View mFooterProgressBar;
    private TextView mFooterHint;
    /**
     * While false the footer content is hidden and pull-up is ignored.
     */
    private boolean mEnablePullLoad = false;
    /**
     * Set by startLoadMore until stopLoadMore; startLoadMore returns early while it is set.
     */
    private boolean mPullLoading = false;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setGravity(Gravity.BOTTOM);
        mHeaderContainer = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
        // Height 0 starts the header hidden. getHeaderVisibleHeight reads this value directly, so
        // it must stay a pixel count: WRAP_CONTENT or MATCH_PARENT would read as a negative
        // number.
        mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
        mHeaderArrow = mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgressBar = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
        setHeaderState(STATE_NORMAL);

        mFooterView = new LinearLayout(context);
        mFooterView.setOrientation(LinearLayout.VERTICAL);
        mFooterContainer = inflater.inflate(R.layout.xlistview_footer, mFooterView, false);
        mFooterView.addView(mFooterContainer);
        mFooterProgressBar = mFooterContainer.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) mFooterContainer.findViewById(R.id.xlistview_footer_hint_textview);
        setFooterState(STATE_NORMAL);
        // The footer stays hidden until setPullLoadEnable(true).
        mFooterContainer.setVisibility(View.GONE);

        // 头部、底部在 setAdapter 之前加入
        addHeaderView(mHeaderView, null, false);
        addFooterView(mFooterView, null, false);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * 开启或关闭加载更多（显示或隐藏底部）
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Enabling also clears any pending loading state and lets a click on the footer start
            // loading.
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
            mFooterContainer.setVisibility(View.VISIBLE);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        } else {
            mFooterContainer.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
            // Removing the listener leaves the view clickable, which setOnClickListener had set,
            // so clickable is cleared separately.
            mFooterView.setClickable(false);
        }
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            // The flag is cleared before resetHeaderHeight so that it collapses the header to 0
            // instead of keeping it open.
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            // Only the footer's look is reset; its pull padding was already zeroed on release.
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header branch wins while the first row is visible and the header is open or
                // the finger moves down; moving up then shrinks the header, clamped at 0. The
                // footer branch needs the last position, which is the footer itself, to be
                // visible.
                if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // 第一项可见时下拉：露出头部
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
                        && (getFooterPull() > 0 || deltaY < 0)) {
                    // 到达底部时上拉
                    updateFooterPull(-deltaY / OFFSET_RADIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: // 松开
                mLastY = -1;
                if (getHeaderVisibleHeight() > 0) {
                    // A refresh starts only when the header was pulled past its full content
                    // height and none is running; either way resetHeaderHeight then opens it fully
                    // or closes it.
                    if (!mPullRefreshing && getHeaderVisibleHeight() > getHeaderContentHeight()) {
                        mPullRefreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                } else if (getFooterPull() > 0) {
                    // Example: a release with 60 px of padding starts loading, while one at 40 px
                    // only springs back; the padding is zeroed either way.
                    if (mEnablePullLoad && getFooterPull() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    setFooterPull(0);
                }
                break;
        }
        // Every event still goes to ListView, so ordinary scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    /**
     * Shared by the footer click and the pull release; the flag stops a second onLoadMore before
     * stopLoadMore.
     */
    private void startLoadMore() {
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private int getHeaderVisibleHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        lp.height = Math.max(height, 0);
        mHeaderContainer.setLayoutParams(lp);
    }

    // 头部内容的完整高度（未布局时按内容测量）
    private int getHeaderContentHeight() {
        int height = mHeaderContent.getHeight();
        // When the content is not laid out yet (height 0), or findViewById returned the container
        // itself, whose height is only the exposed part, the content is measured unconstrained
        // instead.
        if (height == 0 || mHeaderContent == mHeaderContainer) {
            mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = mHeaderContent.getMeasuredHeight();
        }
        return height;
    }

    private void updateHeaderHeight(float delta) {
        // The cast truncates toward zero, so a step under one pixel after division adds nothing;
        // e.g. 0.9 becomes 0.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (!mPullRefreshing) {
            // The arrow flips to ready once the header exceeds its content height; during a
            // refresh the loading display is left alone.
            setHeaderState(getHeaderVisibleHeight() > getHeaderContentHeight() ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list scrolled to the top while the header grows.
        setSelection(0);
    }

    // 松开后：刷新中露出整个头部，否则收起
    private void resetHeaderHeight() {
        setHeaderVisibleHeight(mPullRefreshing ? getHeaderContentHeight() : 0);
    }

    private void setHeaderState(int state) {
        if (state == STATE_LOADING) {
            mHeaderArrow.setVisibility(View.INVISIBLE);
            mHeaderProgressBar.setVisibility(View.VISIBLE);
            mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        } else {
            mHeaderArrow.setVisibility(View.VISIBLE);
            // 180 degrees turns the arrow around in the ready state.
            mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
            mHeaderProgressBar.setVisibility(View.INVISIBLE);
            mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
                    : R.string.xlistview_header_hint_normal);
        }
    }

    private int getFooterPull() {
        return mFooterView.getPaddingBottom();
    }

    private void setFooterPull(int pull) {
        // This also sets the left, top and right padding to 0.
        mFooterView.setPadding(0, 0, 0, Math.max(pull, 0));
    }

    private void updateFooterPull(float delta) {
        setFooterPull((int) delta + getFooterPull());
        if (!mPullLoading) {
            // Same threshold as the release check, so the hint matches what releasing will do.
            setFooterState(getFooterPull() > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
        }
    }

    private void setFooterState(int state) {
        if (state == STATE_LOADING) {
            mFooterHint.setVisibility(View.INVISIBLE);
            mFooterProgressBar.setVisibility(View.VISIBLE);
        } else {
            mFooterHint.setVisibility(View.VISIBLE);
            mFooterProgressBar.setVisibility(View.INVISIBLE);
            mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
                    : R.string.xlistview_footer_hint_normal);
        }
    }

    /**
     * 下拉刷新、加载更多的回调
     */
    public interface IXListViewListener {
        /**
         * Called on the touch thread when a refresh starts; the view keeps showing loading until
         * stopRefresh.
         */
        void onRefresh();

        /**
         * Called from a footer click or a long enough pull-up; the view keeps showing loading
         * until stopLoadMore.
         */
        void onLoadMore();
    }
}
