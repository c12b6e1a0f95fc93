package oracle.upgrade.commons.helpers;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import oracle.upgrade.commons.collect.AppCon;
import oracle.upgrade.commons.pojos.Container;
import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * Application specific utility methods for various information requests.
 */
public class AppUtils {

    private AppUtils() {
        // no instantiation
    }

    /**
     * Build application container model with their respective application client containers.
     *
     * @param containersList list of containers to build the application container models
     * @return list of application containers with application clients
     */
    public static List<AppCon> buildAppConModels(final List<Container> containersList) {
        // Two passes: all roots must exist before the second loop can attach clients to them.
        final List<AppCon> containers = new ArrayList<>();

        // create all the roots in first loop
        containersList.stream()
                .filter(c -> c.isApplicationRoot() && c.getApplicationRootConID().equals("N/A"))
                .forEach(container -> containers.add(new AppCon(container)));

        // for every pdb that is a client to an root, add to it
        for (final Container pdb : containersList) {
            // Skips non-application PDBs and the roots already created, so a root is never added
            // to itself.
            if (pdb.isNotAnApplicationPDB() || (pdb.isApplicationRoot() && pdb.getApplicationRootConID().equals("N/A"))) {
                continue;
            }
            // Attaches to the first root whose con ID matches. A client with no matching root is
            // dropped without error.
            containers.stream().filter(appCon -> appCon.getAppRoot().getConId().equals(pdb.getApplicationRootConID())).findFirst()
                    .ifPresent(appCon -> appCon.add(pdb));
        }
        return containers;
    }

    /**
     * Check if the given pdb is an application root.
     *
     * @param conName container name to test
     * @param uc upgrade config
     * @return true if pdb is an application root, false otherwise
     */
    public static boolean pdbIsApplicationRoot(final String conName, final UpgradeConfig uc) {
        // Exact, case-sensitive name match, with the same "N/A" root rule as buildAppConModels.
        return uc.getPdbList().stream()
                .anyMatch(c -> c.getName().equals(conName)
                        && c.isApplicationRoot()
                        && c.getApplicationRootConID().equals("N/A"));
    }

    /**
     * Check if any pdb is an application seed or any other application container.
     *
     * @param uc upgrade config
     * @return true if any pdb is an application seed or any other application container, false otherwise
     */
    public static boolean hasAppContainers(final UpgradeConfig uc) {
        return uc.getPdbList().stream().anyMatch(c
                -> c.isApplicationPDB() || c.isApplicationRoot() || c.isApplicationSeed() || c.isApplicationRootClone()
        );
    }

    /**
     * Check if the given pdb is an application root clone.
     *
     * @param conName container name to test
     * @param uc upgrade config
     * @return true if pdb is an application root clone, false otherwise
     */
    public static boolean pdbIsAppPDBClone(final String conName, final UpgradeConfig uc) {
        // Tests isApplicationRootClone for the named container.
        return uc.getPdbList().stream().anyMatch(c -> c.getName().equals(conName) && c.isApplicationRootClone());
    }

    /**
     * Creates a {@link List} of non-application based pdbs (on the environment).
     *
     * @param uc upgrade config
     * @return non-application based pdbs
     */
    public static List<String> getNonApplicationPBDsList(final UpgradeConfig uc) {
        // Keeps the order of the configured PDB list.
        return uc.getPdbList().stream()
                .filter(Container::isNotAnApplicationPDB)
                .map(Container::getName)
                .collect(Collectors.toList());
    }
}
