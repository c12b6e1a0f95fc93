package oracle.upgrade.commons.pojos;

/**
 * The edition of the database software.
 */
public enum DbEdition {
    SE, EE
}
