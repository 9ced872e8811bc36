/*
 * Contract for persisting document beans. It covers lookups by id or file id, with or without
 * their RPages, saving with or without them, and removal by bean, third part, buyer or id list. It
 * also covers a paged, filtered listing paired with a count over the same filters, release of
 * document locks, and selection of documents for reinterpretation. Lookups by id, saving and
 * removal of one bean declare DaoDatabaseException, while bulk and buyer-based operations declare
 * UnknownHostException.
 */
package com.drarotro.easycapture.core.dao.bean;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.net.UnknownHostException;
import java.util.GregorianCalendar;
import java.util.List;

public interface DocumentBeanDao {
    long getNextSequence();

    void removeThirdPart(String thirdPartId) throws UnknownHostException;

    int removeDocumentsByBuyer(String buyerId) throws UnknownHostException;

    DocumentBean getById(String id) throws DaoDatabaseException;
    DocumentBean getByFileId(String fileId) throws UnknownHostException;

    /**
     * The WithoutRPages and WithoutRpage variants leave the RPages out of the load or save.
     */
    DocumentBean getByIdWithoutRPages(String id) throws DaoDatabaseException;

    void addRPageDAOToRDocument(DocumentBean documentBean);

    void save(DocumentBean documentBean) throws DaoDatabaseException;

    void saveWithoutRpage(DocumentBean documentBean) throws DaoDatabaseException;

    Iterable<String> getDocumentsToReinterpret(Iterable<Buyer> buyers, Iterable<ThirdPart> thirdParts, boolean pNeedBuyer, boolean pNeedThirdPart) throws UnknownHostException;

    Iterable<DocumentBean> getDocumentOnReinterpretation() throws UnknownHostException;

    void remove(DocumentBean documentBean) throws DaoDatabaseException;

    /**
     * limit and page select one page of results. countFiltredInvoices takes the same user,
     * buyer, type and state to give the total.
     */
    Iterable<DocumentBean> getFiltredInvoices(User user, int limit, int page, String buyer, DocumentType documentType, String state) throws DaoDatabaseException;

    long countFiltredInvoices(User user, String buyer, DocumentType documentType, String state) throws DaoDatabaseException;

    boolean updateBuyerNameInDocument(Buyer buyer);

    Iterable<DocumentBean> getSimilarDocument(Template template, FlatDocumentIndexes indexes, List<DocIndexExtractor> definitiveIndexes, ThirdPart thirdPart, Buyer buyer) throws DaoDatabaseException;

    /**
     * Unlocking can be limited to one login and client id, or applied with no filter, and both
     * forms return an int.
     */
    int unlockDocumentsFromUserAndClientID(String pLogin, String pClientId);

    int unlockDocuments();

    /**
     * getOrphan takes the buyer ids to check against, while removeMultiple takes the document ids
     * to delete.
     */
    Iterable<DocumentBean> getOrphan(List<String> buyerIDs) throws UnknownHostException;

    int removeMultiple(List<String> ids) throws UnknownHostException;

    Iterable<DocumentBean> getDocumentOlderThan(GregorianCalendar date, String buyerId) throws UnknownHostException;
}
