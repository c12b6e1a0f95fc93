package oracle.wlm.dispersion.sensor.collectors;

import java.sql.SQLException;

import oracle.wlm.dispersion.sensor.data.SensorCollectionError;
import oracle.wlm.servercommon.datacollection.CycleId;

/**
 * Class that centralizes all the logic about understanding what kind of actions we need to pursue when
 * there is an exception thrown from a collector.
 */
public final class ExceptionTriager {
  
  private ExceptionTriager() {
    // private empty constructor
  }

  /**
   * Maps the exception to a SensorCollectionError, or returns null when it is not recognized.
   */
  public static SensorCollectionError triageException(CycleId cycleId, DispersionCollector.EndPointType endPointType,
                                                      String endPoint, Throwable e) {

    // Stays null for unrecognized throwables, such as unchecked exceptions or SQL error codes not
    // listed below.
    SensorCollectionError sce = null;

    // The adapter exception already carries its own type, number and message, which are copied as
    // they are.
    if (e instanceof DispersionAdapterException) {
      // all the logic has been delegated to the adapter
      DispersionAdapterException adapterExcp = (DispersionAdapterException) e;
      sce = new SensorCollectionError(cycleId, endPointType, endPoint,
          adapterExcp.getErrorType(), adapterExcp.getErrorNum(), adapterExcp.getErrorMsg());
    } else if (e instanceof SQLException) {
      // For SQLCollectors
      SQLException sqle = (SQLException) e;
      int errorNumber = sqle.getErrorCode();
      String errorMsg = sqle.getLocalizedMessage();
      SensorCollectionError.ErrorType errorType = null;
      
      // Let's factorize possible intents and only raise 2 different types : credentials, connection
      switch (errorNumber) {
        case  942: 
        case 1017: 
        case 28000: 
        case 28001:
          errorType = SensorCollectionError.ErrorType.CREDENTIALS;
          break;
        case 1033:
        case 1034:
        case 1089:
        case 1090:
        case 1109:
        case 12514:
        case 17002:
        case 17410:
          errorType = SensorCollectionError.ErrorType.CONNECTION;
          break;
        default:
          break;
      }
      if (errorType != null) {
        sce = new SensorCollectionError(cycleId, endPointType, endPoint, errorType, errorNumber, errorMsg);
      }
    }
    return sce;
  }
}
