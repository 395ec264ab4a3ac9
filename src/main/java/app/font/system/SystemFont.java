/*
 * A font effect whose Typeface comes from a TypefaceProvider and is built on first use. getFamily
 * builds the seven built-in fonts from TypefaceSpec once. SystemFontFactory builds pack fonts from
 * a slot's item. In both cases the FontFace preview is a TextPreviewGenerator backed by a
 * ByteFileGenerator file. prepare deletes the built-in cache directory and a thumb directory under
 * the root. The provider is parcelled with its class name after the Effect fields.
 */
package app.font.system;

import android.graphics.Typeface;
import android.os.Parcel;

import packs.Effect;
import packs.FontFace;
import packs.ItemList;
import packs.Pack;
import packs.PackItem;
import packs.PackItemList;
import app.font.asset.ByteFileGenerator;
import app.font.asset.ExportableFile;
import app.font.asset.TypefaceProvider;

import com.calridor.utilities.AssetPath;
import com.calridor.utilities.Logger;
import com.calridor.utilities.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class SystemFont extends Effect {
	/**
	 * Splits on a literal dot; the constructor keeps the text before the first dot, so "serif.ttf"
	 * becomes "serif".
	 */
	protected static final Pattern dotPattern = Pattern.compile("[\\.]");
	private Typeface typeface;
	private TypefaceProvider typefaceSource;

	public SystemFont(TypefaceProvider typeface, String name) {
		typefaceSource = typeface;
		setName(dotPattern.split(name)[0]);
	}

	private static PackItem createFont(String family, int style) {
		TypefaceSpec spec = new TypefaceSpec(family, style);
		SystemFont font = new SystemFont(spec, family);

		// Reads the systemDir field directly, so getSystemDir must have run first, which getFamily
		// ensures.
		ByteFileGenerator fileGen = new ByteFileGenerator(
			new AssetPath(systemDir, cacheName(family, style))
		);
		TextPreviewGenerator textGen = new TextPreviewGenerator(fileGen, font);

		FontFace face = new FontFace(textGen, family);
		// Built-in fonts have no icon, are shown (selection 1) and have no item or thumbnail pair.
		return new PackItem(
			font, face, null, 1,
			null, null
		);
	}

	private static String cacheName(String family, int style) {
		// For example ("serif", Typeface.BOLD) gives "serif_1", one cache file per family and
		// style.
		return family + "_" + style;
	}

	public static void clearCache() {
		String cache = getSystemDir();
		StorageUtils.deleteDirectory(new File(cache));
	}

	private static ItemList fontFamily;
	public static ItemList getFamily() {
		if ( fontFamily == null ) {
			// Called for its side effect of setting systemDir, which createFont reads as a field.
			getSystemDir();
			ArrayList<PackItem> defaultList = new ArrayList<PackItem>();
			defaultList.add(createFont("serif", Typeface.NORMAL));
			defaultList.add(createFont("serif", Typeface.BOLD));
			defaultList.add(createFont("serif", Typeface.ITALIC));
			defaultList.add(createFont("serif", Typeface.BOLD_ITALIC));
			defaultList.add(createFont("sans_serif", Typeface.NORMAL));
			defaultList.add(createFont("sans_serif", Typeface.BOLD));
			defaultList.add(createFont("monospace", Typeface.NORMAL));
			fontFamily = new PackItemList<>(defaultList);
		}
		return fontFamily;
	}

	private static String systemDir;
	private static String getSystemDir() {
		if ( systemDir == null ) {
			// Same kind number that getKind returns.
			String type = PackItem.kindName(3);
			systemDir = StorageUtils.getStorageDir(
				type + "/System/"
			).getAbsolutePath();
		}
		return systemDir;
	}

	public Typeface getTypeface() {
		// Resolved lazily and cached.
		if ( typeface == null ) {
			try {
				// If the provider throws a RuntimeException, the error is logged and null is
				// returned. Because typeface stays null, the next call tries again, and a null
				// result from the provider is retried the same way.
				typeface = typefaceSource.createTypeface();
			}
			catch (RuntimeException e) {
				Logger.error(e.toString());
			}
		}
		return typeface;
	}

	public static class SystemFontFactory
		extends PackItem.PackItemFactory
	{
		@Override
		public PackItem createItemFromSlot(
			Pack.ItemPair effectPair,
			AssetPath packDir,
			String itemName, String packId,
			int itemLevel
		) {
			// A name with no dot is used whole as the family. The SystemFont constructor splits
			// the same way, so the font's name equals familyName.
			String[] tokens = dotPattern.split(itemName);
			// First token is font family name.
			String familyName = tokens[0];

			SystemFont font = new SystemFont(effectPair.item, itemName);
			ByteFileGenerator fileProc = new ByteFileGenerator(
				createThumbDir(packDir, familyName)
			); // Disk cache.
			TextPreviewGenerator textProc = new TextPreviewGenerator(fileProc, font);

			FontFace face = new FontFace(textProc, familyName);
			return new PackItem(
				font, face, packId, itemLevel,
				effectPair.item, effectPair.thumbnail
			);
		}

		@Override
		public PackItem createSimpleItem(
			AssetPath packDir,
			String itemName, String packId
		) {
			throw new UnsupportedOperationException(
				"Asset fonts are not supported yet."
			);
		}

		@Override
		public void prepare(AssetPath rootDir) {
			// Removes the built-in preview cache, then the thumb directory under rootDir.
			clearCache();
			String thumb = new AssetPath(rootDir, new String[]{"thumb"}, null).getDirectory();
			StorageUtils.deleteDirectory(new File(thumb));
		}

		@Override
		public Pack.ItemPair createSlotPair(AssetPath baseDir, AssetPath packDir, String itemName) {
			// The item is an ExportableFile, a FileAsset and so a TypefaceProvider, which
			// createItemFromSlot later gives to SystemFont as its typeface source.
			ExportableFile spec = createItemPair(baseDir, packDir, itemName);

			Pack.ItemPair pair = new Pack.ItemPair();
			pair.thumbnail = null;
			pair.item = spec;
			return pair;
		}

		@Override
		public Effect readItem(Parcel in) {
			return new SystemFont(in);
		}
	};

// Parcelable.

	SystemFont(Parcel in) {
		super(in);
		// super(in) reads the Effect fields first; the rest reads what writeFields writes: the
		// class name, then the provider loaded with that class's loader.
		String specClassName = in.readString();
		try {
			Class specClass = Class.forName(specClassName);
			ClassLoader cl = specClass.getClassLoader();
			typefaceSource = in.readParcelable(cl);
		}
		catch ( ClassNotFoundException e ) {
			e.printStackTrace();
		}
	}

	@Override
	protected void writeFields(Parcel out, int flags) {
		out.writeString(typefaceSource.getClass().getName());
		out.writeParcelable(typefaceSource, flags);
	}

	@Override
	public int getKind() {
		// Matches the kind number getSystemDir passes to PackItem.kindName.
		return 3;
	}

}
