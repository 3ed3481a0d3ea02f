/*
 * Holds one queued retrieval request: its URL, begin and end markers, and listener.
 */
package tools;

import java.net.URL;

public final class RetrieverRecord {
	public URL url;
	public String beg, end;
	public RetrieverListener rl;

	public RetrieverRecord(URL url, String beg, String end, RetrieverListener rl) {
		this.url = url;
		this.beg = beg;
		this.end = end;
		this.rl = rl;
	}

}
