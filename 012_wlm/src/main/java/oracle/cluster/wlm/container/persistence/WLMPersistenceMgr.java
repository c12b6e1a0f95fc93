package oracle.cluster.wlm.container.persistence;

/**
 * The stable store of a WLM instance.
 */
public interface WLMPersistenceMgr
{
}
