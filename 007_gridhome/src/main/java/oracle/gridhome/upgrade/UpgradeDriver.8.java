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
import oracle.gridhome.repository.AuditException;
import oracle.gridhome.repository.AuditFactory;
import oracle.gridhome.repository.BaseImageType;
import oracle.gridhome.repository.EntityNotExistsException;
import oracle.gridhome.repository.ImageException;
import oracle.gridhome.repository.ImageFactory;
import oracle.gridhome.repository.ImageSeriesException;
import oracle.gridhome.repository.ImageSeriesFactory;
import oracle.gridhome.repository.ImageType;
import oracle.gridhome.repository.ImageTypeException;
import oracle.gridhome.repository.ImageTypeFactory;
import oracle.gridhome.repository.OSUserException;
import oracle.gridhome.repository.OSUserFactory;
import oracle.gridhome.repository.RepositoryException;
import oracle.gridhome.repository.RoleException;
import oracle.gridhome.repository.RoleFactory;
import oracle.gridhome.repository.StorageType;
import oracle.gridhome.repository.UserAction;
import oracle.gridhome.repository.UserActionException;
import oracle.gridhome.repository.UserActionFactory;
import oracle.gridhome.repository.WorkingCopyFactory;
import oracle.gridhome.resources.PrGrMsgID;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.trace.Trace;

/**
 * Copies entities from the repository18 model into the current repository, one entity kind per
 * method. Each method reads every old item, rebuilds it under the same name or ID with the same
 * creator, version and creation time, and writes it. A failing item is recorded and skipped, and
 * one exception listing all failures is thrown at the end.
 */
public class UpgradeDriver
{	
	/**
	 * These factories are used without a null check, so they must be assigned before any copy
	 * method runs.
	 */
	private static RoleFactory rFact = null;
	private static OSUserFactory uFact = null;
	private static ImageFactory iFact = null;
	private static ImageSeriesFactory isFact = null;
	private static WorkingCopyFactory wcFact = null;
	private static AuditFactory auFact = null;
	private static ImageTypeFactory itFact = null;
	private static UserActionFactory uaFact = null;
	
	/**
	 * @param oldISFact
	 * @throws RepositoryException
	 */
	public static void copySeries18(final oracle.gridhome.repository18.ImageSeriesFactory oldISFact) throws RepositoryException
	{
		// Lookups below find owner, images and subscribed users by name in the new repository, so
		// those entities must already be copied there. A missing one fails only this series.
		Trace.out("Copying image series");
		
		// Holds one line per failed item. It stays empty unless a catch appends, so its length
		// decides the final throw.
		StringBuilder err = new StringBuilder("");

		List<oracle.gridhome.repository18.ImageSeries> isList = null;
		
		// If the old list cannot be read, nothing is copied and only the message is carried over.
		try {
			isList = oldISFact.fetchAllImageSeries();
		} catch (oracle.gridhome.repository18.ImageSeriesException | oracle.gridhome.repository18.RepositoryException e) {
			Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
			throw new RepositoryException(e.getMessage());
		}
		
		// Every item is attempted even after an earlier one fails. Items written before a failure
		// stay written.
		for (oracle.gridhome.repository18.ImageSeries is : isList) {
			try {
				Trace.out("  Image series %s"
						, is.toString());
				
				Version ver = is.getVersion();
				String creator = is.getCreator();
				Date date = is.getCreationTime();
			
				String name = is.getSeriesName();
				oracle.gridhome.repository.OSUser owner = uFact.fetchUser(is.getOwner().getUserName());
				List<ACE> aces = upgradeACEs18(is.getACEList());
				
				List<oracle.gridhome.repository18.Image> oldImages = is.getImages();
				List<oracle.gridhome.repository.Image> images = new ArrayList<>(oldImages.size());
				
				for (oracle.gridhome.repository18.Image i : oldImages)
					images.add(iFact.fetchImage(i.getImageName()));
			
				List<oracle.gridhome.repository18.OSUser> oldUsers = is.getSubscribedUsers();
				List<oracle.gridhome.repository.OSUser> users = new ArrayList<>(oldUsers.size());
				
				for (oracle.gridhome.repository18.OSUser u : oldUsers)
					users.add(uFact.fetchUser(u.getUserName()));

				// The series is built empty and filled from the old one. Nothing is stored until
				// updateImageSeries.
				oracle.gridhome.repository.ImageSeries series = isFact.buildImageSeries(name);
				
				series.setCreator(creator);
				series.setVersion(ver);
				series.setCreationTime(date);
				series.setOwner(owner);
				series.setImages(images);
				series.setSubscribedUsers(users);
				series.setACEList(aces);

				isFact.updateImageSeries(series);
			} catch (ACEException | EntityNotExistsException | ImageException | ImageSeriesException | OSUserException
					| RepositoryException e) {
				Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
				// Each entry is LINESEP, the item text, ": " and the message. Two failing series
				// give two such lines in the final message.
				err.append(ResourceLiterals.LINESEP).append(is.toString()).append(": ").append(e.getMessage());
			} catch (oracle.gridhome.repository18.ImageException | oracle.gridhome.repository18.ImageSeriesException
					| oracle.gridhome.repository18.OSUserException e) {
				Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
				err.append(ResourceLiterals.LINESEP).append(is.toString()).append(": ").append(e.getMessage());
			} catch (oracle.gridhome.repository18.StoreException e) {
				Trace.out("repository18.StoreException: %s", e.getMessage());
				err.append(ResourceLiterals.LINESEP).append(is.toString()).append(": ").append(e.getMessage());
			}
		} 
		
		// Thrown only after all items were tried, naming the entity kind. If three series fail,
		// the exception lists all three.
		if (err.length() > 0) {
			Trace.out("Throwing exception with concatenated errors");
			throw new RepositoryException(PrGrMsgID.UPG_FAILED, "ImageSeries", err.toString());
		}
	}

	/**
	 * @param oldWCFact
	 * @throws RepositoryException
	 */					
	public static void copyWorkingCopies18(final oracle.gridhome.repository18.WorkingCopyFactory oldWCFact) throws RepositoryException
	{
		Trace.out("Copying working copies");
		
		StringBuilder err = new StringBuilder("");

		List<oracle.gridhome.repository18.WorkingCopy> wcList = null;
	
		try {
			wcList = oldWCFact.fetchAllWorkingCopies();
		} catch (oracle.gridhome.repository18.RepositoryException | oracle.gridhome.repository18.WorkingCopyException e) {
			Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
			throw new RepositoryException(e.getMessage());
		}
		
		for (oracle.gridhome.repository18.WorkingCopy wc : wcList) {
			try {
				Trace.out("  Working copy %s"
						, wc.toString());

				Version ver = wc.getVersion();
				String creator = wc.getCreator();
				Date date = wc.getCreationTime();
			
				String name = wc.getWorkingCopyName();

				// Roles and the owner are looked up by name in the new repository, so they must
				// have been copied before working copies.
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
				
				// Storage types cross between the two models by member name. This relies on both
				// enums naming their members alike.
				String enumStr = wc.getStorageType().toString();
				StorageType sType = StorageType.getEnumMember(enumStr);
				
				String clientDG = wc.getClientDiskGroup();
				String clientVol = wc.getClientVolume();
				boolean clientOnACFS = wc.isClientOnACFS();
				boolean shared = wc.isShared();
				
				// Same name-based conversion for the command-line storage type.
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
				boolean grpsCommited = wc.isGroupsCommitted();
				String srcWC = wc.getSWC();
				List<String> bugFixes = wc.getBugFixes();
				Date fetchedDate = wc.getFetchedDate();
				
				List<oracle.gridhome.repository18.Role> oldRoles = wc.getRoles();				
				List<oracle.gridhome.repository.Role> roles = new ArrayList<>(oldRoles.size());
				
				for (oracle.gridhome.repository18.Role r : oldRoles)
					roles.add(rFact.fetchRole(r.getRoleName()));
				
				List<ACE> aces = upgradeACEs18(wc.getACEList());
			
				// Every field read above is set on the new copy. A new field in the old model is
				// lost unless it is added to both lists.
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
				workingCopy.setGroupsCommitted(grpsCommited);
				workingCopy.setSWC(srcWC);
				workingCopy.setBugFixes(bugFixes);
				workingCopy.setFetchedDate(fetchedDate);
				
				// Stores the rebuilt working copy. Failures from here are recorded per item like
				// the lookups above.
				wcFact.updateWorkingCopy(workingCopy);
			} catch (ACEException | EntityNotExistsException | OSUserException | RepositoryException | RoleException
					| oracle.gridhome.repository.WorkingCopyException e) {
				Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
				err.append(ResourceLiterals.LINESEP).append(wc.toString()).append(": ").append(e.getMessage());
			} catch (oracle.gridhome.repository18.ACEException | oracle.gridhome.repository18.OSUserException
					| oracle.gridhome.repository18.WorkingCopyException e) {
				Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
				err.append(ResourceLiterals.LINESEP).append(wc.toString()).append(": ").append(e.getMessage());
			} catch (oracle.gridhome.repository18.StoreException e) {
				Trace.out("repository12102.StoreException: %s", e.getMessage());
				err.append(ResourceLiterals.LINESEP).append(wc.toString()).append(": ").append(e.getMessage());
			}
		} 
		
		if (err.length() > 0) {
			Trace.out("Throwing exception with concatenated errors");
			throw new RepositoryException(PrGrMsgID.UPG_FAILED, "WorkingCopy", err.toString());
		}
	}

	/**
	 * @param oldAFact
	 * @throws RepositoryException
	 */					
	public static void copyAudits18(final oracle.gridhome.repository18.AuditFactory oldAFact) throws RepositoryException
	{
		Trace.out("Copying audits");
		
		StringBuilder err = new StringBuilder("");

		List<oracle.gridhome.repository18.Audit> aList = null;
		// The list from fetchAll is appended to, so it must be modifiable. The first audit for
		// LIMIT_OPERATION is copied in addition to that list.
		try {
			aList = oldAFact.fetchAll();
			// If no audit has LIMIT_OPERATION, get(0) throws IndexOutOfBoundsException, which no
			// catch here handles, and the copy stops before any audit is written.
			aList.add(oldAFact.fetchByOperation(oracle.gridhome.impl.repository18.AuditFactoryImpl.LIMIT_OPERATION).get(0));
		} catch (oracle.gridhome.repository18.AuditException | oracle.gridhome.repository18.RepositoryException e) {
			Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
			throw new RepositoryException(e.getMessage());
		}
		
		for (oracle.gridhome.repository18.Audit a : aList) {
			try {
				Trace.out("  Audit %s"
						, a.toString());

				Version ver = a.getVersion();
				String creator = a.getCreator();
				Date date = a.getCreationTime();
			
				// The internal ID is reached through the implementation class, so any other Audit
				// implementation causes a ClassCastException that is not caught here.
				String internalID = ((oracle.gridhome.impl.repository18.AuditImpl)a).getInternalID();
				String oper = a.getOperation();
				String ent = a.getEntity();
				String cli = a.getCli();
				String user = a.getUser();
				String node = a.getNodeName();
				String client = a.getClient();
				String exitVal = a.getExitValue();
				Date dateEnd = a.getDateEnd();
				int id = a.getId();

				// The new audit reuses the old internal ID, and its numeric id is set below as
				// well, so both keys carry over unchanged.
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
				
				auFact.update(audit);
			} catch (AuditException e) {
				Trace.out("AuditException: %s", e.getMessage());
				err.append(ResourceLiterals.LINESEP).append(a.toString()).append(": ").append(e.getMessage());
			} catch (oracle.gridhome.repository18.StoreException e) {
				Trace.out("repository18.StoreException: %s", e.getMessage());
				err.append(ResourceLiterals.LINESEP).append(a.toString()).append(": ").append(e.getMessage());
			}
		} 
		
		if (err.length() > 0) {
			Trace.out("Throwing exception with concatenated errors");
			throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Audit", err.toString());
		}
	}
	
	/**
	 * @param oldITFact
	 * @throws RepositoryException
	 */					
	public static void copyImageTypes18(final oracle.gridhome.repository18.ImageTypeFactory oldITFact) throws RepositoryException
	{
		Trace.out("Copying image types");

		StringBuilder err = new StringBuilder("");
	
		List<oracle.gridhome.repository18.ImageType> itList = null;

		try {
			// If the old list cannot be read, no image type is copied.
			itList = oldITFact.fetchAllImageTypes();
		} catch (oracle.gridhome.repository18.ImageTypeException | oracle.gridhome.repository18.RepositoryException e1) {
			Trace.out("%s: %s", new Object[]{e1.getClass(), e1.getMessage()});
			throw new RepositoryException(e1.getMessage());
		}
		
		for (oracle.gridhome.repository18.ImageType it : itList) {
			try {
				Trace.out("  Image type %s"
						, it.toString());

				Version ver = it.getVersion();
				String creator = it.getCreator();
				Date date = it.getCreationTime();
			
				String name = it.getImageTypeName();

				// An image type without a readable base type is copied without one
				BaseImageType base;
				try {
					String enumStr = it.getBaseImageType().toString();
					base = BaseImageType.getEnumMember(enumStr);
				} catch (oracle.gridhome.repository18.ImageTypeException ie) {
					base = null;
				}

				List<ACE> aces = upgradeACEs18(it.getACEList());
				// User actions are looked up by name in the new repository, so they must be copied
				// before image types.
				List<oracle.gridhome.repository18.UserActionGetter> oldUserActions = it.getUserActionList(); 
				List<UserAction> userActions = new ArrayList<>(oldUserActions.size());
				
				for (oracle.gridhome.repository18.UserActionGetter ua : oldUserActions)
					userActions.add(uaFact.fetchUserAction(ua.getUserActionName()));
				
				ImageType imageType = itFact.buildImageType(name);
				imageType.setCreator(creator);
				imageType.setVersion(ver);
				imageType.setCreationTime(date);
				
				// With no base type the setter is skipped, leaving whatever buildImageType set.
				if (base != null) imageType.setBaseImageType(base);
				
				imageType.setACEList(aces);
				imageType.setUserActionList(userActions);
				
				// Stores the rebuilt image type. Failures are collected per item, and the
				// ImageType exception lists them all after the loop.
				itFact.updateImageType(imageType);
			} catch (ACEException | EntityNotExistsException | ImageTypeException | UserActionException e) {
				Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
				err.append(ResourceLiterals.LINESEP).append(it.toString()).append(": ").append(e.getMessage());
			} catch (oracle.gridhome.repository18.ACEException | oracle.gridhome.repository18.ImageTypeException e) {
				Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
				err.append(ResourceLiterals.LINESEP).append(it.toString()).append(": ").append(e.getMessage());
			} catch (oracle.gridhome.repository18.StoreException e) {
				Trace.out("repository18.StoreException: %s", e.getMessage());
				err.append(ResourceLiterals.LINESEP).append(it.toString()).append(": ").append(e.getMessage());
			}
		} 
		
		if (err.length() > 0) {
			Trace.out("Throwing exception with concatenated errors");
			throw new RepositoryException(PrGrMsgID.UPG_FAILED, "ImageType", err.toString());
		}
	}
}
