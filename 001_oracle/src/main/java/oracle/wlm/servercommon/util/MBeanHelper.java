/*
 * Static helpers for the JMX side of the WLM services. createModelMBeanInfo builds a
 * ModelMBeanInfo from a service object by reflection. The name helpers build ObjectNames of the
 * form domain:type=...,system="...",version="...", and the register and unregister helpers manage
 * a RequiredModelMBean. Every JMX failure is wrapped in WLMException with message id Wlmf-3016.
 * Operations are invoked by name on the managed resource, so the info should be built from the
 * object that is then registered.
 */
package oracle.wlm.servercommon.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.modelmbean.InvalidTargetObjectTypeException;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanConstructorInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;
import javax.management.modelmbean.RequiredModelMBean;

import oracle.wlm.servercommon.exceptions.WLMException;

/**
 * Builds and registers the model MBeans of the WLM services. Every public method that the service
 * object's class declares becomes an operation.
 */
public final class MBeanHelper
{
  private MBeanHelper() { }

  public static ModelMBeanInfo createModelMBeanInfo(String description, Object impl)
  {
    List<ModelMBeanOperationInfo> ops = new ArrayList<>();
    // getDeclaredMethods returns only the methods the class itself declares, so inherited public
    // methods are not exposed. Overloads become separate operations that share a name.
    for (Method m : impl.getClass().getDeclaredMethods())
      if (Modifier.isPublic(m.getModifiers()))
        ops.add(new ModelMBeanOperationInfo(m.getName(), m));
    // The implementation's class name becomes the MBean class name, with no attributes,
    // constructors or notifications.
    return new ModelMBeanInfoSupport(impl.getClass().getName(), description,
        new ModelMBeanAttributeInfo[0], new ModelMBeanConstructorInfo[0],
        ops.toArray(new ModelMBeanOperationInfo[0]), new ModelMBeanNotificationInfo[0]);
  }

  public static ObjectName createWLMServiceMBeanName(String systemID, String version, String domain)
      throws WLMException
  {
    return name(domain, "WLMService", systemID, version);
  }

  public static ObjectName createWLMTestServiceMBeanName(String systemID, String version, String domain)
      throws WLMException
  {
    return name(domain, "WLMTestService", systemID, version);
  }

  public static ObjectName createMPATestServiceMBeanName(String systemID, String version, String domain)
      throws WLMException
  {
    return name(domain, "MPATestService", systemID, version);
  }

  private static ObjectName name(String domain, String type, String systemID, String version)
      throws WLMException
  {
    try
    {
      // quote wraps each value in double quotes and escapes special characters, so a comma or
      // colon in a system ID cannot break the name. For example, domain oracle.wlm.dbwlm, type
      // WLMService, system clus1 and version 19.0.0.0.0 give the name that
      // DBWLMWebLifeCycleCallBackTest looks up.
      return new ObjectName(domain + ":type=" + type + ",system=" + ObjectName.quote(systemID)
          + ",version=" + ObjectName.quote(version));
    }
    catch (JMException e)
    {
      throw new WLMException("Wlmf-3016", e);
    }
  }

  public static void createAndRegisterModelMBean(MBeanServer server, ModelMBeanInfo info, Object impl,
      ObjectName name) throws WLMException
  {
    try
    {
      RequiredModelMBean mbean = new RequiredModelMBean(info);
      // "ObjectReference" makes the MBean invoke its operations directly on impl.
      mbean.setManagedResource(impl, "ObjectReference");
      // Registering under a name already in use raises a JMException, which surfaces here as
      // WLMException.
      server.registerMBean(mbean, name);
    }
    catch (JMException | InvalidTargetObjectTypeException e)
    {
      throw new WLMException("Wlmf-3016", name, e);
    }
  }

  public static void unregisterWLMMBean(MBeanServer server, ObjectName name) throws WLMException
  {
    try
    {
      // Unregistering a name that is not registered also surfaces as WLMException.
      server.unregisterMBean(name);
    }
    catch (JMException e)
    {
      throw new WLMException("Wlmf-3016", name, e);
    }
  }
}
