package oracle.wlm.event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import oracle.wlm.common.log.WLMLogger;

/**
 * Queues the events of one publisher for one consumer.
 */
public class WLMEventSubscriber<E>
{
  /**
   * UNSYNCHRONIZED: the publisher queues the event and goes on without waiting for the consumer.
   */
  public enum WLMEventSubType { UNSYNCHRONIZED }

  private final WLMEventSubType m_subType;
  private final WLMEventPublisher<E> m_publisher;
  private final WLMLogger m_logger;
  private final BlockingQueue<E> m_queue = new LinkedBlockingQueue<>();

  public WLMEventSubscriber(WLMEventSubType subType, WLMEventPublisher<E> publisher, WLMLogger logger)
  {
    m_subType = subType;
    m_publisher = publisher;
    m_logger = logger;
  }

  public void register()
  {
    m_logger.log(WLMLogger.WLMLogLevel.FINEST, "Registering " + m_subType + " subscriber");
    m_publisher.register(this);
  }

  public void deregister()
  {
    m_logger.log(WLMLogger.WLMLogLevel.FINEST, "Deregistering " + m_subType + " subscriber");
    m_publisher.deregister(this);
  }

  /**
   * Waits for at least one event, then returns it with every other queued event, oldest first.
   */
  public List<E> getAllQueuedEvents() throws InterruptedException
  {
    List<E> events = new ArrayList<>();
    events.add(m_queue.take());
    m_queue.drainTo(events);
    return events;
  }

  public void putLocalEvent(E event) throws InterruptedException
  {
    m_queue.put(event);
  }
}
