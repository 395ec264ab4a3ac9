package app.font.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.IOException;

/**
 * Runs its generators in order. Mode 2 returns the first non-null result; mode 1 passes each
 * result on as the next dest and post-processes the last one.
 */
public class BitmapGeneratorChain
        implements BitmapGenerator
{
    private final BitmapGenerator[] generators;
    private final int mode;

    public BitmapGeneratorChain(
            int mode,
            BitmapGenerator... generators
    ) {
        this.generators = generators;
        this.mode = mode;
    }


    @Override
    public final Bitmap generate(
            Context context,
            Bitmap dest,
            int maxWidth, int maxHeight,
            TransformOptions options
    ) {
        return generate(context, dest, maxWidth, maxHeight, null, options);
    }

    @Override
    public final Bitmap generate(
            Context context,
            Bitmap dest,
            int maxWidth, int maxHeight,
            Rect srcRect,
            TransformOptions options
    ) {
        Bitmap current = dest;
        Bitmap result = null;

        // Try all the available generators.
        for (BitmapGenerator g : generators) {
            // An IOException counts as a failed generator, and the loop goes on.
            try {
                // The rect overload is used only when srcRect is set.
                result = (srcRect != null) ?
                        g.generate(context, current, maxWidth, maxHeight, srcRect, options) :
                        g.generate(context, current, maxWidth, maxHeight, options);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (result != null) {
                // Mode 2 stops at the first success; otherwise the result
                // becomes the dest of the next generator.
                if ( mode == 2 )
                    break;
                else
                    current = result;
            }
        }

        // With no result, postProcess gets the last bitmap produced (in mode 1) or else the
        // original dest, so a subclass can produce the bitmap itself.
        if (result == null)
            result = postProcess(
                context,
                current, maxWidth, maxHeight, options);
        else if ( mode == 1 ) {
            result = postProcess(
                context, result,
                maxWidth, maxHeight, options
            );
        }

        return result;
    }

    // The default implementation does not change the dest.
    protected Bitmap postProcess(
        Context context,
        Bitmap dest,
        int maxWidth, int maxHeight,
        TransformOptions options
    ) {
        return dest;
    }
}
