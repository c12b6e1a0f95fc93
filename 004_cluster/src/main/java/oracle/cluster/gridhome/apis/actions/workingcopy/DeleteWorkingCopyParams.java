package oracle.cluster.gridhome.apis.actions.workingcopy;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import oracle.cluster.impl.gridhome.apis.actions.AuthPluginParams;
import oracle.cluster.impl.gridhome.apis.actions.CredParams;
import oracle.cluster.impl.gridhome.apis.actions.ForceParams;
import oracle.cluster.impl.gridhome.apis.actions.NotifyParams;
import oracle.cluster.impl.gridhome.apis.actions.ScheduleParams;
import oracle.cluster.impl.gridhome.apis.actions.TargetNodeParams;
import oracle.cluster.impl.gridhome.apis.actions.UserActionDataParams;
import oracle.cluster.impl.gridhome.apis.actions.UserInfoParams;
import oracle.cluster.impl.gridhome.apis.actions.workingcopy.DeleteWorkingCopyParamsImpl;

/**
 * Interface for parameters of delete working copy API for cluster.
 */
@JsonDeserialize(as=DeleteWorkingCopyParamsImpl.class)
public interface DeleteWorkingCopyParams extends UserInfoParams, AuthPluginParams, ScheduleParams, CredParams,
        UserActionDataParams, TargetNodeParams, ForceParams, NotifyParams {

}
