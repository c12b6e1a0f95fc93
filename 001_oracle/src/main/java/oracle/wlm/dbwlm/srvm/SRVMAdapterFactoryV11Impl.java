package oracle.wlm.dbwlm.srvm;

/**
 * Cluster stack 11.
 */
public class SRVMAdapterFactoryV11Impl extends SRVMAdapterFactoryV12Impl
{
}
