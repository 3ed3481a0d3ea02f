/*
 * Holds in static fields the state of one test session: its mode, the chosen subtree of the
 * problem tree, the generated problems with their times and statuses, and the time limit. _Init
 * stores the paths and resets the tree. isReady resolves the paths once the tree has loaded and
 * calls setOrder for up to ten problems, lowest complexity first. _Start generates the test and
 * resets the counters, problemLoaded and timeStamp add time to the selected problem,
 * registerAnswer records results, and _Stop and _Exit change the mode. Times are kept in
 * milliseconds, formatted by t2s and parsed by s2t.
 */
package tools;

public final class TestMonitor {

	// состояние монитора

	public static final int INACTIVE = 0;
	public static final int TESTING = 1;
	public static final int VIEWING = 2;

	/**
	 * _Start sets TESTING, _Stop sets VIEWING and _Exit sets INACTIVE. Time and the VISITED status
	 * are only recorded while TESTING.
	 */
	public static int mode = INACTIVE;

	// имя тестируемого
	public static String name = "";

	// лимит времени на тест
	static long timeLimit;

	// поддерево задач данного теста
	public static String subtreePath = null;
	public static String topicPath = null;
	public static String exitPath = null;

	// сгенерированный тест
	public static Problem problems[] = null;

	// номер текущей задачи
	static int problemInd = -1;

	// текущее время теста
	static long totalTime;

	// момент загрузки задачи
	static long startTime;

	// времена задач
	static long problemsTime[];

	// способы отображения времени
	public static final int SHOW_TIME_SEC = 0;
	public static final int SHOW_TIME_MIN = 1;
	public static final int SHOW_TIME_NOT = 2;
	public static final int SHOW_TIME_CNT = 3;

	// способы отображения времени
	static int totalTimeMode;
	static int problemTimeMode;

	// текущие статусы задач
	public static final int VIRGIN = 0;
	public static final int VISITED = 1;
	public static final int RIGHT = 2;
	public static final int WRONG = 3;
	/**
	 * Same length as problems, created in _Start; entries start as VIRGIN.
	 */
	public static int problemsStatus[];

	public static void _Init(String subtreePath, String topicPath, String exitPath) {
		TestMonitor.subtreePath = subtreePath;
		TestMonitor.topicPath = topicPath;
		TestMonitor.exitPath = exitPath;
		// Clearing Tree.subtree makes the next isReady call resolve the paths again. A timeLimit
		// of 0 means no limit.
		Tree.subtree = null;
		Tree.current = null;
		Tree.root.reset_();
		timeLimit = 0;
		return;

	}

	public static boolean isReady() {
		if (!Tree.isReady())
			return false;
		// Once subtree is resolved, the order setup below does not run again until the next _Init.
		if (Tree.subtree != null)
			return true;
		Tree.subtree = Tree.find(subtreePath);
		Tree.current = Tree.find(topicPath);
		// An unknown topic path falls back to the whole subtree.
		if (Tree.current == null)
			Tree.current = Tree.subtree;
		// If there is no current topic, every count is -1, so the loop never calls setOrder on
		// null.
		int res[] = Tree.current == null ? emptyArray() : Tree.current.countProblems();
		int needed;
		int total = 10;
		int N;
		needed = total;
		// Fills ten slots from the lowest complexity up. For example, counts [3,0,12] give 3 to
		// complexity 0 and 7 to complexity 2, then stop.
		for (int i = 0; i < Tree.MaxComplexity; i++)
			if (res[i] >= 1) {
				N = Math.min(res[i], needed);
				Tree.current.setOrder(i, N);
				needed -= N;
				if (needed <= 0)
					break;
			}
		return true;
	}

	// --------------------------------------------------------------------------------------------------------------------------
	// Информация о сложности задач
	// --------------------------------------------------------------------------------------------------------------------------

	// информация о задачах в выделенной группе задач
	public static int[] howManyProblemsInSelectedTopicTotal() {
		if (Tree.current == null)
			return emptyArray();
		return (Tree.current.countProblems());
	}

	// сколько задач (по сложности) доступно в выделенной группе задач
	public static int[] howManyProblemsInSelectedTopicAvailable() {
		if (Tree.current == null)
			return emptyArray();
		return (Tree.current.countProblemsAvailable());
	}

	// сколько задач уже распределено между задачниками
	public static int[] howManyProblemsHaveOrderedTotal() {
		if (Tree.subtree == null)
			return emptyArray();
		return (Tree.subtree.countProblemsOrdered());
	}

	// сколько задач уже распределено между задачниками выделенной группы задач
	public static int[] howManyProblemsHaveOrderedInSubtopicsOfSelectedTopic() {
		if (Tree.current == null)
			return emptyArray();
		return (Tree.current.countProblemsOrderedInChildren());
	}

	// какой порядок задан для задач из выделенной группы задач
	public static int[] getOrderForSelectedTopic() {
		if (Tree.current == null)
			return emptyArray();
		return (Tree.current.getOrder());
	}

	// установить порядок задач для выделенной группы задач
	public static void setOrderForSelectedTopic(int compl, int count) {
		if (Tree.current == null)
			return;
		Tree.current.setOrder(compl, count);
	}

	static int[] emptyArray() {
		// -1 in every slot means "no topic", which differs from a real count of zero.
		int[] res = new int[Tree.MaxComplexity];
		for (int i = 0; i < res.length; i++)
			res[i] = -1;
		return res;
	}

	// --------------------------------------------------------------------------------------------------------------------------
	// Управление тестом
	// --------------------------------------------------------------------------------------------------------------------------

	public static void _Start() {
		// Everything is reset before generating, so a missing subtree or a null result leaves
		// problems null. problemLoaded, registerAnswer, timeStamp and getProblemTime treat that as
		// no test.
		mode = TESTING;
		problemInd = -1;
		totalTime = 0;
		ProblemsList.curProblem = -1;
		ProblemsList.selProblem = -1;
		ProblemsList.topLine = 0;
		ProblemsList.texts = null;
		Globals.clear();
		problems = null;
		problemsTime = null;
		problemsStatus = null;
		if (Tree.subtree == null)
			return;
		problems = Tree.subtree.generateTest();
		if (problems == null)
			return;
		int len = problems.length;
		problemsTime = new long[len];
		problemsStatus = new int[len];
		for (int i = 0; i < len; i++) {
			problemsTime[i] = 0;
			problemsStatus[i] = VIRGIN;
		}
	}

	public static void _Stop() {
		mode = VIEWING;
	}

	public static void _Exit() {
		mode = INACTIVE;
		Globals.clear();
	}

	public static void problemLoaded() {
		if (problems == null)
			return;
		// The problem index is taken from the list's current selection; -1 means nothing is
		// selected.
		problemInd = ProblemsList.selProblem;
		if (problemInd == -1)
			return;
		if (problems[problemInd] == null)
			return;
		if (mode == TESTING) {
			// Only a first visit is recorded, so RIGHT or WRONG is never reset to VISITED.
			if (problemsStatus[problemInd] == VIRGIN)
				problemsStatus[problemInd] = VISITED;
		}
		// Restarting the clock here keeps time spent before loading out of the next timeStamp.
		startTime = System.currentTimeMillis();
	}

	public static void registerAnswer(boolean right) {
		if (problems == null || problemInd == -1)
			return;
		// A later answer overwrites any earlier status for the same problem.
		problemsStatus[problemInd] = right ? RIGHT : WRONG;
	}
	
	public static void timeStamp() {
		if (problems == null || problemInd == -1)
			return;
		if (mode == TESTING) {
			long curTime = System.currentTimeMillis();
			long deltaTime = curTime - startTime;
			// Moving startTime forward stops the same interval being counted twice. For example,
			// loading at 1000 ms and stamping at 4000 ms adds 3000 to both totals.
			startTime = curTime;
			totalTime += deltaTime;
			problemsTime[problemInd] += deltaTime;
		}
	}

	public static void totalTimeMode() {
		// Cycles SEC, MIN, NOT and back to SEC; from NOT (2), ++ gives 3 and 3 % 3 = 0.
		totalTimeMode = ++totalTimeMode % SHOW_TIME_CNT;
	}

	public static void problemTimeMode() {
		problemTimeMode = ++problemTimeMode % SHOW_TIME_CNT;
	}

	public static String getTimeLimit() {
		// The limit is always shown as hours and minutes.
		return t2s(timeLimit, SHOW_TIME_MIN);
	}

	public static void setTimeLimit(String time) {
		timeLimit = s2t(time);
	}

	public static String getTotalTime() {
		return t2s(totalTime, totalTimeMode);
	}

	public static String getProblemTime() {
		if (problems == null || problemInd == -1)
			return "";
		return t2s(problemsTime[problemInd], problemTimeMode);
	}

	public static String getProblemTime(int probNo, int mode) {
		if (problems == null)
			return "";
		return t2s(problemsTime[probNo], mode);
	}

	public static boolean isTimeLimitExhausted() {
		// A limit of 0 is never exhausted; otherwise the total must strictly exceed the limit.
		if (timeLimit == 0)
			return false;
		if (totalTime <= timeLimit)
			return false;
		return true;
	}

	static String t2s(long time, int mode) {
		if (mode == SHOW_TIME_NOT)
			return "";
		// Example: 3725000 ms is 3725 s, which is 62 minutes, so hour 1, min 2, sec 5, giving
		// "1:02:05", or "1:02" in MIN mode. Hours are not zero-padded.
		time /= 1000; // миллисекунды в секунды
		long min = time / 60;
		long hour = min / 60;
		min = min % 60;
		time = time % 60;
		return (hour + ":" + (min < 10 ? "0" + min : "" + min) + (mode == SHOW_TIME_MIN ? "" : ":" + (time < 10 ? "0" + time : "" + time)));
	}

	static long s2t(String s) {
		try {
			int n1 = s.indexOf(":");
			int n2 = n1 == -1 ? -1 : s.indexOf(":", n1 + 1);
			int hours = 0;
			int minutes = 0;
			int seconds = 0;
			// A string without ':' is returned as its plain integer value, not scaled to
			// milliseconds.
			if (n1 == -1 && n2 == -1)
				return Integer.valueOf(s).intValue();
			if (n2 == -1) {
				hours = Integer.valueOf(s.substring(0, n1)).intValue();
				minutes = Integer.valueOf(s.substring(n1 + 1)).intValue();
			} else {
				hours = Integer.valueOf(s.substring(0, n1)).intValue();
				minutes = Integer.valueOf(s.substring(n1 + 1, n2)).intValue();
				seconds = Integer.valueOf(s.substring(n2 + 1)).intValue();
			}
			// Example: "1:30" gives (3600+1800)*1000 = 5400000 ms. Any unparsable part falls
			// through to 0, meaning no limit.
			return (hours * 3600 + minutes * 60 + seconds) * 1000L;
		} catch (NumberFormatException e) {
		}
		return 0;
	}

}
