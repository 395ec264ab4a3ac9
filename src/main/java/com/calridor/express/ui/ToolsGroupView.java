package com.calridor.express.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calridor.express.tools.PackTool;
import com.calridor.express.tools.Tool;
import com.calridor.express.ui.menu.ToolMenuGroup;
import com.calridor.express.ui.menu.ToolMenuItem;
import com.calridor.express.widget.EffectPackThumbView;
import com.calridor.framework.ThumbnailLoader;

import io.binstream.github.demo.tw.R;

import java.util.ArrayList;
import java.util.List;

import packs.ImageHolder;
import packs.ItemList;
import packs.Pack;
import packs.PackItem;
import packs.PackManager;

/**
 * The panel of a tool menu entry: its label, then a group's entries as buttons or a tool's items
 * as thumbnails (after its packs, for a PackTool), and a Done button. A tapped thumbnail applies its item; a tapped entry goes to
 * the entry listener.
 */
public class ToolsGroupView extends LinearLayout {

    public interface OnEntryClickListener {
        void onEntryClick(int index);
    }

    private final List<ImageHolder> holders = new ArrayList<>();
    private final List<ImageHolder.OnChangeListener> holderListeners = new ArrayList<>();
    private OnEntryClickListener entryListener;

    public ToolsGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEntryClickListener(OnEntryClickListener entryListener) {
        this.entryListener = entryListener;
    }

    public View getDoneButton() {
        return findViewById(R.id.tools_group_done);
    }

    /**
     * Shows the entry's panel and returns how many entries or items it shows.
     */
    public int setMenuItem(ToolMenuItem menuItem) {
        ((TextView) findViewById(R.id.tools_group_label)).setText(menuItem.getLabel());
        ViewGroup entries = findViewById(R.id.tools_group_entries);
        entries.removeAllViews();
        releaseThumbnails();
        if (menuItem instanceof ToolMenuGroup) {
            List<ToolMenuItem> items = ((ToolMenuGroup) menuItem).getItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                Button button = new Button(getContext());
                button.setText(items.get(i).getLabel());
                button.setOnClickListener(v -> entryListener.onEntryClick(index));
                entries.addView(button);
            }
        } else if (menuItem.getTool() != null) {
            if (menuItem.getTool() instanceof PackTool) {
                showPacks(menuItem, (PackTool) menuItem.getTool());
            }
            ItemList items = menuItem.getTool().loadItems(getContext());
            for (int i = 0; i < items.size(); i++) {
                entries.addView(thumbnail(menuItem, items.get(i)));
            }
        }
        return entries.getChildCount();
    }

    /**
     * One entry for each pack of the tool, labelled with its title and, until its items can be
     * used, what a tap does or how far its download is. While it is shown, the panel is shown again
     * on each install progress code; code 2 is a failed download.
     */
    private void showPacks(final ToolMenuItem menuItem, final PackTool tool) {
        PackManager.getInstance().setProgressListener(code -> {
            if (!isAttachedToWindow()) {
                return;
            }
            if (code == 2) {
                Toast.makeText(getContext(), R.string.pack_download_failed, Toast.LENGTH_LONG).show();
            }
            setMenuItem(menuItem);
        });
        final int size = getResources().getDimensionPixelSize(R.dimen.tools_thumbnail_size);
        for (final Pack pack : tool.getPacks()) {
            if (!pack.isThumbnailAvailable()) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> pack.downloadThumbnails(getContext()));
            }
            String label = pack.getTitle();
            if (!pack.isAvailable()) {
                label += "\n" + getContext().getString(R.string.pack_locked);
            } else if (pack.isStarted()) {
                label += "\n" + getContext().getString(R.string.pack_progress, pack.getProgress());
            } else if (!pack.isReady()) {
                label += "\n" + getContext().getString(R.string.pack_install);
            }
            EffectPackThumbView view = new EffectPackThumbView(getContext());
            view.setLayoutParams(new LayoutParams(size, size));
            view.setPackType(pack.getKind());
            view.setLabel(label);
            view.setContentDescription(label);
            view.setImageHolder(pack.getThumbnail());
            view.setOnClickListener(v -> tool.openPack(getContext(), pack));
            holders.add(pack.getThumbnail());
            holderListeners.add(view);
            ((ViewGroup) findViewById(R.id.tools_group_entries)).addView(view);
        }
    }

    /**
     * A view of the item that shows its thumbnail as ThumbnailLoader renders it, and applies the
     * item when tapped.
     */
    private View thumbnail(final ToolMenuItem menuItem, final PackItem item) {
        final Tool tool = menuItem.getTool();
        final int size = getResources().getDimensionPixelSize(R.dimen.tools_thumbnail_size);
        final ImageView view = new ImageView(getContext());
        view.setLayoutParams(new LayoutParams(size, size));
        view.setContentDescription(item.getItemName());
        view.setOnClickListener(v -> tool.apply(getContext(), item));
        ImageHolder holder = item.getThumbnail();
        ImageHolder.OnChangeListener listener = changed -> {
            tool.onViewUpdated(view, changed.getBitmap(), menuItem, null);
            // A released thumbnail, e.g. after the image changed, is rendered again.
            if (changed.getBitmap() == null) {
                ThumbnailLoader.getInstance().requestThumbnail(changed, size, size, false, true);
            }
        };
        holder.addListener(listener);
        holders.add(holder);
        holderListeners.add(listener);
        listener.onChanged(holder);
        return view;
    }

    private void releaseThumbnails() {
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).removeListener(holderListeners.get(i));
        }
        holders.clear();
        holderListeners.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseThumbnails();
        super.onDetachedFromWindow();
    }
}
