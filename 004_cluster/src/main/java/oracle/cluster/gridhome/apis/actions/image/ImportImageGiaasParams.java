package oracle.cluster.gridhome.apis.actions.image;

import oracle.cluster.impl.gridhome.apis.actions.AuthPluginParams;
import oracle.cluster.impl.gridhome.apis.actions.NotifyParams;
import oracle.cluster.impl.gridhome.apis.actions.ScheduleParams;

/**
 * Interface for parameters of importimage API that gathers parameters for GIAAS operation.
 */
public interface ImportImageGiaasParams extends ScheduleParams, AuthPluginParams, NotifyParams {

    /**
     * Get PSU to use as reference
     * @return PSU
     */
    public String getPsu();

    /**
     * Set PSU to use as reference
     * @param psu PSU
     */
    public void setPsu(String psu);

    /**
     * Get patches that need to be excluded from base image
     * @return get patches to be excluded
     */
    public String getPatches();

    /**
     * Set patches that need to be excluded from base image
     * @param patches string
     */
    public void setPatches(String patches);

    /**
     * Get host details of catalog service
     * @return host details
     */
    public String getHost();

    /**
     * Set host details for host catalog service
     * @param host catalog service host
     */
    public void setHost(String host);

    /**
     * Get port details of catalog service
     * @return port details
     */
    public String getPort();

    /**
     * Set port details for catalog service
     * @param catalogPort catalog service port
     */
    public void setPort(String catalogPort);
}
