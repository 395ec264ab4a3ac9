package packs;

/**
 * Interface definition for an iterable collection of Pack objects.
 */
public interface PackCollection extends Iterable<Pack> {
	/**
	 * Return a Pack at specified index.
	 * @param index
	 * @return
	 */
	Pack get(int index);
	
	/**
	 * Returns the length of the collection.
	 * @return
	 */
	int size();
	
	/**
	 * Returns a Pack by id.
	 * 
	 * @param id
	 * @return
	 */
	Pack findById(String id);
}
