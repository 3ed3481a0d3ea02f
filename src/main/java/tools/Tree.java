package tools;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

// Keeps the problem-set tree structure, loaded from the tree.gz file.
//
// Also keeps the student's currently selected subtree (as problem-set for 
// generating test) and that he makes "current"...
//


public class Tree implements Runnable, RetrieverListener
{
  public static String TextBegMark; // Should be defined before used first time
  public static String TextEndMark;
  static final String TreeFilePathName = "/tree.gz";

  // Number of complexity levels and maximum replication of a problem
  public static final int MaxComplexity = 4;
  public static final int MaxReplication = 100;

  static boolean ready;
  static boolean error;  
  static boolean loading; 
  
  static Tree root = new Tree(null, ""); // Root of the problems tree
  static Tree subtree; // Subtree of a tree, selected for generating test
  static Tree current; // Current node of a student, determines folder to take next problem

  Tree parent;
  String name;
  String text;
  Vector nodes;
  boolean retrieving;
  boolean expanded;
  
  // Requested amount of problems under this folder per complexity level,
  // where -1 means "not specified" and non negative values has usual
  // meaning of amount.
  int[] order; 
      
  public Tree(Tree parent, String name)
  {
    this.parent = parent;
    this.name = name;

    if(parent != null) // Add to parent's tree
    {
      if(parent.nodes == null)
        parent.nodes = new Vector();

      parent.nodes.addElement(this);
    }
  }

  public static final boolean isReady()
  {
    if(ready)
      return true;
    else
      if(loading)
        return false;
      else
      {
        loading = true;
        (new Thread(root)).start();
        return false;
      }
  }

  public static final void reset()
  {
    subtree = null;
    current = null;
    root.reset_();
  }
  
  final void reset_()
  {
    expanded = false;
    order = null;

    if(nodes==null)
      return;
      
    for(Enumeration e = nodes.elements(); e.hasMoreElements();)
      ((Tree)e.nextElement()).reset_();
  }
  
  public final void run()
  {
    load();
  }

  static final void load()
  {
    InputStream inputStream = null;
    try
    {
      Tree parent = root;

      URL url = BaseApplet.makeURL(TreeFilePathName);
      if(url != null)
      {
        // File format: a name followed by '>' opens a folder, '<' closes one, a newline ends a
        // leaf name; names are at most 255 bytes.
        URLConnection conn = url.openConnection();
        inputStream =
          new GZIPInputStream(new BufferedInputStream(conn.getInputStream()));
        byte[] buffer = new byte[256];
        int n = 0;
        for(;;)
        {
          int c = inputStream.read();
          switch(c)
          {
            case -1:
              // Reaching end of input is only valid when every opened folder has been closed.
              if(parent == root) // Should return to root after parsing
              {
                ready = true;
              }
              else
                throw new Exception("Unexpected EOF in " + TreeFilePathName);  
              return;
            case '<':
              if(n > 0)
                createNode(parent, buffer, n);
              n = 0;
              // A '<' past the root leaves parent null, which createNode then reports as an error.
              parent = parent.parent;
            break;
            case '>':
              parent = createNode(parent, buffer, n);
              n = 0;
            break;
            case '\n':
              createNode(parent, buffer, n);
              n = 0;
            break;
            default:
              buffer[n++] = (byte)c;
              if(n == buffer.length)
                  throw new Exception("Too long name in " + TreeFilePathName);
            break;
          }
        }
      }
    }
    catch(Exception e)
    {
      System.out.println(e.toString());
      error = true;
      // The next load starts from an empty root instead of appending to the partial tree.
      root.nodes = null;
    }
    finally 
    {
      if(inputStream != null)
        try{inputStream.close();}catch(Exception e){}
      loading = false;
    }
  }
  
  static final Tree createNode(Tree parent, byte[] buffer, int n) 
    throws Exception
  {
    if(parent == null)
    {
      throw new Exception("internal error during tree loading");
    }
    
    String name = new String(buffer, 0, n);

    // Dynamic problems insertion:
    if(name.startsWith("problem"))
    {
      // Problem names may carry "*complexity*replication", e.g. "problemA*2*3" gives three
      // problems of complexity 2 in group "problemA"; bad numbers fall back to 1.
      int p = name.indexOf("*"), q;
      if(p == -1)
      {
        // No complexity/replication given: single problem of complexity 1
        new Problem(parent, null, name, 1);
        return null;
      }

      String group = name.substring(0, p);
      int complexity=1, replication=1;
      String sc=null, sr=null;
      if((q=name.indexOf("*", p+1)) == -1)
        sc = name.substring(p+1);
      else
      {
        sc = name.substring(p+1, q);
        sr = name.substring(q+1);
      }

      if(sc != null)
        try
        {
          complexity = Integer.valueOf(sc).intValue();
          if(complexity < 1)
            complexity = 1;
          if(complexity > MaxComplexity)
            complexity = MaxComplexity;
        }
        catch(NumberFormatException e) { /* Just ignore */ }
            
      if(sr != null)
        try
        {
          replication = Integer.valueOf(sr).intValue();
          if(replication < 1)
            replication = 1;
          if(replication > MaxReplication)
            replication = MaxReplication;
        }
        catch(NumberFormatException e) { /* Just ignore */ }

      Problem problem = new Problem(parent, null, group, complexity);
      // Replicas are created with the first problem as their second argument, so they are linked
      // to it.
      for(int i=0; i<replication-1; i++)
        new Problem(parent, problem, group, complexity); 

      return null;
    }

    return new Tree(parent, name);
  }

  public final int[] countProblems() 
  {
    return countProblems(new int[MaxComplexity]);
  }

  final int[] countProblems(int[] a) 
  {
    if(this instanceof Problem)
      a[((Problem)this).compl-1]++;

    if(nodes==null)
      return a;

    for(Enumeration e = nodes.elements(); e.hasMoreElements();)
      ((Tree)e.nextElement()).countProblems(a);

    return a;
  }
  
  public final int[] countProblemsAvailable() 
  {
    int[] a = new int[MaxComplexity];
    for(int i = 0; i < MaxComplexity; i++)
      a[i] = countProblemsAvailable(i);
      
    return a;
  }
   
  final int countProblemsAvailable(int iCompl) 
  {
    int i = 0;
    
    if(nodes==null)
      return i;

    for(Enumeration e = nodes.elements(); e.hasMoreElements();)
      i += ((Tree)e.nextElement())._countProblemsAvailable(iCompl);

    return i;
  }

  final int _countProblemsAvailable(int iCompl) 
  {
    // A node with its own order counts as that many available problems and is not descended into.
    if(order != null && order[iCompl] != -1)
      return order[iCompl];
    
    if(this instanceof Problem) 
      return ((((Problem)this).compl - 1) == iCompl) ? 1 : 0;
     
    int i = 0;
    if(nodes==null)
      return i;

    for(Enumeration e = nodes.elements(); e.hasMoreElements();)
      i += ((Tree)e.nextElement())._countProblemsAvailable(iCompl);

    return i;
  }
  
  // Returns total amount of problems of associated complexity level that
  // student want to solve under this folder. When -1 is returned for some  
  // level then no fixed number of problems is requested from this folder.
  // Otherwise fixed number of problems is taken from this folder (and
  // possibly all its subfolders). 
  public final int[] countProblemsOrdered()
  {
    int[] a = new int[MaxComplexity];

    for(int i = 0; i < MaxComplexity; i++)
      a[i] = order!=null && order[i]!=-1 ? order[i] : countProblemsOrderedInChildren(i);
  
    return a;
  }
  
  final int countProblemsOrdered(int iCompl) 
  {
    if(order!=null && order[iCompl]!=-1)
      return order[iCompl];
    else
      return countProblemsOrderedInChildren(iCompl);
  }

  // Sums the ordered counts of the children for the specified complexity,
  // skipping children with -1. Returns -1 when no child has a determined count.
  public final int[] countProblemsOrderedInChildren()
  {
    int[] a = new int[MaxComplexity];

    for(int i = 0; i < MaxComplexity; i++)
      a[i] = countProblemsOrderedInChildren(i);
  
    return a;
  }
  
  final int countProblemsOrderedInChildren(int iCompl)
  {   
    if(nodes==null)
      return -1;
        
    // -1 means no child fixed a count; e.g. children returning -1, 2, 3 give 5.
    int i = -1;
    for(Enumeration e = nodes.elements(); e.hasMoreElements();)
    {
      int q = ((Tree)e.nextElement()).countProblemsOrdered(iCompl);
      if(q != -1)
          if(i == -1)
            i = q;
          else
            i += q;
    }
    return i;
  }
                
  public final int[] getOrder()
  {
    if(order!=null)
      return order;
    else
    {
      int[] a = new int[MaxComplexity];
      for(int i = 0; i < MaxComplexity; i++)
         a[i] = -1;
      return a;
    }
  }
  
  /**
   * A count is clamped between what the children already require and what is available below; -1
   * clears the limit. Ancestors are then rechecked because their bounds may have changed.
   */
  public final void setOrder(int iCompl, int count)
  {
    if(count != -1)
    {
      int available = countProblemsAvailable(iCompl);
      int ordered = countProblemsOrderedInChildren(iCompl);

      if(count > available)
        count = available;

      if(count < ordered)
        count = ordered;
    }
    _setOrder(iCompl, count);
    if(parent != null)
      parent.chkOrder(iCompl);
    
    // Potentially order of this node may have changed  
    TreeComponent.redrawRequested = true; 
  }

  // Corrects node "order" if after changes of "countProblemsAvailable" and/or 
  // "countProblemsOrderedInChildren" cause violation of semantic rules
  final void chkOrder(int iCompl)
  {
     // Only nodes with a specified order for this complexity are corrected
     if(order!=null && order[iCompl]!=-1)
     {
        // Clamp the order between the ordered amount in children
        // and the number of available problems
        int v = order[iCompl];
        int available = countProblemsAvailable(iCompl);
        int ordered = countProblemsOrderedInChildren(iCompl);
  
        if(v > available)
          v = available;
  
        if(v < ordered)
          v = ordered;
          
        _setOrder(iCompl, v);
     }

     if(parent != null)
       parent.chkOrder(iCompl);
  }
  
  final void _setOrder(int iCompl, int count)
  {
    if(count!=-1 && order==null) 
    {
      order = new int[MaxComplexity];
      for(int i = 0; i < MaxComplexity; i++)
        order[i] = -1;
    }
    
    if(order!=null)
      order[iCompl] = count;

    // The order array is dropped once all levels are -1, so isOrdered and order!=null mean at
    // least one level is set.
    if(count==-1 && order!=null)
    {
      // Check whether order could be deallocated at this node
      int i=0;
      while(i<MaxComplexity && order[i]==-1)
        i++;
        
      if(i == MaxComplexity)
        order = null;
    }
  }
  
  public final boolean isOrdered()
  {
    if(order!=null)
      return true;
    
    if(nodes==null)
      return false;
    
    for(Enumeration e = nodes.elements(); e.hasMoreElements();)
       if(((Tree)e.nextElement()).isOrdered())
         return true;
    return false;
  }
  
  // Find tree node by path
  public static final Tree find(String path)
  {
    if(path == null)
      return null;
  
    StringTokenizer tokenizer = new StringTokenizer(path, "/");
  
    Tree node = root;
    while(tokenizer.hasMoreTokens())
    {
      if(node.nodes==null)
        return null;

      String name = tokenizer.nextToken();
      Enumeration e = node.nodes.elements();
      node = null;

      for(; e.hasMoreElements();)
      {
        Tree n;
        if(name.equals((n=(Tree)e.nextElement()).name))
        {
          node = n;
          break;
        }
      }
      if(node == null)
        return null;
    }

    return node; 
  }   

  // Returns path of a tree node
  public final String getPath()
  {   
    String path = "";
    for(Tree t = this; t != null; t = t.parent)
      path = t.name + "/" + path;
    return path + (this instanceof Problem ? "problem.html" : "index.html");
  }
  
  // Returns maximum depth of a tree
  public final int getDepth()
  {   
    if(nodes == null)
      return 0;

    int depth = 0;
    for(Enumeration e = nodes.elements(); e.hasMoreElements();)
    {
      int d;  
      if(depth < (d = ((Tree)e.nextElement()).getDepth()))
        depth = d;
    }
    return depth+1;
  }
  
  public final int getLevel()
  {
    int level = 0;
    // Loops forever if called on a node not under root, since t never equals root.
    for(Tree t = this; t != root; t = t.parent)
      level++;

    return level;
  }
  
  // Returns text of the node, retrieved from its page between
  // TextBegMark and TextEndMark. This function returns null
  // when text has not been retrieved yet.
  public String getText()
  {
    synchronized(this)
    {
      // Only the first call starts a retrieval; callers poll until retrieved() fills text.
      if(text==null)
      {
        if(retrieving)
          return null;
        else
        {
          retrieving = true;
          Retriever.retrieve(BaseApplet.makeURL(getPath()), 
              TextBegMark, TextEndMark, this);
        }
        return null;
      }
  
      return text;
    }
  }
  
  public final void retrieved(String text)
  {
    this.text = text;
    retrieving = false;
  }
    
  public final void toggleExpanded() 
  {
    if(expanded)
      collapse();
    else 
    {
      collapse();
      expanded = true;
    }
  }
  
  public final void expand() 
  {
    collapse();
    expanded = true;
  }
  
  public final void collapse() 
  {
    expanded = false;
    
    if(nodes==null)
      return;
      
    for(Enumeration e = nodes.elements(); e.hasMoreElements();)
      ((Tree)e.nextElement()).collapse();
  }
  
  public final void resetProblemsIndeces()
  {
    if(this instanceof Problem)
      ((Problem)this).index = -1;
    
    if(nodes==null)
      return;
      
    for(Enumeration e = nodes.elements(); e.hasMoreElements();)
      ((Tree)e.nextElement()).resetProblemsIndeces();
  }

  public static final void setIndeces(Problem[] a)
  {
    if(a==null)
      return;
    
    for(int i=0; i<a.length; i++)
      if(a[i]!=null)
        a[i].index = i;
  }
  
  public final boolean hasIndexedProblems()
  {
    if(this instanceof Problem)
      if(((Problem)this).index != -1)
        return true;

    if(nodes==null)
      return false;
      
    for(Enumeration e = nodes.elements(); e.hasMoreElements();)
      if(((Tree)e.nextElement()).hasIndexedProblems())
        return true;
        
    return false;
  }
  
  public final Problem[] generateTest()
  {
    resetProblemsIndeces();

    for(int i = 0; i < MaxComplexity; i++)
      chooseProblems(i, null);

    Vector v = new Vector();
    gatherMarkedProblems(v);

    // .. create array and employ shuffle...
    Problem[] a = new Problem[v.size()];
    v.copyInto(a);
    shuffle(a);
    return a;
  }

  final int chooseProblems(int iCompl, Vector v)
  {
    if(order!=null && order[iCompl]==0)
      return 0; // If student asked for nothing...
    // A folder with a fixed count starts its own candidate list, so problems are gathered per
    // limited folder and chosen from there.
    if(order!=null && order[iCompl]!=-1)
      v = new Vector(); // Fresh list 
  
    if(v!=null)  // Add problem if entire folder limited
    {
      if(this instanceof Problem) 
        if((((Problem)this).compl - 1) == iCompl)
          v.addElement(this);
    }
      
    int i = 0;
    if(nodes!=null)
      for(Enumeration e = nodes.elements(); e.hasMoreElements();)
        i += ((Tree)e.nextElement()).chooseProblems(iCompl, v);

    if(order!=null && order[iCompl]!=-1)
    {
      // Children with their own limits already marked i problems; the rest of this folder's count
      // is drawn from v.
      i += randomChoose(v, order[iCompl]-i);
      if(order[iCompl] != i)
        System.out.println("generateTest internal error");
    }
    
    return i;
  }
    
  static final int randomChoose(Vector v, int amount)
  {
    int problems = v.size();
    
    // Random choices are performed by marking choosen problems
    // by setting their indeces to 1. At the end only problems with
    // indeces=1 will then be gathered. When more than half of the problems
    // is wanted, the rest is marked instead and all marks are negated.
    
    if(amount >= problems)
    {     
      for(Enumeration e=v.elements(); e.hasMoreElements();)
        ((Problem)e.nextElement()).index = 1;

      return problems;
    }

    // When half or more are wanted, the unwanted ones are marked instead and marks are flipped,
    // e.g. 8 of 10: mark 2, then negate so the other 8 end at 1.
    boolean markWanted = amount<problems/2;
    int count = markWanted ? amount : problems-amount;

    for(int i=0; i<count;)
    {
      Problem problem = (Problem)v.elementAt((int)(Math.random()*problems));
      if(problem.index != 1)
       { i++; problem.index = 1; }
    }
    
    if(!markWanted)
      for(Enumeration e = v.elements(); e.hasMoreElements();)
      {
        Problem problem = (Problem)e.nextElement();
        problem.index *= -1;
      }
  
    return amount;
  }

  final void gatherMarkedProblems(Vector v)
  {
    if(this instanceof Problem)
      if(((Problem)this).index == 1)
        v.addElement(this);
    
    if(nodes==null)
      return;
      
    for(Enumeration e = nodes.elements(); e.hasMoreElements();)
      ((Tree)e.nextElement()).gatherMarkedProblems(v);
  }
  
  static final void shuffle(Object[] a)
  {
    int l = a.length;
    for(int i = 0; i < l; i++)
    {
       // Swaps random pairs l times; this mixes the order but is not a uniform shuffle.
       int p = (int)(l*Math.random());
       int q = (int)(l*Math.random());
       Object t = a[p];
       a[p]=a[q];
       a[q]=t;
    }   
  }
}
