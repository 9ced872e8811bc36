/*
 * Concrete Sage business objects export template, built on read when the type property is
 * AccountingExportTemplateSageOM; the connection fields and the crypt and unCrypt guards come from
 * the parent.
 */
package com.drarotro.easycapture.core.accounting.export;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The Sage business objects export, written by the client program.
 */
public class AccountingExportTemplateSageOM extends AAccountingExportTemplateSageOM {

    /**
     * The id is read from the MongoDB _id field. Crypted tells whether the password given is
     * already encrypted, so it is read together with that password.
     */
    @JsonCreator
    public AccountingExportTemplateSageOM(@JsonProperty("_id") String pId,
                                          @JsonProperty("templateDefault") boolean pTemplateDefault,
                                          @JsonProperty("companyFile") String pCompanyFile,
                                          @JsonProperty("login") String pLogin,
                                          @JsonProperty("password") String pPassword,
                                          @JsonProperty("crypted") boolean pCrypted) {
        // AccountsTemplateImportSageOM.generateAssociatedExportTemplate calls this with a null id
        // and templateDefault true.
        super(pId, pTemplateDefault, pCompanyFile, pLogin, pPassword, pCrypted);
    }
}
