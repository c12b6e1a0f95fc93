package oracle.cluster.gridhome.apis.actions.database;

import oracle.cluster.impl.gridhome.apis.actions.AuthPluginParams;
import oracle.cluster.impl.gridhome.apis.actions.EvalParams;
import oracle.cluster.impl.gridhome.apis.actions.NotifyParams;
import oracle.cluster.impl.gridhome.apis.actions.ScheduleParams;
import oracle.cluster.impl.gridhome.apis.actions.UserActionDataParams;
import oracle.cluster.impl.gridhome.apis.actions.UserInfoParams;
import oracle.cluster.impl.gridhome.apis.actions.database.DBNamesParams;
import oracle.cluster.impl.gridhome.apis.actions.image.ImageNameParams;

/**
 * Interface for parameters common to move and clone db image to new cluster API
 */
public interface MoveDatabaseCommonParams extends UserInfoParams, AuthPluginParams, ScheduleParams, EvalParams,
        ImageNameParams, UserActionDataParams, DBNamesParams, NotifyParams {

    /**
     * Ignore patches against workingcopy during prereq
     * @return true if patches against workingcopy are ignored
     */
    boolean isIgnorewcpatches();

    /**
     * Ignore patches against workingcopy during prereq
     * @param ignorewcpatches
     */
    void setIgnorewcpatches(boolean ignorewcpatches);

    /**
     * Get agent file location
     * @return get agent file location
     */
    public String getAgpath();

    /**
     * @param agpath
     */
    public void setAgpath(String agpath);
    /**
     * @return the destination path
     */
    public String getAupath();

    /**
     * @param path the destination path
     */
    public void setAupath(String path);
    /**
     * @param noDataPatch true if the database instance is not to be patched
     */
    public void setNoDataPatch(boolean noDataPatch);

    /**
     * Counterpart of setNoDataPatch: true means the database instance is not to be patched. It
     * uses the get prefix, while isIgnorewcpatches on this same interface uses is, so callers
     * cannot assume one naming scheme for the boolean properties here.
     */
    public boolean getNoDataPatch();
    /**
     * @return patchedwc to use for functional psu data instance patching
     */
    public String getPatchedwc();

    /**
     * @param patchedwc patched wc to use for functional psu data instance patching
     */
    public void setPatchedwc(String patchedwc);
}
