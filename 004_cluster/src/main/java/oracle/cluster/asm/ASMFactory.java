package oracle.cluster.asm;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.impl.asm.ASMFactoryImpl;
import oracle.cluster.util.NotExistsException;

/**
 * Entry point to the storage manager of the cluster.
 */
public interface ASMFactory
{
  static ASMFactory getInstance() throws SoftwareModuleException
  {
    return ASMFactoryImpl.getInstance();
  }

  /**
   * @throws NotExistsException if the cluster has no ASM resource
   */
  ASM getASM() throws NotExistsException, ASMException;
}
