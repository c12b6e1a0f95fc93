package oracle.wlm.servercommon.datacollection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gives the name (without ".csv") of the csv file holding the rows of the
 * annotated class; without it the simple class name is used.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface ExternalName {
  // Base name of the file. CsvReader appends ".csv".
  String value();
}
