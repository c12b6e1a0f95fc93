package oracle.wlm.dbwlm.srvm;

/**
 * Cluster stack 12.2.0.1.
 */
public class SRVMAdapterFactoryV122Impl extends SRVMAdapterFactoryV12Impl
{
}
