package oracle.wlm.rulefacts;

/**
 * Rule fact of a server pool's new-connections knob.
 */
public class NewConnectionsKnobSensor extends JtsImpl
{
  private static final long serialVersionUID = 0L;
}
