package oracle.cluster.impl.gridhome.apis.actions.series;

import oracle.cluster.gridhome.apis.actions.series.DeleteSeriesParams;

/**
 * The parameter bean of the series delete API, as Jackson builds it from a request.
 */
public class DeleteSeriesParamsImpl implements DeleteSeriesParams
{
}
