/*
 * Persists User documents in the "Users" collection through its own Jongo collection instead of
 * GenericMongoDAO, offering save, listing, lookup by group, login or id, and delete. Every
 * id-based method converts the string to an ObjectId first, so ids must be 24-hex-digit strings or
 * the ObjectId constructor throws IllegalArgumentException.
 */
package com.drarotro.easycapture.core.dao.user.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mongodb.WriteResult;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.user.UserDAO;
import com.drarotro.easycapture.core.model.users.User;

import java.net.UnknownHostException;

import org.bson.types.ObjectId;
import org.jongo.MongoCollection;

/**
 * This DAO implements functions for reading data related to saved users, in
 * Mongo Framework
 *
 */
public class UserDAOmongoImpl
        implements
        UserDAO {

    public static final String COLLECTION_NAME = "Users";
    /**
     * Mongo collection.
     */
    private final MongoCollection mongoCollection;

    /**
     * Injected Constructor, needed for Guice IoC.
     *
     * @param pDatabase : the guice injected mongoDatabase
     */
    @Inject
    public UserDAOmongoImpl(@Named("mongo.db") final AppMongoDatabase pDatabase)
            throws UnknownHostException {
        this.mongoCollection = pDatabase.get(COLLECTION_NAME);
    }

    /**
     * @return the users MongoDB collection
     */
    public MongoCollection getCollection() {
        return this.mongoCollection;
    }

    @Override
    public void save(final User pUser)
            throws DaoDatabaseException {
        if (pUser != null) {
            // Null users are skipped without error.
            this.getCollection().save(pUser);
        }
    }

    @Override
    public Iterable<User> getUsers()
            throws DaoDatabaseException {
        return this.getCollection().find().as(User.class);
    }

    @Override
    public Iterable<User> getUsersInGroup(final String idGroup)
            throws DaoDatabaseException {
        // Matches users whose groups array holds an element with _id equal to the group's
        // ObjectId, so idGroup must be a valid hex id.
        return this.getCollection().find("{ groups : {$elemMatch : {_id : #}}}", new ObjectId(idGroup)).as(User.class);
    }

    @Override
    public User getUsersFromLogin(final String login)
            throws DaoDatabaseException {
        // Only the first user with that login is returned, and null when none matches.
        return this.getCollection().findOne("{login : #}", login).as(User.class);
    }

    @Override
    public User getUserByID(final String pID)
            throws DaoDatabaseException {
        // There is no null or empty check here, so pID goes straight to the ObjectId constructor.
        return this.getCollection().findOne(new ObjectId(pID)).as(User.class);
    }

    @Override
    public boolean deleteUser(final String pID)
            throws DaoDatabaseException {
       final WriteResult wr =  this.getCollection().remove(new ObjectId(pID) );
       // True only when at least one document was removed.
       return wr.getN() > 0;
    }
}
