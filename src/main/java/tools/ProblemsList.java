/*
 * Applet drawing a scrollable table of TestMonitor.problems, one block per problem with number,
 * compl, status icon, wrapped text and time. A minimum-priority thread polls each problem's
 * getText until all texts are present, wraps them with format, and resizes the scrollbar when the
 * total line count changes. texts, topLine and the hover and selection indices are static, so they
 * outlive one applet instance until reset; start skips the thread when every text is already
 * wrapped. update paints off-screen; hovering highlights a problem, and clicking sets
 * Globals.cloneId and goes to the problem's path.
 */
package tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Scrollbar;
import java.util.StringTokenizer;
import java.util.Vector;

public final class ProblemsList extends BaseApplet {
	/**
	 * Problem indices, -1 meaning none: curProblem is the hovered one, selProblem the last
	 * clicked.
	 */
	public static int curProblem = -1, selProblem = -1;
	static int topLine;
	/**
	 * texts[i] holds the wrapped lines of problem i; while it is null it counts as one line.
	 */
	static Vector[] texts;
	Scrollbar scroll;
	Image offscreenImage;
	Graphics ig;
	Font f;
	FontMetrics fm;
	/**
	 * Each line takes th + sh pixels, pageSize is how many fit in h, and the w* fields are column
	 * widths.
	 */
	int w, h, th, sh, pageSize,
		wSpace, wNumber, wCompl, wText, wTime, wStatus;
	Color foreColor, backColor, lineColor, curForeColor, curBackColor;
	/**
	 * Loaded once and shared by all instances; an image that failed to load stays null and is not
	 * drawn.
	 */
	static Image statusVirgin, statusVisited, 
		     statusRegistered, statusRight, statusWrong;

	static public void reset() {
		curProblem = -1; selProblem = -1; topLine = 0; texts = null;
	}

	public void init() {
		super.init();
		foreColor = TypeConverter.parseColor(getParameter("foreColor"), Color.black);
		backColor = TypeConverter.parseColor(getParameter("backColor"), Color.lightGray);
		lineColor = TypeConverter.parseColor(getParameter("lineColor"), Color.black);
		curForeColor = TypeConverter.parseColor(getParameter("curForeColor"), Color.black);
		curBackColor = TypeConverter.parseColor(getParameter("curBackColor"), new Color(208, 208, 208));
		String fontName = getParameter("fontName");
		if (fontName == null) fontName = "TimesRoman";
		int fontSize = TypeConverter.toInteger(getParameter("fontSize"));
		if (fontSize == 0) fontSize = 12;
		int fontBold = (getParameter("fontBold") == null) ? 0 : 1;
		int fontItalic = (getParameter("fontItalic") == null) ? 0 : 1;
		int fontStyle = Font.PLAIN;
		if (fontBold != 0) fontStyle |= Font.BOLD;
		if (fontItalic != 0) fontStyle |= Font.ITALIC;
		setLayout(new BorderLayout());
		scroll = new Scrollbar();
		scroll.setValues(0, 0, 0, 0);
		add("East", scroll);
		// Laying out first gives the scrollbar its width, and the table gets the rest.
		layout();
		w = size().width - scroll.size().width;
		h = size().height;
		offscreenImage = createImage(w, h);
		ig = offscreenImage.getGraphics();
		f = new Font(fontName, fontStyle, fontSize);
		ig.setFont(f);
		fm = ig.getFontMetrics();
		// With a font height of 15: th = 12, sh = 6, a line pitch of 18, so for h = 180 pageSize
		// is 10.
		th = fm.getHeight() * 2 / 3 + 2;
		sh = th / 2;
		pageSize = h / (th + sh);
		wSpace = fm.stringWidth(" ");
		wNumber = fm.stringWidth(" 999");
		wCompl = fm.stringWidth(" 9 ");
		wTime = fm.stringWidth(" 99:99:99 ");
		wStatus = th + sh;
		int w0 = wNumber + wCompl + wTime + wStatus + 2 * wSpace;
		// The text column gets whatever the fixed columns leave, and 0 means no text is drawn.
		wText = w - w0;  if (wText < 0) wText = 0;
		if (statusVirgin == null)
			try { 
				statusVirgin = createImage( 
					new PngImageProducer( 
						_makeURL("/decor/test/statusVirgin.png")));
			} catch (Exception e) { System.out.println(e); }
		if (statusVisited == null)
			try { 
				statusVisited = createImage( 
					new PngImageProducer( 
						_makeURL("/decor/test/statusVisited.png")));
			} catch (Exception e) { System.out.println(e); }
		if (statusRegistered == null)
			try { 
				statusRegistered = createImage( 
					new PngImageProducer( 
						_makeURL("/decor/test/statusRegistered.png")));
			} catch (Exception e) { System.out.println(e); }
		if (statusRight == null)
			try { 
				statusRight = createImage( 
					new PngImageProducer( 
						_makeURL("/decor/test/statusRight.png")));
			} catch (Exception e) { System.out.println(e); }
		if (statusWrong == null)
			try { 
				statusWrong = createImage( 
					new PngImageProducer( 
						_makeURL("/decor/test/statusWrong.png")));
			} catch (Exception e) { System.out.println(e); }
	}

	public void start() {
		curProblem = -1;
		if (texts != null) {
			// A null entry means some text is still missing, so the polling thread is needed.
			boolean fin = false; int sum = 0;
			for (int i=0; i < texts.length; i++)
				if (texts[i] == null) { fin = true; break; }
				else sum += texts[i].size();
			if (!fin) {
				setScroll(sum);
				return;
			}
		}
		thread = new BaseThread(this);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	public void stop() {
		// run exits once thread no longer refers to its own thread.
		thread = null;
	}

	public void run() {
		Thread me = Thread.currentThread();
		Problem[] problems = TestMonitor.problems; 
		if (problems == null || problems.length == 0) return;
		if (texts == null) texts = new Vector[problems.length];
		int count, lastCount = -1;
		boolean finished;
		// Polls every 25 ms; a problem still without text counts as one line and keeps the loop
		// running.
		do {
			finished = true;
			count = 0;
			for (int i=0; i < problems.length; i++)
				if (problems[i] != null)
					if (texts[i] != null) count += texts[i].size();
					else {
						String s = problems[i].getText();
						if (s == null) { finished = false; count++; }
						else {
							texts[i] = format(s);
							count += texts[i].size();
							repaint();
						}
					}
			if (count != lastCount) {
				lastCount = count;
				setScroll(count);
			}
			try { Thread.sleep(25); } catch (InterruptedException e) { return; }
		} while (!finished && me == thread);
	} 

	void setScroll(int count) {
		// visible is 1, so topLine reaches at most count - pageSize, leaving the last page full;
		// for 25 lines and pageSize 10, topLine is at most 15.
		scroll.setValues(topLine, 1, 0, count - pageSize + 1);
		scroll.setPageIncrement(pageSize);
	}

	/**
	 * Greedy word wrap on whitespace within wText less 8 spaces; blank text gives the single line
	 * "?", and a token too wide alone becomes its own line.
	 */
	Vector format(String text) {
		Vector lines = new Vector();
		if (text.trim().length() == 0) {
			lines.addElement("?");
			return lines;
		}
		StringTokenizer st = new StringTokenizer(text);
		StringBuffer sb = new StringBuffer(256);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			int len0 = sb.length();
			if (len0 > 0) sb.append(" ");
			sb.append(token);
			String s = new String(sb);
			if (fm.stringWidth(s) <= wText - 8 * wSpace) continue;
			// The line that overflowed is emitted without the new token, which then starts the
			// next line.
			if (len0 > 0) {
				lines.addElement(s.substring(0, len0));
				sb = new StringBuffer(256);
				sb.append(token);
			} else {
				lines.addElement(s);
				sb = new StringBuffer(256);
			}
		}
		if (sb.length() > 0) lines.addElement(new String(sb));
		return lines;
	}

	int lineToProblem(int index) {
		if (texts == null) return -1;
		int count = 0;
		for (int i=0; i < texts.length; i++) {
			count += (texts[i] == null) ? 1 : texts[i].size();
			if (index < count) return i;
		}
		return -1;
	}

	public void paint(Graphics g) {
		update(g);
	}

	public void update(Graphics g) {
		ig.setColor(backColor);
		ig.fillRect(0, 0, w, h);
		Problem[] problems = TestMonitor.problems;
		if (problems == null) return;
		if (texts == null) return;
		// Finds the first visible problem and how many of its lines are scrolled off; for sizes 2
		// and 3 and topLine 3, i1 = 1 and line1 = 1.
		int line1 = 0, i1 = 0, count = 0;
		for (int i=0; i < texts.length; i++) {
			count += (texts[i] == null) ? 1 : texts[i].size();
			if (topLine < count) {
				i1 = i; line1 = topLine - count + ((texts[i] == null) ? 1 : texts[i].size());
				break;
			}
		}
		int th1 = th + sh;
		int k, y, y1; String s;
		// y is the top of a block, and y1 is the baseline of its first line.
		for (y = 0, y1 = th1 - sh / 2; i1 < problems.length; i1++)
			if (problems[i1] != null) {
				// Only the first block drops line1 lines; line1 is zeroed after it is drawn.
				k = (texts[i1] == null) ? 1 : texts[i1].size() - line1;
				if (i1 == curProblem) {
					ig.setColor(curBackColor);
					ig.fillRect(1, y+1, w-2, k*th1-1);
				}
				int x = 0;
				Color color = foreColor;
				if (i1 == curProblem) color = curForeColor;
				s = " " + ((i1+1)); 
				int w1 = fm.stringWidth(s);
				ig.setColor(color);
				ig.drawString(s, x+wNumber-w1, y1);
				x += wNumber + 1;
				ig.setColor(lineColor);
				ig.drawLine(x, y, x, y+k*th1);
				s = String.valueOf(problems[i1].compl);
				w1 = fm.stringWidth(s);
				ig.setColor(color);
				ig.drawString(s, x+wCompl-w1, y1);
				x += wCompl + 1;
				ig.setColor(lineColor);
				ig.drawLine(x, y, x, y+k*th1);
				Image img = null;
				// In TESTING mode right and wrong both show statusRegistered, so they look the
				// same.
				switch (TestMonitor.problemsStatus[i1]) {
				case TestMonitor.VIRGIN: img = statusVirgin; break;
				case TestMonitor.VISITED: img = statusVisited; break;
				case TestMonitor.RIGHT: 
					img = (TestMonitor.mode == TestMonitor.TESTING) ? statusRegistered : statusRight;
					break;
				case TestMonitor.WRONG: 
					img = (TestMonitor.mode == TestMonitor.TESTING) ? statusRegistered : statusWrong;
					break;
				}
				if (img != null)
					ig.drawImage(img, x+1+(wStatus-img.getWidth(this))/2, y+1+(th1-img.getHeight(this))/2, this);
				x += wStatus + 1;
				ig.setColor(lineColor);
				ig.drawLine(x, y, x, y+k*th1);
				if (wText > 0) {
					ig.setColor(color);
					int y3 = y1; 
					if (texts[i1] != null)
						for (int i=line1; i < texts[i1].size(); i++) {
							s = (String)texts[i1].elementAt(i);
							ig.drawString(" " + s, x, y3);  
							y3 += th1;
						}
					else
						ig.drawString(" . . .", x, y1);  
				}
				line1 = 0;
				x += wText + 1;
				ig.setColor(lineColor);
				ig.drawLine(x, y, x, y+k*th1);
				ig.setColor(color);
				s = (TestMonitor.problems == null) ? "" 
				    : TestMonitor.t2s(TestMonitor.problemsTime[i1], TestMonitor.SHOW_TIME_SEC);
				w1 = fm.stringWidth(s);
				ig.drawString(s, x+(wTime-w1)/2, y1);
				x += wTime + 1;
				ig.setColor(lineColor);
				ig.drawLine(0, y+k*th1, w, y+k*th1);
				y += k * th1;
				y1 += k * th1;
				// Blocks below the bottom edge are not drawn.
				if (y > h-1) break;
			}
		ig.setColor(lineColor);
		ig.drawRect(0, 0, w-1, h-1);
		g.drawImage(offscreenImage, 0, 0, null);
	}

	public boolean mouseMove(Event evt, int x, int y) {
		if (x >= w) return true;
		// Clicks and moves over the scrollbar are ignored; the row index is topLine plus y over
		// the line pitch.
		curProblem = lineToProblem(topLine + y / (th + sh)); 
		repaint();
		return true;
	}

	public boolean mouseUp(Event evt, int x, int y) {
		if (x >= w) return true;
		selProblem = lineToProblem(topLine + y / (th + sh)); 
		if (selProblem == -1) return true;
		if (TestMonitor.problems == null || TestMonitor.problems[selProblem] == null) return true;
		// cloneId is one-based.
		Globals.cloneId = selProblem + 1;
		TraceMonitor.eventGo(TestMonitor.problems[selProblem].getPath()); 
		return true;
	}

	public boolean mouseExit(Event evt, int x, int y) {
		curProblem = -1;
		repaint();
		return true;
	}

	public boolean handleEvent(Event evt) {
		switch (evt.id) {
		case Event.SCROLL_LINE_UP: case Event.SCROLL_LINE_DOWN:
		case Event.SCROLL_PAGE_UP: case Event.SCROLL_PAGE_DOWN:
		case Event.SCROLL_ABSOLUTE:
			// Any scroll event takes the new top line and clears the hover highlight.
			topLine = scroll.getValue();
			curProblem = -1;
			repaint();
			return true;
		default: return super.handleEvent(evt);
		}
	}
}
