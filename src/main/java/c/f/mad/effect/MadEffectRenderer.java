/*
 * Renders one MadEffect on a bitmap with the Macaw GPU engine. The constructor allocates a
 * width-by-height ImageBuffer, initializes Macaw, and uploads the effect's pattern image as a
 * texture registered under the pattern name. render then loads the bitmap into the engine, passes
 * engine textures 0 and 1 to the effect and returns the engine's image. release must follow each
 * use to delete the pattern texture and free the engine and buffer.
 */
package c.f.mad.effect;

import android.content.Context;
import android.graphics.Bitmap;

import lib.imaging.gl.GpuTextures;
import lib.imaging.gl.ImageBuffer;

import com.autodesk.macaw.GipMain;
import com.autodesk.macaw.Macaw;
import com.autodesk.macaw.MadEffect;
import com.autodesk.macaw.Texture;
import com.calridor.utilities.BitmapUtils;

public class MadEffectRenderer
{
    private Context context;
    private GipMain gipMain;
    private ImageBuffer imageBuffer;
    private Texture patternTexture;
    private MadEffect effect;

    public MadEffectRenderer(Context context, MadEffect effect, int width, int height)
    {
        gipMain = new GipMain();
        this.context = context;
        this.effect = effect;
        imageBuffer = new ImageBuffer();
        imageBuffer.create(width, height);
        initEngine();
    }

    private void initEngine()
    {
        // Runs before loadPattern, which registers the pattern through Macaw.setPattern.
        Macaw.initialize();
        loadPattern();
    }

    private void loadPattern()
    {
        String patternName = effect.getPattern();
        if(patternName != null && !patternName.equals(""))
        {
            // A pattern named "dots" is read from "patterns/dots.png"; a null or empty name loads
            // nothing.
            String filename = "patterns/" + patternName + ".png";
            loadPatternTexture(patternName, filename);
        }
    }

    public Bitmap render(Bitmap bitmap)
    {
        gipMain.setImage(bitmap);
        int origTextureId = gipMain.getTexture(0);
        int filteredTextureId = gipMain.getTexture(1);
        int imageWidth = gipMain.getImageWidth();
        int imageHeight = gipMain.getImageHeight();
        if(effect != null)
        {
            // With a null effect this step is skipped and getImage returns the image as loaded.
            effect.apply(origTextureId, imageWidth, imageHeight, filteredTextureId);
        }
        return gipMain.getImage();
    }

    public void release()
    {
        // Null when no pattern was loaded or the upload failed, so there is nothing to delete.
        if(patternTexture != null)
        {
            GpuTextures.deleteTexture(patternTexture.id);
        }
        gipMain.clear();
        imageBuffer.release();
    }

    private void loadPatternTexture(String patternName, String fileName)
    {
        Bitmap bitmap = BitmapUtils.loadBitmap(context, fileName, -1, -1, null);
        if(bitmap != null)
        {
            patternTexture = new Texture();
            patternTexture.id = GpuTextures.createTexture(bitmap);
            // An id of 0 means the upload failed, so the texture is dropped and the pattern is not
            // registered.
            if(patternTexture.id != 0)
            {
                patternTexture.width = bitmap.getWidth();
                patternTexture.height = bitmap.getHeight();
                Macaw.setPattern(patternName, patternTexture);
            }
            else
            {
                patternTexture = null;
            }
            // After the upload the texture holds the pixels, so the bitmap is recycled whether or
            // not the upload worked.
            bitmap.recycle();
        }
    }

}
