package oracle.wlm.dbwlm.srvm;

/**
 * Cluster stack 12.1.0.2.
 */
public class SRVMAdapterFactoryV12102Impl extends SRVMAdapterFactoryV12Impl
{
}
