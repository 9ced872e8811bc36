package com.drarotro.easycapture.core.dao.template;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

/**
 * This class defined the DAO to get and find GenericThirdPartTemplate objects into the mongoDB database.
 */
public interface GenericThirdPartTemplateDAO
        extends
        IGenericMongoDAO<ThirdPartTemplate> {

    /**
     * @param pThirdPartType
     * @return
     */
    public ThirdPartTemplate getByThirdPartType(final AThirdPart.THIRD_PART_TYPE pThirdPartType);
}
