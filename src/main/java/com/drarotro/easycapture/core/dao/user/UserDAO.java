package com.drarotro.easycapture.core.dao.user;

import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.model.users.User;

/**
 * Access to stored users. Ids are 24-character hex ObjectId strings; an invalid one makes the
 * id-based methods throw instead of returning null or false. Lookups that find nothing return null
 * for a single user and an empty iterable for lists.
 */
public interface UserDAO {

    /**
     * Save the given user into the database
     *
     * @param pUser user to save
     * @throws DaoDatabaseException
     */
    public void save(final User pUser)
            throws DaoDatabaseException;

    /**
     * Get all the users that refers to the given group in attribute.
     *
     * @param idGroup
     * @return
     * @throws DaoDatabaseException
     */
    public Iterable<User> getUsersInGroup(final String idGroup)
            throws DaoDatabaseException;

    /**
     * Return a list of all Users defined into the database
     *
     * @return a list of all User
     * @throws DaoDatabaseException
     */
    public Iterable<User> getUsers()
            throws DaoDatabaseException;

    /**
     * Return the first user associated to the specified login.
     *
     * @param login
     * @return the searched user, or null if not found
     * @throws DaoDatabaseException
     */
    public User getUsersFromLogin(final String login)
            throws DaoDatabaseException;

    /**
     * Get the user from its ID
     *
     * @param pID
     * @return
     * @throws DaoDatabaseException
     */
    public User getUserByID(final String pID)
            throws DaoDatabaseException;

    /**
     * Delete a user from given the ID
     *
     * @param pID get id of user to suppressed
     * @return false if not found, true otherwise
     * @throws DaoDatabaseException
     */
    boolean deleteUser(String pID) throws DaoDatabaseException;
}
