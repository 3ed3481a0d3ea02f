package tools;

/** Results of retrieval are sent via this interface */
public interface RetrieverListener {
	/**
	 * Called on a Retriever thread, with null, "?" or the text found.
	 */
	public void retrieved(String s);
}
