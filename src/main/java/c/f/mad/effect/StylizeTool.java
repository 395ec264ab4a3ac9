/*
 * Editor tool with the id and name "stylize" that lists the Mad effects, turns off compare, and
 * redraws its view after each update.
 */
package c.f.mad.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.calridor.express.tools.Tool;
import com.calridor.express.ui.menu.ToolMenuItem;

import packs.ItemList;

public class StylizeTool extends Tool
{

    public StylizeTool()
    {
    }

    @Override
    public String getId()
    {
        return "stylize";
    }

    @Override
    public String getName()
    {
        return "stylize";
    }

    @Override
    protected boolean supportsCompare()
    {
        return false;
    }

    /**
     * The Mad effects of MadEffectCatalog.
     */
    @Override
    public ItemList loadItems(Context context)
    {
        // Returns the shared static list, so every StylizeTool gets the same ItemList instance.
        return MadEffectItem.loadEffects(context);
    }

    @Override
    public void onViewUpdated(View view, Bitmap bitmap, ToolMenuItem selectedItem, Bundle bundle)
    {
        super.onViewUpdated(view, bitmap, selectedItem, bundle);
        // Invalidates after the base update so the view redraws with the new state.
        view.invalidate();
    }
}
