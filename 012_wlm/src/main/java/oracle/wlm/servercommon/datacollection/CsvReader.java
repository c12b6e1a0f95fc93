package oracle.wlm.servercommon.datacollection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class CsvReader<T> implements SensorValueReader<T> {
  private final Class<T> m_dataClass;
  private final Constructor<T> m_constructor;
  // Minimal line source, so that a reader can be injected instead of a file.
  interface WrapReader {
    /**
     * Returns null at end of input.
     */
    String readLine() throws IOException;

    void close() throws IOException;
  }

  /**
   * The file is opened here, so a missing file fails the constructor with
   * IllegalArgumentException.
   */
  private WrapReader getReader(File file) {
    return new WrapReader() {

      private BufferedReader m_br;
      {
        try {
          Reader reader = new FileReader(file);
          m_br = new BufferedReader(reader);
        }
        catch (FileNotFoundException e) {
          throw new IllegalArgumentException("Problem opening CSV file", e);
        }
      }

      @Override
      public String readLine() throws IOException
      {
        return m_br.readLine();
      }

      @Override
      public void close() throws IOException
      {
        m_br.close();
      }

      // Closes the file if the reader is collected without close() being called.
      @Override
      public void finalize() throws IOException
      {
        m_br.close();
      }

    };
  }

  /**
   * m_fields and m_parsers are parallel lists in header order: value i of a row is parsed by
   * m_parsers[i] and stored in m_fields[i].
   */
  private final List<Field> m_fields = new ArrayList<>();
  private final List<Function<String, ?>> m_parsers = new ArrayList<>();

  private final WrapReader m_reader;
  /**
   * Counts the header and every parsed row, but not skipped blank lines. It is only used to number
   * the failing row in error messages.
   */
  private int m_rowsRead = 0;


  /**
   * Only these field types can be mapped. A header column for a field of any other type, including
   * other primitives, rejects the file.
   */
  private final Map<Class<?>, Function<String, ?>> m_parserMap = new HashMap<>();
  {
    m_parserMap.put(Instant.class, Instant::parse);
    m_parserMap.put(double.class, Double::valueOf);
    m_parserMap.put(Double.class, Double::valueOf);
    m_parserMap.put(String.class, String::toString);
    m_parserMap.put(CycleId.class, CycleId::parse);
  }

  /**
   * Construct a csv reader of the provided type, reading its file (named by
   * its ExternalName annotation or else its simple class name) from the
   * provided data directory.
   */
  public CsvReader(Class<T> cls, File directory) {
    this(cls, directory, null);
  }

  /**
   * As above but with no directory, so the file name is resolved against the
   * working directory.
   * @param cls
   */
  public CsvReader(Class<T> cls) {
    this(cls, null, null);
  }

  /**
   * Reads the rows from the provided reader instead of a file.
   */
  CsvReader(Class<T> cls, WrapReader reader) {
    this(cls, null, reader);
  }

  @SuppressWarnings("unchecked")
  /**
   * Closes the reader when construction fails; a failure to close is kept as suppressed on the
   * given exception, which is returned for the caller to throw.
   */
  private IllegalArgumentException closeReader(IllegalArgumentException failure) {
    try {
      m_reader.close();
    }
    catch (IOException ioe) {
      failure.addSuppressed(ioe);
    }
    return failure;
  }

  private CsvReader(Class<T> cls, File directory, WrapReader reader) {
    m_dataClass = cls;
    // An injected reader is used as is, and no file name is worked out.
    if (reader != null) {
      m_reader = reader;
    }
    else {
      String fileName;
      if (cls.isAnnotationPresent(ExternalName.class)) {
        fileName = cls.getAnnotation(ExternalName.class).value() + ".csv";
      }
      else {
        fileName = cls.getSimpleName() + ".csv";
      }
      m_reader = getReader(new File(directory, fileName));
    }
    try {
      // The no-argument constructor may be private, since it is made accessible.
      m_constructor = m_dataClass.getDeclaredConstructor();
      m_constructor.setAccessible(true);
    }
    catch (NoSuchMethodException | SecurityException e) {
      throw closeReader(new IllegalArgumentException("No accessible no-argument constructor for Class " + m_dataClass, e));
    }

    // Create a mapping of column names to fields
    Map<String, Field> fieldMap = new HashMap<>();

    // Get all fields from these and superclasses.
    for (Class<?> searchClass = m_dataClass; !searchClass.equals(Object.class); searchClass = searchClass.getSuperclass()) {
      Field[] allDeclaredFields = searchClass.getDeclaredFields();
      for (Field field : allDeclaredFields) {
        // Fields are collected from the subclass up to, but not including, Object.
        if (field.isAnnotationPresent(Column.class)) {
          field.setAccessible(true);
          Column column = field.getAnnotation(Column.class);
          String name = column.name();
          // The same column name on two fields, even on a subclass and its superclass, rejects the
          // class.
          if (fieldMap.containsKey(name)) {
            throw closeReader(new IllegalArgumentException("Two columns named \"" + name + "\" in " + cls));
          }
          fieldMap.put(column.name(), field);
        }
      }
    }

    // Read back the first line and check that the names match up with the
    // values we've been provided. Each of the names in the first line should
    // map to one of the unprocessed column names. We can then map the methods
    // with a parser.
    String header;
    try {
      header = m_reader.readLine();
      if (header == null) {
        m_reader.close();
        throw new IllegalArgumentException("Empty CSV file for Class " + m_dataClass);
      }
    }
    catch (IOException ioe) {
      // The reader is closed before rethrowing so the file is not left open. A close failure is
      // kept as a suppressed exception.
      try {
        if (m_reader != null) {
          m_reader.close();
        }
      }
      catch (IOException e) {
        ioe.addSuppressed(e);
      }
      throw new IllegalArgumentException("Problem reading CSV file for Class" + m_dataClass, ioe);
    }
    try {
      // Header names are trimmed. String.split drops trailing empty strings, so "a,b," gives two
      // names.
      String[] columnNames = header.split(",");
      for (String columnName: columnNames) {
        columnName = columnName.trim();
        // A header name that appears twice also fails here, because its field was removed the
        // first time.
        if (!fieldMap.containsKey(columnName)) {
          throw new IllegalArgumentException("Unexpected name found in CSV header: " + columnName + " for Class " + m_dataClass);
        }
        // Removing matched fields leaves in fieldMap only the fields the header never named.
        Field field = fieldMap.remove(columnName);
        Function<String, ?> parser = m_parserMap.get(field.getType());
        if (parser == null) {
          throw new IllegalArgumentException("No parser for column of type " + field.getType() + " of Class " + m_dataClass);
        }
        m_fields.add(field);
        m_parsers.add(parser);
      }
      if (!fieldMap.isEmpty()) {
        throw new IllegalArgumentException("Expected names not found in csv header: " + fieldMap.keySet() + " for Class " + m_dataClass);
      }
      // The header counts as row 1, so the first data row is reported as row 2.
      m_rowsRead = 1;
    }
    // Don't accept this file if there is some problem with it.
    catch (IllegalArgumentException iae) {
      try {
        m_reader.close();
      }
      catch (IOException e) {
        iae.addSuppressed(e);
      }
      throw iae;
    }
  }

  private T parseLine(String line) throws Exception {
    // Each row gets a new instance.
    T rv = m_constructor.newInstance();
    // Match values with the ids
    String[] stringValues = line.split(",");
    // Because trailing empty strings are dropped, a row like "x,y," with three columns has two
    // values and is rejected.
    if (stringValues.length != m_fields.size()) {
      throw new IllegalArgumentException("Unexpected number of fields in row for Class " + m_dataClass);
    }
    for (int i = 0; i < m_fields.size(); i++) {
      Field field = m_fields.get(i);
      Function<String, ?> parser = m_parsers.get(i);
      String item = stringValues[i].trim();
      // Parse errors, such as a malformed Instant or number, propagate to read(), which wraps
      // them.
      field.set(rv, parser.apply(item));
    }
    return rv;
  }

  /**
   * @see SensorValueReader#getDataClass()
   */
  @Override
  public Class<T> getDataClass() {
    return m_dataClass;
  }

  /**
   * @see oracle.wlm.servercommon.datacollection.SensorValueReader#read()
   */
  @Override
  public synchronized T read() {
    try {
      String line;
      // Blank and whitespace-only lines are skipped. End of input returns null.
      do {
        line = m_reader.readLine();
        if (line == null) {
          return null;
        }
      } while ("".equals(line.trim()));
      T rv = parseLine(line);
      m_rowsRead++;
      return rv;
    }
    catch (Exception e) {
      // After any failure the reader is closed, so this instance cannot read further rows.
      try {
        m_reader.close();
      }
      catch (IOException ioe) {
        e.addSuppressed(ioe);
      }
      throw new IllegalArgumentException("Problem encountered processing row " + (m_rowsRead + 1) + " for Class " + m_dataClass, e);
    }
  }

  /**
   * @see oracle.wlm.servercommon.datacollection.SensorValueReader#readAll()
   */
  @Override
  public synchronized List<T> readAll() {
    // Returns only the rows not already taken by read(). It is empty at end of file. A bad row
    // throws, and the rows already collected are lost.
    List<T> rv = new ArrayList<T>();
    T item;
    while ((item = read()) != null) {
      rv.add(item);
    }
    return rv;
  }

  /**
   * @see oracle.wlm.servercommon.datacollection.SensorValueReader#close()
   */
  @Override
  public synchronized void close() {
    try {
      m_reader.close();
    }
    catch (IOException e) {
      throw new IllegalArgumentException("Problem closing CSV file for Class " + m_dataClass, e);
    }
  }

}
