package com.drarotro.easycapture.core.dao.corporate;

import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.part.Buyer;

import java.net.UnknownHostException;
import java.util.List;

/**
 * Interface for achieving CRUD operations on {@link Buyer} object
 */
public interface BuyerDAO extends IGenericMongoDAO<Buyer> {

    /**
     * Get buyer from database mongo
     *
     * @param id id
     * @return buyer
     * @throws DaoDatabaseException
     */
    Buyer getBuyerById(String id) throws DaoDatabaseException;

    /**
     * Get all buyers
     *
     * @return buyers
     */
    Iterable<Buyer> getAllBuyers(List<String> forbiddenBuyers) throws DaoDatabaseException;
    
    /**
     * Unlike getAllBuyers, this declares no checked exception.
     */
    Iterable<Buyer> getShareableBuyers();

    /**
     * Delete buyer
     *
     * @param buyer buyer
     * @throws DaoDatabaseException
     */
    void removeBuyer(Buyer buyer) throws DaoDatabaseException;

    void saveBuyer(Buyer buyer) throws DaoDatabaseException;
    
    /**
     * Declares no checked exception, so implementations must handle connection errors themselves.
     */
    Buyer getBuyerByName(String name);
    
    /**
     * Takes an id like getBuyerById; the two names differ only in letter case.
     */
    Buyer getBuyerbyID(String id);
    
    /**
     * Lets UnknownHostException through as is, rather than wrapping it in DaoDatabaseException.
     */
    Buyer getOneBuyer() throws UnknownHostException;

    /**
     * Update additional info of the buyer
     *
     * @param buyer buyer
     */
    void updateAdditionalInfosFromValidationBean(Buyer buyer);

    /**
     * Delete the templateId from the array templateIds of the buyer
     *
     * @param buyerId     , buyerId
     * @param templateId, templateId
     * @return the number of templateId deleted from the array templateIds of the buyer
     */
    int deleteAssociatedTemplate(String buyerId, String templateId);

    /**
     * Remove all inactive buyers
     *
     * @return the number inactive buyers deleted
     */
    int removeInactive();
}
