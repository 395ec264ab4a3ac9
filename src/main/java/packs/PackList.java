package packs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PackList implements PackCollection {
	
	//----------------------------------------------------------------------------------------------------------------//
	//--------------------------------------------------------------------------------------------- FIELDS --//
	//----------------------------------------------------------------------------------------------------------------//
	
	private final List<Pack> packs;

	public PackList(List<Pack> packList) {
		// Keeps the caller's list; copy() gives an independent list of the same Pack objects.
		packs = packList;
	}
	
	//----------------------------------------------------------------------------------------------------------------//
	//----------------------------------------------------------------------------------------------- INTERFACE --//
	// ( Query methods )
	//----------------------------------------------------------------------------------------------------------------//
	
	/**
	 * Return the index of a Pack by id.
	 * 
	 * @param id
	 * @return
	 */
	public int indexOfId(String id) {
		for (int i = 0, l = packs.size(); i < l; ++i) {
			Pack pack = packs.get(i);
			
			// Stops at the first pack with this id. A pack whose id is null makes equals throw.
			if (pack.getPackId().equals(id)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Return true if the list contains a specified Pack match.
	 * 
	 * @param pack
	 * @return
	 */
	public boolean contains(Pack pack) {
		// Pack does not override equals, so only the same instance matches.
		return packs.contains(pack);
	}

	/**
	 * Find a Pack with the same id.
	 * 
	 * @param pack
	 * @return
	 */
	public Pack findMatching(Pack pack) {
		// Matches by id only and ignores order.
		return findById(pack.getPackId());
	}
	
	/**
	 * Find the exact Pack match
	 * 
	 * @param pack
	 * @return
	 */
	public Pack findExactMatch(Pack pack) {
		for (Pack p : packs) {
			// Packs can share an id across orders, so this also requires the same order.
			if (p.getPackId().equals(pack.getPackId()) && p.getOrder() == pack.getOrder()) {
				return p;
			}
		}
		return null;
	}
	
	/**
	 * Return the index of a Pack.
	 * 
	 * @param pack
	 * @return
	 */
	public int indexOfPack(Pack pack) {
		// Matches by id only, so this may return the position of another pack with the same id but
		// a different order.
		return indexOfId(pack.getPackId());
	}
	
	//----------------------------------------------------------------------------------------------------------------//
	// ( Modify methods / interface )
	//----------------------------------------------------------------------------------------------------------------//

	/**
	 * Add a Pack to the collection.
	 * 
	 * @param pack
	 */
	public void add(Pack pack) {
		packs.add(pack);
	}

	/**
	 * Insert a Pack at a specified index.
	 * 
	 * @param index
	 * @param pack
	 */
	public void insert(int index, Pack pack) {
		packs.add(index, pack);
	}
	
	/**
	 * Replace a Pack at a specified index.
	 * 
	 * @param index
	 * @param pack
	 */
	public void replace(int index, Pack pack) {
		packs.set(index, pack);
	}
	
	/**
	 * Remove all the packs that are not ready for use
	 */
	public void removeUnavailable() {
		Iterator<Pack> iterator = packs.iterator();
		// iterator.remove deletes in place without a ConcurrentModificationException.
		while (iterator.hasNext()) {
			Pack pack = iterator.next();
			if (!pack.isReady())
				iterator.remove();
		}
	}
	
	//----------------------------------------------------------------------------------------------------------------//
	// ( Iterator / interface )
	//----------------------------------------------------------------------------------------------------------------//

	/**
	 * Return an Iterator for this list.
	 */
	public Iterator<Pack> iterator() {
		return packs.iterator();
	}

	//----------------------------------------------------------------------------------------------------------------//
	// ( Query methods )
	//----------------------------------------------------------------------------------------------------------------//

	/**
	 * Return the Pack at specified index.
	 */
	public Pack get(int index) {
		return packs.get(index);
	}

	/**
	 * Return the length of the list.
	 */
	public int size() {
		return packs.size();
	}

	/**
	 * Return a Pack by id. Returns null if no Pack could be found.
	 */
	public Pack findById(String id) {
		for (Pack pack : packs) {
			if (pack.getPackId().equals(id)) {
				return pack;
			}
		}
		return null;
	}
	
	public PackList copy() {
		// Shallow copy: a new list holding the same Pack objects.
		ArrayList<Pack> packs = new ArrayList<Pack>(this.packs);
		return new PackList(packs);
	}
}
