package com.drarotro.easycapture.core.accounting.imports;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.accounting.export.AccountingExportTemplate;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * A template for importing the chart of accounts. The "type" property holds the simple class
 * name, which selects the concrete template on read and is what the DAO queries by type.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = AccountsTemplateImportSageOM.class, name = "AccountsTemplateImportSageOM")
})
public abstract class AccountsTemplateImport {

    // Stored in MongoDB as the _id ObjectId but held in Java as a String.
    @MongoObjectId
    @MongoId
    private String id;

    /**
     * Only one import template is the default.
     */
    private boolean isDefault;

    protected AccountsTemplateImport(String pId, boolean pIsDefault) {
        this.id = pId;
        this.isDefault = pIsDefault;
    }

    public String getId() {
        return id;
    }

    /**
     * The export template that goes with this import, or null when there is none.
     */
    public abstract AccountingExportTemplate generateAssociatedExportTemplate();

    /**
     * Encrypts the secret settings of the template before it is stored.
     */
    public abstract void crypt(OBCrypto obCrypto);

    /**
     * Decrypts what crypt encrypted.
     */
    public abstract void unCrypt(OBCrypto obCrypto);
}
