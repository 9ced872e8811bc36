package com.drarotro.easycapture.core.dao.template;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;

/**
 * DAO for templates linked to third parts, buyers and parents. Ids are passed as 24-character hex
 * ObjectId strings, and a single invalid id makes the whole call throw. In the Mongo
 * implementation, lookups given a null owner or a null or empty id list return an empty result
 * instead of querying, and the removeIndexByDocumentType methods report how many templates the
 * update touched, not how many extractor entries were pulled.
 */
public interface AssociatedTemplateDAO
        extends
        IGenericMongoDAO<Template> {

    /**
     * Return all templates of a thirdPart according to its document type.
     *
     * @param pThirdPart
     * @param pDocumentType
     * @return
     */
    public Iterable<Template> getThirdPartTemplatesByDocumentType(final ThirdPart pThirdPart, final DocumentType pDocumentType);

    /**
     * Return the templates with the given ids and document type.
     *
     * @param pTemplates
     * @param pDocumentType
     * @return
     */
    public Iterable<Template> getTemplatesByIdAndDocumentType(final List<String> pTemplates, final DocumentType pDocumentType);

    /**
     * @param pDocumentType
     * @return
     */
    public long countTemplatesByDocumentType(final DocumentType pDocumentType);

    /**
     * Return a list of template with the give type of document.
     *
     * @param pDocumentType
     * @return
     */
    public Iterable<Template> getAllTemplatesByDocumentType(final DocumentType pDocumentType);

    /**
     * Remove all indexEntries for the given documentType with the pExtractorID.
     *
     * @param pDocumentType
     * @param pExtractorID
     * @return the number of removed items.
     */
    public int removeIndexByDocumentType(final DocumentType pDocumentType, final String pExtractorID);

    /**
     * @param pDocumentType
     * @param pExtractorID
     * @param parentID
     * @return
     */
    public int removeIndexByDocumentType(final DocumentType pDocumentType, final String pExtractorID, final String parentID);

    /**
     * @param buyer
     * @return
     */
    public Iterable<Template> getTemplatesFromBuyer(Buyer buyer);

    /**
     * @param pBuyer
     * @param pDocumentType
     * @return
     */
    Iterable<Template> getBuyerTemplatesByDocumentType(final Buyer pBuyer, final DocumentType pDocumentType);

    /**
     * @param pParentID
     * @return
     */
    public Iterable<Template> getTemplateByParentID(final String pParentID);

    /**
     * @param pParentID
     * @return
     */
    public long countTemplateByParentID(final String pParentID);

    /**
     * @param pParentID
     * @return
     */
    public int deleteFromParentID(final String pParentID);

    /**
     * @param pTemplateIDs
     * @param pParentID
     * @return
     */
    Template getThirdPartTemplate(final List<String> pTemplateIDs, final String pParentID);
}
