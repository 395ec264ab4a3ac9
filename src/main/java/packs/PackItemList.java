/*
 * Wraps the caller's list of pack items as an iterable ItemList that delegates every call, keeping
 * the given list itself rather than a copy.
 */
package packs;

import java.util.Iterator;
import java.util.List;

/**
 * Default implementation of ItemList.
 */
public class PackItemList<T extends PackItem> implements ItemList, Iterable<T> {
	/**
	 * List of items.
	 */
	private List<T> list;

	/**
	 * @param items
	 */
	public PackItemList(List<T> items) {
		list = items;
	}

	@Override
	public int indexOfItem(PackItem item) {
		return list.indexOf(item);
	}

	@Override
	public PackItem get(int index) {
		return list.get(index);
	}

	@Override
	public Iterator<T> iterator() {
		return list.iterator();
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public T first() {
		// Throws on an empty list; Pack.getThumbnail depends on this.
		return list.get(0);
	}
}
