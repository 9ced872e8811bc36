/*
 * Contract for storing RPage detections. getById yields an iterator over the pages stored for an
 * id, and getPageById yields one page by number. Removal can target an id, one page, a bean id, a
 * list of bean ids, or orphans checked against a DocumentBeanDao.
 */
package com.drarotro.easycapture.core.dao.bean;

import com.drarotro.easycapture.core.model.rdocument.RPage;

import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;

public interface DocumentDetectionDao {
    Iterator<RPage> getById(String id) throws DaoDatabaseException;
    RPage getPageById(String id, int pageNumber) throws DaoDatabaseException;

    void save(RPage detection) throws DaoDatabaseException;

    void remove(String id) throws DaoDatabaseException;
    void removePage(String id, int pNumPage) throws DaoDatabaseException;

    void removeByBeanID(String id) throws DaoDatabaseException;

    int removeDetectionFromDocBean(List<String> rBeanIDs) throws UnknownHostException;

    int removeOrphan(DocumentBeanDao documentBeanDao) throws UnknownHostException;

    Iterable<String> getDocumentIfContains(String regex) throws DaoDatabaseException;

    int getMaxRPageCache();
}
