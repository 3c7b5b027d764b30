/*
 * Extends a list with pull-to-refresh on a header view and load-more on a footer. Touch events
 * move refreshState through 0 (hidden), 1 (pulling), 2 (pulled past the threshold) and 3
 * (refreshing), and updateHeaderState redraws the header for each value. Scroll callbacks record
 * firstVisibleItem and scrollState. When scrolling stops with the footer as the last visible row,
 * checkAutoLoad calls the load listener, and it does not call it again until resetLoadingFlag
 * clears loadingMore. Callers report results back through setFooterState and onRefreshComplete.
 */
package com.ixdario.authentication.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

/**
 * 滚动自动加载listview
 */
public class AutoListView extends ListView implements OnScrollListener {
    /**
     * 更新时间
     */
    private TextView lastUpdateView;
    /**
     * 加载完整
     */
    private TextView loadFullView;
    /**
     * 加载
     */
    private TextView moreView;
    private TextView noDataView;
    private ProgressBar loadingBar;

    private ImageView arrowView;
    private TextView tipView;
    private ProgressBar refreshingBar;
    private LayoutInflater inflater;
    /**
     * Header状态
     */
    private int refreshState;
    private View footerView;
    private View headerView;
    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;
    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;
    /**
     * Index of the first visible row from the last onScroll. A pull is recorded only when it is 0.
     */
    private int firstVisibleItem;
    /**
     * Y of the ACTION_DOWN that started a pull. Every move delta is measured from it.
     */
    private int downY;
    /**
     * Measured header height. A top padding of minus this hides the header, and this plus 20 is
     * the pull distance that arms a refresh.
     */
    private int headerHeight;
    /**
     * The layout's own top padding, put back while refreshing in state 3.
     */
    private int headerPaddingTop;
    /**
     * Last reported scroll state. A pull arms a refresh only while it is
     * SCROLL_STATE_TOUCH_SCROLL.
     */
    private int scrollState;
    /**
     * 正在加载更多
     */
    private boolean loadingMore;
    /**
     * Gates checkAutoLoad. It is set by setLoadEnable and turned back on by setOnLoadListener.
     */
    private boolean loadEnabled = true;
    /**
     * 是否记录了按下位置
     */
    private boolean touching;
    /**
     * 无更多数据
     */
    private boolean noMoreData;

    /**
     * 每页数量
     */
    private int pageSize = 10;

    public AutoListView(Context context) {
        super(context);

        // Each constructor ends in initViews, so the animations, header and footer exist before
        // any caller touches the list.
        initViews(context);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public AutoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    /**
     * 设置Header内边距
     *
     * @param top
     */
    private void setHeaderPadding(int top) {
        // Only the top padding changes, so the header content slides vertically while its other
        // padding stays as laid out.
        headerView.setPadding(headerView.getPaddingLeft(), top, headerView.getPaddingRight(), headerView.getPaddingBottom());
        headerView.invalidate();
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void initViews(Context context) {
        // Both rotations turn the arrow about its centre over 100 ms: flipUp from 0 to -180
        // degrees and flipDown back. Fill-after holds the end angle.
        flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(100);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(100);
        flipDownAnimation.setFillAfter(true);

        inflater = LayoutInflater.from(context);


        footerView = inflater.inflate(R.layout.listview_footer, null);
        loadFullView = footerView.findViewById(R.id.loadFull);
        noDataView = footerView.findViewById(R.id.noData);
        moreView = footerView.findViewById(R.id.more);
        loadingBar = footerView.findViewById(R.id.loading);

        headerView = inflater.inflate(R.layout.pull_to_refresh_header, null);
        arrowView = headerView.findViewById(R.id.arrow);
        tipView = headerView.findViewById(R.id.tip);
        lastUpdateView = headerView.findViewById(R.id.lastUpdate);
        refreshingBar = headerView.findViewById(R.id.refreshing);

        // Read before the header is hidden, so state 3 can put back the layout's own padding.
        headerPaddingTop = headerView.getPaddingTop();

        // The header has not been laid out yet, so it is measured by hand to learn its height.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();

        setHeaderPadding(-headerHeight);
        addFooterView(footerView);
        // The list listens to its own scrolling to track firstVisibleItem and scrollState and to
        // trigger auto-load.
        setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        checkAutoLoad(view, scrollState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Pulls that start anywhere but the top of the list are ignored, because touching
                // stays false.
                if (firstVisibleItem == 0) {
                    touching = true;
                    downY = (int) ev.getY();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                handleTouchMove(ev);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release, a pull short of the threshold (state 1) collapses to state 0. A pull
                // past it (state 2) moves to state 3, shows the spinner and calls the refresh
                // listener.
                if (refreshState == 1) {
                    refreshState = 0;
                    updateHeaderState();
                } else if (refreshState == 2) {
                    refreshState = 3;
                    updateHeaderState();
                    triggerRefresh();
                }
                touching = false;
                break;
            default:
                break;
        }

        // The event always reaches ListView too, so normal scrolling runs alongside the pull
        // handling.
        return super.onTouchEvent(ev);
    }

    /**
     * 处理触摸移动
     *
     * @param ev
     */
    private void handleTouchMove(MotionEvent ev) {
        if (touching) {
            int deltaY = (int) ev.getY() - downY;
            // Example with headerHeight 60: a finger 50 px below downY gives top -10, so 50 px of
            // header shows. At 81 px, top is 21 and, during touch scroll, state becomes 2.
            int top = deltaY - headerHeight;
            switch (refreshState) {
                case 0: {
                    // From state 0, any downward move enters state 1. Padding is first applied on
                    // the following move.
                    if (deltaY > 0) {
                        refreshState = 1;
                        updateHeaderState();
                    }
                    break;
                }
                case 1: {
                    setHeaderPadding(top);
                    if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && deltaY > headerHeight + 20) {
                        refreshState = 2;
                        updateHeaderState();
                    }
                    break;
                }
                case 2: {
                    setHeaderPadding(top);
                    // Moving back under the threshold drops to state 1, and reaching or passing
                    // downY returns to 0, which hides the header. A delta of exactly headerHeight
                    // + 20 leaves state 2 as is.
                    if (deltaY > 0 && deltaY < headerHeight + 20) {
                        refreshState = 1;
                        updateHeaderState();
                    } else if (deltaY <= 0) {
                        refreshState = 0;
                        updateHeaderState();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 测量view
     *
     * @param child
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 means UNSPECIFIED, so a fixed width is kept exactly and MATCH_PARENT
        // or WRAP_CONTENT leave the width unconstrained.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;
        // A positive fixed height is measured exactly. MATCH_PARENT, WRAP_CONTENT or 0 measure
        // unconstrained, so the content decides the height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 滚动到底部停止时自动加载
     *
     * @param view
     * @param scrollState
     */
    private void checkAutoLoad(AbsListView view, int scrollState) {
        if (loadEnabled) {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                try {
                    if (!loadingMore) {
                        // Loading starts only when the last visible row is the footer itself, that
                        // is, once the user has scrolled to the end and stopped.
                        if (view.getLastVisiblePosition() == view.getPositionForView(footerView) && !noMoreData) {
                            // The flag is set before onLoad, so a resetLoadingFlag call made
                            // inside onLoad stands.
                            loadingMore = true;
                            triggerLoadMore();
                        }
                    }
                } catch (Exception e) {
                    // A failed load is reported and the next stop at the footer tries again.
                    loadingMore = false;
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据刷新状态刷新Header
     */
    private void updateHeaderState() {
        switch (refreshState) {
            case 0: {
                // State 0 hides the header and resets the arrow to its still image.
                setHeaderPadding(-headerHeight);
                tipView.setText(R.string.pull_to_refresh);
                refreshingBar.setVisibility(GONE);
                arrowView.clearAnimation();
                arrowView.setImageResource(R.mipmap.pull_to_refresh_arrow);

                break;
            }
            case 1: {
                arrowView.setVisibility(VISIBLE);
                tipView.setVisibility(VISIBLE);
                lastUpdateView.setVisibility(VISIBLE);
                refreshingBar.setVisibility(GONE);
                tipView.setText(R.string.pull_to_refresh);
                arrowView.clearAnimation();
                // State 1 shows the pull prompt and plays flipDown, turning the arrow back after a
                // release prompt.
                arrowView.setAnimation(flipDownAnimation);

                break;
            }
            case 2: {
                arrowView.setVisibility(VISIBLE);
                tipView.setVisibility(VISIBLE);
                lastUpdateView.setVisibility(VISIBLE);
                refreshingBar.setVisibility(GONE);
                tipView.setText(R.string.pull_to_refresh);
                tipView.setText(R.string.release_to_refresh);
                arrowView.clearAnimation();
                // State 2 leaves the release prompt showing and flips the arrow up.
                arrowView.setAnimation(flipUpAnimation);

                break;
            }
            case 3: {
                // State 3 shows the header at its full padding and swaps the arrow and texts for
                // the spinner.
                setHeaderPadding(headerPaddingTop);
                refreshingBar.setVisibility(VISIBLE);
                arrowView.clearAnimation();
                arrowView.setVisibility(GONE);
                tipView.setVisibility(GONE);
                lastUpdateView.setVisibility(GONE);

                break;
            }
            default:
                break;
        }
    }

    /**
     * Only the listener is called here. Header state is left as it is, and with no listener
     * nothing happens.
     */
    public void triggerRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * No items loaded shows the no-data footer. A count equal to or past totalCount shows the
     * all-loaded footer and a toast. Any other count shows the loading footer again and allows more loads.
     */
    public void setFooterState(int loadedCount, int totalCount) {
        // Example with totalCount 20: 0 shows no-data, 20 or 25 shows all-loaded with a toast, and
        // 10 shows the loading footer. Only that last branch clears noMoreData, so checkAutoLoad
        // may start another load.
        if (loadedCount == 0) {
            noMoreData = true;
            loadFullView.setVisibility(GONE);
            loadingBar.setVisibility(GONE);
            moreView.setVisibility(GONE);
            noDataView.setVisibility(VISIBLE);
        } else if (loadedCount > 0 && loadedCount > totalCount) {
            noMoreData = true;
            loadFullView.setVisibility(VISIBLE);
            loadingBar.setVisibility(GONE);
            moreView.setVisibility(GONE);
            noDataView.setVisibility(GONE);
            Toast.makeText(getContext(), "全部加载完毕", Toast.LENGTH_LONG).show();
        } else if (loadedCount == totalCount) {
            noMoreData = true;
            loadFullView.setVisibility(VISIBLE);
            loadingBar.setVisibility(GONE);
            moreView.setVisibility(GONE);
            noDataView.setVisibility(GONE);
            Toast.makeText(getContext(), "全部加载完毕", Toast.LENGTH_LONG).show();
        } else {
            noMoreData = false;
            loadFullView.setVisibility(GONE);
            loadingBar.setVisibility(VISIBLE);
            moreView.setVisibility(VISIBLE);
            noDataView.setVisibility(GONE);
        }
    }

    /**
     * 刷新完成
     *
     * @param time
     */
    public void onRefreshComplete(String time) {
        // Sets the last-update label, then returns to state 0, which hides the header.
        lastUpdateView.setText(getContext().getString(R.string.lastUpdateTime, AppUtils.getCurrentDateTime()));
        refreshState = 0;
        updateHeaderState();
    }

    public void triggerLoadMore() {
        if (loadListener != null) {
            loadListener.onLoad();
        }
    }

    /**
     * 刷新最近更新时间
     */
    public void refreshLastUpdateTime() {
        // Goes through onRefreshComplete, so it also collapses the header.
        this.onRefreshComplete(AppUtils.getCurrentDateTime());
    }

    /**
     * The owner of the load listener calls this once a page arrives. Until then checkAutoLoad
     * starts no further load.
     */
    public void resetLoadingFlag() {
        loadingMore = false;
    }

    public void setLoadEnable(boolean loadEnable) {
        loadEnabled = loadEnable;
        // The footer goes with auto-load. setOnLoadListener turns loading back on but does not
        // re-add the footer.
        removeFooterView(footerView);
        if (loadEnable) {
            addFooterView(footerView);
        }
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        loadEnabled = true;
        this.loadListener = loadListener;
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setPageSize(int pageSize) {
        // Only stored here. Callers read it back through getPageSize.
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return this.pageSize;
    }
}
