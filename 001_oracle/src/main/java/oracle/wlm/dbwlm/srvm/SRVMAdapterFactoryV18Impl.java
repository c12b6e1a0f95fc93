package oracle.wlm.dbwlm.srvm;

/**
 * Cluster stack 18 and later.
 */
public class SRVMAdapterFactoryV18Impl extends SRVMAdapterFactoryV12Impl
{
}
