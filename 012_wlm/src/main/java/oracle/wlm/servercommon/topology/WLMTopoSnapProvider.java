package oracle.wlm.servercommon.topology;

import oracle.wlm.rulefacts.TopologySnapshot;

public interface WLMTopoSnapProvider
{
  /**
   * The current layout; its version number grows whenever the layout changes.
   */
  public TopologySnapshot getTopologySnapshot();
}
