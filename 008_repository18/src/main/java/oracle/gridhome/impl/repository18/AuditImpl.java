package oracle.gridhome.impl.repository18;

import oracle.gridhome.repository18.Audit;

/**
 * An audit record of the release 18 repository; its id is the record's internal id.
 */
public class AuditImpl extends oracle.gridhome.impl.repository.AuditImpl implements Audit
{
  public AuditImpl(String id)
  {
    super(id);
  }
}
