package oracle.ops.mgmt.rawdevice;

/**
 * Where the management database keeps its datafiles; getValue() is the text the cluster registry
 * holds for the type.
 */
public enum StorageTypeEnum
{
  ASM("asm"),
  FILESYSTEM("filesystem");

  private final String m_value;

  StorageTypeEnum(String value)
  {
    m_value = value;
  }

  public String getValue()
  {
    return m_value;
  }
}
