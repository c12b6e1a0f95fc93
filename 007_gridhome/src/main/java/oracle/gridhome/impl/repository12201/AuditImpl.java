package oracle.gridhome.impl.repository12201;

import oracle.gridhome.repository12201.Audit;

/**
 * An audit record of the release 12.2.0.1 repository; its id is the record's internal id.
 */
public class AuditImpl extends oracle.gridhome.impl.repository.AuditImpl implements Audit
{
  public AuditImpl(String id)
  {
    super(id);
  }
}
