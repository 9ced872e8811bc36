package com.drarotro.easycapture.core.dao.corporate;

import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.value.DetectedValueInfo;
import com.drarotro.easycapture.core.template.DocumentType;

import java.net.UnknownHostException;
import java.util.List;

/**
 * THird part linked to buyer dao
 */
public interface ThirdPartDAO extends IGenericMongoDAO<ThirdPart> {

    /**
     * Get third part from database mongo
     *
     * @param id id
     * @return third part
     * @throws DaoDatabaseException
     */
    ThirdPart getThirdPartTemplateById(String id) throws DaoDatabaseException;

    /**
     * Looks up by buyer id and account number together. Unlike getThirdPartTemplateById, it
     * declares no checked exception.
     */
    ThirdPart getThirdPartByBuyerIdAndPersonalAccountNumber(String buyerId, String personalAccountNumber);

    /**
     * Get third parts from an account id and buyer id
     *
     * @param buyerId   buyer id
     * @param account   account
     * @param getOnlyActive  if only the active third parts are returned
     * @return third parts
     */
    Iterable<ThirdPart> getThirdpartsFromAccount(String buyerId, Account account, boolean getOnlyActive);

    /**
     * Update third part sharable
     * 
     * @param buyerID buyer id of the third parts
     * @param sharable sharable
     * @return the number of third parts updated
     */
    int updateThirdPartSharable(String buyerID, boolean sharable);

    /**
     * Get all third parts with no sort
     *
     * @return third parts
     */
    Iterable<ThirdPart> getAllThirdPartsWithoutSort();
    
    /**
     * Returns the count as a long and declares no checked exception.
     */
    long countThirdPartsByBuyerID(String buyerId);

    /**
     * Get all third parts by buyer id without sort
     * @param buyerID buyer id
     * @return third parts
     */
    Iterable<ThirdPart> getAllThirdPartsByBuyerIDWithoutSort(String buyerID);

    /**
     * Find all third parts linked to buyer
     *
     * @param buyerId  buyer id
     * @param limit    max number returned
     * @param page     index of the page of limit third parts, from 0
     * @param type     type of third part
     * @return list of third parts
     * @throws DaoDatabaseException exc
     */
    Iterable<ThirdPart> getThirdPartsByBuyer(String buyerId, int limit, int page, AThirdPart.THIRD_PART_TYPE type)
            throws DaoDatabaseException;

    /**
     * Find all third parts linked to buyer
     *
     * @param buyerId buyer id
     * @return list of third parts
     * @throws DaoDatabaseException exc
     */
    Iterable<ThirdPart> getThirdPartsByBuyer(String buyerId) throws DaoDatabaseException;

    /**
     * Get third part with autocomplete
     *
     * @param buyerId         buyer id
     * @param value           value
     * @param nbReturn        number to return
     * @param pchsSearchMode  purchase search mode
     * @param documentType    document type
     * @return iterable of third part autocomplete
     */
    Iterable<ThirdPart> getThirdPartsByAutocomplete(String buyerId, String value, int nbReturn,
                                                    Autocomplete.SearchMode pchsSearchMode, DocumentType documentType);

    /**
     * Find third parts linked to buyer and corresponding to different values
     *
     * @param buyerId buyer id
     * @param values  values
     * @return third party list
     * @throws DaoDatabaseException exc
     */
    Iterable<ThirdPart> getThirdPartsByBuyerAndDifferentValue(String buyerId, List<DetectedValueInfo> values
            , AThirdPart.THIRD_PART_TYPE type) throws DaoDatabaseException;

    /**
     * Find sharable third parts linked to buyer and corresponding to different values
     *
     * @param values  values
     * @return third party list
     * @throws DaoDatabaseException exc
     */
    Iterable<ThirdPart> getSharableThirdPartsByBuyerAndDifferentValue(List<DetectedValueInfo> values,
                                                                      AThirdPart.THIRD_PART_TYPE type) throws DaoDatabaseException;

    /**
     * rebuild indexes for better querying of third part
     *
     * @throws DaoDatabaseException
     */
    void putIndexOnThirdPartCollection() throws DaoDatabaseException;

    /**
     * Get third part by id
     *
     * @param id id
     * @return third part
     */
    ThirdPart getThirdPartByID(String id);

    /**
     * Get third part by number (corporate number)
     *
     * @param number  number
     * @param buyerId buyerId
     * @return third part
     * @throws UnknownHostException mongo exception
     */
    ThirdPart getThirdPartByNumber(String number, String buyerId) throws UnknownHostException;

    /**
     * @param id id
     * @return true if successfully removed, false otherwise
     */
    boolean removeThirdPart(String id);

    /**
     * Update third part status for a buyer
     *
     * @param buyerID buyer id
     * @param status  status
     * @return the number of updated third parts
     */
    int updateThirdPartStatusByBuyer(String buyerID, AThirdPart.STATUS_CORPORATE status);

    /**
     * Save third party
     *
     * @param corporate corporate
     * @throws DaoDatabaseException exc
     */
    void saveThirdPart(ThirdPart corporate) throws DaoDatabaseException;
    
    /**
     * Update account template from third part
     * 
     * @param oldAccount old account
     * @param newAccount new account
     * @return number of third parts updated
     */
    int updateAccountTemplate(Account oldAccount, Account newAccount);

    /**
     * Remove all inactive third parts
     *
     * @return number of third parts removed
     */
    int removeInactive();

    /**
     * remove orphan third part, that is the third part which has deleted buyers in thr buyer list
     *
     * @param connectedBuyers list of buyers to check
     * @return number of deleted orphan third parts
     */
    int removeOrphan(List<String> connectedBuyers);

    /**
     * Delete the templateId from the array templateIds of every third part linked to the buyerId
     *
     * @param buyerId,    buyerId
     * @param templateId, templateId
     * @return the number of third parts which its templateIds array was changed
     */
    int deleteAssociatedTemplate(String buyerId, String templateId);

    /**
     * Get the third parts associated to the templateId, used when deleting an associated template
     *
     * @param templateId, templateId, template id to search in third parts
     * @return the list of third part containing
     */
    Iterable<ThirdPart> getThirdPartAssociatedToTemplate(String templateId);

    /**
     * Determines whether a template(field value) is shared by other buyer than the buyer using the template(field value)
     *
     * @param templateId, template id to search in third parts
     * @return               true if shared by other buyer, false otherwise
     */
    boolean isSharedAssociatedTemplate(String templateId);

    /**
     * Get all shareable third part by similar name
     *
     * @param thirdPartName     name searched
     * @param parentID          parent template id
     * @param templateID        template id left out
     * @param buyerID           buyer id
     * @return                  list shareable third part
     */
     Iterable<ThirdPart> getAllSharableThirdPartsBySimilarName(String thirdPartName, String parentID, String
     templateID, String buyerID);

    /**
     * Get all shareable third part by similar name
     *
     * @param thirdPartName     name searched
     * @param parentID          parent template id
     * @param templateID        template id left out
     * @param buyerID           buyer id
     *@param threshold          threshold to make limits on string distances
     * @return
     */
     Iterable<ThirdPart> getAllSharableThirdPartsBySimilarName(String thirdPartName, String parentID, String templateID, String buyerID,
                                                               double threshold);
    
}
