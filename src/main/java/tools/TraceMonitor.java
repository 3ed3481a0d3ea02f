package tools;

import java.util.Enumeration;
import java.util.Vector;

public final class TraceMonitor extends BaseApplet // class TraceMonitor 
{
  public static Object eventsCountMutex = new Object ();
  public static int eventsCount = 0;

  // True when this document is ready to show its contents
  public boolean show; 

  // List of all currently displayed documents
  private static Vector docs = new Vector();

  private static EventProcessorInterface baseEventProcessor;
  
  // Returns the "show" state of the document of the current thread's applet
  public static boolean getShow()
  {
    Thread t = Thread.currentThread();

    if(t instanceof BaseThread)
    {
      String path = ((BaseThread)t).applet._getDocPath();
      if(path == null)
        return false;
  
      // Search all known documents for the specified one
      // (several documents may have the same path)
      TraceMonitor doc = null;
      int hits = 0;
      synchronized(docs)
      {
        for(Enumeration e = docs.elements(); e.hasMoreElements();)
        {
          TraceMonitor d = (TraceMonitor)e.nextElement();
          if(path.equals(d._getDocPath()))
          {
            doc = d;
            hits++;
          }
        }
  
        // Zero matching documents means not yet started, so nothing is shown.
        if(hits==0)
          return false; // if no, document not yet "ready"
      
        if(hits==1) // If documents has unique name
          return doc.show; // the document's own value is taken
      
        // If there are several such documents, assume true
        return true; 
      }
    }
    System.out.println("getShow?");
    return false;
  }

  public void start() 
  {
    super.start();
    show = false;
    synchronized(docs)
    {
      docs.addElement(this);
    }
  }
  public void stop()  
  {
    super.stop();
    
    BaseApplet.setAppletPruningThreshold(50);

    show = false;
    synchronized(docs)
    {
      docs.removeElement(this);
    }
  }
  public void destroy()
  {
    // Force finalization and garbage collection
    System.runFinalization(); Thread.yield();
    System.gc(); Thread.yield();
    System.gc(); Thread.yield();
  }
      
  void doRun()
  {
    Thread t = Thread.currentThread();

    // Load and instantiate base base event processor (if not yet instantiated)
    if(baseEventProcessor == null)
    {
      try
      {
        // A failed load leaves baseEventProcessor null, so the base step is skipped and loading is
        // retried on the next run.
        baseEventProcessor = (EventProcessorInterface)
          Class.forName("BaseEventProcessor").newInstance();
      }
      catch(Exception e) { /* Handle below */ }
    }
    
    // Load and instantiate (if requested) directory-wide event processor
    EventProcessorInterface dirEventProcessor = null;
    // The bases offset path becomes a package prefix, e.g. "a/b/" gives "a.b.".
    String offsets = _getBasesOffset().replace('/', '.');
    try
    {
      if(getParameter("dirEventProcessor") != null)
        dirEventProcessor = (EventProcessorInterface)
          Class.forName(offsets + "EventProcessor").newInstance();
    }
    catch(Exception e) { /* Ignore when not found */ }

    // Load and instantiate (if requested) document-specific event processor
    EventProcessorInterface docEventProcessor = null;
    try
    {
      if(getParameter("docEventProcessor") != null)
        docEventProcessor = (EventProcessorInterface)
          Class.forName(offsets + _getDocName()).newInstance();
    }
    catch(Exception e) { /* Ignore when not found */ }
    

    // Prepare events queue  
    synchronized(eventsQueue)
    {
      // Leftover events from a previous document are dropped; every run starts with onLoad.
      eventsQueue.removeAllElements();
      eventsQueue.addElement("onLoad");
    }
        
    // Loop processing events from the queue 
    for(;;)
    {
      if(t != thread)
        return; // Stop thread when asked to

      synchronized(eventsQueue)
      {
        // Wait for next event or destruction of the document
        while(eventsQueue.size() == 0)
        {
          try
          {
            // The timed wait lets the loop notice within 250 ms that thread has been replaced even
            // without a notify.
            eventsQueue.wait(250);
          }
          catch(InterruptedException e)
          {
            return;
          }
          
          if(t != thread)
            return; // Stop thread when asked to
        }
        
        // Get event name from the head of a queue and process it
        if(!processEvent((String)eventsQueue.elementAt(0), dirEventProcessor, docEventProcessor))
          return;
          
        // Remove event from a queue
        eventsQueue.removeElementAt(0);
      }
    }
  }
  
  private static int repetitions;
  private boolean processEvent(String event, 
    EventProcessorInterface dirEventProcessor,
    EventProcessorInterface docEventProcessor)
  {
    // Ignore event when this document is not shown yet
    // (there are some exceptions of "events" which cannot be ignored)
    if(!show && 
       !"onLoad".equals(event) && 
       !"generate".equals(event) && 
       !"show".equals(event))
       return true;

    try
    {
      if(event.startsWith(goEventPrefix))
      {
        // Cleared before navigating so no further events are handled for this document.
        show = false;
        _go(event.substring(goEventPrefix.length()), "_top");
        return false;
      }
    
      if(event.startsWith(statusEventPrefix))
      {
        showStatus(event.substring(statusEventPrefix.length()));
        return true;
      }

      if("generate".equals(event))
        Globals.genBegin();
        
      // Now generate event for the document specific processor
      // (...when event was not ignored by first processor, etc)
      EventProcessorInterface p;
      // Processors are asked from most specific to most general; any returning false stops the
      // chain and the built-in handling below.
      if((p=docEventProcessor) != null)
        if(!p.process(event))
          return true;
      
      // Now generate event for the directory-wide processor
      // (...when event was not ignored by first processors, etc)
      if((p=dirEventProcessor) != null)
        if(!p.process(event))
          return true;
      
      // Generate event for the base event processor      
      if((p=baseEventProcessor) != null)
        if(!p.process(event))
          return true;
            
      // Some "hard-coded" processing for TraceMonitor's "own" events
      String docPath = _getDocPath();
      if("onLoad".equals(event))
      {
        // When %0 is true the current globals are saved and the flag cleared; otherwise saved
        // state is restored if present, else fresh content is generated.
        if(TypeConverter.toBoolean(VarMonitor.get("%0")))
        {
          Globals.save(docPath);
          VarMonitor.set("%0", new Boolean(false));          
          eventsQueue.addElement("show");
        }
        else
        {
          if(Globals.restore(docPath))
            eventsQueue.addElement("show");
          else
            eventsQueue.addElement("generate");
        }
      }          
      
      if("generate".equals(event))
      {
        repetitions++;      
        // Generation is retried while repetitions are detected, but at most 9 times in a row
        // before the result is accepted.
        if(repetitions < 10 && Globals.checkRepetitions(docPath))
        {
          // Repetitions detected => generate again
          eventsQueue.addElement("generate");
        }
        else
        {
          // Save results of this generation and show them
          if(repetitions > 3)
            System.out.println("generate" + repetitions);
          repetitions = 0;
          Globals.save(docPath);
          eventsQueue.addElement("show");
        }
                
        Globals.genEnd();
      }        
      if("show".equals(event))
        show = true;

      incEventsCount ();
    }
    catch (Exception e)
    {
      e.printStackTrace ();
    }
    return true;
  }
  private static void incEventsCount ()
  {
  	// Waiters on eventsCountMutex are woken after each fully processed event.
  	synchronized (eventsCountMutex)
  	{
  		eventsCount++;
  		eventsCountMutex.notifyAll ();
  	}
  }
  
  // Events queuing mechanisms
  private static Vector eventsQueue = new Vector();
  
  public static void event(String eventName) // Add event to queue
  {
    if(eventName == null)
      return;
  
    synchronized(eventsQueue)
    {
      // Duplicate pending events are collapsed, so repeated timer ticks cannot pile up while one
      // is queued.
      if(eventsQueue.indexOf(eventName) == -1)
      {
        eventsQueue.addElement(eventName);
        eventsQueue.notifyAll();
      }
    }
  }
  
  // Special event prefix used for queuing commands to execute
  private static final String goEventPrefix = "<*GO*>";
  private static final String statusEventPrefix = "<*ST*>";
  
  public static void eventGo(String url) // Add "go <url>" command to queue
  {   
    if(url != null && url.trim().length() > 0)
      event(goEventPrefix + url);
  }
  
  public static void eventStatus(String text) // Add "show Status text" command to queue
  {   
    if(text != null)
      event(statusEventPrefix + text);
  }  
}
