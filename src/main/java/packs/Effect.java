/*
 * The base type of parcelable pack sources. writeToParcel writes the kind from getKind, then the
 * name, then writeFields. CREATOR reads the kind and hands the rest of the parcel to the factory
 * that PackItemFactories returns for it. A subclass reads the name through the protected Parcel
 * constructor and then its own fields. Identity follows the name, since getId is the name's
 * hashCode.
 */
package packs;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.calridor.output.ImageSizes;

/**
 * The source of a pack item: what the item applies. It is parcelled as its kind first, then its
 * name, then the subclass's own fields (writeFields); a subclass reads them back in that order.
 */
public abstract class Effect implements Parcelable {
	/**
	 * Reads a source of a pack kind back through its kind's factory.
	 */
	public static final Parcelable.Creator<Effect> CREATOR = new Parcelable.Creator<Effect>() {
		@Override
		public Effect createFromParcel(Parcel in) {
			// The kind must be read first because it picks the factory, which then reads
			// everything after it.
			return PackItemFactories.getFactory(in.readInt()).readItem(in);
		}

		@Override
		public Effect[] newArray(int size) {
			return new Effect[size];
		}
	};

	private String name;

	protected Effect() {
	}

	/**
	 * Reads the name; the leading kind has been read by the caller.
	 */
	protected Effect(Parcel in) {
		// This must run after the kind int has been read, or the name would be read from the wrong
		// position.
		name = in.readString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sources with the same name share an id.
	 */
	public int getId() {
		// A name must be set or this throws NullPointerException; for example, two sources both
		// named "Sepia" get the same id.
		return getName().hashCode();
	}

	/**
	 * True when the source can not be used on this device; Pack.requestInstall then asks for no
	 * install.
	 */
	public boolean isMissing(Context context) {
		return false;
	}

	/**
	 * The pack kind, 0..4 as PackKinds.NAMES; other sources use higher numbers.
	 */
	public abstract int getKind();

	/**
	 * The relative cost of applying this source.
	 */
	public float getWeight() {
		return 1.0f;
	}

	/**
	 * Lets the source lower the pixel budget of an image it is applied to; the default keeps it.
	 */
	public void applyPixelBudget(Context context, ImageSizes.PixelBudget pixelBudget, float defaultMP) {
	}

	protected abstract void writeFields(Parcel out, int flags);

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order matches CREATOR and the Parcel constructor: kind, name, then the subclass's
		// fields.
		out.writeInt(getKind());
		out.writeString(name);
		writeFields(out, flags);
	}
}
