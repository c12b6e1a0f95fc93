/*
 * Passes a message id and its arguments to CommonBaseException for failed database operations.
 */
package oracle.cluster.database;

import oracle.cluster.common.CommonBaseException;

/**
 * A database management operation failed.
 */
public class DatabaseException extends CommonBaseException {

    public DatabaseException(String msgId, Object... args) {
        super(msgId, args);
    }
}
