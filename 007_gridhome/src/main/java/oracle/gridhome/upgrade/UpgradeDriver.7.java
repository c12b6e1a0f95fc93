package oracle.gridhome.upgrade;

import java.util.EnumMap;
import java.util.List;
import oracle.cluster.database.OracleGroupsEnum;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.gridhome.repository.ACE;
import oracle.gridhome.repository.ACEException;
import oracle.gridhome.repository.BaseImageType;
import oracle.gridhome.repository.EntityAlreadyExistsException;
import oracle.gridhome.repository.EntityNotExistsException;
import oracle.gridhome.repository.HolderException;
import oracle.gridhome.repository.HolderFactory;
import oracle.gridhome.repository.HolderType;
import oracle.gridhome.repository.ImageException;
import oracle.gridhome.repository.ImageFactory;
import oracle.gridhome.repository.ImageState;
import oracle.gridhome.repository.ImageType;
import oracle.gridhome.repository.ImageTypeException;
import oracle.gridhome.repository.ImageTypeFactory;
import oracle.gridhome.repository.OSUserException;
import oracle.gridhome.repository.OSUserFactory;
import oracle.gridhome.repository.RepositoryException;
import oracle.gridhome.repository.RoleException;
import oracle.gridhome.repository.RoleFactory;
import oracle.gridhome.repository.SiteAccessType;
import oracle.gridhome.repository.SiteException;
import oracle.gridhome.repository.SiteFactory;
import oracle.gridhome.repository.SiteType;
import oracle.gridhome.repository.Holder;
import oracle.gridhome.repository.Image;
import oracle.gridhome.repository.OSUser;
import oracle.gridhome.repository.Privilege;
import oracle.gridhome.repository.Role;
import oracle.gridhome.repository.Site;
import oracle.gridhome.resources.PrGrMsgID;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.database.ConfigurationException;
import oracle.ops.mgmt.trace.Trace;

/**
 * Copies repository 18 holders, sites, roles, users and images into the current repository, using
 * the static factories below. Every copy method calls these factories, so they must be set before
 * any of the methods runs. Call copyRoles18 before copyUsers18 and copyImages18, because those two
 * look roles up and never create them.
 */
public class UpgradeDriver
{
    
    /**
     * Each of these starts as null. copyHolders18 uses hFact, copySites18 uses sFact, and
     * copyRoles18 uses rFact. copyUsers18 uses rFact and uFact, and copyImages18 uses rFact,
     * uFact, iFact and itFact.
     */
    private static HolderFactory hFact = null;      // current holder factory
    private static SiteFactory   sFact = null;      // current site factory
    private static RoleFactory   rFact = null;      // current role factory
    private static OSUserFactory uFact = null;      // current user factory
    private static ImageFactory  iFact = null;      // current image factory
    private static ImageTypeFactory itFact = null;  // current imageType factory

    /**
     * If the old holder list cannot be read, the method stops at once. If a single holder fails,
     * its error is recorded and the loop goes on, so one bad holder does not stop the others.
     */
    public static void copyHolders18(oracle.gridhome.repository18.HolderFactory oldHFact)
        throws RepositoryException
    {
        Trace.out("Copying holders");
        // Collects one entry per failed holder. It stays empty when every holder copies, and also
        // when the old list is empty.
        StringBuilder err = new StringBuilder("");
        List<oracle.gridhome.repository18.Holder> hList = null;
        try {
            hList = oldHFact.fetchAllHolders();
        } catch (oracle.gridhome.repository18.HolderException
                 | oracle.gridhome.repository18.RepositoryException e) {
            Trace.out("%s: %s", e.getClass(), e.getMessage());
            throw new RepositoryException(e.getMessage());
        }
        for (oracle.gridhome.repository18.Holder h : hList) {
            try {
                Trace.out("  Holder %s", h.toString());
                Version ver = h.getVersion();
                String creator = h.getCreator();
                java.util.Date date = h.getCreationTime();
                String enumStr = h.getHolderType().toString();
                // Maps the type by constant name, so the current HolderType needs a constant with
                // the same name as the 18 one.
                HolderType hType = HolderType.getEnumMember(enumStr);
                List<ACE> aces = upgradeACEs18(h.getACEList());
                // A holder is built from its type alone. Every other field is then copied over,
                // and the result is written with updateHolder.
                Holder holder = hFact.buildHolder(hType);
                holder.setCreator(creator);
                holder.setVersion(ver);
                holder.setCreationTime(date);
                holder.setACEList(aces);
                hFact.updateHolder(holder);
            } catch (ACEException
                     | HolderException e) {
                Trace.out("%s: %s", e.getClass().getSimpleName(), e.getMessage());
                // Each entry is a line separator followed by "holder: message". So two failed
                // holders give two separated entries, and the message always starts with a
                // separator.
                err.append(ResourceLiterals.LINESEP).append(h.toString()).append(": ").append(e.getMessage());
            } catch (oracle.gridhome.repository18.ACEException
                     | oracle.gridhome.repository18.HolderException e) {
                Trace.out("%s: %s", e.getClass(), e.getMessage());
                err.append(ResourceLiterals.LINESEP).append(h.toString()).append(": ").append(e.getMessage());
            } catch (oracle.gridhome.repository18.StoreException e) {
                Trace.out("repository18.StoreException: %s", e.getMessage());
                err.append(ResourceLiterals.LINESEP).append(h.toString()).append(": ").append(e.getMessage());
            }
        }
        // This is thrown only after the loop. Holders that copied before or after a failure stay
        // written even though the method fails.
        if (err.length()>0) {
            Trace.out("Throwing exception with concatenated errors");
            throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Holder", err.toString());
        }
    }

    /**
     * Uses the same abort-or-collect pattern as copyHolders18. One difference: a site whose
     * version cannot be read gets a fixed version instead of failing.
     */
    public static void copySites18(oracle.gridhome.repository18.SiteFactory oldSFact)
        throws RepositoryException
    {
        Trace.out("Copying sites");
        StringBuilder err = new StringBuilder("");
        List<oracle.gridhome.repository18.Site> sList = null;
        try {
            sList = oldSFact.fetchAllSites();
        } catch (oracle.gridhome.repository18.RepositoryException
                 | oracle.gridhome.repository18.SiteException e) {
            Trace.out("%s: %s", e.getClass(), e.getMessage());
            throw new RepositoryException(e.getMessage());
        }
        for (oracle.gridhome.repository18.Site s : sList)  {
          try {
            Trace.out("  Site %s", s.toString());
            Version ver;
            try {
                ver = s.getVersion();
            } catch (oracle.gridhome.repository18.StoreException e) {
                Trace.out("repository18.StoreException: %s", e.getMessage());
                // Only a StoreException whose message contains PRGR-109 is tolerated here, and the
                // site then gets version 18.0.0.0.0. Any other StoreException is rethrown and
                // recorded for this site by the outer catch.
                if (e.getMessage().contains("PRGR-109")) {
                    Trace.out("Manually setting the version");
                    ver = Version.getVersion("18.0.0.0.0");
                } else {
                    throw e;
                }
            }
            String creator = s.getCreator();
            java.util.Date date = s.getCreationTime();
            String name = s.getSiteName();
            String enumStr = s.getSiteType().toString();
            // Maps the site type by constant name. The same applies to the access type further
            // down.
            SiteType sType = SiteType.getEnumMember(enumStr);
            boolean isAux = s.isAuxiliary();
            boolean isRHPEnabled = s.isRHPEnabled();
            boolean isStandalone = s.isStandAlone();
            boolean isManaged = s.isManaged();
            boolean acfsAvail = s.isACFSAvailable();
            boolean hasNFSServ = s.hasNFSServer();
            boolean hasNFSClient = s.hasNFSClient();
            boolean enabled = s.isEnabled();
            String hostName = s.getHostName();
            String port = s.getPort();
            String guid = s.getClusterGUID();
            String ghcVer = s.getghcVersion();
            String subnet = s.getSubnet();
            String dgName = s.getDiskGroupName();
            String user = s.getCRSUser();
            List<String> imgList = s.getImageList();
            int osCfgFreq = s.getOsconfigCollectFreq();
            int retainCopies = s.getRetainCopies();
            String gnsDiscovery = s.getGNSDiscoveryString();
            List<String> imgSrsList = s.getImageSeriesList();
            String bkpTime = s.getBackupTime();
            enumStr = s.getSiteAccessType().toString();
            SiteAccessType siteAccessTyp = SiteAccessType.getEnumMember(enumStr);
            boolean bkpEnabled = s.isBackupEnabled();
            int policyTyp = s.getPolicyType();
            String gnsSubdomain = s.getGNSSubdomain();
            long osCfgID = s.getOSCfgID();
            boolean isUnregPeer = s.isUnregisteredPeer();
            List<String> imgTypList = s.getImageTypeList();
            long osCfgJobID = s.getOsconfigJobID();
            // The site is keyed by its name. Every value read above is written back unchanged
            // before updateSite.
            Site site = sFact.buildSite(name);
            site.setCreator(creator);
            site.setVersion(ver);
            site.setCreationTime(date);
            site.setSiteType(sType);
            site.setAuxiliary(isAux);
            site.setIsRHPEnabled(isRHPEnabled);
            site.setIsStandAlone(isStandalone);
            site.setIsManaged(isManaged);
            site.setACFSAvailable(acfsAvail);
            site.setHasNFSServer(hasNFSServ);
            site.setHasNFSClient(hasNFSClient);
            site.setEnabled(enabled);
            site.setHostName(hostName);
            site.setPort(port);
            site.setClusterGUID(guid);
            site.setghcVersion(ghcVer);
            site.setSubnet(subnet);
            site.setDiskGroupName(dgName);
            site.setCRSUser(user);
            site.setImageList(imgList);
            site.setOsconfigCollectFreq(osCfgFreq);
            site.setRetainCopies(retainCopies);
            site.setGNSDiscoveryString(gnsDiscovery);
            site.setImageSeriesList(imgSrsList);
            site.setBackupTime(bkpTime);
            site.setSiteAccessType(siteAccessTyp);
            site.setIsBackupEnabled(bkpEnabled);
            site.setPolicyType(policyTyp);
            site.setGNSSubdomain(gnsSubdomain);
            site.setOSCfgID(osCfgID);
            site.setUnregisteredPeer(isUnregPeer);
            site.setImageTypeList(imgTypList);
            site.setOsconfigJobID(osCfgJobID);
            sFact.updateSite(site);
          } catch (ConfigurationException
                   | EntityNotExistsException
                   | RepositoryException
                   | SiteException e) {
              Trace.out("%s: %s", e.getClass().getSimpleName(), e.getMessage());
              err.append(ResourceLiterals.LINESEP).append(s.toString()).append(": ").append(e.getMessage());
          } catch (oracle.gridhome.repository18.SiteException e) {
              Trace.out("repository18.SiteException: %s", e.getMessage());
              err.append(ResourceLiterals.LINESEP).append(s.toString()).append(": ").append(e.getMessage());
          } catch (oracle.gridhome.repository18.StoreException e) {
              Trace.out("repository18.StoreException: %s", e.getMessage());
              err.append(ResourceLiterals.LINESEP).append(s.toString()).append(": ").append(e.getMessage());
          }
        }
        if (err.length()>0) {
            Trace.out("Throwing exception with concatenated errors");
            throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Site", err.toString());
        }
    }

    /**
     * Copies roles together with their parent roles, child roles and privileges. A role may refer
     * to another role that has not been copied yet, so missing referenced roles are created on
     * demand.
     */
    public static void copyRoles18(oracle.gridhome.repository18.RoleFactory oldRFact)
        throws RepositoryException
    {
        Trace.out("Copying roles");
        StringBuilder err = new StringBuilder("");
        List<oracle.gridhome.repository18.Role> rList = null;
        try {
            rList = oldRFact.fetchAllRoles();
        } catch (oracle.gridhome.repository18.RepositoryException
                 | oracle.gridhome.repository18.RoleException e) {
            Trace.out("%s: %s", e.getClass(), e.getMessage());
            throw new RepositoryException(e.getMessage());
        }
        for (oracle.gridhome.repository18.Role r : rList) {
            try {
                Trace.out("  Role %s", r.toString());
                Version ver = r.getVersion();
                String creator = r.getCreator();
                java.util.Date date = r.getCreationTime();
                String name = r.getRoleName();
                List<oracle.gridhome.repository18.Role> oldPRoles = r.getParentRoles();
                List<oracle.gridhome.repository18.Role> oldRoles = r.getRoles();
                List<oracle.gridhome.repository18.Privilege> oldPrivs = r.getPrivileges();
                List<Role> pRoles = new java.util.ArrayList<>(oldPRoles.size());
                List<Role> roles = new java.util.ArrayList<>(oldRoles.size());
                List<Privilege> privs = new java.util.ArrayList<>(oldPrivs.size());
                for (oracle.gridhome.repository18.Role pR : oldPRoles) {
                    Role auxRole;
                    try {
                        // Fetch or create: a referenced role that is not yet in the current
                        // repository is stored as a bare role with only its name. This way links
                        // work whatever order the roles arrive in.
                        auxRole = rFact.fetchRole(pR.getRoleName());
                    } catch (EntityNotExistsException e) {
                        auxRole = rFact.buildRole(pR.getRoleName());
                        rFact.storeRole(auxRole);
                    }
                    pRoles.add(auxRole);
                }
                for (oracle.gridhome.repository18.Role rl : oldRoles) {
                    Role auxRole;
                    try {
                        auxRole = rFact.fetchRole(rl.getRoleName());
                    } catch (EntityNotExistsException e) {
                        auxRole = rFact.buildRole(rl.getRoleName());
                        rFact.storeRole(auxRole);
                    }
                    roles.add(auxRole);
                }
                for (oracle.gridhome.repository18.Privilege p : oldPrivs) {
                    String enumStr = p.toString();
                    // Maps the privilege by constant name. A name with no match in the current
                    // Privilege affects only this role.
                    privs.add(Privilege.getEnumMember(enumStr));
                }
                // An earlier iteration may already have stored a bare role with this name, as a
                // parent or child of another role. The full role, with all its fields, is written
                // with updateRole.
                Role role = rFact.buildRole(name);
                role.setCreator(creator);
                role.setVersion(ver);
                role.setCreationTime(date);
                role.setParentRoles(pRoles);
                role.setRoles(roles);
                role.setPrivileges(privs);
                rFact.updateRole(role);
            } catch (ACEException
                     | EntityAlreadyExistsException
                     | RepositoryException
                     | RoleException
                     | oracle.gridhome.repository18.ACEException e) {
                Trace.out("%s: %s", e.getClass(), e.getMessage());
                err.append(ResourceLiterals.LINESEP).append(r.toString()).append(": ").append(e.getMessage());
            } catch (oracle.gridhome.repository18.RoleException e) {
                Trace.out("repository18.RoleException: %s", e.getMessage());
                err.append(ResourceLiterals.LINESEP).append(r.toString()).append(": ").append(e.getMessage());
            } catch (oracle.gridhome.repository18.StoreException e) {
                Trace.out("repository18.StoreException: %s", e.getMessage());
                err.append(ResourceLiterals.LINESEP).append(r.toString()).append(": ").append(e.getMessage());
            }
        }
        if (err.length()>0) {
            Trace.out("Throwing exception with concatenated errors");
            throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Role", err.toString());
        }
    }

    /**
     * Uses the same abort-or-collect pattern. Roles are only fetched here, never created, so a
     * user whose role is not in the current repository is recorded as failed and is not written.
     */
    public static void copyUsers18(oracle.gridhome.repository18.OSUserFactory oldUFact)
        throws RepositoryException
    {
        Trace.out("Copying users");
        StringBuilder err = new StringBuilder("");
        List<oracle.gridhome.repository18.OSUser> uList = null;
        try {
            uList = oldUFact.fetchAllUsers();
        } catch (oracle.gridhome.repository18.OSUserException
                 | oracle.gridhome.repository18.RepositoryException e) {
            Trace.out("%s: %s", e.getClass(), e.getMessage());
            throw new RepositoryException(e.getMessage());
        }
        for (oracle.gridhome.repository18.OSUser u : uList) {
            try {
                Trace.out("  User %s", u.toString());
                Version ver = u.getVersion();
                String creator = u.getCreator();
                java.util.Date date = u.getCreationTime();
                String name = u.getUserName();
                boolean builtIn = u.isBuiltIn();
                List<oracle.gridhome.repository18.Role> oldRoles = u.getRoles();
                // Sized to the old list. An empty role list gives a user with no roles.
                List<Role> roles = new java.util.ArrayList<>(oldRoles.size());
                for (oracle.gridhome.repository18.Role r : oldRoles) {
                    roles.add(rFact.fetchRole(r.getRoleName()));
                }
                String email = u.getEmailAddress();
                String rhpUsr = u.getRHPUserName();
                boolean isRestUsr = u.isRestUser();
                OSUser user = uFact.buildUser(name);
                user.setCreator(creator);
                user.setVersion(ver);
                user.setCreationTime(date);
                user.setBuiltIn(builtIn);
                user.setRoles(roles);
                user.setEmailAddress(email);
                user.setRHPUserName(rhpUsr);
                user.setRestUser(isRestUsr);
                uFact.updateUser(user);
            } catch (EntityNotExistsException
                     | OSUserException
                     | RepositoryException
                     | RoleException e) {
                Trace.out("%s: %s", e.getClass().getSimpleName(), e.getMessage());
                err.append(ResourceLiterals.LINESEP).append(u.toString()).append(": ").append(e.getMessage());
            } catch (oracle.gridhome.repository18.OSUserException e) {
                Trace.out("repository18.OSUserException: %s", e.getMessage());
                err.append(ResourceLiterals.LINESEP).append(u.toString()).append(": ").append(e.getMessage());
            } catch (oracle.gridhome.repository18.StoreException e) {
                Trace.out("repository18.StoreException: %s", e.getMessage());
                err.append(ResourceLiterals.LINESEP).append(u.toString()).append(": ").append(e.getMessage());
            }
        }
        if (err.length()>0) {
            Trace.out("Throwing exception with concatenated errors");
            throw new RepositoryException(PrGrMsgID.UPG_FAILED, "OSUser", err.toString());
        }
    }

    /**
     * Uses the same abort-or-collect pattern. An image needs its type, its owner and its roles to
     * exist already in the current repository. If one is missing, only that image fails.
     */
    public static void copyImages18(oracle.gridhome.repository18.ImageFactory oldIFact)
        throws RepositoryException
    {
        Trace.out("Copying images");
        StringBuilder err = new StringBuilder("");
        List<oracle.gridhome.repository18.Image> iList = null;
        try {
            iList = oldIFact.fetchAllImages();
        } catch (oracle.gridhome.repository18.ImageException
                 | oracle.gridhome.repository18.RepositoryException e) {
            Trace.out("%s: %s", e.getClass(), e.getMessage());
            throw new RepositoryException(e.getMessage());
        }
        for (oracle.gridhome.repository18.Image i : iList) {
          try {
            Trace.out("  Image %s", i.toString());
            Version ver = i.getVersion(); 
            String creator = i.getCreator();
            java.util.Date date = i.getCreationTime();
            String name = i.getImageName();
            String site = i.getSiteName();
            List<String> patchList = i.getPatchesList();
            List<String> bugNumList = i.getBugNumbersList();
            boolean onACFS = i.isOnACFS();
            String prevImage = i.getPrevImage();
            String homePath = i.getHomePath();
            String enumStr = i.getImageState().toString();
            ImageState state = ImageState.getEnumMember(enumStr);
            enumStr = i.getImageType().toString();
            // Looks the image type up in the current repository by the old type's name, rather
            // than mapping it as an enum.
            ImageType imgType = itFact.fetchImageType(enumStr);
            int size = i.getImageSize();
            String dg = i.getDiskGroup();
            String vol = i.getVolume();
            Version imgVer = i.getdbswVersion();
            // Matches the owner by user name against users already copied by copyUsers18.
            OSUser owner = uFact.fetchUser(i.getOwner().getUserName());
            boolean complete = i.isComplete();
            String plat = i.getPlatform();
            List<oracle.gridhome.repository18.Role> oldRoles = i.getRoles();
            List<Role> roles = new java.util.ArrayList<>(oldRoles.size());
            for (oracle.gridhome.repository18.Role r : oldRoles) {
                roles.add(rFact.fetchRole(r.getRoleName()));
            }
            // Access entries are converted the same way as for holders.
            List<ACE> aces = upgradeACEs18(i.getACEList());
            EnumMap<OracleGroupsEnum, String> groups = i.getGroups();
            String origSite = i.getInstantiatedFromSite();
            boolean markedForDelete = i.isMarkedForDelete();
            String engrSysVer = i.getImgVersion();
            Image image = iFact.buildImage(name);
            image.setCreator(creator);
            image.setVersion(ver);
            image.setCreationTime(date);
            image.setSiteName(site);
            image.setRoles(roles);
            image.setACEList(aces);
            image.setPatchesList(patchList);
            image.setBugNumbersList(bugNumList);
            image.setIsOnACFS(onACFS);
            image.setPrevImage(prevImage);
            image.setHomePath(homePath);
            image.setImageState(state);
            image.setImageType(imgType);
            image.setImageSize(size);
            image.setDiskGroup(dg);
            image.setVolume(vol);
            // The software version is copied only when it is present and the type is not based on
            // SOFTWARE. An image with no type still gets it.
            if (imgVer!=null && (imgType==null || imgType.getBaseType()!= BaseImageType.SOFTWARE)) {
                image.setdbswVersion(imgVer);
            }
            image.setOwner(owner);
            image.setComplete(complete);
            image.setPlatform(plat);
            image.setGroups(groups);
            image.setInstantiatedFromSite(origSite);
            image.setIsMarkedForDelete(markedForDelete);
            image.setImgVersion(engrSysVer);
            iFact.updateImage(image);
          } catch (ACEException
                   | EntityNotExistsException
                   | ImageException
                   | ImageTypeException
                   | OSUserException
                   | RepositoryException
                   | RoleException e) {
              Trace.out("%s: %s", e.getClass().getSimpleName(), e.getMessage());
              err.append(ResourceLiterals.LINESEP).append(i.toString()).append(": ").append(e.getMessage());
          } catch (oracle.gridhome.repository18.ACEException
                   | oracle.gridhome.repository18.ImageException
                   | oracle.gridhome.repository18.OSUserException e) {
              Trace.out("%s: %s", e.getClass(), e.getMessage());
              err.append(ResourceLiterals.LINESEP).append(i.toString()).append(": ").append(e.getMessage());
          } catch (oracle.gridhome.repository18.StoreException e) {
              Trace.out("repository18.StoreException: %s", e.getMessage());
              err.append(ResourceLiterals.LINESEP).append(i.toString()).append(": ").append(e.getMessage());
          }
        }
        if (err.length()>0) {
            Trace.out("Throwing exception with concatenated errors");
            throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Image", err.toString());
        }
    }

}
