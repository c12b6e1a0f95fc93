package oracle.wlm.rulefacts;

import java.io.Serializable;

/**
 * Base of the rule facts that carry the rules time stamp they were asserted at.
 */
public class JtsImpl implements Serializable
{
  private static final long serialVersionUID = 0L;
  private final int m_time;

  public JtsImpl()
  {
    this(0);
  }

  public JtsImpl(int time)
  {
    m_time = time;
  }

  public int getTime()
  {
    return m_time;
  }
}
