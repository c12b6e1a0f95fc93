/*
 * Marker type for collectors that read from the GIMR repository.
 */
package oracle.wlm.dispersion.sensor.collectors.gimr;

import oracle.wlm.dispersion.sensor.collectors.DispersionCollector;

public interface DispersionGIMRCollector extends DispersionCollector
{

}
