/*
 * Keeps account-template import definitions in a Mongo collection, where an isDefault flag marks
 * the template that getDefault returns and changeTemplateUsed switches.
 */
package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.accounting.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.dao.accounting.AccountTemplateImportDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;

import java.net.UnknownHostException;

import org.bson.types.ObjectId;

public class AccountTemplateImportDAOMongo extends GenericMongoDAO<AccountsTemplateImport> implements AccountTemplateImportDAO {
    @Inject
    public AccountTemplateImportDAOMongo(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        super(AccountsTemplateImport.class, database, "ACCOUNTS_TEMPLATE_IMPORT_COLLECTION");
    }

    @Override
    public <T> Iterable<T> getByType(Class<T> type) {
        // The type field holds a class's simple name, so class Foo is queried as {type : "Foo"}
        // and mapped back to that class.
        return getCollection().find("{type : \"" + type.getSimpleName() + "\"}").as(type);
    }

    @Override
    public AccountsTemplateImport getDefault() {
        return getCollection().findOne("{isDefault : true}").as(AccountsTemplateImport.class);

    }

    @Override
    public boolean changeTemplateUsed(String id) {
        // All current defaults are cleared before the chosen one is set, so one default remains on
        // success. An unknown id leaves no default and returns false, and an invalid hex id throws
        // before the second update.
        getCollection().update("{isDefault : true}").multi().with("{$set : {isDefault : false}}");
        int  nbNewChange = getCollection().update(new ObjectId(id)).with("{$set : {isDefault : true}}").getN();
        return nbNewChange == 1;
    }
}
