/*
 * A list with pull-to-refresh and load-more. Touch events drive a four-state header machine: NONE
 * hides the header with a negative top padding, PULL and RELEASE move it with the finger, and
 * lifting in RELEASE switches to REFRESHING and calls onRefresh until onRefreshComplete resets it.
 * Coming to rest with the last row in view calls onLoad when a load is allowed. isLoading blocks
 * repeat calls until onLoadComplete, and setResultSize uses the page size to decide whether more
 * pages exist and what the footer shows.
 */
package com.business.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvenex.business.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with pull to refresh (a header pulled down from the top) and load more (a footer that
 * asks for the next page when it scrolls into view). The caller reports each page's size with
 * setResultSize: a full page means more can be loaded.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

    /** Rows per page of the callers' requests. */
    private static final int PAGE_SIZE = 10;

    /** The pull, in pixels past the header's height, that arms a refresh. */
    private static final int SPACE = 20;

    /**
     * Header states; they change only in whenMove, on touch up or cancel, and in
     * onRefreshComplete.
     */
    private static final int NONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

    private int state = NONE;

    private View header;
    private ImageView arrow;
    private ProgressBar refreshing;
    private TextView tip;
    private TextView lastUpdate;
    /**
     * Measured once at construction; every pull distance is compared against it.
     */
    private int headerHeight;
    private RotateAnimation animation, reverseAnimation;

    private View footer;
    private TextView loadFull, noData, more;
    private ProgressBar loading;

    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;

    /**
     * Updated on every scroll so ACTION_DOWN can tell whether the list is at its top, with the
     * header at position 0.
     */
    private int firstVisibleItem;
    /** Set while a pull is being tracked: the touch started with the list at its top. */
    private boolean isRecorded;
    /**
     * Y of the down event; each move subtracts it from the current Y to get the pull distance.
     */
    private int startY;
    /**
     * Set when onLoad is called and cleared only by onLoadComplete, so a caller that never calls
     * onLoadComplete gets no further loads.
     */
    private boolean isLoading;
    /** No more pages: the last page was short or empty, or no page has come yet. */
    private boolean isLoadFull = true;

    public AutoListView(Context context) {
        super(context);
        initView(context);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AutoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
        arrow = (ImageView) header.findViewById(R.id.arrow);
        refreshing = (ProgressBar) header.findViewById(R.id.refreshing);
        tip = (TextView) header.findViewById(R.id.tip);
        lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);

        footer = inflater.inflate(R.layout.listview_footer, this, false);
        loadFull = (TextView) footer.findViewById(R.id.loadFull);
        noData = (TextView) footer.findViewById(R.id.noData);
        more = (TextView) footer.findViewById(R.id.more);
        loading = (ProgressBar) footer.findViewById(R.id.loading);

        animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(100);
        animation.setFillAfter(true);
        reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setDuration(100);
        reverseAnimation.setFillAfter(true);

        // The header is hidden above the top by a negative top padding of its own height.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Measured with unspecified specs because the header is not laid out yet, which gives its
        // natural height.
        headerHeight = header.getMeasuredHeight();
        topPadding(-headerHeight);
        addHeaderView(header);
        // Until the first page arrives the footer's views stay hidden, as the layout has them.
        addFooterView(footer);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void onRefreshComplete() {
        lastUpdate.setText(getContext().getString(R.string.lastUpdateTime,
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
        state = NONE;
        refreshHeaderViewByState();
    }

    public void onLoadComplete() {
        isLoading = false;
    }

    /**
     * The footer for a page of this many rows: 0 no data, a short page all loaded, a full page
     * more to load.
     */
    public void setResultSize(int resultSize) {
        // With PAGE_SIZE 10, a page of 0 rows shows noData, 7 rows shows loadFull, and 10 rows
        // shows more with the spinner and allows the next load.
        isLoadFull = resultSize < PAGE_SIZE;
        noData.setVisibility(resultSize == 0 ? View.VISIBLE : View.GONE);
        loadFull.setVisibility(resultSize > 0 && isLoadFull ? View.VISIBLE : View.GONE);
        more.setVisibility(isLoadFull ? View.GONE : View.VISIBLE);
        loading.setVisibility(isLoadFull ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stopped with the footer in view: ask for the next page.
        if (scrollState == SCROLL_STATE_IDLE && !isLoading && !isLoadFull && onLoadListener != null
                && getLastVisiblePosition() == getCount() - 1) {
            isLoading = true;
            onLoadListener.onLoad();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull is tracked only when the touch starts with the header row first visible;
                // a touch starting further down just scrolls.
                isRecorded = firstVisibleItem == 0;
                startY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                whenMove(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing short of the threshold hides the header again without refreshing.
                if (state == PULL) {
                    state = NONE;
                    refreshHeaderViewByState();
                } else if (state == RELEASE) {
                    state = REFRESHING;
                    refreshHeaderViewByState();
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                }
                // Cleared so the next gesture has to start at the top again to pull.
                isRecorded = false;
                break;
            default:
                break;
        }
        // Every event still reaches ListView, so the list also scrolls while the header is pulled.
        return super.onTouchEvent(ev);
    }

    private void whenMove(MotionEvent ev) {
        // Moves are ignored during a refresh, so the header stays in place until
        // onRefreshComplete.
        if (!isRecorded || state == REFRESHING) {
            return;
        }
        int space = (int) ev.getY() - startY;
        // With a 60 px header, a 30 px pull gives padding -30, showing half the header; arming
        // RELEASE needs a pull of more than 80 px.
        int topPadding = space - headerHeight;
        switch (state) {
            case NONE:
                // The first downward move only enters PULL; the padding starts following the
                // finger from the next move.
                if (space > 0) {
                    state = PULL;
                    refreshHeaderViewByState();
                }
                break;
            case PULL:
                topPadding(topPadding);
                // Going from PULL to RELEASE needs more than headerHeight + SPACE, and going back
                // to PULL needs less than that, so a pull of exactly that distance keeps whichever
                // state it is in.
                if (space > headerHeight + SPACE) {
                    state = RELEASE;
                    refreshHeaderViewByState();
                } else if (space <= 0) {
                    state = NONE;
                    refreshHeaderViewByState();
                }
                break;
            case RELEASE:
                topPadding(topPadding);
                if (space > 0 && space < headerHeight + SPACE) {
                    state = PULL;
                    refreshHeaderViewByState();
                } else if (space <= 0) {
                    state = NONE;
                    refreshHeaderViewByState();
                }
                break;
            default:
                break;
        }
    }

    private void refreshHeaderViewByState() {
        switch (state) {
            case NONE:
                topPadding(-headerHeight);
                tip.setText(R.string.pull_to_refresh);
                refreshing.setVisibility(View.GONE);
                arrow.clearAnimation();
                arrow.setVisibility(View.VISIBLE);
                break;
            case PULL:
                tip.setText(R.string.pull_to_refresh);
                // The arrow turns back only when coming back from RELEASE.
                if (arrow.getAnimation() == animation) {
                    arrow.startAnimation(reverseAnimation);
                }
                break;
            case RELEASE:
                tip.setText(R.string.release_to_refresh);
                arrow.startAnimation(animation);
                break;
            case REFRESHING:
                // Padding 0 shows the whole header while the refresh runs.
                topPadding(0);
                refreshing.setVisibility(View.VISIBLE);
                arrow.clearAnimation();
                arrow.setVisibility(View.GONE);
                tip.setText(R.string.pull_to_refresh_refreshing_label);
                break;
            default:
                break;
        }
    }

    private void topPadding(int topPadding) {
        header.setPadding(header.getPaddingLeft(), topPadding, header.getPaddingRight(),
                header.getPaddingBottom());
        header.invalidate();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
