/*
 * Reads the bundled effect list afresh on every getEffects call and turns each entry into a
 * MadEffectItem, in file order.
 */
package c.f.mad.effect;

import android.content.Context;

import com.calridor.utilities.Logger;
import com.calridor.utilities.StorageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The stylize effects that the app ships, listed in the asset mad/effects.json: an array of
 * {name, pattern, overlay}, where the overlay may be left out.
 */
public class MadEffectCatalog
{
    private final Context context;

    public MadEffectCatalog(Context context)
    {
        this.context = context;
    }

    /**
     * The effects in the order of the list; none when it cannot be read.
     */
    public List<MadEffectItem> getEffects()
    {
        List<MadEffectItem> effects = new ArrayList<MadEffectItem>();
        try
        {
            // The whole text is parsed before any item is made, so unreadable or non-array text
            // returns an empty list.
            JSONArray list = new JSONArray(StorageUtils.readText(context, "mad/effects.json"));
            for(int i = 0; i < list.length(); i++)
            {
                JSONObject effect = list.getJSONObject(i);
                // getString throws for a missing name or pattern, which ends the loop while the
                // entries before it are still returned; optString keeps a missing overlay from
                // failing the entry.
                effects.add(new MadEffectItem(effect.getString("name"), effect.getString("pattern"), effect.optString("overlay")));
            }
        }
        catch(IOException | JSONException e)
        {
            Logger.error("MadEffectCatalog", "Cannot read the effect list: " + e);
        }
        return effects;
    }
}
