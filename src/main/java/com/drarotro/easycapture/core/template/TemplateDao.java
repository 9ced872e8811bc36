/*
 * Declares the storage operations for templates: fetching, counting, listing and saving generic
 * index templates and the generic buyer template, adding or removing an index on behalf of a user,
 * and resolving an index's type by id. Templates can also be fetched by document type or by id,
 * the default one per type can be read, and the default state can be cleared for every template of
 * a type. Implementations report storage failures as DaoDatabaseException or UnknownHostException,
 * depending on the method.
 */
package com.drarotro.easycapture.core.template;

import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.users.User;

import java.net.UnknownHostException;
import java.util.List;

public interface TemplateDao {

    public Template getGenericIndexesTemplate() throws DaoDatabaseException;

    long countAllGenericIndexesTemplate();

    public void setIndexesGenericTemplate(String templateID, List<IndexToDisplay> indexesToDisplay) throws UnknownHostException;

    public void saveGenericIndexesTemplate(Template genericTemplate);

    public void addIndexeToTemplate(SimpleDocIndexExtractor docIndexExtractor, User user) throws DaoDatabaseException;

    public void removeIndexeFromTemplate(String idTemplate, String idIndex, User user) throws DaoDatabaseException;

    public BuyerTemplate getGenericBuyerTemplate();

    long countAllGenericBuyerTemplate();

    public Iterable<Template> listAllGenericIndexesTemplate();

    public void saveGenericBuyerTemplate(BuyerTemplate genericTemplate);

    public DocIndexType getDocIndexTypeByID(String idIndex) throws UnknownHostException;

    /**
     * <b>getGenericIndexesTemplateByType</b> this method list and return all
     * templates by DocumentType.<br>
     *
     * @return Generic Indexes Templates by type
     * @throws UnknownHostException
     */
    Iterable<Template> getGenericIndexesTemplateByType(DocumentType type) throws UnknownHostException;

    /**
     * Returns the template flagged as default for the given document type.
     */
    Template getDefaultGenericIndexesTemplateByType(DocumentType type) throws UnknownHostException;

    Template getGenericIndexesTemplateByID(String id) throws UnknownHostException;

    public int deleteIndexTemplate(String id) throws UnknownHostException;

    public int createIndexTemplate(Template template) throws UnknownHostException;

    /**
     * Sets the default flag to false for every template of the given document type.
     */
    int setAllTemplateDefaultStateFalse(DocumentType type) throws UnknownHostException;
}
