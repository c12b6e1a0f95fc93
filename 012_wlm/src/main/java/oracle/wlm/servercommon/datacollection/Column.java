package oracle.wlm.servercommon.datacollection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation links a field in an annotated type to a column in a csv
 * file.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Column {
  /**
   * The column in the csv table to which the field will map.
   */
  String name();

  /**
   * The position of this column in the row of fixed position ValueClasses
   */
  int position();
}
