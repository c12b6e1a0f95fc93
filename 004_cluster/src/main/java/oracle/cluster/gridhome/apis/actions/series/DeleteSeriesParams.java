package oracle.cluster.gridhome.apis.actions.series;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import oracle.cluster.impl.gridhome.apis.actions.ForceParams;
import oracle.cluster.impl.gridhome.apis.actions.series.DeleteSeriesParamsImpl;

/**
 * Interface for parameters of the series delete API
 */
@JsonDeserialize(as=DeleteSeriesParamsImpl.class)
public interface DeleteSeriesParams extends ForceParams {

}
