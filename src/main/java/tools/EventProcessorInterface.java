package tools;

/**
 * A page's event processor, loaded by TraceMonitor by name; false stops the chain.
 */
public interface EventProcessorInterface
{
  /**
   * Called with the event's name; true passes it on.
   */
  boolean process(String event);
}
