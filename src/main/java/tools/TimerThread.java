package tools;

import java.util.Enumeration;
import java.util.Vector;

/**
 * One thread per named periodic timer; each tick posts the timer name as a TraceMonitor event
 * until stopped or until the starting thread dies.
 */
public final class TimerThread extends Thread
{
  // List of started & active timers
  private static Vector timers = new Vector(); 

  // References to parent thread (who started the timer), timer name and period
  Thread parent;
  String name;
  int period;
  
  // Timer can be forced to stop by just setting this flag to true
  // TimerThread will stop at next timer "visit" after this flag is raised 
  volatile boolean stopping;

  // Start timer of supplied name and period
  public static void doStart(String name, int period)
  {
    if(name == null)
      return;

    synchronized(timers)
    {
      // Find timer with given name started by currently running thread (parent)
      Thread parent = Thread.currentThread();
      for(Enumeration e = timers.elements(); e.hasMoreElements();)
      {
        TimerThread t = ((TimerThread)e.nextElement());
        // Timers are keyed by name plus starting thread, so different threads may run timers of
        // the same name at once.
        if(t.name.equals(name) && t.parent == parent)
          return; // If timer already exists, don't start another
      }
  
      // If there is no such timer, create timer thread for the specified name
      TimerThread t = new TimerThread(parent, name, period);
      timers.addElement(t);
      t.start(); // and start it      
    }
  }
  
  public static void doStop(String name) // Stop timer of given name
  {
    if(name == null)
      return;

    synchronized(timers)
    {
      // Find timer with given name started by currently running thread (parent)
      Thread parent = Thread.currentThread();
      for(Enumeration e = timers.elements(); e.hasMoreElements();)
      {
        TimerThread t = ((TimerThread)e.nextElement());
        if(t.name.equals(name) && t.parent == parent)
        {
          // The flag is only polled by the timer thread, so it may still fire one more event
          // before it sees it.
          t.stopping = true;
          timers.removeElement(t);
          return;
        }
      }
    }
  }
  
  public TimerThread(Thread parent, String name, int period)
  {
    this.parent = parent;
    this.name = name;
    this.period = period;
  }
  
  public void run()
  {
    // Period is split into whole seconds plus a remainder, e.g. 2500 ms gives 2 one-second sleeps
    // then a 500 ms sleep, so a stop request is noticed within about a second.
    int seconds = period / 1000;
    int fraction = period - 1000 * seconds;
    
    try
    {
      for(;;)
      {
        // Wait entire period visiting host thread periodically 
        // (every second) to check whether this timer should be stopped
        for(int i = 0; i < seconds; i++)  
        {
          sleep(1000);
          // This break only leaves the inner loop; the fractional sleep still runs before the
          // outer check ends the timer.
          if(stopping || !parent.isAlive())
            break;
        }
  
        sleep(fraction); // Wait for fractional part of period
        if(stopping || !parent.isAlive()) // Then check again
          break;
        
        // Now, generate timer event for TraceMonitor
        TraceMonitor.event(name);
      }
    }
    catch(InterruptedException e) 
    { 
      // Timer thread was interrupted => time to stop
    }
    
    // When stopped via doStop the entry was already removed there; otherwise the thread removes
    // itself so a later doStart with the same name and parent can create a new timer.
    if(!stopping)
    {
      synchronized(timers)
      {
        if(timers.removeElement(this))
          return;
      }
    }
  }
}
