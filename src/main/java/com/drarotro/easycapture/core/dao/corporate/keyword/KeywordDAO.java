package com.drarotro.easycapture.core.dao.corporate.keyword;

import com.drarotro.easycapture.core.model.part.keyword.Keyword;
import com.drarotro.easycapture.core.model.part.keyword.Keywords;

import java.util.List;

/**
 * Keywords are stored per buyer. The single-id lookup returns one Keywords, and the list form
 * returns every Keywords whose buyer id is in the list.
 */
public interface KeywordDAO {

    /**
     * Find Keywords by buyer id
     *
     * @param buyerID buyer id
     * @return list of keywords
     */
    Keywords getKeywordsByBuyerId(String buyerID);

    /**
     * Get keywords by buyer id
     *
     * @param buyerID buyer id
     * @return keywords
     */
    Iterable<Keywords> getKeywordsByBuyerId(List<String> buyerID);

    /**
     * Update/save buyer Keyword
     *
     * @param buyerID      buyer id
     * @param thirdPartID third part id
     * @param pKeywords    keywords (can be empty to delete all)
     * @return success
     */
    boolean updateBuyerKeyword(String buyerID, String thirdPartID, List<Keyword> pKeywords);
}
