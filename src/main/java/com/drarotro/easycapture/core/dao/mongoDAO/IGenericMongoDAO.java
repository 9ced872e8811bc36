package com.drarotro.easycapture.core.dao.mongoDAO;

import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;

/**
 * Common operations of the DAOs that store objects of type T in one Mongo collection.
 */
public interface IGenericMongoDAO<T> {

    void save(T object) throws DaoDatabaseException;

    T getOne() throws DaoDatabaseException;

    Iterable<T> getAll() throws DaoDatabaseException;

    T getByID(String pID) throws DaoDatabaseException;

    boolean delete(String pID) throws DaoDatabaseException;

    long count();
}
