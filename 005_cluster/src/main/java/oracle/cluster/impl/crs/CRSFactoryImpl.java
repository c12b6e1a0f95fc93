package oracle.cluster.impl.crs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.cluster.cmdtools.CRSCTLUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.resources.PrCnMsgID;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.CompositeOperationException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.trace.Trace;

/**
 * The cluster resource registry, reached through the crsctl of the cluster stack home
 * (Util.getCRSHome()): resource filters, resource start, and the registration of new resources
 * for the factories of the model.
 */
public class CRSFactoryImpl {

    private static CRSFactoryImpl s_instance;

    private CRSFactoryImpl() {
    }

    public static synchronized CRSFactoryImpl getInstance() throws CRSException {
        if (null == s_instance) {
            s_instance = new CRSFactoryImpl();
        }
        return s_instance;
    }

    public Filter getFilter(Filter.Comparator comp, String attr, String value) {
        return new Filter(comp, attr, value);
    }

    public Filter getFilter(Filter.Operator op, Filter left, Filter right) {
        return new Filter(op, left, right);
    }

    /**
     * Starts the resources that match the filter, in one crsctl call.
     *
     * @param node the node to start them on, or null for this host
     * @param env NAME=VALUE settings for the environment of crsctl, or null
     * @throws AlreadyRunningException if every matching resource was already running
     * @throws CRSException if no resource matches or crsctl fails otherwise
     */
    public static void startResources(Filter filter, String node, String[] env) throws AlreadyRunningException, CRSException {
        start(new String[] { "-w", filter.toString() }, false, node, env);
    }

    /**
     * Starts the resources that match the filter: in one crsctl call, or with oneByOne each in a
     * call of its own, when an already running resource is recorded as not an error and the
     * failures are thrown together as a CompositeOperationException.
     *
     * @param force passes -f to crsctl
     */
    public static void startResources(Filter filter, boolean force, boolean oneByOne, String node, String[] env)
            throws AlreadyRunningException, CRSException, CompositeOperationException {
        if (!oneByOne) {
            start(new String[] { "-w", filter.toString() }, force, node, env);
            return;
        }
        List<String> names = getResourceNames(filter);
        if (names.isEmpty()) {
            throw new CRSException(PrCnMsgID.RESOURCE_NOT_FOUND, filter.toString());
        }
        CompositeOperationException compEx = new CompositeOperationException();
        for (String name : names) {
            try {
                start(new String[] { name }, force, node, env);
            } catch (AlreadyRunningException e) {
                compEx.addException(e, true);
            } catch (CRSException e) {
                compEx.addException(e, false);
            }
        }
        if (!compEx.getOperationIdentifier().isEmpty()) {
            throw compEx;
        }
    }

    /**
     * The names of the registered resources that match the filter.
     */
    public static List<String> getResourceNames(Filter filter) throws CRSException {
        CommandResult result = crsctl(null, "status", "resource", "-w", filter.toString());
        if (result.getException() != null) {
            throw new CRSException(PrCnMsgID.CRS_COMMAND_FAILED, result.getException(), "status resource");
        }
        List<String> names = new ArrayList<String>();
        for (String line : result.getResultString()) {
            if (line.startsWith("NAME=")) {
                names.add(line.substring(5));
            }
        }
        return names;
    }

    /**
     * Whether a resource of the name is registered.
     */
    public static boolean isRegistered(String name) throws CRSException {
        return !getResourceNames(getInstance().getFilter(Filter.Comparator.EQ, "NAME", name)).isEmpty();
    }

    /**
     * Registers the resource name of the given type with the attributes ("ATTR=value"; a null
     * is left out) and, when ver is given, VERSION; force replaces a resource of that name.
     *
     * @throws AlreadyExistsException if the name is registered and force is false
     */
    public static void addResource(String name, String type, Version ver, boolean force, String... attrs)
            throws AlreadyExistsException, SoftwareModuleException {
        List<String> attrList = new ArrayList<String>();
        for (String attr : attrs) {
            if (attr != null) {
                attrList.add(attr);
            }
        }
        if (ver != null) {
            attrList.add("VERSION=" + ver);
        }
        List<String> args = new ArrayList<String>(Arrays.asList("add", "resource", name, "-type", type));
        if (!attrList.isEmpty()) {
            args.add("-attr");
            args.add(String.join(",", attrList));
        }
        if (force) {
            args.add("-f");
        }
        CommandResult result;
        try {
            result = crsctl(null, args.toArray(new String[0]));
        } catch (CRSException e) {
            throw new SoftwareModuleException(e);
        }
        if (result.getException() == null) {
            Trace.out("Added resource %s of type %s", name, type);
        } else if (String.join("\n", result.getResultString()).contains("already exists")) {
            throw new AlreadyExistsException(PrCnMsgID.RESOURCE_EXISTS, name);
        } else {
            throw new SoftwareModuleException(PrCnMsgID.CRS_COMMAND_FAILED, result.getException(), "add resource " + name);
        }
    }

    private static void start(String[] target, boolean force, String node, String[] env) throws AlreadyRunningException, CRSException {
        List<String> args = new ArrayList<String>(Arrays.asList("start", "resource"));
        args.addAll(Arrays.asList(target));
        if (node != null) {
            args.add("-n");
            args.add(node);
        }
        if (force) {
            args.add("-f");
        }
        CommandResult result = crsctl(env, args.toArray(new String[0]));
        String what = String.join(" ", target);
        if (result.getException() == null) {
            Trace.out("Started resources %s", what);
        } else if (String.join("\n", result.getResultString()).contains("already running")) {
            throw new AlreadyRunningException(PrCnMsgID.RESOURCE_RUNNING, what);
        } else {
            throw new CRSException(PrCnMsgID.CRS_COMMAND_FAILED, result.getException(), "start resource " + what);
        }
    }

    private static CommandResult crsctl(String[] env, String... args) throws CRSException {
        try {
            return new CRSCTLUtil(new Util().getCRSHome()).executeLocally(args, env);
        } catch (UtilException | CmdToolUtilException e) {
            throw new CRSException(e);
        }
    }
}
