/*
 * Builds an HTML test report from templates in /test/report.txt. Sections in that file start with
 * '#' lines naming them, such as Header, Topic and Footer. _generateReport writes Header, then a
 * Topic section for each qualifying topic of the tested subtree, then Footer. It fills {FIELD}
 * placeholders from TestMonitor and per-topic totals. On a VM whose vendor contains "Sun", start
 * builds the report on a new thread and generateReport polls the volatile ready flag; on other VMs
 * it is built in the calling thread.
 */
package tools;

import java.applet.Applet;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

// ============================================================================================================================
// Подготовка протокола тестирования
// ============================================================================================================================

public final class TestReportGenerator extends Applet implements Runnable {

	static boolean Sun = System.getProperty("java.vendor").indexOf("Sun") != -1;

	static final String propsFile = "/test/report.txt";
	static Hashtable props = null;

	StringBuffer sb;
	/**
	 * Set to true at the end of _generateReport, even after an error, so the polling loop always
	 * finishes.
	 */
	volatile boolean ready;

	public String generateReport() {
		if (Sun) {
			while (!ready) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		} else
			_generateReport();
		return sb.toString();
	}

	public void init() {
		super.init();
		ready = false;
		setBackground(TypeConverter.parseColor(getParameter("bgcolor"), Color.lightGray));
	}

	public void start() {
		ready = false;
		if (Sun)
			new Thread(this).start();
	}

	public void run() {
		_generateReport();
	}

	synchronized void _generateReport() {

		try {

			if (props == null) {
				// Templates are read once and cached in a static field shared by all instances.
				props = readProps(propsFile);
			}
			sb = new StringBuffer(8192);

			sb.append(parse((String) props.get("Header")));

			processTopics();

			sb.append(parse((String) props.get("Footer")));

		} catch (Exception e) {
			// Any failure throws away the partial report and leaves only an error heading.
			e.printStackTrace();
			sb = new StringBuffer();
			sb.append("<h1>Error</h1>");
		}

		ready = true;
	}

	void processTopics() {
		Tree current = Tree.subtree;
		if (current == null)
			return;
		// Problems are renumbered for the current test so gatherFields can map each one to
		// TestMonitor's time and status arrays.
		current.resetProblemsIndeces();
		Tree.setIndeces(TestMonitor.problems);
		level = 0;
		processTopic(current);
	}

	int level;
	String text;
	long time;
	int count;
	int totalRight;
	int counts[] = new int[Tree.MaxComplexity];
	int rights[] = new int[Tree.MaxComplexity];

	void processTopic(Tree topic) {

		// A topic with depth under 2 is reported only as the starting node; met deeper in the
		// recursion, it is skipped along with its children.
		if (topic.getDepth() < 2)
			if (level > 0)
				return;

		if (!topic.hasIndexedProblems())
			return;

		topic.getText();
		time = 0;
		count = 0;
		totalRight = 0;
		// The counters are instance fields shared with getField, so they must be reset for each
		// topic.
		for (int i = 0; i < Tree.MaxComplexity; i++) {
			counts[i] = 0;
			rights[i] = 0;
		}

		// Sums the whole subtree, so a parent's row includes its children's problems.
		gatherFields(topic);
		// ждём, пока текст темы станет доступен
		while ((text = topic.getText()) == null) {
			try {
				Thread.sleep(10);
				continue;
			} catch (InterruptedException e) {
				text = "?";
				break;
			}
		}
		sb.append(parse((String) props.get("Topic")) + "\n");

		if (topic.nodes == null)
			return;

		// level is raised for the children so the TEXT field indents them.
		level++;
		Enumeration en = topic.nodes.elements();
		while (en.hasMoreElements()) {
			processTopic((Tree) en.nextElement());
		}
		level--;

	}

	void gatherFields(Tree node) {
		if (node instanceof Problem) {
			// Index -1 marks a problem that is not in the current test. Complexity is 1-based and
			// mapped to a 0-based slot.
			int i = ((Problem) node).index;
			if (i != -1) {
				time += TestMonitor.problemsTime[i];
				boolean right = TestMonitor.problemsStatus[i] == TestMonitor.RIGHT;
				int c = ((Problem) node).compl - 1;
				count++;
				counts[c]++;
				if (right) {
					totalRight++;
					rights[c]++;
				}
			}
		}
		if (node.nodes == null)
			return;
		Enumeration en = node.nodes.elements();
		while (en.hasMoreElements()) {
			gatherFields((Tree) en.nextElement());
		}
	}

	String parse(String s) {
		if (s == null)
			return ("");
		StringBuffer sb = new StringBuffer(512);
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			int j;
			// A '{' without a later '}' is copied as is. For example, "Hi {NAME}!" becomes "Hi "
			// plus TestMonitor.name plus "!".
			if (ch != '{' || (j = s.indexOf("}", i)) == -1)
				sb.append(ch);
			else {
				String field = s.substring(i + 1, j).trim();
				sb.append(getField(field));
				i = j;
			}
		}
		return (new String(sb));
	}

	String getField(String s) {
		// Exact names are tested before the RIGHTn, COUNTn and PERCENTn prefix forms, whose
		// 1-based suffix picks a complexity. Empty counts give "&nbsp;" so table cells stay
		// filled.
		if ("NAME".equals(s))
			return (TestMonitor.name);
		if ("DATE".equals(s))
			return ("" + (new Date().getDate()));
		if ("MONTH".equals(s))
			return ("" + (new Date().getMonth() + 1));
		if ("YEAR".equals(s))
			return ("" + (new Date().getYear() + 1900));
		if ("TEXT".equals(s)) {
			String spaces = "";
			// Each nesting level adds three non-breaking spaces of indent.
			for (int i = 0; i < level; i++)
				spaces += "&nbsp;&nbsp;&nbsp;";
			return (spaces + text);
		}
		if ("TIME".equals(s)) {
			return (TestMonitor.t2s(time, TestMonitor.SHOW_TIME_SEC));
		}
		if ("RIGHT".equals(s)) {
			return (count == 0 ? "&nbsp;" : ("" + totalRight));
		}
		if (s.startsWith("RIGHT")) {
			int index = Integer.valueOf(s.substring(5)).intValue() - 1;
			return (counts[index] == 0 ? "&nbsp;" : ("" + rights[index]));
		}
		if ("COUNT".equals(s)) {
			return (count == 0 ? "&nbsp;" : ("" + count));
		}
		if (s.startsWith("COUNT")) {
			int index = Integer.valueOf(s.substring(5)).intValue() - 1;
			return (counts[index] == 0 ? "&nbsp;" : ("" + counts[index]));
		}
		if ("PERCENT".equals(s)) {
			// Rounded to the nearest whole number: 2 right out of 3 gives 66.67+0.5, shown as 67.
			return (count == 0 ? "&nbsp;" : ("" + (int) ((double) totalRight / count * 100.0 + 0.5)));
		}
		if (s.startsWith("PERCENT")) {
			int index = Integer.valueOf(s.substring(7)).intValue() - 1;
			return (counts[index] == 0 ? "&nbsp;" : ("" + (int) ((double) rights[index] / counts[index] * 100.0 + 0.5)));
		}
		return ("");
	}

	Hashtable readProps(String file) {

		Hashtable hash = new Hashtable();
		BufferedReader br = null;
		try {
			URL url = BaseApplet.makeURL(file);
			if (url == null)
				return (hash);
			URLConnection conn = url.openConnection();
			br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			// Lines before the first '#' are stored under "noname".
			String name = "noname";
			StringBuffer text = null;
			String s = null;
			while ((s = br.readLine()) != null) {
				if (s.startsWith("#")) {
					if (text != null) {
						// A name with no body lines is not stored, and a repeated name replaces
						// the earlier text.
						hash.put(name, new String(text));
					}
					name = s.substring(1).trim();
					text = null;
				} else {
					if (text == null)
						text = new StringBuffer(1024);
					// Body lines are joined without line breaks.
					text.append(s);
				}
			}
			if (text != null)
				hash.put(name, new String(text));
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
		}
		try {
			if (br != null)
				br.close();
		} catch (Exception e) {
		}
		// On failure, whatever sections were read so far are returned.
		return (hash);
	}

}
