package packs;

/**
 * Interface definition for an iterable collection of items.
 */
public interface ItemList {
	/**
	 * Return a PackItem by index.
	 *
	 * @param index
	 * @return
	 */
	PackItem get(int index);

	/**
	 * Return the first PackItem.
	 *
	 * @return
	 */
	PackItem first();

	/**
	 * Return the size of the list.
	 *
	 * @return
	 */
	int size();

	/**
	 * Return the index of a PackItem.
	 *
	 * @param item
	 * @return
	 */
	int indexOfItem(PackItem item);
}
