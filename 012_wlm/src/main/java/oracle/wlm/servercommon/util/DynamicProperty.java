package oracle.wlm.servercommon.util;

/**
 * A property of a WLM instance that may change while it runs.
 */
public interface DynamicProperty
{
}
