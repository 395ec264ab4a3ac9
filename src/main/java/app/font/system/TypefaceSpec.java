/*
 * Names a system font family and a style and turns them into a Typeface with Typeface.create; only
 * these two values are parcelled.
 */
package app.font.system;

import android.graphics.Typeface;
import android.os.Parcel;

import app.font.asset.TypefaceProvider;

public class TypefaceSpec
    implements TypefaceProvider
{
    public static final Creator<TypefaceProvider> CREATOR = new Creator<TypefaceProvider>()
    {
        @Override
        public TypefaceProvider createFromParcel(Parcel in)
        {
            // Reads the family and then the style, the order writeToParcel writes them.
            String familyName = in.readString();
            int style = in.readInt();
            return new TypefaceSpec(familyName, style);
        }

        @Override
        public TypefaceProvider[] newArray(int size)
        {
            return new TypefaceProvider[size];
        }
    };

    private String familyName;
    private int style;

    public TypefaceSpec(String familyName, int style)
    {
        this.familyName = familyName;
        this.style = style;
    }

    @Override
    public Typeface createTypeface()
    {
        // Builds a new Typeface on each call; SystemFont keeps the first one it gets.
        return Typeface.create(familyName, style);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(familyName);
        dest.writeInt(style);
    }
}
