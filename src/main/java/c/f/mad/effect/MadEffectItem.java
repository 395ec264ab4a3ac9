/*
 * Defines a parcelable image effect built from a name, a pattern and an overlay, and renders it on
 * the GPU through a MadEffectRenderer that is created and released on each call. process and both
 * generate overloads run the effect directly and let exceptions escape, while apply catches
 * runtime failures, logs them and returns the input bitmap. loadEffects turns the catalog's
 * effects into a pack item list once and keeps it in a static cache for the rest of the process.
 */
package c.f.mad.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import lib.imaging.gl.GpuTextures;
import packs.Effect;
import packs.EffectLabel;
import packs.ItemList;
import packs.PackItem;
import packs.PackItemList;
import app.core.packs.effects.EffectHost;
import app.core.packs.effects.EffectProcessor;
import app.font.asset.BitmapGenerator;
import app.font.asset.TransformOptions;
import app.core.error.ExceptionFormatter;

import com.autodesk.macaw.MadEffect;
import com.calridor.output.ImageSizes;
import com.calridor.utilities.DebugLog;
import com.calridor.utilities.Logger;

import java.util.ArrayList;

public class MadEffectItem extends Effect
        implements EffectProcessor, BitmapGenerator
{

    private final String name;
    private final String pattern;
    private final String overlay;
    /**
     * Filled on the first loadEffects call and never rebuilt, so later Context arguments are
     * ignored.
     */
    private static ItemList cachedEffects;

    public static final Parcelable.Creator<Effect> CREATOR = new Parcelable.Creator<Effect>()
    {
        @Override
        public Effect createFromParcel(Parcel in)
        {
            // One leading int is read and dropped before the Effect and MadEffectItem fields are
            // read.
            in.readInt();// skip the leading int
            return new MadEffectItem(in);
        }

        @Override
        public Effect[] newArray(int size)
        {
            return new Effect[size];
        }
    };

    public MadEffectItem(String name, String pattern, String overlay)
    {
        this.name = name;
        this.pattern = pattern;
        this.overlay = overlay;
    }

    public String getName()
    {
        return name;
    }

    /**
     * The renderer is sized to the input bitmap, and its GPU resources are released in finally, so
     * they are freed even when render throws.
     */
    private Bitmap applyEffect(Context context, Bitmap image)
    {
        MadEffectRenderer renderer = new MadEffectRenderer(context, new MadEffect(name, pattern, overlay), image.getWidth(), image.getHeight());
        try
        {
            image = renderer.render(image);
        }
        finally
        {
            renderer.release();
        }
        return image;
    }

    @Override
    public Bitmap process(
            Context context, Bitmap image)
    {
        return applyEffect(context, image);
    }

    @Override
    public Bitmap apply(EffectHost host, Bitmap image)
    {
        try
        {
            // On a RuntimeException image still holds the input, so the caller gets the
            // unprocessed bitmap back.
            image = applyEffect(host.getContext(), image);
        }
        catch(RuntimeException e)
        {
            Logger.error("ExpressMadEffect", "Apply Mad Effect failed. " + ExceptionFormatter.format(e));
            DebugLog.print(ExceptionFormatter.getStackTrace(e));
        }

        return image;
    }

    /*
     * Parcelling part
     */
    MadEffectItem(Parcel in)
    {
        // The base Effect state is read first, then the three strings in the same order
        // writeFields writes them.
        super(in);
        name = in.readString();
        pattern = in.readString();
        overlay = in.readString();
    }

    @Override
    public void writeFields(Parcel out, int flags)
    {
        out.writeString(name);
        out.writeString(pattern);
        out.writeString(overlay);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    private float overlayStrength()
    {
        float str = 0;
        // A null overlay and an empty one both count as none; any other value gives 0.2.
        if(overlay != null && !overlay.equals(""))
        {
            str = 0.2f;
        }
        return str;
    }

    @Override
    public Bitmap generate(Context context, Bitmap dst, int maxWidth, int maxHeight, TransformOptions transform)
    {
        // maxWidth, maxHeight and transform are unused, and the whole bitmap is processed.
        return process(context, dst);
    }

    @Override
    public Bitmap generate(Context context, Bitmap dst, int maxWidth, int maxHeight, Rect preview, TransformOptions transform)
    {
        // The preview rectangle is ignored too.
        return process(context, dst);
    }

    @Override
    public void applyPixelBudget(Context context, ImageSizes.PixelBudget pixelBudget, float defaultMP)
    {
        GpuTextures gpuTextures = GpuTextures.getInstance();
        int maxSize = gpuTextures.getMaxTextureSize();
        // A maximum texture size of zero or less counts as unknown and leaves the budget
        // unchanged.
        if(maxSize > 0)
        {
            pixelBudget.limitScale(maxSize, defaultMP);
        }
    }

    @Override
    public int getKind()
    {
        return 5;
    }

    @Override
    public float getWeight()
    {
        // This gives 3.2 with an overlay and 3.0 without.
        return overlayStrength() + 3.0f;
    }

    /* Mad Effect list */
    public static ItemList loadEffects(Context context)
    {
        if(cachedEffects == null)
        {
            MadEffectCatalog catalog = new MadEffectCatalog(context);
            ArrayList<PackItem> list = new ArrayList<PackItem>();
            for(MadEffectItem effect : catalog.getEffects())
            {
                // Each effect becomes a PackItem whose label and title are its name.
                list.add(new PackItem(effect, new EffectLabel(effect, effect.getName()),
                        effect.getName(), 0, null, null));
            }
            cachedEffects = new PackItemList<>(list);
        }
        return cachedEffects;
    }

}
