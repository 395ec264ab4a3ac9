/*
 * Built from WidgetImageView's widgets, it reduces each widget to a source, an optional text and
 * four floats, all of which survive a Parcel. apply, reached directly, through process or through
 * the EffectHost variant, rebuilds each widget as a TextWidget or a ScaledImageView. Each rebuilt
 * widget's crop rect is the whole target bitmap; apply restores its size, center and turn from the
 * floats and draws it onto the bitmap, copying the bitmap first when it cannot be written.
 */
package com.calridor.express.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.packs.effects.EffectHost;
import app.core.packs.effects.EffectProcessor;
import app.editor.packs.effects.EffectItem;
import app.font.system.SystemFont;

import core.base.operations.ResizeStep;

import java.util.List;

import packs.Effect;

/**
 * The texts and stickers that a tool placed over the photo, drawn into it as one step (and, as an
 * EffectProcessor, through the editor's ApplyEffectsTask). Each keeps
 * its source (a text's face, a sticker's item) and its place as fractions of the image: center,
 * turn and size per image width, so a save at another size draws it at the same place and size.
 */
public class WidgetStep extends ResizeStep implements EffectProcessor {
    private final Effect[] sources;
    /* a text, or null for a sticker */
    private final String[] texts;
    /* per widget: center x, center y, turn, size */
    private final float[] places;

    public WidgetStep(List<TransformHandler> widgets, List<Effect> sources) {
        // Copied into an array, so the caller may clear its list afterwards.
        this.sources = sources.toArray(new Effect[sources.size()]);
        texts = new String[this.sources.length];
        // Four floats per widget: widget i uses places[4i] to places[4i + 3], for example 8 to 11
        // for i = 2.
        places = new float[4 * texts.length];
        for (int i = 0; i < texts.length; i++) {
            TransformHandler widget = widgets.get(i);
            widget.getMatrix();
            places[4 * i] = widget.getRelativeCenter()[0];
            places[4 * i + 1] = widget.getRelativeCenter()[1];
            places[4 * i + 2] = widget.getDisplayRotation();
            if (widget instanceof TextWidget) {
                texts[i] = ((TextWidget) widget).getText();
                // A text's scale is kept as it is; apply multiplies it by the target width.
                places[4 * i + 3] = ((TextWidget) widget).getScale();
            } else {
                // A sticker's size is stored as its share of the crop width: a sticker 300 wide on
                // a 1200 crop stores 0.25.
                places[4 * i + 3] = widget.getImageRect().width() / widget.cropRect.width();
            }
        }
    }

    private WidgetStep(Parcel in) {
        // Reads in the order that writeToParcel writes: sources, texts, then places.
        sources = in.readParcelableArray(Effect.class.getClassLoader(), Effect.class);
        texts = in.createStringArray();
        places = in.createFloatArray();
    }

    /**
     * Builds each widget again over the whole bitmap and draws it there.
     */
    @Override
    public Bitmap apply(Context context, Bitmap bitmap) {
        // An immutable bitmap is copied to a mutable ARGB_8888 one; a mutable bitmap is drawn on
        // in place and returned.
        Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // The whole target bitmap becomes the crop rect, so the stored fractions scale to its
        // size.
        RectF rect = new RectF(0, 0, result.getWidth(), result.getHeight());
        for (int i = 0; i < texts.length; i++) {
            TransformHandler widget;
            if (texts[i] != null) {
                TextWidget text = new TextWidget(context, rect);
                // A text's source must be a SystemFont and a sticker's an EffectItem; the casts
                // rely on that.
                text.setTypeface(((SystemFont) sources[i]).getTypeface());
                text.setText(texts[i]);
                // A new widget's scale is 1 / width, so this makes it the placed one.
                text.isScaleValid(places[4 * i + 3] * rect.width());
                widget = text;
            } else {
                Bitmap image = ((EffectItem) sources[i]).loadImage(context);
                ScaledImageView sticker = new ScaledImageView(context, rect);
                sticker.setPagedBitmap(image, 0);
                // Continuing the example, 0.25 on a save 4000 wide with an image 500 wide gives
                // scale 2, which draws the sticker 1000 wide.
                sticker.setScale(places[4 * i + 3] * rect.width() / image.getWidth());
                widget = sticker;
            }
            // The stored fractions are written straight into the handler's center; updateCenter
            // then places the widget from them.
            widget.relativeCenter[0] = places[4 * i];
            widget.relativeCenter[1] = places[4 * i + 1];
            widget.updateCenter();
            // The stored turn is replayed with rotateBy on the new widget.
            widget.rotateBy(places[4 * i + 2]);
            widget.drawTransformed(canvas);
        }
        return result;
    }

    @Override
    public String getName() {
        return "widgets";
    }

    @Override
    public Bitmap process(Context context, Bitmap image) {
        return apply(context, image);
    }

    @Override
    public Bitmap apply(EffectHost host, Bitmap image) {
        return apply(host.getContext(), image);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelableArray(sources, flags);
        out.writeStringArray(texts);
        out.writeFloatArray(places);
    }

    public static final Parcelable.Creator<WidgetStep> CREATOR = new Parcelable.Creator<WidgetStep>() {
        @Override
        public WidgetStep createFromParcel(Parcel in) {
            return new WidgetStep(in);
        }

        @Override
        public WidgetStep[] newArray(int size) {
            return new WidgetStep[size];
        }
    };
}
