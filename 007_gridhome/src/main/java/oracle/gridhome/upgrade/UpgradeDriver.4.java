package oracle.gridhome.upgrade;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.gridhome.impl.repository12201.AuditFactoryImpl;
import oracle.gridhome.impl.repository12201.AuditImpl;
import oracle.gridhome.repository.ACE;
import oracle.gridhome.repository.ACEException;
import oracle.gridhome.repository.ACEFactory;
import oracle.gridhome.repository.ACEType;
import oracle.gridhome.repository.AuditException;
import oracle.gridhome.repository.AuditFactory;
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
import oracle.gridhome.repository.TargetType;
import oracle.gridhome.repository.WorkingCopyFactory;
import oracle.gridhome.repository12102.Image;
import oracle.gridhome.repository12102.ImageSeries;
import oracle.gridhome.repository12102.OSUser;
import oracle.gridhome.repository12102.Privilege;
import oracle.gridhome.repository12102.Role;
import oracle.gridhome.repository12102.StoreException;
import oracle.gridhome.repository12102.WorkingCopy;
import oracle.gridhome.repository12102.WorkingCopyException;
import oracle.gridhome.repository12201.Audit;
import oracle.gridhome.resources.PrGrMsgID;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.ClusterUtil;
import oracle.ops.mgmt.has.ClusterUtilException;
import oracle.ops.mgmt.trace.Trace;

public class UpgradeDriver
{
  /**
   * Every copy method dereferences these factories without a null check, so each factory a method
   * uses must be set before that method runs. Users need rFact and uFact. Images need rFact,
   * uFact, iFact, itFact and aFact. Series need uFact, iFact and isFact. Working copies need
   * rFact, uFact, aFact and wcFact. Audits need auFact.
   */
  private static ACEFactory aFact = null;
  private static RoleFactory rFact = null;
  private static OSUserFactory uFact = null;
  private static ImageFactory iFact = null;
  private static ImageSeriesFactory isFact = null;
  private static WorkingCopyFactory wcFact = null;
  private static AuditFactory auFact = null;
  private static ImageTypeFactory itFact = null;

  public static void copyUsers12102(oracle.gridhome.repository12102.OSUserFactory oldUFact) throws RepositoryException
  {
    // fetch 12.1.0.2 version of users
    Trace.out("Copying users");
    // This stays empty while every entity succeeds, and the final length check relies on that.
    StringBuilder err = new StringBuilder("");
    List<OSUser> uList = null;
    try
    {
      uList = oldUFact.fetchAllUsers();
    }
    catch (oracle.gridhome.repository12102.OSUserException |
           oracle.gridhome.repository12102.RepositoryException e)
    {
      Trace.out("%s: %s", new Object[]{e.getClass(), ((StoreException)e).getMessage()});
      throw new RepositoryException(((StoreException)e).getMessage());
    }
    // for each 12.1.0.2 user
    for (OSUser u : uList)
    {
      try
      {
        // fetch attributes
        Trace.out("  User %s", u.toString());
        Version ver = u.getVersion();
        String creator = u.getCreator();
        Date date = u.getCreationTime();
        String name = u.getUserName();
        boolean builtIn = u.isBuiltIn();
        // convert roles
        List<Role> oldRoles = u.getRoles();
        List<oracle.gridhome.repository.Role>
            roles = new ArrayList<oracle.gridhome.repository.Role>(oldRoles.size());
        // Roles are resolved by name in the current repository, not converted. If a lookup throws,
        // the whole user is skipped and recorded, not just that role.
        for (Role r : oldRoles) roles.add(rFact.fetchRole(r.getRoleName()));
        // build current-format user and add attributes
        oracle.gridhome.repository.OSUser user = uFact.buildUser(name);
        user.setCreator(creator);
        user.setVersion(ver);
        user.setCreationTime(date);
        user.setBuiltIn(builtIn);
        user.setRoles(roles);
        // update repository with new user
        uFact.updateUser(user);
      }
      catch (oracle.gridhome.repository.EntityNotExistsException |
             oracle.gridhome.repository.OSUserException |
             oracle.gridhome.repository.RepositoryException |
             oracle.gridhome.repository.RoleException e)
      {
        Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
        // Each entry begins with a line separator, so the aggregate message does too. One entry
        // reads LINESEP, the entity string, ": ", then the cause's message.
        err.append(ResourceLiterals.LINESEP).append(u.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12102.OSUserException e)
      {
        Trace.out("repository12102.OSUserException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(u.toString()).append(": ").append(e.getMessage());
      }
      catch (StoreException e)
      {
        Trace.out("repository12102.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(u.toString()).append(": ").append(e.getMessage());
      }
    }
    // if any errors occurred, throw aggregate exception
    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "OSUser", err.toString());
    }
  }

  /**
   * The owner is looked up by user name in the current repository, so copyUsers12102 must run
   * first. Roles must already exist there too.
   */
  public static void copyImages12102(oracle.gridhome.repository12102.ImageFactory oldIFact) throws RepositoryException
  {
    // fetch 12.1.0.2 version of images
    Trace.out("Copying images");
    StringBuilder err = new StringBuilder("");
    List<Image> iList = null;
    try
    {
      iList = oldIFact.fetchAllImages();
    }
    catch (oracle.gridhome.repository12102.ImageException |
           oracle.gridhome.repository12102.RepositoryException e)
    {
      Trace.out("%s: %s", new Object[]{e.getClass(), ((StoreException)e).getMessage()});
      throw new RepositoryException(((StoreException)e).getMessage());
    }
    // for each 12.1.0.2 image
    for (Image i : iList)
    {
      try
      {
        // fetch attributes
        Trace.out("  Image %s", i.toString());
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
        String enumStr = i.getImageState().toString();
        ImageState state = ImageState.getEnumMember(enumStr);
        enumStr = i.getImageType().toString();
        // The image type is fetched from the current repository by its old name, not mapped as an
        // enum. That type must already exist there.
        ImageType imgType = itFact.fetchImageType(enumStr);
        int size = i.getImageSize();
        String dg = i.getDiskGroup();
        String vol = i.getVolume();
        Version imgVer = i.getdbswVersion();
        oracle.gridhome.repository.OSUser owner = uFact.fetchUser(i.getOwner().getUserName());
        boolean complete = i.isComplete();
        String plat = i.getPlatform();
        // convert roles
        List<Role> oldRoles = i.getRoles();
        List<oracle.gridhome.repository.Role>
            roles = new ArrayList<oracle.gridhome.repository.Role>(oldRoles.size());
        for (Role r : oldRoles) roles.add(rFact.fetchRole(r.getRoleName()));
        // convert ACEs
        List<ACE> aces = upgradeACEs12102(i.getACEList());
        // build current-format image and add attributes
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
        // The database software version is carried over only when it is present and the old image
        // type is not SOFTWARE. Otherwise the new image keeps what buildImage set.
        if (imgVer != null && !i.getImageType().equals(oracle.gridhome.repository12102.ImageType.SOFTWARE))
          image.setdbswVersion(imgVer);
        image.setOwner(owner);
        image.setComplete(complete);
        image.setPlatform(plat);
        // update repository with new image
        iFact.updateImage(image);
      }
      catch (ACEException | EntityNotExistsException |
             ImageException | ImageTypeException | OSUserException |
             RepositoryException | RoleException e)
      {
        Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
        err.append(ResourceLiterals.LINESEP).append(i.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12102.ACEException |
             oracle.gridhome.repository12102.ImageException |
             oracle.gridhome.repository12102.OSUserException e)
      {
        Trace.out("%s: %s", new Object[]{e.getClass(), ((StoreException)e).getMessage()});
        err.append(ResourceLiterals.LINESEP).append(i.toString()).append(": ").append(((StoreException)e).getMessage());
      }
      catch (StoreException e)
      {
        Trace.out("repository12102.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(i.toString()).append(": ").append(e.getMessage());
      }
    }
    // if any errors occurred, throw aggregate exception
    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Image", err.toString());
    }
  }

  /**
   * Owner, member images and subscribed users are looked up by name in the current repository. So
   * copyUsers12102 and copyImages12102 must run before this.
   */
  public static void copySeries12102(oracle.gridhome.repository12102.ImageSeriesFactory oldISFact)
      throws RepositoryException
  {
    // fetch 12.1.0.2 version of Image Series
    Trace.out("Copying image series");
    StringBuilder err = new StringBuilder("");
    List<ImageSeries> isList = null;
    try
    {
      isList = oldISFact.fetchAllImageSeries();
    }
    catch (oracle.gridhome.repository12102.ImageSeriesException |
           oracle.gridhome.repository12102.RepositoryException e)
    {
      Trace.out("%s: %s", new Object[]{e.getClass(), ((StoreException)e).getMessage()});
      throw new RepositoryException(((StoreException)e).getMessage());
    }
    // for each 12.1.0.2 ImageSeries
    for (ImageSeries is : isList)
    {
      try
      {
        // fetch attributes
        Trace.out("  Image series %s", is.toString());
        Version ver = is.getVersion();
        String creator = is.getCreator();
        Date date = is.getCreationTime();
        String name = is.getSeriesName();
        oracle.gridhome.repository.OSUser owner = uFact.fetchUser(is.getOwner().getUserName());
        // convert images
        List<Image> oldImages = is.getImages();
        List<oracle.gridhome.repository.Image>
            images = new ArrayList<oracle.gridhome.repository.Image>(oldImages.size());
        // Images are re-fetched from the current repository, so the new series refers to the
        // copied images rather than the old objects.
        for (Image i : oldImages) images.add(iFact.fetchImage(i.getImageName()));
        // convert subscribed users
        List<OSUser> oldUsers = is.getSubscribedUsers();
        List<oracle.gridhome.repository.OSUser>
            users = new ArrayList<oracle.gridhome.repository.OSUser>(oldUsers.size());
        for (OSUser oldUser : oldUsers) users.add(uFact.fetchUser(oldUser.getUserName()));
        // build current-format image series and add attributes
        oracle.gridhome.repository.ImageSeries series = isFact.buildImageSeries(name);
        series.setCreator(creator);
        series.setVersion(ver);
        series.setCreationTime(date);
        series.setOwner(owner);
        series.setImages(images);
        series.setSubscribedUsers(users);
        // update repository with new image series
        isFact.updateImageSeries(series);
      }
      catch (oracle.gridhome.repository.EntityNotExistsException |
             oracle.gridhome.repository.ImageException |
             oracle.gridhome.repository.ImageSeriesException |
             oracle.gridhome.repository.OSUserException |
             oracle.gridhome.repository.RepositoryException e)
      {
        Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
        err.append(ResourceLiterals.LINESEP).append(is.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12102.ImageException |
             oracle.gridhome.repository12102.ImageSeriesException |
             oracle.gridhome.repository12102.OSUserException e)
      {
        Trace.out("%s: %s", new Object[]{e.getClass(), ((StoreException)e).getMessage()});
        err.append(ResourceLiterals.LINESEP).append(is.toString()).append(": ").append(((StoreException)e).getMessage());
      }
      catch (StoreException e)
      {
        Trace.out("repository12102.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(is.toString()).append(": ").append(e.getMessage());
      }
    }
    // if any errors occurred, throw aggregate exception
    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "ImageSeries", err.toString());
    }
  }

  public static void copyWorkingCopies12102(oracle.gridhome.repository12102.WorkingCopyFactory oldWCFact)
      throws RepositoryException
  {
    // fetch 12.1.0.2 version of working copies
    Trace.out("Copying working copies");
    StringBuilder err = new StringBuilder("");
    List<WorkingCopy> wcList = null;
    // This stays empty only if the lookup below fails, and in that case the method has already
    // thrown.
    String rhpsCluName = "";
    try
    {
      wcList = oldWCFact.fetchAllWorkingCopies();
      // The cluster name is read once, before the loop. If it cannot be read, the method aborts
      // before any working copy is written.
      rhpsCluName = new ClusterUtil().getClusterName();
    }
    catch (ClusterUtilException | oracle.gridhome.repository12102.RepositoryException | WorkingCopyException e)
    {
      Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
      throw new RepositoryException(e.getMessage());
    }
    // for each 12.1.0.2 working copy
    for (WorkingCopy wc : wcList)
    {
      try
      {
        // fetch attributes
        Trace.out("  Working copy %s", wc.toString());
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
        String dg = wc.getDiskGroup();
        String vol = wc.getVolume();
        String obase = wc.getOBase();
        String mntPath = wc.getMntPath();
        boolean complete = wc.isComplete();
        String enumStr = wc.getStorageType().toString();
        StorageType sType = StorageType.getEnumMember(enumStr);
        String clientDG = wc.getClientDiskGroup();
        String clientVol = wc.getClientVolume();
        boolean clientOnACFS = wc.isClientOnACFS();
        boolean shared = wc.isShared();
        // convert roles
        List<Role> oldRoles = wc.getRoles();
        List<oracle.gridhome.repository.Role>
            roles = new ArrayList<oracle.gridhome.repository.Role>(oldRoles.size());
        for (Role r : oldRoles) roles.add(rFact.fetchRole(r.getRoleName()));
        // convert ACEs
        List<ACE> aces = upgradeACEs12102(wc.getACEList());
        // build current-format working copy and add attributes
        oracle.gridhome.repository.WorkingCopy workingCopy = wcFact.buildWorkingCopy(name);
        workingCopy.setCreator(creator);
        workingCopy.setVersion(ver);
        workingCopy.setCreationTime(date);
        workingCopy.setOwner(owner);
        workingCopy.setSiteName(site);
        // A working copy whose site is not the cluster this runs on is marked STANDALONE. One on
        // this cluster keeps whatever target buildWorkingCopy gave it.
        if (!site.equals(rhpsCluName)) workingCopy.setTarget(TargetType.STANDALONE.toString());
        workingCopy.setRoles(roles);
        workingCopy.setIsOnACFS(onACFS);
        workingCopy.setImageName(imgName);
        workingCopy.setHomePath(homePath);
        workingCopy.setServerPath(serverPath);
        workingCopy.setClientPath(clientPath);
        workingCopy.setWorkingCopySize(size);
        workingCopy.setDiskGroup(dg);
        workingCopy.setVolume(vol);
        workingCopy.setACEList(aces);
        workingCopy.setOBase(obase);
        workingCopy.setMntPath(mntPath);
        workingCopy.setComplete(complete);
        workingCopy.setStorageType(sType);
        workingCopy.setClientDiskGroup(clientDG);
        workingCopy.setClientVolume(clientVol);
        workingCopy.setClientOnACFS(clientOnACFS);
        workingCopy.setShared(shared);
        // update repository with new working copy
        wcFact.updateWorkingCopy(workingCopy);
      }
      catch (ACEException | EntityNotExistsException |
             oracle.gridhome.repository.OSUserException |
             RepositoryException | RoleException |
             oracle.gridhome.repository.WorkingCopyException e)
      {
        Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
        err.append(ResourceLiterals.LINESEP).append(wc.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12102.ACEException |
             oracle.gridhome.repository12102.OSUserException |
             WorkingCopyException e)
      {
        Trace.out("%s: %s", new Object[]{e.getClass(), ((StoreException)e).getMessage()});
        err.append(ResourceLiterals.LINESEP).append(wc.toString()).append(": ").append(((StoreException)e).getMessage());
      }
      catch (StoreException e)
      {
        Trace.out("repository12102.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(wc.toString()).append(": ").append(e.getMessage());
      }
    }
    // if any errors occurred, throw aggregate exception
    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "WorkingCopy", err.toString());
    }
  }

  private static List<ACE>
    upgradeACEs12102(List<oracle.gridhome.repository12102.ACE> oldAces) throws
      ACEException, oracle.gridhome.repository12102.ACEException
  {
    List<ACE> aces = new ArrayList<ACE>(oldAces.size());
    for (oracle.gridhome.repository12102.ACE a : oldAces)
    {
      // convert each ACE
      String enumStr = a.getACEType().toString();
      ACEType aceType = ACEType.getEnumMember(enumStr);
      String aceName = a.getName();
      List<Privilege> oldPrivs = a.getPrivileges();
      List<oracle.gridhome.repository.Privilege>
          privs = new ArrayList<oracle.gridhome.repository.Privilege>(oldPrivs.size());
      for (Privilege p : oldPrivs)
      {
        enumStr = p.toString();
        privs.add(oracle.gridhome.repository.Privilege.getEnumMember(enumStr));
      }
      // build current-format ACE and add it to a list
      ACE ace = aFact.buildACE(aceName);
      ace.setACEType(aceType);
      ace.setPrivileges(privs);
      aces.add(ace);
    }
    return aces;
  }

  public static void copyAudits12201(oracle.gridhome.repository12201.AuditFactory oldAFact) throws RepositoryException
  {
    // fetch 12.2.0.1 version of audit records
    Trace.out("Copying audits");
    StringBuilder err = new StringBuilder("");
    List<Audit> aList = null;
    try
    {
      aList = oldAFact.fetchAll();
      //Retrieving the LIMIT record too.
      aList.add((oldAFact.fetchByOperation(AuditFactoryImpl.LIMIT_OPERATION)).get(0));
    }
    catch (oracle.gridhome.repository12201.AuditException |
           oracle.gridhome.repository12201.RepositoryException e)
    {
      Trace.out("%s: %s",
          new Object[]{e.getClass(), ((oracle.gridhome.repository12201.StoreException)e).getMessage()});
      throw new RepositoryException(((oracle.gridhome.repository12201.StoreException)e).getMessage());
    }
    // for each 12.2.0.1 audit
    for (Audit a : aList)
    {
      try
      {
        // fetch attributes
        Trace.out("  Audit %s", a.toString());
        Version ver = a.getVersion();
        String creator = a.getCreator();
        Date date = a.getCreationTime();
        // The new audit is built under the old internal ID, so each record keeps its key. Reading
        // that ID requires the old audit to be an AuditImpl.
        String internalID = ((AuditImpl)a).getInternalID();
        String oper = a.getOperation();
        String ent = a.getEntity();
        String cli = a.getCli();
        String user = a.getUser();
        String node = a.getNodeName();
        String client = a.getClient();
        String exitVal = a.getExitValue();
        Date dateEnd = a.getDateEnd();
        int id = a.getId();
        Map<String, String> clArgs = a.getCliArgs();

        // build current-format audit and add attributes
        oracle.gridhome.repository.Audit audit = auFact.buildAudit(internalID);
        audit.setCreator(creator);
        audit.setVersion(ver);
        audit.setCreationTime(date);
        audit.setOperation(oper);
        audit.setEntity(ent);
        audit.setCli(cli);
        audit.setUser(user);
        audit.setNodeName(node);
        audit.setClient(client);
        audit.setExitValue(exitVal);
        audit.setDateEnd(dateEnd);
        ((oracle.gridhome.impl.repository.AuditImpl)audit).setId(id);
        // The line above sets the numeric id through the current AuditImpl class, so buildAudit
        // must return that type for the cast to hold.
        audit.setCliArgs(clArgs);
        // update repository with new audit
        auFact.update(audit);
      }
      catch (AuditException e)
      {
        Trace.out("AuditException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(a.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.StoreException e)
      {
        Trace.out("repository12201.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(a.toString()).append(": ").append(e.getMessage());
      }
    }
    // if any errors occurred, throw aggregate exception
    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Audit", err.toString());
    }
  }
}
