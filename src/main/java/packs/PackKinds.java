/*
 * Names the five pack kinds by index, so a kind number from Effect.getKind indexes NAMES; for
 * example, 3 is "font".
 */
package packs;

/**
 * The pack kinds by number: each name is the kind's folder, locally and on the server.
 */
public final class PackKinds {
	public static final String[] NAMES = { "effect", "overlay", "border", "font", "sticker" };

	private PackKinds() {
	}
}
