package com.calridor.express.tools;

import android.content.Context;
import android.content.Intent;

import com.calridor.billing.subscription.SubscriptionPurchaseActivity;
import com.calridor.framework.StickerRegistry;

import java.util.ArrayList;
import java.util.List;

import packs.ItemList;
import packs.Pack;
import packs.PackItem;
import packs.PackItemList;
import packs.PackKinds;
import packs.PackList;

/**
 * The tool of the packs of one kind (PackKinds). Its panel shows the packs, then the items of the
 * ready packs that are available. A premium pack that is not paid for opens the Premium screen; a
 * pack that is not installed is installed (Pack.requestInstall).
 */
public class PackTool extends Tool {
    private final int kind;

    public PackTool(int kind) {
        this.kind = kind;
    }

    @Override
    public String getId() {
        return PackKinds.NAMES[kind];
    }

    @Override
    public String getName() {
        return PackKinds.NAMES[kind];
    }

    public PackList getPacks() {
        return StickerRegistry.getInstance().getPackLists().get(kind);
    }

    /**
     * The active items of the ready, available packs, the selected ones of each pack first.
     */
    @Override
    public ItemList loadItems(Context context) {
        List<PackItem> items = new ArrayList<>();
        for (Pack pack : getPacks()) {
            if (pack.isReady() && pack.isAvailable()) {
                List<PackItem> others = new ArrayList<>();
                pack.splitItems(items, others);
                items.addAll(others);
            }
        }
        return new PackItemList<>(items);
    }

    /**
     * A tapped pack: Premium while it is not available, else installed when it is not ready.
     */
    public void openPack(Context context, Pack pack) {
        if (!pack.isAvailable()) {
            context.startActivity(new Intent(context, SubscriptionPurchaseActivity.class));
        } else if (!pack.isReady()) {
            pack.requestInstall(context);
        }
    }

    /**
     * The item is selected and applied while its pack gives it among its owned items.
     */
    @Override
    public void apply(Context context, PackItem item) {
        item.setSelected(true);
        for (Pack pack : getPacks()) {
            List<PackItem> owned = new ArrayList<>();
            pack.collectOwnedItems(owned);
            if (owned.contains(item)) {
                super.apply(context, item);
            }
        }
    }
}
