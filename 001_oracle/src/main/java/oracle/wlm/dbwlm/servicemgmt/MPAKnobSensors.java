package oracle.wlm.dbwlm.servicemgmt;

/**
 * The knob sensor values of the MPA module.
 */
public class MPAKnobSensors
{
}
