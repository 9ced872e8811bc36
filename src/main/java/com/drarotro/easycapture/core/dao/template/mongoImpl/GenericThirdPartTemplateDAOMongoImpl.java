/*
 * Stores ThirdPartTemplate documents in GENERIC_THIRD_PART_TEMPLATE and adds a lookup by
 * third-party type to the inherited save, read, delete and count operations.
 */
package com.drarotro.easycapture.core.dao.template.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAO;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

import java.net.UnknownHostException;

public class GenericThirdPartTemplateDAOMongoImpl
        extends
        GenericMongoDAO<ThirdPartTemplate>
        implements
        GenericThirdPartTemplateDAO {

    /**
     * Constructor.
     */
    @Inject
    public GenericThirdPartTemplateDAOMongoImpl(@Named("mongo.db") final AppMongoDatabase pDatabase)
            throws UnknownHostException {

        super(ThirdPartTemplate.class, pDatabase, "GENERIC_THIRD_PART_TEMPLATE");
        // createIndex has an empty body, so no index beyond MongoDB's default _id index is created
        // here.
        this.createIndex();
    }

    /**
     * Define all indexes that need to be created for the current collection.
     */
    private void createIndex() {
    }

    @Override
    public ThirdPartTemplate getByThirdPartType(final AThirdPart.THIRD_PART_TYPE pThirdPartType) {

        // The enum name is embedded as a string in the query, so pThirdPartType must be non-null;
        // if several documents share the type, only the first one found is returned.
        return this.getCollection().findOne("{thirdPartType : \"" + pThirdPartType.name() + "\"}")
                .as(ThirdPartTemplate.class);
    }
}
