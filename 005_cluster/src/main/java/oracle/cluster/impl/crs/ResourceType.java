package oracle.cluster.impl.crs;

/**
 * The type names of the cluster resources, one nested type each; NAME is the value of the
 * resource's TYPE attribute.
 */
public interface ResourceType {
    interface Network { String NAME = "ora.network.type"; }
    interface ONS { String NAME = "ora.ons.type"; }
    interface Listener { String NAME = "ora.listener.type"; }
    interface ScanVIP { String NAME = "ora.scan_vip.type"; }
    interface ScanListener { String NAME = "ora.scan_listener.type"; }
    interface GNSVIP { String NAME = "ora.gns_vip.type"; }
    interface GNS { String NAME = "ora.gns.type"; }
    interface ASMListener { String NAME = "ora.asm_listener.type"; }
    interface ASMNetwork { String NAME = "ora.asm_network.type"; }
    interface DiskGroup { String NAME = "ora.diskgroup.type"; }
    interface MgmtListener { String NAME = "ora.mgmtlsnr.type"; }
    interface CHAD { String NAME = "ora.chad.type"; }
    interface CVU { String NAME = "ora.cvu.type"; }
    interface CDP { String NAME = "ora.cdp.type"; }
    interface QOSMServer { String NAME = "ora.qosmserver.type"; }
}
