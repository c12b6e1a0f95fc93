package oracle.cluster.gridhome.apis.actions.workingcopy;

import oracle.cluster.impl.gridhome.apis.actions.AuthPluginParams;
import oracle.cluster.impl.gridhome.apis.actions.EvalParams;
import oracle.cluster.impl.gridhome.apis.actions.ScheduleParams;
import oracle.cluster.impl.gridhome.apis.actions.UserInfoParams;
import oracle.cluster.impl.gridhome.apis.actions.image.ImageNameParams;

/**
 * Interface for parameters of Add Working Copy API.
 */
public interface AddWorkingCopyParams extends UserInfoParams, AuthPluginParams, EvalParams, ScheduleParams,
        ImageNameParams {

    /**
     * sets if the home has to be copied from reference home
     */
    public void setSkipcopy(Boolean skipcopy);

    /**
     * get if the home has to be copied from reference home
     */
    public Boolean getSkipcopy();

    /**
     * Get responsefile
     * @return responsefile
     */
    public String getResponsefile();

    /**
     * Set responsefile
     * @param responsefile
     */
    public void setResponsefile(String responsefile);

    /**
     * Get groups
     * @return group names
     */
    public String getGroups();

    /**
     * Set group names
     * @param group group names
     */
    public void setGroups(String group);

    /**
     * Get precheckonly
     * @return precheckonly
     */
    public Boolean isPrecheckonly();

    /**
     * Set precheckonly
     * @param precheckonly
     */
    public void setPrecheckonly(Boolean precheckonly);

    /**
     * Get inventory location
     * @return inventory location
     */
    public String getInventory();

    /**
     * Set inventory location
     * @param inventory
     */
    public void setInventory(String inventory);
}
