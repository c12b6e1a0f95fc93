package oracle.upgrade.commons.collect;

import java.util.ArrayList;
import java.util.List;

import oracle.upgrade.commons.pojos.Container;

/**
 * An application root with its clones and its application PDBs.
 */
public class AppCon {

    private final Container appRoot;
    private final List<Container> appPdbRootClones = new ArrayList<>();
    private final List<Container> appPdbs = new ArrayList<>();

    public AppCon(Container appRoot) {
        this.appRoot = appRoot;
    }

    public Container getAppRoot() {
        return appRoot;
    }

    public List<Container> getAppPdbRootClones() {
        return appPdbRootClones;
    }

    public List<Container> getAppPdbs() {
        return appPdbs;
    }

    /**
     * Root clones go to the clones list, every other container to the application PDBs.
     */
    public void add(Container container) {
        if (container.isApplicationRootClone()) {
            appPdbRootClones.add(container);
        } else {
            appPdbs.add(container);
        }
    }
}
