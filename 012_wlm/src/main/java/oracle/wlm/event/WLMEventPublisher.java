/*
 * Fan-out publisher: subscribers add and remove themselves, and publish puts each event on every
 * subscriber's queue in registration order.
 */
package oracle.wlm.event;

import java.util.concurrent.CopyOnWriteArrayList;

import oracle.wlm.common.log.WLMLogger;

/**
 * Hands each published event to every registered subscriber's queue.
 */
public class WLMEventPublisher<E>
{
  private final WLMLogger m_logger;
  /**
   * Copy-on-write lets publish iterate a snapshot while others register; addIfAbsent stops
   * duplicate delivery.
   */
  private final CopyOnWriteArrayList<WLMEventSubscriber<E>> m_subscribers = new CopyOnWriteArrayList<>();

  public WLMEventPublisher(WLMLogger logger)
  {
    m_logger = logger;
  }

  void register(WLMEventSubscriber<E> subscriber)
  {
    m_subscribers.addIfAbsent(subscriber);
  }

  void deregister(WLMEventSubscriber<E> subscriber)
  {
    m_subscribers.remove(subscriber);
  }

  public void publish(E event) throws InterruptedException
  {
    m_logger.log(WLMLogger.WLMLogLevel.FINEST, "Publishing " + event + " to "
        + m_subscribers.size() + " subscriber(s)");
    // An interrupt during put skips the remaining subscribers.
    for (WLMEventSubscriber<E> s : m_subscribers)
      s.putLocalEvent(event);
  }
}
