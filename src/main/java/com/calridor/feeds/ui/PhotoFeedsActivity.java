/*
 * Shows a photo feed in a HeadFootRecyclerView and drives loading through a FeedLoader over a
 * FeedList, which starts from the cached copy when one exists. A pull on the header past a
 * threshold refreshes the feed once scrolling goes idle, and reaching the footer loads the next
 * page. The loader's callbacks then set the adapter's header and footer states and switch between
 * the list, the full-screen progress and the network error view. A caption bar above the list gets
 * a blurred snapshot of the list as its background, redrawn on scroll.
 */
package com.calridor.feeds.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;

import com.calridor.express.CalridorExpressActivity;
import com.calridor.express.Analytics;
import com.calridor.utilities.DeviceUtils;
import com.calridor.utilities.BitmapUtils;
import com.calridor.utilities.ActivityResultHelper;
import com.calridor.utilities.StorageUtils;
import app.core.feeds.loader.FeedSetup;
import app.core.feeds.loader.FeedLoader;
import app.core.feeds.model.FeedList;

import io.binstream.github.demo.tw.R;

public class PhotoFeedsActivity extends Activity {

    private FeedAdapter feedAdapter = null;
    private FeedList feedList = null;
    private FeedLoader feedLoader = null;
    private HeadFootRecyclerView feedView = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private View internetErrorView = null;
    private View reflushProgressView = null;
    private View captionView = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result is handed to ActivityResultHelper, and then this screen finishes whatever the
        // request or result code.
        ActivityResultHelper.handleResult(requestCode, resultCode, data, this, null, CalridorExpressActivity.class);

        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With this system feature present, the screen is locked to landscape.
        if(getApplicationContext().getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        DeviceUtils.initialize(this);

        FeedSetup.apply(this);
        feedList = new FeedList();
        // Cached entries fill the list before the loader takes it, so items can show before the
        // first refresh returns.
        if(StorageUtils.exists(FeedList.getCacheKey())) {
            feedList.load(FeedList.getCacheKey());
        }
        feedLoader = new FeedLoader(feedList);
        feedLoader.setListener(new FeedLoader.FeedLoaderListener() {

            @Override
            public void onItemsInserted(FeedList feeds, int start, int count) {
                // An empty page marks the footer as failed. A non-empty page clears a header
                // error: it refreshes again at once if the header is on screen, and otherwise
                // returns the header to its initial state.
                if(count <= 0) {
                    // Not available for anymore
                    feedAdapter.setFooterState(FeedAdapter.ReflushState.kReflushError);
                } else {
                    if(feedAdapter.getHeaderState() == FeedAdapter.ReflushState.kReflushError) {
                        if (feedView.getFirstVisiblePosition() == 0) {
                            reflush();
                        } else {
                            feedAdapter.setHeaderState(FeedAdapter.ReflushState.kInit);
                        }
                    }
                }
            }

            @Override
            public void onDataRefreshed(FeedList list ,boolean reflushAll) {

                reflushProgressView.setVisibility(View.GONE);

                // When reflushAll is false, an empty list swaps the feed for the error view, while
                // a non-empty one keeps the feed and puts the header in its error state.
                if(!reflushAll) {
                    if(list.size() <= 0) {
                        feedView.setVisibility(View.GONE);
                        internetErrorView.setVisibility(View.VISIBLE);
                    } else {
                        feedAdapter.setHeaderState(FeedAdapter.ReflushState.kReflushError);
                    }
                } else {
                    // When reflushAll is true, the list is shown, the cached entry is removed, and
                    // the header is scrolled out of view and marked complete.
                    feedView.setVisibility(View.VISIBLE);
                    internetErrorView.setVisibility(View.GONE);

                    feedList.remove(FeedList.getCacheKey());
                    scrollToCaption();
                    feedAdapter.setHeaderState(FeedAdapter.ReflushState.kComplete);
                }
            }
        });
        
        setContentView(R.layout.feeds_main);

        internetErrorView = findViewById(R.id.internet_error);
        internetErrorView.setVisibility(View.GONE);
        internetErrorView.findViewById(R.id.feed_retry).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry does nothing while there is no connected or connecting network.
                if (isNetworkAvailable()) {
                    internetErrorView.setVisibility(View.GONE);
                    reflush();
                }
            }
        });

        reflushProgressView = findViewById(R.id.feed_reflushall_progress);
        reflushProgressView.setVisibility(View.GONE);

        feedView = findViewById(R.id.recyler_feeds);
        if(DeviceUtils.isTablet()) {
            // Tablets get two staggered columns with gap handling off; other devices get a single
            // linear list.
            layoutManager = new PXStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            ((StaggeredGridLayoutManager)layoutManager).setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

            feedView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    final int position = feedView.getChildAdapterPosition(view);
                    // Only data items get a margin: an item in span 0 adds feed_content_margin_v
                    // on its left, and an item in the other span adds it on its right.
                    if (position == 0 || position == feedView.getFooterPosition()) {
                        // Header and footer get no extra margin
                    } else {
                        StaggeredGridLayoutManager.LayoutParams lp =
                                (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                        if(lp.getSpanIndex() == 0) {
                            outRect.left += getResources().getDimensionPixelSize(R.dimen.feed_content_margin_v);
                        } else {
                            outRect.right += getResources().getDimensionPixelSize(R.dimen.feed_content_margin_v);
                        }
                    }
                }
            });
        } else {
            layoutManager = new LinearLayoutManager(this);
        }
        feedView.setLayoutManager(layoutManager);
        // An empty list starts INVISIBLE, which keeps its layout space, until a full refresh shows
        // it.
        if(feedList.size() <= 0) {
            feedView.setVisibility(View.INVISIBLE);
        }

        feedView.setOnHeadTouchEventListener(new HeadFootRecyclerView.HeadTouchListener() {

            @Override
            void onPull(MotionEvent event, int distance) {

                // Progress only grows once the pull passes half the header height, and it is
                // scaled by the drag tolerance. For example, a 100 px header, a 130 px pull and a
                // 40 px tolerance give (130 - 50) / 40 = 2.0.
                int halfHeight = (int)getResources().getDimension(R.dimen.feed_header_footer_h);
                halfHeight /= 2;
                if(distance > halfHeight) {

                    float progress = distance - halfHeight;
                    feedAdapter.setProgress(progress / getResources().getDimensionPixelSize(R.dimen.feed_head_reflush_drag_tol));
                }
            }

            @Override
            void onEnter(MotionEvent event) {
                feedAdapter.setProgress(0);
            }

            @Override
            void onLeave(MotionEvent event) {
                feedAdapter.setProgress(0);
            }
        });
        feedView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // When scrolling stops, a fully visible footer loads the next page. At the top,
                // progress above 1.0 starts a refresh; otherwise the header is scrolled away,
                // unless a refresh is running or the header is showing an error.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if(feedView.getLastCompleteVisiblePosition() == feedView.getFooterPosition()) {
                        loadMore();
                    }

                    if(feedView.getFirstVisiblePosition() == 0) {
                        if(feedAdapter.getProgress() > 1.0f) {
                            reflush();
                        } else if(!feedLoader.isRefreshing()
                                && feedAdapter.getHeaderState() != FeedAdapter.ReflushState.kReflushError){
                            scrollToCaption();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The blur is rebuilt on every scroll step so that the caption follows the content
                // beneath it.
                updateCaptionBlur(); }
        });
        feedAdapter = new FeedAdapter(this, feedList, feedLoader);

        feedAdapter.setItemListener(new FeedAdapter.FeedItemListener() {
            @Override
            public void onSelected(int position, final View view) {

                // The direction comes from the distance needed to make the selected view visible,
                // rather than from the layout manager, so the scroller heads straight for that
                // view.
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(feedView.getContext()) {
                    @Override
                    public PointF computeScrollVectorForPosition(final int targetPosition) {
                        final int dy = calculateDyToMakeVisible(view, getVerticalSnapPreference());
                        return new PointF(0, dy);
                    }
                };
                smoothScroller.setTargetPosition(position);
                layoutManager.startSmoothScroll(smoothScroller);
            }

            @Override
            public void onDeselected(int position) {
            }
        });
        feedView.setAdapter(feedAdapter);

        captionView = findViewById(R.id.feed_caption);
        updateCaptionBlur();
        // Needed to invoke onDraw
        captionView.setWillNotDraw(false);

        findViewById(R.id.feed_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        captionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToCaption();
            }
        });

        feedView.setItemAnimator(new FeedItemAnimator());

        // Scroll to top
        feedView.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers the jump to the top until the setup in this method has finished.
                layoutManager.scrollToPosition(0);
            }
        });

        // The first refresh starts last, once the adapter and every view used by reflush and the
        // loader callbacks exist.
        reflush();
    }

    private void loadMore() {
        // A page request made while another is loading is ignored, so repeated idle events at the
        // footer do not stack requests.
        if(feedLoader.isLoading()) {
            return;
        }

        // The next page starts at the current item count.
        int start = feedList.size();
        feedLoader.loadPage(start);
        feedAdapter.setFooterState(FeedAdapter.ReflushState.kReflushing);
    }

    private void reflush() {
        feedLoader.refresh();
        // With nothing to show, the full-screen progress appears; otherwise the refresh is shown
        // in the header.
        if(feedList.size() <= 0) {
            reflushProgressView.setVisibility(View.VISIBLE);
        } else {
            feedAdapter.setHeaderState(FeedAdapter.ReflushState.kReflushing);
        }
    }

    private void goBack() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.out_down);

        // Check last seen
        int lastVisiblePosition = feedView.getLastCompleteVisiblePosition();
        // If the last fully visible position is the footer, the item above it is reported instead,
        // so a footer at 21 reports 20.
        lastVisiblePosition = lastVisiblePosition != feedView.getFooterPosition() ? lastVisiblePosition : lastVisiblePosition - 1;
        Analytics.trackFeedImpressionPosition(lastVisiblePosition);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void scrollToCaption() {

        feedAdapter.setProgress(0.0f);

        // Position 1 is placed this far from the top, below the caption and its shadow, which
        // pushes the header at position 0 out of view.
        int offset = getResources().getDimensionPixelSize(R.dimen.feed_caption_h) + getResources().getDimensionPixelSize(R.dimen.feed_shadow_h);

        if(layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(1, offset);
        } else if(layoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager)layoutManager).scrollToPositionWithOffset(1, offset);
        }

        // The 100 ms delay takes the blur after the list has moved.
        feedView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCaptionBlur();
            }
        }, 100);
    }

    private void updateCaptionBlur() {

        // The blur is skipped until the caption has been measured, since its size and radii come
        // from the caption.
        if(captionView.getWidth() > 0 && captionView.getHeight() > 0) {
            // The radii are a sixteenth of each side, rounded up to an even number. For example,
            // 1080 wide gives 67 and then 68, while 200 high gives 12, which is kept.
            int radiusX = captionView.getWidth() / 16;

            int radiusY = captionView.getHeight() / 16;
            if (radiusY % 2 == 1) {
                radiusY += 1;
            }

            if(radiusX % 2 == 1) {
                radiusX += 1;
            }

            Bitmap cacheBitmap = BitmapUtils.blurFromView(feedView, 0, 0, captionView.getWidth(), captionView.getHeight(), radiusX, radiusY, getResources().getColor(R.color.feed_caption_overlay));
            BitmapUtils.prepareBitmap(cacheBitmap);

            setCaptionBackground(cacheBitmap);
        }
    }

    @TargetApi(16)
    private void setCaptionBackground(Bitmap image) {

        BitmapDrawable drawable = null;
        // A null bitmap clears the background.
        if(image != null) {
            drawable = new BitmapDrawable(getResources(), image);
        }

        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            captionView.setBackgroundDrawable(drawable);
        } else {
            captionView.setBackground(drawable);
        }
    }
}
