/*
 * Fetches a URL's text and returns what lies between a begin marker and an end marker, either
 * directly through retrieve(URL,String,String) or asynchronously. The listener form adds a
 * RetrieverRecord to the shared static queue and starts a worker while fewer than MaxThreadsCount
 * run. Each worker takes records in FIFO order, passes each result to its listener, and decrements
 * threadsCount under the queue lock once it finds the queue empty.
 */
package tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

/** URL retrieving tool. Text inside the page can consist of several strings. */
public final class Retriever extends Thread {
	static Vector queue = new Vector();
	static int threadsCount;
	public final static int MaxThreadsCount = 5;

	public static void retrieve(URL url, String beg, String end, RetrieverListener rl) {
		synchronized (queue) {
			RetrieverRecord rec = new RetrieverRecord(url,beg,end,rl);
			queue.addElement(rec);
			if (threadsCount<MaxThreadsCount) {
				new Retriever().start();
				threadsCount++;
			}
		}
	}

	public void run() {
		while (true) {
			RetrieverRecord rec;
			synchronized (queue) {
				if (queue.size()==0) { threadsCount--; break; }
				rec = (RetrieverRecord) queue.elementAt(0);
				queue.removeElementAt(0);
			}
			String s = retrieve(rec.url,rec.beg,rec.end);
			if (rec.rl != null) rec.rl.retrieved(s);
		}
	}

	public static String retrieve(URL url, String beg, String end) {
		// Null arguments give null, any exception gives "?", and a page without beg gives an empty
		// string.
		if (url==null || beg==null || end==null) return null;
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		try {
			URLConnection bcon = url.openConnection();
			br = new BufferedReader(new InputStreamReader(bcon.getInputStream()));
			// State 0 searches each line for beg; state 1 means beg was found without end on its
			// line, so whole trimmed lines are joined with spaces until a line holding end.
			int state=0;
			while (true) {
				String ln = br.readLine();
				if (ln == null) break;
				if (state==0) {
					int i = ln.indexOf(beg);
					if (i==-1) continue;
					int j = ln.indexOf(end,i+beg.length());
					if (j==-1) {
						sb.append(ln.substring(i+beg.length()).trim());
						state=1;
					} else {
						sb.append(ln.substring(i+beg.length(),j).trim());
						break;
					}
				} else {
					if (sb.length()>0) sb.append(" ");
					int i = ln.indexOf(end);
					if (i==-1) sb.append(ln.trim());
					else {
						sb.append(ln.substring(0,i).trim());
						break;
					}
				}
			}
			return new String(sb).trim();
		} catch (Exception ex) {
			System.out.println(ex.toString());
			return "?";
		} finally {
			try { if (br!=null) br.close(); } catch (Exception ex) {}
		}
	}
}
