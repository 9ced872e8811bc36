/*
 * Stores audit log entries in the Mongo collection "Log" through Jongo and reads them newest
 * first, ordered by their identifier. getLog and getNbLog share getFindRequest, which builds a
 * query string with # placeholders and fills the caller's parameter list in the same order, so the
 * query and its arguments stay aligned. Null or empty filters are left out, and a date that does
 * not parse aborts the call with DaoDatabaseException.
 */
package com.drarotro.easycapture.core.dao.logs.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.logs.LogDAO;
import com.drarotro.easycapture.core.model.logs.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.bson.types.ObjectId;
import org.jongo.Find;
import org.jongo.MongoCollection;

/**
 * Implementation mongo of {@link LogDAO}, on the collection Log.
 */
public class LogDAOMongo implements LogDAO {

    private final static String COLLECTION_NAME = "Log";

    private final MongoCollection mongoCollection;

    @Inject
    public LogDAOMongo(@Named("mongo.db") AppMongoDatabase database) {
        // The collection is looked up once here and reused by every call.
        mongoCollection = database.get(COLLECTION_NAME);
    }

    private MongoCollection getCollection() {
        return mongoCollection;
    }

    @Override
    public Log getLastLog() throws DaoDatabaseException {
        // Sorting on identifier descending and keeping one entry gives the log with the highest
        // identifier; an empty collection gives null.
        Iterator<Log> logs = getCollection().find().sort("{identifier: -1}").limit(1).as(Log.class).iterator();
        return logs.hasNext() ? logs.next() : null;
    }

    @Override
    public void save(Log log) throws DaoDatabaseException {
        getCollection().save(log);
    }

    @Override
    public Log getByID(String id) throws DaoDatabaseException {
        // An id that is not a valid ObjectId string would make the ObjectId constructor throw, so
        // it is answered with null instead.
        if (id == null || !ObjectId.isValid(id)) {
            return null;
        }
        return getCollection().findOne(new ObjectId(id)).as(Log.class);
    }

    @Override
    public Iterable<Log> getLog(String targetID, String topic, String action, String user, String startDate, String endDate, int limit, int page) throws DaoDatabaseException {
        List<Object> parameters = new ArrayList<>();
        // Java evaluates the arguments left to right, so getFindRequest has filled parameters
        // before toArray copies it.
        Find find = getCollection().find(getFindRequest(targetID, topic, action, user, startDate, endDate, parameters), parameters.toArray());
        // -1 means no paging. The page is counted from zero: limit 20 and page 2 skip 40 entries
        // and return entries 41 to 60.
        if (limit != -1) {
            find.skip(limit * page).limit(limit);
        }
        // Most recent first.
        return find.sort("{identifier: -1}").as(Log.class);
    }

    @Override
    public long getNbLog(String targetID, String topic, String action, String user, String startDate, String endDate) throws DaoDatabaseException {
        List<Object> parameters = new ArrayList<>();
        // Uses the same filters as getLog but ignores paging, so it gives the total number of
        // matching logs for a pager.
        return getCollection().count(getFindRequest(targetID, topic, action, user, startDate, endDate, parameters), parameters.toArray());
    }

    @Override
    public int removeLogs() throws DaoDatabaseException {
        // With no query every document is removed; getN is the number removed.
        return getCollection().remove().getN();
    }

    /**
     * Builds the query and fills parameters in the order of its # placeholders.
     */
    private String getFindRequest(String targetID, String topic, String action, String user, String startDate, String endDate, List<Object> parameters) {
        List<String> queries = new ArrayList<>();
        // The order of these calls sets the order of the placeholders and of the parameters.
        addEqualFilter(queries, parameters, "targetID", targetID);
        addEqualFilter(queries, parameters, "topic", topic);
        addEqualFilter(queries, parameters, "action", action);
        addEqualFilter(queries, parameters, "user", user);
        try {
            GregorianCalendar start = DataUtil.parseJsonDateParameter(startDate);
            if (start != null) {
                // The start day is included, from its first instant.
                queries.add("{date: {$gte: #}}");
                parameters.add(start.getTime());
            }
            GregorianCalendar end = DataUtil.parseJsonDateParameter(endDate);
            if (end != null) {
                // The whole end day is included.
                end.add(GregorianCalendar.DATE, 1);
                // An end day D becomes "date before the start of D+1", so logs from any time on D
                // still match.
                queries.add("{date: {$lt: #}}");
                parameters.add(end.getTime());
            }
        } catch (ParseException e) {
            throw new DaoDatabaseException(e);
        }
        // With no filter the query "{}" matches every log.
        if (queries.isEmpty()) {
            return "{}";
        }
        // With a topic and a user, this gives "{$and: [{topic: #},{user: #}]}" and the parameters
        // [topic, user].
        return "{$and: [" + String.join(",", queries) + "]}";
    }

    private static void addEqualFilter(List<String> queries, List<Object> parameters, String field, String value) {
        // An empty string counts as no filter, the same as null.
        if (value != null && !value.isEmpty()) {
            queries.add("{" + field + ": #}");
            parameters.add(value);
        }
    }
}
