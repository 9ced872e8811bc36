package com.drarotro.easycapture.core.dao.logs;

import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.model.logs.Log;

/**
 * Persistence of the audit logs. In the searches a null or empty filter is no filter, topic and
 * action are enum names, dates are dd-MM-yyyy days (both included), a limit of -1 returns every
 * log, and pages start at 0.
 */
public interface LogDAO {

    /**
     * The log with the highest identifier, or null when there is none.
     */
    Log getLastLog() throws DaoDatabaseException;

    void save(Log log) throws DaoDatabaseException;

    /**
     * Null for an id that is not a stored log's.
     */
    Log getByID(String id) throws DaoDatabaseException;

    Iterable<Log> getLog(String targetID, String topic, String action, String user, String startDate, String endDate, int limit, int page) throws DaoDatabaseException;

    long getNbLog(String targetID, String topic, String action, String user, String startDate, String endDate) throws DaoDatabaseException;

    int removeLogs() throws DaoDatabaseException;
}
