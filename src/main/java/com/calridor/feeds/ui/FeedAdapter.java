/*
 * Binds a feed list to a RecyclerView with a fixed header and footer that share one refresh
 * layout, and listens to the feed loader to keep its cached item count in step. The header and
 * footer each hold their own ReflushState. setHeaderState and setFooterState store a state and ask
 * for a rebind, and bindHeaderState turns that state into which of the spinner, error view and
 * drag indicator is visible. Tapping an item selects it and shows its caption, and tapping it
 * again or tapping its caption clears the selection; an optional listener hears both. Drag
 * progress goes to the header holder that was bound last.
 */
package com.calridor.feeds.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calridor.express.Analytics;
import com.calridor.express.widget.ProgressWheel;
import com.calridor.utilities.ActivityResultHelper;

import app.core.feeds.loader.FeedLoader;
import app.core.feeds.loader.FeedSetup;
import app.core.feeds.model.FeedItem;
import app.core.feeds.model.FeedList;

import io.binstream.github.demo.tw.R;

public class FeedAdapter extends HeaderFooterAdapter implements
		FeedLoader.FeedLoaderListener {
	private final Context context;
	private final FeedList dataSource;
	/**
	 * Cached rather than read from the list on each call. It is reassigned only in the constructor
	 * and the two loader callbacks, so other changes to the list are not seen until one of those
	 * runs.
	 */
	private int itemCount = -1;
	private FeedLoader loader = null;

	public FeedAdapter(Context context, FeedList dataSource, FeedLoader loader) {
		super();
		this.context = context;
		this.dataSource = dataSource;
		this.itemCount = this.dataSource.getCount();
		this.loader = loader;
		// Registering here means the adapter receives onDataRefreshed and onItemsInserted from the
		// moment it exists.
		this.loader.addListener(this);
	}

	/**
	 * Adapter position of the selected row, or -1 for none; selectPosition clears any old
	 * selection first, so at most one row is selected.
	 */
	private int selectedPosition = -1;

	/**
	 * The field is reset before notifying, so the rebind of the old row sees it as unselected and
	 * hides its caption; with no selection nothing is notified.
	 */
	private void clearSelection() {
		int oldPos = selectedPosition;
		selectedPosition = -1;
		if (oldPos >= 0) {
			notifyItemChanged(oldPos);
			if (itemListener != null) {
				itemListener.onDeselected(oldPos);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent,
			int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.feed_header_footer, parent, false);
		View dummyMargin = view.findViewById(R.id.feed_dummy_margin_contorl);
		// The header is pushed down by the caption height minus the header/footer margin.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dummyMargin
				.getLayoutParams();
		// Because += is used, the margin declared in the layout is kept: a 48px caption and a 16px
		// margin add 32px to it.
		params.topMargin += (getContext().getResources()
				.getDimensionPixelSize(R.dimen.feed_caption_h) - getContext()
				.getResources().getDimensionPixelSize(
						R.dimen.feed_header_footer_margin_v));
		dummyMargin.setLayoutParams(params);

		return new ReflushViewHolder(view);
	}

	public Context getContext() {
		return context;
	}

	private float progress = 0f;

	public float getProgress() {
		return progress;
	}

	public enum ReflushState {
		kInit, kReflushing, kReflushError, kComplete
	}

	private ReflushState headerState = ReflushState.kInit;

	public ReflushState getHeaderState() {
		return headerState;
	}

	public void setHeaderState(ReflushState state) {
		headerState = state;
		// The header is always adapter position 0, because hasHeader returns true.
		notifyItemChanged(0);
	}

	/**
	 * Kept so setProgress can move the wheel without a rebind; stays null until the first header
	 * bind.
	 */
	private ReflushViewHolder reflushHolder = null;

	public static class ReflushViewHolder extends RecyclerView.ViewHolder {
		private View reflushProgressView = null;
		private View reflushErrorView = null;
		private ProgressWheel dragIndicator = null;

		public ReflushViewHolder(View itemView) {
			super(itemView);
			reflushProgressView = itemView.findViewById(R.id.reflush_progress);
			reflushErrorView = itemView.findViewById(R.id.reflush_error);
			dragIndicator = itemView
					.findViewById(R.id.drag_indicator);
			// setProgress scales its fraction into this 0..100 range.
			dragIndicator.setRange(0, 100);
			dragIndicator.setColor(dragIndicator.getResources().getColor(
					R.color.in_tool_normal_color));

			final int strokeWidth = dragIndicator.getResources()
					.getDimensionPixelSize(
							R.dimen.progress_wheel_outer_circle_stroke_width);
			dragIndicator.setBorderStrokeWidth(strokeWidth);
			// The gap is twice the stroke width, so a 3px stroke leaves a 6px gap.
			dragIndicator.setBorderGap(2.0f * strokeWidth);
		}

	}

	@Override
	public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
		reflushHolder = (ReflushViewHolder) holder;
		bindHeaderState(reflushHolder, position, headerState, false);
	}

	/**
	 * The footer passes withProgress true, so in kInit and kComplete it shows the spinner. The
	 * header passes false and shows only the drag indicator.
	 */
	private void bindHeaderState(ReflushViewHolder holder, int position,
			ReflushState state, boolean withProgress) {
		// Header and footer span all columns of the staggered grid.
		final ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
		if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
			((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
		}

		// kInit and kComplete look the same: drag indicator shown, error hidden, spinner only when
		// withProgress is set.
		if (ReflushState.kInit == state || ReflushState.kComplete == state) {
			if (withProgress) {
				holder.reflushProgressView.setVisibility(View.VISIBLE);
			} else {
				holder.reflushProgressView.setVisibility(View.GONE);
			}
			holder.reflushErrorView.setVisibility(View.GONE);
			holder.dragIndicator.setVisibility(View.VISIBLE);
		} else if (ReflushState.kReflushing == state) {
			holder.reflushProgressView.setVisibility(View.VISIBLE);
			holder.reflushErrorView.setVisibility(View.GONE);
			holder.dragIndicator.setVisibility(View.GONE);
		} else if (ReflushState.kReflushError == state) {
			holder.reflushProgressView.setVisibility(View.GONE);
			holder.reflushErrorView.setVisibility(View.VISIBLE);
			holder.dragIndicator.setVisibility(View.GONE);
		}
	}

	public void setItemListener(FeedItemListener listener) {
		itemListener = listener;
	}

	/**
	 * progress is a fraction of the 0..100 wheel range: 0.37 shows as 37. The value is stored even
	 * when no header is bound yet.
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		// The cast truncates, so 0.999 shows as 99.
		if (reflushHolder != null && reflushHolder.dragIndicator != null)
			reflushHolder.dragIndicator.setProgress((int) (progress * 100));
	}

	@Override
	public boolean hasHeader() {
		return true;
	}

	@Override
	public int getDataItemViewType(int dataPosition) {
		return 0;
	}

	@Override
	public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The footer reuses the header binding but with its own footerState.
		bindHeaderState((ReflushViewHolder) holder, position, footerState, true);
	}

	@Override
	public boolean hasFooter() {
		return true;
	}

	@Override
	public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent,
			int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.feed_header_footer, parent, false);
		return new ReflushViewHolder(view);
	}

	@Override
	public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.feeds_item, parent, false);
		return new FeedItemViewHolder(view);
	}

	private ReflushState footerState = ReflushState.kInit;

	public void setFooterState(ReflushState state) {
		this.footerState = state;
		// Rebinds only the footer row, leaving the data rows untouched.
		notifyItemChanged(getFooterPosition());
	}

	@Override
	public int getDataItemCount() {
		return itemCount;
	}

	private FeedItemListener itemListener = null;

	public static interface FeedItemListener {
		public void onSelected(int position, View itemView);

		public void onDeselected(int position);
	}

	@Override
	public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
		FeedItemViewHolder itemHolder = (FeedItemViewHolder) holder;
		// The tags are set before the null check, so they hold the position even when the list has
		// no item there.
		itemHolder.photoView.setTag(position);
		itemHolder.captionContainer.setTag(position);
		FeedItem item = dataSource.getItem(position);
		if (item != null) {
			bindItem(itemHolder, item);

		}
	}

	private void bindItem(final FeedItemViewHolder holder, FeedItem item) {
		if (holder == null || item == null)
			return;
		holder.captionText.setText(item.getCaption());
		if (item.isChallenge()) {
			holder.joinButton.setVisibility(View.VISIBLE);
			holder.grabButton.setVisibility(View.VISIBLE);
		} else {
			holder.joinButton.setVisibility(View.GONE);
			holder.grabButton.setVisibility(View.GONE);
		}

		// Only the selected row shows its caption; selection changes re-run this bind through
		// notifyItemChanged.
		if (holder.getAdapterPosition() == selectedPosition) {
			holder.captionContainer.setVisibility(View.VISIBLE);
		} else {
			holder.captionContainer.setVisibility(View.GONE);
		}

		// The listeners read getAdapterPosition at click time instead of capturing the bound
		// position, so they follow the row after inserts shift it.
		holder.captionText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A caption tap can only deselect; it never selects.
				if (holder.getAdapterPosition() == selectedPosition) {
					clearSelection();
				}
			}
		});

		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (holder.getAdapterPosition() == selectedPosition) {
					clearSelection();
				} else {
					int dataPosition = holder.getAdapterPosition();
					// A negative position means the row currently has no adapter position, for
					// example while it is being removed, so the click is ignored.
					if (dataPosition < 0) {
						return;
					}

					selectPosition(dataPosition, holder.itemView);
					// Selection stores the adapter position, while the item lookup goes through
					// getDataPosition.
					final FeedItem item = dataSource
							.getItem(getDataPosition(dataPosition));
					Analytics.trackFeedClick(item.isChallenge());
				}
			}
		});

		holder.grabButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The context is cast to Activity, so the adapter must be built with an Activity
				// for the grab button to work.
				ActivityResultHelper.startGrab((Activity) getContext());

			}
		});

		// The old image is cleared first so a recycled holder does not show the previous item's
		// photo while the new one loads.
		holder.photoView.setImageBitmap(null);
		FeedSetup.loadImage(item.getImageUrl(), holder.photoView);
	}

	private void selectPosition(int dataPosition, View itemView) {
		// Clearing first means onDeselected for the old row reaches the listener before onSelected
		// for the new one.
		if (selectedPosition >= 0) {
			clearSelection();
		}

		selectedPosition = dataPosition;
		notifyItemChanged(selectedPosition);
		if (itemListener != null) {
			itemListener.onSelected(dataPosition, itemView);
		}
	}

	public static class FeedItemViewHolder extends RecyclerView.ViewHolder {

		private ImageView photoView = null;
		private ViewGroup captionContainer = null;
		private TextView captionText = null;
		private View joinButton = null;
		private View grabButton = null;

		public FeedItemViewHolder(View itemView) {
			super(itemView);
			photoView = itemView.findViewById(R.id.feed_photo);
			captionText = itemView
					.findViewById(R.id.feed_caption_description);
			captionContainer = itemView
					.findViewById(R.id.feed_caption);
			joinButton = itemView.findViewById(R.id.feed_challenge_join);
			grabButton = itemView.findViewById(R.id.feed_challenge_grab);

		}
	}

	/**
	 * Count passed to the last onItemsInserted call, or -1 before the first one.
	 */
	private int footerCount = -1;

	@Override
	public void onDataRefreshed(FeedList dataSource, boolean clearCache) {
		// Without clearCache the count is not re-read and nothing is notified.
		if (clearCache) {
			itemCount = this.dataSource.getCount();
			notifyDataSetChanged();
		}
	}

	@Override
	public void onItemsInserted(FeedList dataSource, int position, int count) {
		itemCount = this.dataSource.getCount();
		// The header shifts every row by one, so inserted data position 5 becomes adapter position
		// 6.
		notifyItemRangeInserted(
				hasHeader() ? position + 1 : position,
				count);
		final int oldcount = footerCount;
		footerCount = count;
		// A full refresh happens only when the batch size moves between zero and non-zero. For
		// example, 0 then 10 triggers it but 10 then 10 does not, and the starting value -1 never
		// triggers it.
		if (oldcount == 0 && count > 0) {
			notifyDataSetChanged();
		} else if (oldcount > 0 && count == 0) {
			notifyDataSetChanged();
		}
	}
}
