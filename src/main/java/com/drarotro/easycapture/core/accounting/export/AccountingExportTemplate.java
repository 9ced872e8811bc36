package com.drarotro.easycapture.core.accounting.export;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.tools.crypto.OBCrypto;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * A template for exporting account entry bundles. The "type" property holds the simple class
 * name, which selects the concrete template on read and is what the DAO queries by type.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = AccountingExportTemplateTxtCSV.class, name = "AccountingExportTemplateTxtCSV"),
        @JsonSubTypes.Type(value = AccountingExportTemplateSageOM.class, name = "AccountingExportTemplateSageOM")
})
public abstract class AccountingExportTemplate {

    // Stored in MongoDB as the _id ObjectId but held in Java as a String.
    @MongoObjectId
    @MongoId
    private String id;

    /**
     * Only one template is the default, the one used to export.
     */
    private boolean templateDefault;

    protected AccountingExportTemplate(String pId, boolean pTemplateDefault) {
        this.id = pId;
        this.templateDefault = pTemplateDefault;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getTemplateDefault() {
        return templateDefault;
    }

    public void setTemplateDefault(boolean pTemplateDefault) {
        this.templateDefault = pTemplateDefault;
    }

    /**
     * Encrypts the secret settings of the template before it is stored. A template without secret
     * leaves everything as it is.
     */
    public void crypt(OBCrypto obCrypto) {
    }

    /**
     * Decrypts what crypt encrypted.
     */
    public void unCrypt(OBCrypto obCrypto) {
    }
}
