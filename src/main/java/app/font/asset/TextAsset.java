/*
 * Implementers return their source as a String or throw IOException.
 */
package app.font.asset;

import android.content.Context;

import java.io.IOException;

/**
 * A source that can be read as text.
 */
public interface TextAsset
{
    String readText(Context context)
        throws IOException;
}
