/*
 * Checks that Jackson, reading an empty JSON object as each delete-params interface, yields that
 * interface's Impl class. The test passes only if each interface resolves to its bean for a plain
 * ObjectMapper.
 */
package oracle.cluster.gridhome.apis.actions;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.cluster.gridhome.apis.actions.series.DeleteSeriesParams;
import oracle.cluster.gridhome.apis.actions.workingcopy.DeleteWorkingCopyParams;
import oracle.cluster.impl.gridhome.apis.actions.series.DeleteSeriesParamsImpl;
import oracle.cluster.impl.gridhome.apis.actions.workingcopy.DeleteWorkingCopyParamsImpl;

import org.junit.jupiter.api.Test;

class ParamsJsonTest
{
  @Test
  void deleteParamsAreReadIntoTheirBeans() throws Exception
  {
    ObjectMapper json = new ObjectMapper();
    // The empty object sets no properties, so only the concrete type that Jackson picks is
    // checked.
    assertInstanceOf(DeleteSeriesParamsImpl.class, json.readValue("{}", DeleteSeriesParams.class));
    assertInstanceOf(DeleteWorkingCopyParamsImpl.class,
                     json.readValue("{}", DeleteWorkingCopyParams.class));
  }
}
