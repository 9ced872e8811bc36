/*
 * Keeps accounting export templates in a Mongo collection, where a templateDefault flag marks the
 * template that getDefault returns and changeTemplateUsed switches.
 */
package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.accounting.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.dao.accounting.AccountingTemplateExportDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;

import java.net.UnknownHostException;

import org.bson.types.ObjectId;

public class AccountingTemplateExportDAOMongo extends GenericMongoDAO<AccountingExportTemplate> implements AccountingTemplateExportDAO {
    @Inject
    public AccountingTemplateExportDAOMongo(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        super(AccountingExportTemplate.class, database, "ACCOUNTS_TEMPLATE_EXPORT_COLLECTION");
    }

    @Override
    public <T> Iterable<T> getByType(Class<T> type) {
        // Templates are matched on the simple class name stored in type, so class Foo is queried
        // as {type : "Foo"} and each result is mapped to the requested class.
        return getCollection().find("{type : \"" + type.getSimpleName() + "\"}").as(type);
    }

    @Override
    public AccountingExportTemplate getDefault() {
        return getCollection().findOne("{templateDefault : true}").as(AccountingExportTemplate.class);
    }

    @Override
    public boolean changeTemplateUsed(String id) {
        // All defaults are cleared first, and then only the given id is flagged. The method
        // returns true only if exactly one template matched that id, and an id with no match
        // leaves no template as default.
        getCollection().update("{templateDefault : true}").multi().with("{$set : {templateDefault : false}}");
        int  nbNewChange = getCollection().update(new ObjectId(id)).with("{$set : {templateDefault : true}}").getN();
        return nbNewChange == 1;    }
}
