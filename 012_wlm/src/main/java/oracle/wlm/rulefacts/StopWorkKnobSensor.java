package oracle.wlm.rulefacts;

/**
 * Rule fact of a server pool's stop-work knob.
 */
public class StopWorkKnobSensor extends JtsImpl
{
  private static final long serialVersionUID = 0L;
}
