package oracle.gridhome.upgrade;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import oracle.cluster.common.ClusterClassification;
import oracle.cluster.common.ClusterMode;
import oracle.cluster.common.ClusterType;
import oracle.cluster.database.OracleGroupsEnum;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.gridhome.repository.ACE;
import oracle.gridhome.repository.ACEException;
import oracle.gridhome.repository.ACEFactory;
import oracle.gridhome.repository.ACEType;
import oracle.gridhome.repository.BaseImageType;
import oracle.gridhome.repository.EntityNotExistsException;
import oracle.gridhome.repository.ImageException;
import oracle.gridhome.repository.ImageFactory;
import oracle.gridhome.repository.ImageSeriesException;
import oracle.gridhome.repository.ImageSeriesFactory;
import oracle.gridhome.repository.ImageState;
import oracle.gridhome.repository.ImageType;
import oracle.gridhome.repository.ImageTypeException;
import oracle.gridhome.repository.ImageTypeFactory;
import oracle.gridhome.repository.OSUserException;
import oracle.gridhome.repository.OSUserFactory;
import oracle.gridhome.repository.RepositoryException;
import oracle.gridhome.repository.RoleException;
import oracle.gridhome.repository.RoleFactory;
import oracle.gridhome.repository.StorageType;
import oracle.gridhome.repository.WorkingCopyFactory;
import oracle.gridhome.resources.PrGrMsgID;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.trace.Trace;

public class UpgradeDriver
{
  /**
   * Factories of the current repository. Every copy method calls them without a null check, so
   * they must refer to usable factories before any copy runs.
   */
  private static ACEFactory aFact = null;
  private static RoleFactory rFact = null;
  private static OSUserFactory uFact = null;
  private static ImageFactory iFact = null;
  private static ImageSeriesFactory isFact = null;
  private static WorkingCopyFactory wcFact = null;
  private static ImageTypeFactory itFact = null;

  //
  // Note: Catching generic exceptions in current repository to avoid repeated code
  //
  public static void copyUsers12201(oracle.gridhome.repository12201.OSUserFactory oldUFact)
    throws RepositoryException
  {
    Trace.out("Copying users");

    StringBuilder err = new StringBuilder("");
    List<oracle.gridhome.repository12201.OSUser> uList = null;

    // read old objects
    try
    {
      // A failure to read the old list aborts the whole copy before anything is written. Only the
      // message is carried over; the original exception is not kept as a cause.
      uList = oldUFact.fetchAllUsers();
    }
    catch (oracle.gridhome.repository12201.OSUserException | oracle.gridhome.repository12201.RepositoryException e)
    {
      Trace.out("%s: %s", e.getClass(), e.getMessage());
      throw new RepositoryException(e.getMessage());
    }

    // copy them to current repository
    for (oracle.gridhome.repository12201.OSUser u : uList)
    {
      try
      {
        Trace.out("  User %s", u.toString());

        // fetch data
        Version ver = u.getVersion();
        String creator = u.getCreator();
        Date date = u.getCreationTime();
        String name = u.getUserName();
        boolean builtIn = u.isBuiltIn();

        List<oracle.gridhome.repository12201.Role> oldRoles = u.getRoles();
        // The list is sized to the old role count and keeps the old order. A role missing from the
        // current repository fails this user only.
        List<oracle.gridhome.repository.Role> roles = new ArrayList<oracle.gridhome.repository.Role>(oldRoles.size());
        for (oracle.gridhome.repository12201.Role r : oldRoles)
          roles.add(rFact.fetchRole(r.getRoleName()));

        String email = u.getEmailAddress();

        // populate new object
        oracle.gridhome.repository.OSUser user = uFact.buildUser(name);
        user.setCreator(creator);
        user.setVersion(ver);
        user.setCreationTime(date);
        user.setBuiltIn(builtIn);
        user.setRoles(roles);
        user.setEmailAddress(email);        

        // Each user is written one at a time, so this user stays stored even if later users fail.
        uFact.updateUser(user);
      }
      catch (EntityNotExistsException | OSUserException | RepositoryException | RoleException e)
      {
        Trace.out("%s: %s", e.getClass().getSimpleName(), e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(u.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.OSUserException e)
      {
        Trace.out("repository12201.OSUserException: %s", e.getMessage());        
        err.append(ResourceLiterals.LINESEP).append(u.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.StoreException e)
      {        
        Trace.out("repository12201.StoreException: %s", e.getMessage());        
        err.append(ResourceLiterals.LINESEP).append(u.toString()).append(": ").append(e.getMessage());
      }
    }

    // All per-user failures are reported in one exception. The detail text starts with a
    // separator, e.g. with two failures it is LINESEP + "userA: msgA" + LINESEP + "userB: msgB".
    // Only the checked exceptions caught above are collected; any other exception ends the loop at
    // once and skips this report.
    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "OSUser", err.toString());
    }
  }

  /**
   * Copies images into the current repository. The owner is fetched by user name and the roles by
   * role name from the current repository, so users and roles must be there before this runs.
   * Per-image failures are collected and thrown together once the loop ends, as in copyUsers12201.
   */
  public static void copyImages12201(oracle.gridhome.repository12201.ImageFactory oldIFact)
    throws RepositoryException
  {
    Trace.out("Copying images");

    StringBuilder err = new StringBuilder("");
    List<oracle.gridhome.repository12201.Image> iList = null;

    // read old objects
    try
    {
      iList = oldIFact.fetchAllImages();
    }
    catch (oracle.gridhome.repository12201.ImageException | oracle.gridhome.repository12201.RepositoryException e)
    {
      Trace.out("%s: %s", e.getClass(), e.getMessage());
      throw new RepositoryException(e.getMessage());
    }


    // copy them to current repository
    for (oracle.gridhome.repository12201.Image i : iList)
    {
      try
      {
        Trace.out("  Image %s", i.toString());

        // fetch data
        Version ver = i.getVersion();
        String creator = i.getCreator();
        Date date = i.getCreationTime();
        String name = i.getImageName();
        String site = i.getSiteName();        
        List<String> patchList = i.getPatchesList();
        List<String> bugNumList = i.getBugNumbersList();
        boolean onACFS = i.isOnACFS();        
        String prevImage = i.getPrevImage();
        String homePath = i.getHomePath();

        // The state crosses between repositories by enum constant name, so the current ImageState
        // needs a member with the same name as the old one.
        String enumStr = i.getImageState().toString();
        ImageState state = ImageState.getEnumMember(enumStr);

        enumStr = i.getImageType().toString();
        // Unlike the state, the type is read from the current repository by name rather than
        // mapped as an enum constant, so a matching image type must exist there.
        ImageType imgType = itFact.fetchImageType(enumStr);

        int size = i.getImageSize();

        String dg = i.getDiskGroup();
        String vol = i.getVolume();

        Version imgVer = i.getdbswVersion();

        // The owner is fetched from the current repository, not copied, so the image points to the
        // user record that copyUsers12201 wrote.
        oracle.gridhome.repository.OSUser owner = uFact.fetchUser(i.getOwner().getUserName());

        boolean complete = i.isComplete();        
        String plat = i.getPlatform();

        List<oracle.gridhome.repository12201.Role> oldRoles = i.getRoles();
        List<oracle.gridhome.repository.Role> roles = new ArrayList<oracle.gridhome.repository.Role>(oldRoles.size());
        for (oracle.gridhome.repository12201.Role r : oldRoles)
          roles.add(rFact.fetchRole(r.getRoleName()));

        // An ACEException from either repository ends up in the per-image error list. It does not
        // stop the loop.
        List<ACE> aces = upgradeACEs12201(i.getACEList());
        EnumMap<OracleGroupsEnum, String> groups = i.getGroups();

        // populate new object
        oracle.gridhome.repository.Image image = iFact.buildImage(name);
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
        // set the dbsw version only if it is non-null and the image type
        // is not a software image type
        if (imgVer != null)
          if (imgType == null || imgType.getBaseType() != BaseImageType.SOFTWARE)
            image.setdbswVersion(imgVer);
        image.setOwner(owner);
        image.setComplete(complete);        
        image.setPlatform(plat);
        image.setGroups(groups);

        iFact.updateImage(image);
      }
      catch (ACEException | EntityNotExistsException | ImageException | ImageTypeException | OSUserException | RepositoryException | RoleException e)
      {
        Trace.out("%s: %s", e.getClass().getSimpleName(), e.getMessage());
        // The entry is keyed by the old image's toString, matching the format used for users.
        err.append(ResourceLiterals.LINESEP).append(i.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.ACEException | oracle.gridhome.repository12201.ImageException | oracle.gridhome.repository12201.OSUserException e)
      {
        Trace.out("%s: %s", e.getClass(), e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(i.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.StoreException e)
      {
        Trace.out("repository12201.StoreException: %s", e.getMessage());        
        err.append(ResourceLiterals.LINESEP).append(i.toString()).append(": ").append(e.getMessage());
      }
    }

    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Image", err.toString());
    }
  }

  /**
   * Copies image series into the current repository. Member images and subscribed users are looked
   * up by name in the current repository, so users and images must be copied first. A series whose
   * lookup fails is recorded and skipped, and the remaining series are still copied.
   */
  public static void copySeries12201(oracle.gridhome.repository12201.ImageSeriesFactory oldISFact)
    throws RepositoryException
  {
    Trace.out("Copying image series");

    StringBuilder err = new StringBuilder("");
    List<oracle.gridhome.repository12201.ImageSeries> isList = null;

    // read old objects
    try
    {
      isList = oldISFact.fetchAllImageSeries();
    }
    catch (oracle.gridhome.repository12201.ImageSeriesException | oracle.gridhome.repository12201.RepositoryException e)
    {
      Trace.out("%s: %s", e.getClass(), e.getMessage());
      throw new RepositoryException(e.getMessage());
    }

    // copy them to current repository
    for (oracle.gridhome.repository12201.ImageSeries is : isList)
    {
      try
      {
        Trace.out("  Image series %s", is.toString());        

        // fetch data
        Version ver = is.getVersion();
        String creator = is.getCreator();
        Date date = is.getCreationTime();
        String name = is.getSeriesName();

        oracle.gridhome.repository.OSUser owner = uFact.fetchUser(is.getOwner().getUserName());

        List<oracle.gridhome.repository12201.Image> oldImages = is.getImages();
        List<oracle.gridhome.repository.Image> images = new ArrayList<oracle.gridhome.repository.Image>(oldImages.size());
        // Each member image is fetched from the current repository by name, keeping the old order.
        // One missing image fails the whole series.
        for (oracle.gridhome.repository12201.Image i : oldImages)
          images.add(iFact.fetchImage(i.getImageName()));

        List<oracle.gridhome.repository12201.OSUser> oldUsers = is.getSubscribedUsers();
        List<oracle.gridhome.repository.OSUser> users = new ArrayList<oracle.gridhome.repository.OSUser>(oldUsers.size());
        // Subscribed users are resolved the same way. A user missing from the current repository
        // fails the series.
        for (oracle.gridhome.repository12201.OSUser u : oldUsers)
          users.add(uFact.fetchUser(u.getUserName()));

        // populate new object
        oracle.gridhome.repository.ImageSeries series = isFact.buildImageSeries(name);
        series.setCreator(creator);
        series.setVersion(ver);
        series.setCreationTime(date);
        series.setOwner(owner);
        series.setImages(images);
        series.setSubscribedUsers(users);

        isFact.updateImageSeries(series);
      }
      catch (EntityNotExistsException | ImageException | ImageSeriesException | OSUserException | RepositoryException e)
      {
        Trace.out("%s: %s", e.getClass().getSimpleName(), e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(is.toString()).append(": ").append(e.getMessage());        
      }
      catch (oracle.gridhome.repository12201.ImageException | oracle.gridhome.repository12201.ImageSeriesException | oracle.gridhome.repository12201.OSUserException e)
      {
        Trace.out("%s: %s", e.getClass(), e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(is.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.StoreException e)
      {
        Trace.out("repository12201.StoreException: %s", e.getMessage());        
        err.append(ResourceLiterals.LINESEP).append(is.toString()).append(": ").append(e.getMessage());
      }
    }

    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "ImageSeries", err.toString());
    }
  }

  /**
   * Copies working copies into the current repository. The owner and roles are fetched by name
   * from the current repository, so users and roles must be copied first. The image is kept only
   * as a name, so no image lookup happens here and the copy does not depend on copyImages12201.
   */
  public static void copyWorkingCopies12201(oracle.gridhome.repository12201.WorkingCopyFactory oldWCFact)
    throws RepositoryException
  {
    Trace.out("Copying working copies");

    StringBuilder err = new StringBuilder("");
    List<oracle.gridhome.repository12201.WorkingCopy> wcList = null;

    // read old objects
    try
    {
      wcList = oldWCFact.fetchAllWorkingCopies();
    }
    catch (oracle.gridhome.repository12201.RepositoryException | oracle.gridhome.repository12201.WorkingCopyException e)
    {
      Trace.out("%s: %s", e.getClass(), e.getMessage());
      throw new RepositoryException(e.getMessage());
    }

    // copy them to current repository
    for (oracle.gridhome.repository12201.WorkingCopy wc : wcList)
    {
      try
      {
        Trace.out("  Working copy %s", wc.toString());

        // fetch data
        Version ver = wc.getVersion();
        String creator = wc.getCreator();
        Date date = wc.getCreationTime();
        String name = wc.getWorkingCopyName();
        oracle.gridhome.repository.OSUser owner = uFact.fetchUser(wc.getOwner().getUserName());        
        String site = wc.getSiteName();
        boolean onACFS = wc.isOnACFS();
        String imgName = wc.getImageName();
        String homePath = wc.getHomePath();
        String serverPath = wc.getServerPath();
        String clientPath = wc.getClientPath();
        int size = wc.getWorkingCopySize();
        EnumMap<OracleGroupsEnum, String> groups = wc.getGroups();
        String dg = wc.getDiskGroup();
        String vol = wc.getVolume();
        String obase = wc.getOBase();
        String oraInv = wc.getOraInventory();
        String mntPath = wc.getMntPath();
        boolean complete = wc.isComplete();

        // The storage type and the command-line storage type below are both mapped by enum
        // constant name. Each old value needs a StorageType member with the same name.
        String enumStr = wc.getStorageType().toString();
        StorageType sType = StorageType.getEnumMember(enumStr);

        String clientDG = wc.getClientDiskGroup();
        String clientVol = wc.getClientVolume();
        boolean clientOnACFS = wc.isClientOnACFS();

        boolean shared = wc.isShared();
        enumStr = wc.getCmdLineStorageType().toString();
        StorageType clSType = StorageType.getEnumMember(enumStr);
        boolean sTypeCommitted = wc.isStorageTypeCommitted();
        String clUser = wc.getCmdLineUser();
        boolean userCommitted = wc.isUserCommitted();
        String clPath = wc.getCmdLinePath();
        boolean pathCommitted = wc.isPathCommitted();
        String auPath = wc.getAUPath();
        String clAUPath = wc.getCmdLineAUPath();
        String clAGPath = wc.getCmdLineAGPath();
        boolean auPathCommitted = wc.isAUPathCommitted();
        boolean agPathCommitted = wc.isAGPathCommitted();
        String agPath = wc.getAGPath();
        String clSite = wc.getCmdLineSite();
        boolean siteCommitted = wc.isSiteCommitted();
        String clImage = wc.getCmdLineImage();
        boolean imgCommitted = wc.isImageCommitted();
        ClusterType cluType = wc.getClusterType();
        ClusterMode cluMode = wc.getClusterMode();
        ClusterClassification cluClass = wc.getClusterClassification();
        boolean localNodeCommitted = wc.islocalnodeCommitted();
        boolean cluNodesCommitted = wc.isclusternodesCommitted();
        boolean rspFileCommitted = wc.isrspfileCommitted();
        String target = wc.getTarget();
        String node = wc.getNodeList();
        boolean tgtCommitted = wc.isTargetCommitted();
        boolean obaseCommitted = wc.isOracleBaseCommitted();
        boolean swOnly = wc.isSWOnly();
        String snpType = wc.getSingleNodeProvisioningType();

        List<oracle.gridhome.repository12201.Role> oldRoles = wc.getRoles();
        List<oracle.gridhome.repository.Role> roles = new ArrayList<oracle.gridhome.repository.Role>(oldRoles.size());
        for (oracle.gridhome.repository12201.Role r : oldRoles)
          roles.add(rFact.fetchRole(r.getRoleName()));

        // ACEs are rebuilt with factories of the current repository rather than reused. A
        // conversion failure is recorded against this working copy only.
        List<ACE> aces = upgradeACEs12201(wc.getACEList());

        oracle.gridhome.repository.WorkingCopy workingCopy = wcFact.buildWorkingCopy(name);
        workingCopy.setCreator(creator);
        workingCopy.setVersion(ver);
        workingCopy.setCreationTime(date);
        workingCopy.setOwner(owner);        
        workingCopy.setSiteName(site);
        workingCopy.setRoles(roles);
        workingCopy.setIsOnACFS(onACFS);
        workingCopy.setImageName(imgName);
        workingCopy.setHomePath(homePath);
        workingCopy.setServerPath(serverPath);
        workingCopy.setClientPath(clientPath);
        workingCopy.setWorkingCopySize(size);
        workingCopy.setGroups(groups);
        workingCopy.setDiskGroup(dg);
        workingCopy.setVolume(vol);
        workingCopy.setACEList(aces);
        workingCopy.setOBase(obase);
        workingCopy.setOraInventory(oraInv);
        workingCopy.setMntPath(mntPath);
        workingCopy.setComplete(complete);
        workingCopy.setStorageType(sType);
        workingCopy.setClientDiskGroup(clientDG);
        workingCopy.setClientVolume(clientVol);
        workingCopy.setClientOnACFS(clientOnACFS);
        workingCopy.setShared(shared);
        workingCopy.setCmdLineStorageType(clSType);
        workingCopy.setStorageTypeCommitted(sTypeCommitted);
        workingCopy.setCmdLineUser(clUser);
        workingCopy.setUserCommitted(userCommitted);
        workingCopy.setCmdLinePath(clPath);
        workingCopy.setPathCommitted(pathCommitted);
        workingCopy.setAUPath(auPath);
        workingCopy.setCmdLineAUPath(clAUPath);
        workingCopy.setCmdLineAGPath(clAGPath);
        workingCopy.setAUPathCommitted(auPathCommitted);
        workingCopy.setAGPathCommitted(agPathCommitted);
        workingCopy.setAGPath(agPath);
        workingCopy.setCmdLineSite(clSite);
        workingCopy.setSiteCommitted(siteCommitted);
        workingCopy.setCmdLineImage(clImage);
        workingCopy.setImageCommitted(imgCommitted);
        workingCopy.setClusterType(cluType);
        workingCopy.setClusterMode(cluMode);
        workingCopy.setClusterClassification(cluClass);
        workingCopy.setlocalnodeCommitted(localNodeCommitted);
        workingCopy.setclusternodesCommitted(cluNodesCommitted);
        workingCopy.setrspfileCommitted(rspFileCommitted);
        workingCopy.setTarget(target);
        workingCopy.setNodeList(node);
        workingCopy.setTargetCommitted(tgtCommitted);
        workingCopy.setOracleBaseCommitted(obaseCommitted);
        workingCopy.setSWOnly(swOnly);
        workingCopy.setSingleNodeProvisioningType(snpType);

        wcFact.updateWorkingCopy(workingCopy);
      }
      catch (ACEException | EntityNotExistsException | OSUserException | RepositoryException | RoleException | oracle.gridhome.repository.WorkingCopyException e)
      {
        Trace.out("%s: %s", e.getClass().getSimpleName(), e.getMessage());        
        err.append(ResourceLiterals.LINESEP).append(wc.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.ACEException | oracle.gridhome.repository12201.OSUserException | oracle.gridhome.repository12201.WorkingCopyException e)
      {
        Trace.out("%s: %s", e.getClass(), e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(wc.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.StoreException e)
      {
        Trace.out("repository12102.StoreException: %s", e.getMessage());        
        err.append(ResourceLiterals.LINESEP).append(wc.toString()).append(": ").append(e.getMessage());
      }
    }

    // At least one working copy failed. The others were already written and are not rolled back.
    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "WorkingCopy", err.toString());
    }
  }

  /**
   * Builds a new ACE list for the current repository from the old one, keeping the same order. The
   * ACE type and each privilege are mapped by enum constant name. An empty input gives an empty
   * list. Exceptions are passed up to the caller, which records them against the owning image or
   * working copy.
   */
  private static List<ACE> upgradeACEs12201(List<oracle.gridhome.repository12201.ACE> oldAces)
    throws ACEException, oracle.gridhome.repository12201.ACEException
  {
    List<ACE> aces = new ArrayList<ACE>(oldAces.size());
    for (oracle.gridhome.repository12201.ACE a : oldAces)
    {
      String enumStr = a.getACEType().toString();
      ACEType aceType = ACEType.getEnumMember(enumStr);
      String aceName = a.getName();
      List<oracle.gridhome.repository12201.Privilege> oldPrivs = a.getPrivileges();
      List<oracle.gridhome.repository.Privilege> privs = new ArrayList<oracle.gridhome.repository.Privilege>(oldPrivs.size());

      for (oracle.gridhome.repository12201.Privilege p : oldPrivs)
      {
        enumStr = p.toString();
        privs.add(oracle.gridhome.repository.Privilege.getEnumMember(enumStr));
      }

      ACE ace = aFact.buildACE(aceName);
      ace.setACEType(aceType);
      ace.setPrivileges(privs);      
      aces.add(ace);
    }

    return aces;
  }
}
