package oracle.wlm.dispersion.util;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.stream.Collectors;

/**
 * A helper class that makes the code to print DSL elements
 * simpler. It provides methods to maintain the configurations formats
 * as well as methods to substitute the parameters of the config
 * element.
 */
public final class DSLHelper
{
  private static final String INDENT = "    ";
  /**
   * Each print call starts with a line separator, so the output begins with a newline and never
   * ends with one. L0 already carries one indent, and each deeper level adds one more.
   */
  private static final String L0 = System.lineSeparator() + INDENT;
  private static final String L1 = L0 + INDENT;
  private static final String L2 = L1 + INDENT;
  private static final String COMMA = ",";
  private static final String DQ = "\"";
  private static final String SPACE = " ";
  /**
   * Joins two names by closing one quote and opening the next, giving "a", "b".
   */
  private static final String DQ_COMMA_DQ = DQ + COMMA + SPACE + DQ;

  private final StringBuilder m_dsl;

  public DSLHelper()
  {
    m_dsl = new StringBuilder();
  }

  /**
   * Wrap the specified string in double quote
   * characters. This is the character that surrounds all the
   * strings in the DSL. This method will then be called for all the
   * parameters that are strings on the DSL line.
   * @param s The string to quote.
   * @return The quoted string.
   */
  public String dq(final String s)
  {
    return DQ + s + DQ;
  }

  /**
   * Convert a number into the "number" portion of the DSL. NaN is
   * written as "Double.NaN"; any other value uses its normal string
   * representation.
   * @param d The double in Java to convert
   * @return The string representation of the number to send to DSL.
   */
  public String fn(final double d)
  {
    // NaN is written as the Java constant, because String.valueOf would give the bare word NaN.
    if (Double.isNaN(d))
    {
      return "Double.NaN";
    }
    else
    {
      return String.valueOf(d);
    }
  }

  /**
   * Convert a number into the "number" portion of the DSL.
   * @param i The int in Java to convert
   * @return The string representation of the number to send to DSL.
   */
  public String fn(final int i)
  {
    return String.valueOf(i);
  }

  /**
   * This method takes as input a list of strings (presumably of
   * names) and turns them into a list that is appropriate for the
   * input of something like "#Attribute" or "#AttribList". For
   * example, an input of "tom", "dick", and "harry" would return the
   * string "tom", "dick", "harry" - complete with the double quotes
   * and commas.
   * @param names The list of names to join
   * @return The string containing the names with commas and double
   * quotes surrounding each item in it.
   */
  public String names(final Collection<String> names)
  {
    // An empty collection yields a lone pair of quotes, "". A null element makes Object::toString
    // throw NullPointerException.
    return names.stream().map(Object::toString).
        collect(Collectors.joining(DQ_COMMA_DQ, DQ, DQ));
  }

  /**
   * Print a formatted string in the DSL with the specified
   * indentation level.
   * @param indentLevel The indent level for the new config element.
   * @param msg The template for substituting the parameters into the
   * put config element.
   * @param params The list of parameters that are to be substituted
   * into the msg. Remember that if a parameter is a number you should
   * pass it through fn() and if it is a string, you should pass it
   * through the dq() method!
   */
  private void printToDSL(final String indentLevel, final String msg,
      final Object... params)
  {
    // MessageFormat treats braces as placeholders and single quotes as escapes, so a literal ' in
    // msg must be doubled. Raw numbers would be formatted by locale, e.g. 1234 as 1,234, which is
    // why fn() is used first.
    m_dsl.append(indentLevel).append(MessageFormat.format(msg, params));
  }

  public void printL0(final String msg, final Object... params)
  {
    printToDSL(L0, msg, params);
  }

  public void printL1(final String msg, final Object... params)
  {
    printToDSL(L1, msg, params);
  }

  public void printL2(final String msg, final Object... params)
  {
    printToDSL(L2, msg, params);
  }

  @Override
  public String toString()
  {
    return m_dsl.toString();
  }
}
