/*
 * Tree node for one problem; text comes from master when set, else from itself.
 */
package tools;

public final class Problem extends Tree {
	Problem master;
	int compl;
	int index;
	public Problem(Tree parent, Problem master, String path, int compl) { 
		super(parent, path);
		this.master = master;
		this.compl = compl;
	}
	public String getText() {
		if (master != null)
			return master.getText();
		else
			return super.getText();
	}
}
