/*
 * Reads a KEY=VALUE parameter file into a map and uses its entries to register a fixed run of
 * cluster resources through factory singletons: the public network, an optional ASM network and
 * listener, node VIPs, ONS, the listener, SCAN VIPs and listeners, optional GNS, cluster ASM, an
 * optional management listener, CHA, OC4J, CVU, CDP and a disk group. Each creation step catches
 * its own failures into one shared CompositeOperationException, adding "already exists" results
 * with a true flag and other failures with false, and the composite is thrown once at the end.
 * Only a bad NETWORKS or CRS_NODEVIPS entry, or a failed public network creation, stops the run
 * before the later steps. startModel then builds one OR-combined type filter and starts every
 * registered resource of those types, with QOSM servers started in a second call.
 */
package oracle.cluster.impl.nodeapps;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import oracle.cluster.cdp.CdpFactory;
import oracle.cluster.cmdtools.CRSCTLUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.gns.GNSVIP;
import oracle.cluster.impl.asm.ASMFactoryImpl;
import oracle.cluster.impl.cha.CHAFactoryImpl;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.Filter;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.cvu.CVUFactoryImpl;
import oracle.cluster.impl.gns.GNSFactoryImpl;
import oracle.cluster.impl.network.GlobalNetworkClassificationImpl;
import oracle.cluster.impl.oc4j.OC4JFactoryImpl;
import oracle.cluster.impl.scan.ScanFactoryImpl;
import oracle.cluster.network.DHCPServerType;
import oracle.cluster.network.GlobalNetworkClassification;
import oracle.cluster.nodeapps.ASMNetwork;
import oracle.cluster.nodeapps.Endpoints;
import oracle.cluster.nodeapps.InvalidFileException;
import oracle.cluster.nodeapps.ListenerType;
import oracle.cluster.nodeapps.Network;
import oracle.cluster.nodeapps.NetworkException;
import oracle.cluster.resources.PrCnMsgID;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.VIPNotFoundException;
import oracle.ops.mgmt.nodeapps.VIPAddress;
import oracle.ops.mgmt.nodeapps.VirtualIPException;
import oracle.ops.mgmt.trace.Trace;

/**
 * Implementation for model setup, create and start.
 */
public class ModelFactoryImpl {

    /**
     * Single shared instance, created on first use and only read or written inside the
     * synchronized getInstance.
     */
    private static ModelFactoryImpl s_instance;

    /**
     * Private, so instances come only from getInstance; the body is empty, so nothing here
     * actually throws.
     */
    private ModelFactoryImpl() throws SoftwareModuleException {
    }

    /**
     * Synchronized so that two threads making the first call at once still create only one
     * instance.
     */
    public static synchronized ModelFactoryImpl getInstance() throws SoftwareModuleException {
        if (null == s_instance) {
            s_instance = new ModelFactoryImpl();
        }
        return s_instance;
    }

    /**
     * Performs one-time model set-up from the given crsconfig_params file.
     *
     * @param crsconfig_params Name of the parameter file
     * @throws InvalidFileException
     * @throws CompositeOperationException If there are any errors
     * @throws NetworkException
     */
    public void createModel(String crsconfig_params) throws CompositeOperationException, InvalidFileException, NetworkException {

        Trace.out("Starting the model configuration using file: %s", crsconfig_params);

        // Keys are stored exactly as written before the first '=', with single quotes around
        // values already removed; a missing key reads back as null.
        Map<String, String> configMap = parseCrsConfig(crsconfig_params); // read everything into a map and check the main format as well
        Version version = new Version();
        NodeAppsFactoryImpl naf = null; // lazy load
        Network netw = null; // for scan_vips and adding gns later

        // The initial value is never read; it is always overwritten by an indexOf before use.
        int colonIx = -2;

        String netStr = configMap.get("NETWORKS");
        assertParam(netStr, "NETWORKS", crsconfig_params);
        String[] netArr = netStr.split(",");

        String publicNet = null;
        String asmNet = null;

        // Plain substring matching, so one entry can set both variables, and when several entries
        // match, the last one wins.
        for (String net : netArr) {
            if (net.contains("public")) {
                publicNet = net;
            }
            if (net.contains("asm")) {
                asmNet = net;
            }
        }

        // Without a public network nothing can be built, so the method fails before creating any
        // resource.
        if (publicNet == null) {
            Trace.out("No public network information found.");
            throw new InvalidFileException(PrCnMsgID.MODEL_NETWORK_CONFIG_ERR, crsconfig_params, ResourceLiterals.NETWORK);
        }
        // e.g. NETWORKS="eth0"/10.239.24.0:public:cluster_interconnect,"eth2"/203.0.113.0:CRS_private
        colonIx = publicNet.indexOf(":");
        if (colonIx != -1) {
            publicNet = publicNet.substring(0, colonIx);
            // e.g. NETWORKS="eth0/10.239.24.0"
            int charIx = publicNet.indexOf("/");
            // The adapter and subnet must be separated by '/', because both are split out of this
            // string below.
            if (charIx == -1) {
                Trace.out("Invalid format: " + publicNet);
                throw new InvalidFileException(PrCnMsgID.MODEL_NETWORK_CONFIG_ERR, crsconfig_params, ResourceLiterals.NETWORK);
            }

            Trace.out("Network to add is: " + publicNet);
            Trace.out("ASM Network to add is: " + asmNet);

            // Each CRS_NODEVIPS entry is address/netmask; all entries are checked for a '/' before
            // any resource is created, so a bad entry aborts the whole run.
            String vipStr = configMap.get("CRS_NODEVIPS");
            assertParam(vipStr, "CRS_NODEVIPS", crsconfig_params);
            String[] vipArr = vipStr.split(",");

            for (String vip : vipArr) {
                if (!vip.contains("/")) {
                    throw new InvalidFileException(PrCnMsgID.MODEL_VIP_CONFIG_ERR, crsconfig_params);
                }
            }

            String[] adapArr = publicNet.split("/");
            String adap = adapArr[0].replaceAll("\"", ""); // e.g. "eth0/10.239.24.0" OR eth0/10.239.24.0
            String subn = adapArr[1];
            String mask = vipArr[0].split("/")[1];

            GlobalNetworkClassification gnetc = new GlobalNetworkClassificationImpl(subn, mask, new String[] {
                adap
            });

            // Collects the outcome of every following step so that one failure does not stop the
            // rest; it is thrown once at the end.
            CompositeOperationException compEx = new CompositeOperationException();
            try {
                // The factory is fetched lazily; every later step repeats this check so that each
                // one can be moved or removed without depending on the others.
                if (naf == null) {
                    naf = NodeAppsFactoryImpl.getInstance();
                }
                // Creates network number 1 and keeps it in netw for the SCAN VIP and GNS steps; if
                // it already exists, netw stays null and those steps look network 1 up instead.
                netw = naf.createNetwork(gnetc, 1, DHCPServerType.NONE, null, version, false, false);
            } catch (AlreadyExistsException aee) {
                Trace.out("Network already exists, not an error.");
                compEx.addException(aee, true);
            } catch (SoftwareModuleException e) {
                // Any other failure here ends createModel at once as a NetworkException; no
                // further resource is attempted.
                throw new NetworkException(e);
            }

            // create asm network next; crs_storage_option=1 => ASM
            String asm_config = configMap.get("ASM_CONFIG"); // asm client or not ?
            // ASM_CONFIG of "far" marks an ASM client, which skips the ASM network and listener,
            // the cluster ASM resource and the disk group.
            boolean isAsmClient = "far".equals(asm_config);

            String crs_storage_option = configMap.get("CRS_STORAGE_OPTION");
            // The ASM network is built only when CRS_STORAGE_OPTION is exactly "1", an ASM entry
            // exists in NETWORKS and the node is not an ASM client.
            boolean baddAsm = "1".equals(crs_storage_option);
            // The label lets the bad-format check below leave the ASM setup with break asmBlock
            // while the later steps still run.
            asmBlock:
            if (asmNet != null && baddAsm && !isAsmClient) 
            {
                // parse so we get adapter name and subnet; the netmask is passed as null
                colonIx = asmNet.indexOf(":");
                if (colonIx != -1) {
                    asmNet = asmNet.substring(0, colonIx);
                } else {
                    Trace.out("Invalid format: " + asmNet);
                    compEx.addException(
                        new InvalidFileException(PrCnMsgID.MODEL_NETWORK_CONFIG_ERR, crsconfig_params, ResourceLiterals.ASM),
                        false);
                }

                // colonIx is reused here to hold the position of '/' separating adapter from
                // subnet.
                colonIx = asmNet.indexOf("/");
                // e.g. NETWORKS="eth0/10.239.24.0"
                if (colonIx == -1) {
                    Trace.out("Invalid format: " + asmNet);
                    compEx.addException(
                        new InvalidFileException(PrCnMsgID.MODEL_NETWORK_CONFIG_ERR, crsconfig_params, ResourceLiterals.ASM),
                        false);
                    break asmBlock;
                }

                Trace.out("ASM network: " + asmNet);

                String[] asmAdapArr = asmNet.split("/");
                String asmAdap = asmAdapArr[0].replaceAll("\"", ""); // e.g. "eth0/10.25.24.0" OR eth0/10.239.24.0
                String asmSubn = asmAdapArr[1];

                // Unlike the public network, no netmask is passed for the ASM network.
                GlobalNetworkClassification asmNetC = new GlobalNetworkClassificationImpl(asmSubn, null, new String[] {
                    asmAdap
                });

                // Gates the ASM listener: it stays false when the ASM network already existed or
                // failed, so the listener is skipped in both cases.
                boolean isNetCreated = false;

                // this is optional
                try {
                    if (naf == null) {
                        naf = NodeAppsFactoryImpl.getInstance();
                    }
                    // Registers ASM network number 1 with the OPTIONAL dependency type given as a
                    // string.
                    naf.createASMNetwork(asmNetC, 1, ASMNetwork.DepType.OPTIONAL.toString(), version);
                    Trace.out("Created ASM network with: asmSubn '" + asmSubn + "' asmAdap '" + asmAdap + "'");
                    isNetCreated = true; // ASM Listener will have asmNet in its dependency, so skip if asmnet not created 
                } catch (AlreadyExistsException aee) {
                    Trace.out("Asm network already exists: " + aee.getMessage());
                    compEx.addException(aee, true);
                } catch (SoftwareModuleException sme) {
                    Trace.out("Error while creating Asm network: " + sme.getMessage());
                    compEx.addException(sme, false);
                }

                try {
                    // create asm listener with ASMNetwork(asmNetc), check if asmNet was created correctly.
                    if (isNetCreated) {
                        if (naf == null) {
                            naf = NodeAppsFactoryImpl.getInstance();
                        }
                        ListenerType asmLsnrType = ListenerType.ASM_LISTENER;
                        String asmLsnrName = ResourceLiterals.LISTENER.toString();
                        String oHome = ResourceLiterals.CRS_HOME_VALUE.toString();
                        // Creates the ASM listener on network 1 using the CRS home literal, with
                        // the same classification that was used for the ASM network.
                        naf.createListener(asmLsnrType, asmLsnrName, oHome, 1, asmNetC, version, false, null, null);
                        Trace.out("Created ASM listener with: asmLsnrType '" + asmLsnrType + "' asmLsnrName '" + asmLsnrName + "' oHome '" + oHome + "'");
                    } else {
                        Trace.out("Skipping ASM Listener as ASM network was not created");
                    }
                } catch (AlreadyExistsException aee) {
                    Trace.out("Asm listener already exists: " + aee.getMessage());
                    compEx.addException(aee, true);
                } catch (SoftwareModuleException sme) {
                    Trace.out("Error while creating Asm network: " + sme.getMessage());
                    compEx.addException(sme, false);
                }
            }

            // node VIPs
            try {
                // A missing NODE_NAME_LIST throws InvalidFileException, which the outer catch
                // records, so the remaining steps still run.
                String nodesStr = configMap.get("NODE_NAME_LIST");
                assertParam(nodesStr, "NODE_NAME_LIST", crsconfig_params);
                String[] nodeArr = nodesStr.split(",");
                VIPAddress vipAddr = null;
                String nodeName = null;
                String vipAddrStr = null;
                String vipMaskStr = null;

                for (int i = 0; i < nodeArr.length; i++) {
                    try {
                        if (naf == null) {
                            naf = NodeAppsFactoryImpl.getInstance();
                        }
                        nodeName = nodeArr[i];
                        // Nodes and VIPs are paired by position: with nodes n1,n2,n3 and two VIP
                        // entries, n3 gets no VIP, and extra VIP entries are ignored.
                        if (i < vipArr.length) { // 1 VIP for 1 node involved
                            String tmpVip[] = (vipArr[i].split("/"));
                            vipAddrStr = tmpVip[0];
                            vipMaskStr = tmpVip[1];
                            // Each node VIP is bound to the adapter taken from the public network
                            // entry.
                            vipAddr = new VIPAddress(vipAddrStr, vipMaskStr, new String[] { adap });
                            naf.createVIP(vipAddr, nodeName, nodeName, 1, null, DHCPServerType.NONE, version, true, null);
                        } else {
                            Trace.out("Skipping node %s as there are no more VIPs.", nodeName); // not enough VIPs
                        }
                    } catch (AlreadyExistsException aee) {
                        Trace.out("VIP already exists: " + aee.getMessage());
                        // Each node's failure is recorded separately, so the loop continues with
                        // the next node.
                        compEx.addException(aee, true);
                    } catch (SoftwareModuleException | VirtualIPException e) {
                        Trace.out("Error while creating VIP: " + e.getMessage());
                        compEx.addException(e, false);
                    }
                } // for
            } catch (InvalidFileException ife) {
                Trace.out("Error while creating VIP: " + ife.getMessage());
                compEx.addException(ife, false);
            }

            try {
                if (naf == null) {
                    naf = NodeAppsFactoryImpl.getInstance();
                }
                // ONS is created with null and empty arguments throughout, and only the version is
                // supplied.
                naf.createONS(null, null, new String[0], null, version, null);
            } catch (AlreadyExistsException aee) {
                Trace.out("ONS already exists: " + aee.getMessage());
                compEx.addException(aee, true);
            } catch (SoftwareModuleException sme) {
                Trace.out("Error while creating ONS: " + sme.getMessage());
                compEx.addException(sme, false);
            }

            // createListener
            try {
                if (naf == null) {
                    naf = NodeAppsFactoryImpl.getInstance();
                }
                ListenerType lsnrType = ListenerType.LISTENER;
                String lsnrName = ResourceLiterals.LISTENER.toString();
                // Only the version is passed; the type and name values set just above are not used
                // by this call.
                naf.createCRSListener(version);
            } catch (AlreadyExistsException aee) {
                Trace.out("Listener already exists: " + aee.getMessage());
                compEx.addException(aee, true);
            } catch (SoftwareModuleException sme) {
                Trace.out("Error while creating Listener: " + sme.getMessage());
                compEx.addException(sme, false);
            }

            // SCAN VIP
            try {
                String scanName = configMap.get("SCAN_NAME");
                assertParam(scanName, "SCAN_NAME", crsconfig_params);
                ScanFactoryImpl scanF = ScanFactoryImpl.getInstance();
                if (netw == null) {
                    if (naf == null) {
                        naf = NodeAppsFactoryImpl.getInstance();
                    }
                    // Falls back to network number 1 when createNetwork reported that it already
                    // existed and returned nothing.
                    netw = naf.getNetwork(String.valueOf(1));
                }
                scanF.addScanVIPs(scanName, null, netw, version);
            } catch (AlreadyExistsException aee) {
                Trace.out("SCAN VIPs already exists: " + aee.getMessage());
                compEx.addException(aee, true);
            } catch (NotExistsException nee) {
                Trace.out("Network does not exists: " + nee.getMessage());
                // A missing network 1 is recorded as a real error, not as already existing.
                compEx.addException(nee, false);
            } catch (SoftwareModuleException sme) {
                Trace.out("Error while creating SCAN VIPs: " + sme.getMessage());
                compEx.addException(sme, false);
            }

            // SCAN LISTENER
            try {
                if (naf == null) {
                    naf = NodeAppsFactoryImpl.getInstance();
                }
                String scanPort = configMap.get("SCAN_PORT");
                assertParam(scanPort, "SCAN_PORT", crsconfig_params);
                // The SCAN listener endpoints are built from the SCAN_PORT value with "/" as the
                // second argument.
                Endpoints scanEndp = naf.createEndpoints(scanPort, "/");
                ScanFactoryImpl scanF = ScanFactoryImpl.getInstance();
                scanF.addScanListeners(null, 1, scanEndp, version, false);
            } catch (AlreadyExistsException aee) {
                Trace.out("SCAN Listeners already exists: " + aee.getMessage());
                compEx.addException(aee, true);
            } catch (SoftwareModuleException sme) {
                Trace.out("Error while creating SCAN Listeners: " + sme.getMessage());
                compEx.addException(sme, false);
            }

            // GNS add - if required
            try {
                // String.valueOf turns a missing key into "null", so Boolean.valueOf yields false;
                // only "true" in any letter case enables GNS.
                boolean doAddGns = Boolean.valueOf(String.valueOf(configMap.get("GNS_CONF")).trim());

                if (doAddGns) {
                    String gnsAddrStr = configMap.get("GNS_ADDR_LIST");
                    String gnsDomStr = configMap.get("GNS_DOMAIN_LIST");

                    assertParam(gnsAddrStr, "GNS_ADDR_LIST", crsconfig_params);
                    // The domain list may be empty but not absent; an empty list creates GNS from
                    // the version alone, otherwise with the given domains.
                    assertParam(gnsDomStr, "GNS_DOMAIN_LIST", crsconfig_params, true); // null or valid str

                    VIPAddress gnsAddr = new VIPAddress(gnsAddrStr);
                    GNSFactoryImpl gnsF = GNSFactoryImpl.getInstance();
                    if (netw == null) {
                        if (naf == null) {
                            naf = NodeAppsFactoryImpl.getInstance();
                        }
                        netw = naf.getNetwork(String.valueOf(1));
                    }
                    GNSVIP gnsVip = gnsF.createVIP(gnsAddr, netw, version, true);
                    // gnsDomStr cannot be null here, because the nullOnly check above rejects
                    // null.
                    if (gnsDomStr.isEmpty()) {
                        gnsF.create(gnsVip, version);
                    } else {
                        gnsF.create(gnsVip, gnsDomStr);
                    }
                }
            } catch (AlreadyExistsException aee) {
                Trace.out("GNS already exists: " + aee.getMessage());
                compEx.addException(aee, true);
            } catch (SoftwareModuleException | VirtualIPException | VIPNotFoundException | NotExistsException e) {
                Trace.out("Error while creating GNS: " + e.getMessage());
                compEx.addException(e, false);
            }

            try {
                if (!isAsmClient) {
                    String diskGroup = configMap.get("CDATA_DISK_GROUP");
                    assertParam(diskGroup, "CDATA_DISK_GROUP", crsconfig_params);
                    // With CDATA_DISK_GROUP=DATA the password files are +DATA/orapwASM and
                    // +DATA/orapwASM_backup.
                    String pwFile = String.format("+%s/orapwASM", diskGroup);
                    String backPwFile = String.format("+%s/orapwASM_backup", diskGroup);
                    ASMFactoryImpl asmF = ASMFactoryImpl.getInstance();
                    asmF.createClusterASM(pwFile, backPwFile, null, -1, version, false);
                }
            } catch (AlreadyExistsException aee) {
                Trace.out("ASM already exists: " + aee.getMessage());
                compEx.addException(aee, true);
            } catch (SoftwareModuleException sme) {
                Trace.out("Error while creating ASM: " + sme.getMessage());
                compEx.addException(sme, false);
            }

            // MGMTDB Listener, only if MGMT_DB is true
            try {
                // Same parsing as GNS_CONF: an absent or non-"true" MGMT_DB value skips the
                // management listener.
                boolean doAddMgmt = Boolean.valueOf(String.valueOf(configMap.get("MGMT_DB")).trim());
                if (doAddMgmt) {
                    if (naf == null) {
                        naf = NodeAppsFactoryImpl.getInstance();
                    }
                    ListenerType lsnrType = ListenerType.MGMT_LISTENER;
                    String lsnrName = ResourceLiterals.MGMTLSNR.toString();
                    // The management listener is created with number 0 and no network
                    // classification, unlike the ASM listener.
                    naf.createListener(lsnrType, lsnrName, null, 0, null, version, false, null);
                }
            } catch (AlreadyExistsException aee) {
                Trace.out("MGMT Listener already exists: " + aee.getMessage());
                compEx.addException(aee, true);
            } catch (SoftwareModuleException sme) {
                Trace.out("Error while creating MGMT Listener:" + sme.getMessage());
                compEx.addException(sme, false);
            }

            try {
                // CHA, OC4J, CVU and CDP are each created in their own try block, so a failure in
                // one does not stop the others.
                CHAFactoryImpl chafact = CHAFactoryImpl.getInstance();
                chafact.createCHA(version, false);
            } catch (AlreadyExistsException aee) {
                Trace.out("CHA already exists: " + aee.getMessage());
                compEx.addException(aee, true);
            } catch (SoftwareModuleException sme) {
                Trace.out("Error while creating CHA: " + sme.getMessage());
                compEx.addException(sme, false);
            }

            try {
                OC4JFactoryImpl oc4jFac = OC4JFactoryImpl.getInstance();
                // The OC4J resource is traced as QOSM in the messages below.
                oc4jFac.createOC4J(version, true);
            } catch (AlreadyExistsException aee) {
                Trace.out("QOSM already exists: " + aee.getMessage());
                compEx.addException(aee, true);
            } catch (SoftwareModuleException sme) {
                Trace.out("Error while creating QOSM: " + sme.getMessage());
                compEx.addException(sme, false);
            }

            try {
                CVUFactoryImpl cvuFac = CVUFactoryImpl.getInstance();
                cvuFac.createCVU(version, true);
            } catch (AlreadyExistsException aee) {
                Trace.out("CVU already exists: " + aee.getMessage());
                compEx.addException(aee, true);
            } catch (SoftwareModuleException sme) {
                Trace.out("Error while creating CVU: " + sme.getMessage());
                compEx.addException(sme, false);
            }

            try {
                CdpFactory cdpF = CdpFactory.getInstance();
                cdpF.createCdp();
            } catch (AlreadyExistsException aee) {
                Trace.out("CDP already exists: " + aee.getMessage());
                compEx.addException(aee, true);
            } catch (SoftwareModuleException sme) {
                Trace.out("Error while creating CDP: " + sme.getMessage());
                compEx.addException(sme, false);
            }

            try {
                if (!isAsmClient) {
                    // Looks up CDATA_DISK_GROUP again, because the earlier copy was local to the
                    // cluster ASM block.
                    String oH = configMap.get("ORACLE_HOME");
                    String diskGroup = configMap.get("CDATA_DISK_GROUP");
                    String crsUser = configMap.get("ORACLE_OWNER");
                    assertParam(oH, "ORACLE_HOME", crsconfig_params);
                    assertParam(diskGroup, "CDATA_DISK_GROUP", crsconfig_params);
                    assertParam(crsUser, "ORACLE_OWNER", crsconfig_params);
                    // The disk group is created by the crsctl tool from ORACLE_HOME, owned by
                    // ORACLE_OWNER; missing values throw InvalidFileException, which is recorded
                    // with the tool's own errors.
                    CRSCTLUtil crsctl = new CRSCTLUtil(oH);
                    crsctl.createDiskgroup(diskGroup, crsUser);
                }
            } catch (CmdToolUtilException | InvalidFileException e) {
                Trace.out("Error while creating Diskgroup: " + e.getMessage());
                compEx.addException(e, false);
            }

            // Thrown only when getOperationIdentifier() is non-empty; otherwise the method returns
            // normally after every step has been tried.
            if (!compEx.getOperationIdentifier().isEmpty()) {
                // report the collected exceptions
                throw compEx;
            }

        } else {
            // A public entry without any ':' cannot be split into adapter and subnet, so nothing
            // is created.
            Trace.out("Invalid format: " + publicNet);
            throw new InvalidFileException(PrCnMsgID.MODEL_NETWORK_CONFIG_ERR, crsconfig_params, ResourceLiterals.NETWORK);
        }
    }

    /**
     * Performs one-time model start.
     *
     * @throws CompositeOperationException if there are errors
     */
    public void startModel() throws CompositeOperationException {
        // Collects the results of both start calls so that the second runs even when the first
        // fails.
        CompositeOperationException compEx = new CompositeOperationException();
        CRSFactoryImpl crsFactory = null;

        // 1. Start all network, vip, ons, listener, scan, gns, asm, diskgroup, mgmt listener, cha, cvu and cdp resources
        try {
            // filter by type, combined with OR
            crsFactory = CRSFactoryImpl.getInstance();
            // Every filter compares the resource TYPE attribute; single types use EQ, and all of
            // them are joined with OR.
            Filter netFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(), ResourceType.Network.NAME.toString());

            // Node VIP types are matched by a name prefix built from "ora.", the cluster VIP
            // literal, '_' and the net literal, AND a suffix of '.' plus the type literal.
            Filter vipFilter = crsFactory.getFilter(Filter.Comparator.STARTS_WITH, ResourceLiterals.TYPE.name(), "ora." + ResourceLiterals.CLUSTER_VIP.toString() +
                '_' +
                ResourceLiterals.NET.toString());
            Filter vipFilter2 = crsFactory.getFilter(Filter.Comparator.ENDS_WITH, ResourceLiterals.TYPE.name(), '.' +
                ResourceLiterals.TYPE.toString());
            vipFilter = crsFactory.getFilter(Filter.Operator.AND, vipFilter, vipFilter2);
            // finalFilter grows as a left-nested OR chain: each new type filter is ORed onto the
            // filter built so far.
            Filter finalFilter = crsFactory.getFilter(Filter.Operator.OR, netFilter, vipFilter);

            Filter onsFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(), ResourceType.ONS.NAME.toString());
            finalFilter = crsFactory.getFilter(Filter.Operator.OR, finalFilter, onsFilter);

            Filter listFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(), ResourceType.Listener.NAME.toString());
            finalFilter = crsFactory.getFilter(Filter.Operator.OR, finalFilter, listFilter);

            Filter scanFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(), ResourceType.ScanVIP.NAME.toString());
            finalFilter = crsFactory.getFilter(Filter.Operator.OR, finalFilter, scanFilter);

            // scanFilter, and later gnsFilter and asmFilter, are reused for a second and third
            // type once the previous filter has been folded into finalFilter.
            scanFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(), ResourceType.ScanListener.NAME.toString());
            finalFilter = crsFactory.getFilter(Filter.Operator.OR, finalFilter, scanFilter);

            Filter gnsFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(), ResourceType.GNSVIP.NAME.toString());
            finalFilter = crsFactory.getFilter(Filter.Operator.OR, finalFilter, gnsFilter);

            gnsFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(), ResourceType.GNS.NAME.toString());
            finalFilter = crsFactory.getFilter(Filter.Operator.OR, finalFilter, gnsFilter);

            Filter asmFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(), ResourceLiterals.ASM_TYPE.toString());
            finalFilter = crsFactory.getFilter(Filter.Operator.OR, finalFilter, asmFilter);

            asmFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(), ResourceType.ASMListener.NAME.toString());
            finalFilter = crsFactory.getFilter(Filter.Operator.OR, finalFilter, asmFilter);

            asmFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(), ResourceType.ASMNetwork.NAME.toString());
            finalFilter = crsFactory.getFilter(Filter.Operator.OR, finalFilter, asmFilter);

            Filter diskFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(), ResourceType.DiskGroup.NAME.toString());
            finalFilter = crsFactory.getFilter(Filter.Operator.OR, finalFilter, diskFilter);

            Filter mgmtListFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(), ResourceType.MgmtListener.NAME.toString());
            finalFilter = crsFactory.getFilter(Filter.Operator.OR, finalFilter, mgmtListFilter);

            Filter chaFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(), ResourceType.CHAD.NAME.toString());
            finalFilter = crsFactory.getFilter(Filter.Operator.OR, finalFilter, chaFilter);

            Filter cvuFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(), ResourceType.CVU.NAME.toString());
            finalFilter = crsFactory.getFilter(Filter.Operator.OR, finalFilter, cvuFilter);

            Filter cdpFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(), ResourceType.CDP.NAME.toString());
            finalFilter = crsFactory.getFilter(Filter.Operator.OR, finalFilter, cdpFilter);

            Trace.out("Final filter is: " + finalFilter.toString());
            // One start call covers every matching resource; "already running" is recorded with a
            // true flag, and other CRS failures with false.
            CRSFactoryImpl.startResources(finalFilter, null, null);
            Trace.out("All resources started successfully.");
        } catch (AlreadyRunningException e) {
            Trace.out("All resources are already running, not an error.");
            compEx.addException(e, true);
        } catch (CRSException e) {
            Trace.out("Operation failed: " + e.getMessage());
            compEx.addException(e, false);
        }
        // go on irrespective
        try {
            // qosm is started separately from the other resources
            if (crsFactory == null) {
                crsFactory = CRSFactoryImpl.getInstance();
            }
            Filter qosmFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(), ResourceType.QOSMServer.NAME.toString());
            // QOSM servers use the other startResources overload with its two extra flags, and
            // every failure here is recorded with a true flag.
            CRSFactoryImpl.startResources(qosmFilter, false, true, null, null);
        } catch (AlreadyRunningException | CRSException | CompositeOperationException e) {
            Trace.out("Operation failed: " + e.getMessage());
            compEx.addException(e, true);
        }

        if (!compEx.getOperationIdentifier().isEmpty()) {
            // report the collected exceptions
            throw compEx;
        }
    }

    /**
     * Checks the file through assertFile, then reads it line by line into a map; blank lines,
     * comment lines and lines without '=' are skipped.
     */
    private Map<String, String> parseCrsConfig(String crsconfig_params) throws InvalidFileException {
        NodeAppsFactoryImpl.assertFile(crsconfig_params, true, true, true, false);

        // lines are "KEY=VALUE"
        Map<String, String> configMap = new HashMap<String, String>();

        // The path is trimmed before use, and try-with-resources closes the reader on both normal
        // and failed reads.
        try (BufferedReader br = Files.newBufferedReader(Paths.get(crsconfig_params.trim()))) {
            String line = null;
            String key = null;
            String val = null;
            int eqIx = -1;
            int poundIx = -1;
            int length = 0;

            // line by line
            while ((line = br.readLine()) != null) {
                // process the line - trim and skip empty lines
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }

                // Anything after "#" is comment. Skip them.
                poundIx = line.indexOf('#');
                // Any '#' counts as a comment start, even inside a quoted value: K='a#b' becomes
                // K='a, and the value is then a.
                if (poundIx == 0) {
                    Trace.out("Skipping comment: " + line);
                    continue;
                } else if (poundIx > 0) { 
                    // Format: LANGUAGE="en"  # Language for the crsconfig_lang.sh for CRS.
                    Trace.out("Removing comment from line: " + line);
                    line = line.substring(0, poundIx).trim();
                }

                // the lines we care about has "=" - anything else, skip it
                eqIx = line.indexOf("=");
                if (eqIx == -1) {
                    Trace.out("Skipping non-valid line: " + line);
                    continue;
                }

                // it's a valid line at this point
                Trace.out("Parsing line: " + line);
                // Key and value are split at the first '=' only; the key is not trimmed, so "A =b"
                // stores key "A ", and later '=' signs stay in the value.
                key = line.substring(0, eqIx);
                val = line.substring(eqIx); // this will still have '=' sign
                length = val.length();

                // "KEY=" stores an empty string, not null, so assertParam rejects the key as empty
                // unless the key may be empty (nullOnly).
                if (length == 1) { // "=" sign
                    configMap.put(key, ""); // no value, so put empty string instead
                    continue;
                }

                int beginIx = 1, endIx = length;

                // For K='abc', val is ='abc' with length 6, so beginIx 2 and endIx 5 give abc;
                // double quotes are not removed, which is why adapter names are stripped of them
                // later.
                if (val.charAt(1) == "'".charAt(0)) { // if next char after '=' is a single quote - remove that
                    Trace.out("Remove left single quote");
                    beginIx = 2; // so get everything starting from 2
                }
                // The length > 2 guard keeps K=' safe: val is =' of length 2, beginIx becomes 2
                // and endIx stays 2, giving an empty string.
                if ((length > 2) && (val.charAt(length - 1) == "'".charAt(0))) { //if last char of val is a single quote
                    Trace.out("Remove right single quote");
                    endIx = length - 1; // so get everything up to there
                }

                // strip the '=' sign and surrounding single quotes
                String mVal = val.substring(beginIx, endIx);

                // we got key and value now
                Trace.out("Put into configMap, key=%s, val=%s", key, mVal);
                // A key that appears twice keeps the value from its later line.
                configMap.put(key, mVal);
            } // while

            return configMap;
        } catch (IOException e) {
            Trace.out("Error while reading crsconfig_params: " + e.getMessage());
            // Read failures are wrapped as InvalidFileException, so callers only need to handle
            // the file-format exception type.
            throw new InvalidFileException(e);
        }
    }

    /**
     * Default check: both null and empty values are rejected.
     */
    private void assertParam(final String value, final String paramName, final String crsconfig_params) throws InvalidFileException {
        assertParam(value, paramName, crsconfig_params, false);
    }

    /**
     * With nullOnly set, only null is rejected and an empty string passes; otherwise both null and
     * empty fail with the same message, naming the parameter and the file.
     */
    private void assertParam(final String value, final String paramName, final String crsconfig_params, final boolean nullOnly) throws InvalidFileException {
        if (nullOnly && value == null) // empty str passes this
        {
            throw new InvalidFileException(PrCnMsgID.MODEL_EMPTY_NULL_PARAMETER, paramName, crsconfig_params);
        }

        if (!nullOnly && (value == null || value.isEmpty())) // empty str and null not allowed
        {
            throw new InvalidFileException(PrCnMsgID.MODEL_EMPTY_NULL_PARAMETER, paramName, crsconfig_params);
        }
    }
}
