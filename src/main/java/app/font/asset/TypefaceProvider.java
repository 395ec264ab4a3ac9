/*
 * Parcelable source of a Typeface built on demand by createTypeface.
 */
package app.font.asset;

import android.graphics.Typeface;
import android.os.Parcelable;

public interface TypefaceProvider
    extends Parcelable
{
    Typeface createTypeface();

}
