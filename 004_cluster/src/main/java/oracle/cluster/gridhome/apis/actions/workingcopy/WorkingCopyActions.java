package oracle.cluster.gridhome.apis.actions.workingcopy;

import java.util.List;

import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.gridhome.apis.actions.RHPActionException;
import oracle.cluster.install.UserInfo;

/**
 * Interface for actions API for working copies
 */
public interface WorkingCopyActions {

    /**
     * Create working copy for cluster
     * @param clientName clusterclient name to create working copy
     * @param name name of working copy
     * @param path path of working copy
     * @param userInfo os user information to create working copy
     * @param addWorkingCopyNewClusterParams API parameter bean object to create working copy API
     * @throws InvalidArgsException
     * @throws RHPActionException
     */
    public void addWorkingcopy(String clientName, String name, String path, UserInfo userInfo,
            AddWorkingCopyNewClusterParams addWorkingCopyNewClusterParams) throws InvalidArgsException,
            RHPActionException;

    /**
     * Creates the parameter bean for the addWorkingcopy overload that takes a UserInfo. Each
     * creation overload takes its own bean type, so the bean passed decides which path runs; a
     * bean from another create method selects a different overload or does not compile.
     */
    public AddWorkingCopyNewClusterParams createAddWorkingCopyNewClusterParams();

    /**
     * Create working copy for cluster from reference home
     * @param clientName clusterclient name to create working copy
     * @param name name of working copy
     * @param path path of working copy
     * @param nodes reference home nodes
     * @param groups reference home groups
     * @param addWorkingCopyParams API parameter bean object for creation of working copy
     * @throws InvalidArgsException
     * @throws RHPActionException
     */
    public void addWorkingcopy(String clientName, String name, String path, String nodes, String groups,
            AddWorkingCopyParams addWorkingCopyParams) throws InvalidArgsException, RHPActionException;

    /**
     * Create working copy for cluster, with the fourth String taken as a client name. This
     * overload has the same four String parameters as the software-only overload below, so only
     * the declared type of the last argument (AddWorkingCopyParams versus
     * AddWorkingCopySwOnlyParams) tells them apart. It is one String short of the overload above
     * that takes nodes and groups with the same bean type.
     */
    public void addWorkingcopy(String clientName, String name, String path, String client,
            AddWorkingCopyParams addWorkingCopyParams) throws InvalidArgsException, RHPActionException;

    /**
     * Create parameter bean object to create working copy API for cluster from reference home
     * @return parameter bean
     */
    public AddWorkingCopyParams createAddWorkingCopyParams();

    /**
     * Create standalone working copy
     * @param clientName clusterclient name to create working copy
     * @param name name of working copy
     * @param path path of working copy
     * @param targetNode targetnode to create working copy
     * @param groups reference home groups
     * @param addWorkingCopyStandaloneParams API parameter bean object for standalone working copy
     * @throws InvalidArgsException
     * @throws RHPActionException
     */
    public void addWorkingcopy(String clientName, String name, String path, String targetNode, String groups,
            AddWorkingCopyStandaloneParams addWorkingCopyStandaloneParams) throws InvalidArgsException,
            RHPActionException;

    /**
     * Create parameter bean for create standalone working copy API
     * @return parameter bean
     */
    public AddWorkingCopyStandaloneParams createAddWorkingCopyStandaloneParams();

    /**
     * Create standalone software only working copy
     * @param clientName clusterclient name to create working copy
     * @param name name of working copy
     * @param path path of working copy
     * @param targetNode targetnode to create working copy
     * @param addWorkingCopySwParams API parameter bean object
     * @throws InvalidArgsException
     * @throws RHPActionException
     */
    public void addWorkingcopy(String clientName, String name, String path, String targetNode,
            AddWorkingCopySwOnlyParams addWorkingCopySwParams) throws InvalidArgsException, RHPActionException;

    /**
     * Create parameter bean for create software only working copy API
     * @return parameter bean
     */
    public AddWorkingCopySwOnlyParams createAddWorkingCopySwOnlyParams();

    /**
     * Query all working copies within a client
     * @param clientName clusterclient name
     * @return working copy list
     * @throws InvalidArgsException
     * @throws RHPActionException
     */
    public List<WorkingCopy> queryAllByClient(String clientName) throws InvalidArgsException, RHPActionException;

    /**
     * Query all working copies within a image
     * @param imageName image name
     * @return working copy list
     * @throws InvalidArgsException
     * @throws RHPActionException
     */
    public List<WorkingCopy> queryAllByImage(String imageName) throws InvalidArgsException, RHPActionException;

    /**
     * Query all working copies
     * @return working copy list
     * @throws InvalidArgsException
     * @throws RHPActionException
     */
    public List<WorkingCopy> queryAll() throws InvalidArgsException, RHPActionException;

    /**
     * Query working copy based on id
     * @param id working copy id
     * @return working copy
     * @throws InvalidArgsException
     * @throws RHPActionException
     */
    public WorkingCopy queryById(String id) throws InvalidArgsException, RHPActionException;

    /**
     * Delete working copy
     * @param name working copy name
     * @param deleteWorkingCopyParams API parameter bean object for deletion of working copy
     * @throws InvalidArgsException
     * @throws RHPActionException
     */
    public void delete(String name, DeleteWorkingCopyParams deleteWorkingCopyParams) throws InvalidArgsException,
            RHPActionException;
}
