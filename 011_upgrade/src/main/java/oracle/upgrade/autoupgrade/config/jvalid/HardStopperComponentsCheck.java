/*
 * For a CDB source, compares the component registry of the root container with that of each
 * configured PDB, and fails when a PDB holds a component the root lacks. Components are read with
 * one DBA_REGISTRY query per container. The connection comes from the target home in UPGRADE mode
 * and from the source home in every other mode. isValidSetup appends one localized line and one
 * English line per offending PDB to two builders, which the getBrokenRuleDetails methods return.
 * The builders are never reset, so messages build up over repeated calls on one instance, and SQL
 * failures surface as ConfigurationError.
 */
package oracle.upgrade.autoupgrade.config.jvalid;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import oracle.upgrade.autoupgrade.utils.errors.ConfigurationError;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.Component;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.sql.ExecuteSql;

public class HardStopperComponentsCheck implements Validable {

  private final Language lang = Language.getInstance();
  private final UpgLogger logger;
  private final StringBuilder sb = new StringBuilder();
  private final StringBuilder sbEn = new StringBuilder();

  private HardStopperComponentsCheck(final UpgLogger logger) {
    this.logger = logger;
  }

  public static HardStopperComponentsCheck newInstance(final UpgLogger logger) {
    return new HardStopperComponentsCheck(logger);
  }

  @Override
  public boolean appliesTo(final UpgradeConfig uc, final DeployMode depMode) {
    // Applies in every deploy mode, as long as the source is a CDB.
    return uc.isCdb();
  }

  @Override
  public boolean isValidSetup(final UpgradeConfig uc, final DeployMode depMode) {
    this.logger.info(
        this.lang.entxt("HSCC_M3", uc.getSID()));

    // The root list is the reference, so it is read once and then compared against each PDB's
    // list.
    final List<Component> cdbRootComponents = this.getContainerComponents("CDB$ROOT", uc, depMode);
    // HashMap iteration order is unspecified, so the order of PDB messages in the report is
    // unspecified too.
    final Map<String, List<Component>> containers = new HashMap<>();

    for (final String pdb : uc.getPdbNamesList()) {
      containers.put(pdb, this.getContainerComponents(pdb, uc, depMode));
    }

    this.logger.info(
        this.lang.entxt("HSCC_M5", uc.getSID(),
            cdbRootComponents.toString()));

    for (final Map.Entry<String, List<Component>> pdb : containers.entrySet()) {
      final String pdbName = pdb.getKey();
      final List<Component> pdbComponents = pdb.getValue();

      this.logger.info(this.lang.entxt("HSCC_M2", pdbName));

      final List<Component> componentsInPdbButNoInRoot =
          this.findDifferences(cdbRootComponents, pdbComponents);

      // Example: root [CATALOG, CATPROC] and PDB [CATALOG, CATPROC] give an empty difference, so
      // only an info line is logged.
      if (componentsInPdbButNoInRoot.size() == 0) {
        logger.info(lang.entxt("HSCC_M4", pdbName, uc.getSID()));
      } else {
        this.sbEn.append(
            this.lang.entxt("HSCC_M1", pdbName,
                componentsInPdbButNoInRoot.toString(), uc.getSID()))
            .append(Constants.NEW_LINE);
        this.sb.append(
            this.lang.txt("HSCC_M1", pdbName,
                componentsInPdbButNoInRoot.toString(), uc.getSID()))
            .append(Constants.NEW_LINE);
      }
    }

    // Both builders are appended together, so checking the English one is enough to tell whether
    // any PDB failed in this or an earlier call.
    return this.sbEn.length() == 0;
  }

  @Override
  public Optional<String> getBrokenRuleDetails() {
    // Always present; when no rule was broken this is an empty string, not an empty Optional.
    return Optional.of(this.sb.toString());
  }

  @Override
  public Optional<String> getBrokenRuleDetailsEN() {
    return Optional.of(this.sbEn.toString());
  }

  @Override
  public String validationSummary() {
    return this.lang.txt("HSCC_M6");
  }

  /**
   * Find components in "anotherList" which were not previously declared on the "reference" list.
   *
   * @param reference  base reference list.
   * @param anotherList comparable components.
   * @return components which are not in the "reference" list but they are in "anotherList".
   */
  public List<Component> findDifferences(
      final List<Component> reference, final List<Component> anotherList) {
    // List.contains compares with Component.equals. Example: reference [CATALOG, CATPROC] and
    // anotherList [CATALOG, APEX, OLS] give [OLS], because APEX is skipped whatever the reference
    // holds.
    final List<Component> diff = new ArrayList<>();

    for (final Component comp : anotherList) {
      // APEX components are left out of the comparison.
      if (!reference.contains(comp) && !comp.getCid().equalsIgnoreCase("APEX")) {
        diff.add(comp);
      }
    }

    return diff;
  }

  /**
   * Return a list of components within a particular container.
   *
   * @param conName  target container name.
   * @param uc        upgrade config reference.
   * @param deployMode running mode.
   * @return a list of component within the target container name.
   */
  private List<Component> getContainerComponents(
      final String conName,
      final UpgradeConfig uc,
      final DeployMode deployMode) {
    // Each row is rebuilt from COMP_ID, this marker and COMP_NAME, then split back on the marker;
    // part[0] is the id and part[1] is the name.
    final String delimiter = ":_:";
    final String query =
        "SELECT COMP_ID||'" + delimiter + "'||COMP_NAME FROM  SYS.DBA_REGISTRY;";

    // Use the target home connection on upgrade mode, the source home for any other mode.
    final ExecuteSql sql;
    if (deployMode == DeployMode.UPGRADE) {
      sql = ExecuteSql.execFromTarget(this.logger, uc);
    } else {
      sql = ExecuteSql.execFromSource(this.logger, uc);
    }

    try {
      final List<String> rows = sql.quickSQL(conName, query, false);
      final List<Component> comps = new ArrayList<>();

      for (final String row : rows) {
        final String[] part = row.split(delimiter);
        final String compId = part[0];
        final String compName = part[1];

        comps.add(Component.newMicroInstance(compId, compName));
      }

      return comps;
    } catch (final SQLException e) {
      this.logger.error(e.getMessage(), e);
      // The original exception is logged with its stack, then rethrown with only its message,
      // ending the whole isValidSetup run.
      throw new ConfigurationError(e.getMessage());
    }
  }
}
