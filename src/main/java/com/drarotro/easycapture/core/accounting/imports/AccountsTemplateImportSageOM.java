package com.drarotro.easycapture.core.accounting.imports;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.accounting.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.accounting.export.AccountingExportTemplateSageOM;

/**
 * Import of the chart of accounts from a Sage company file, read by the client program through
 * the Sage business objects (OM). The password of the connection is stored encrypted.
 */
public class AccountsTemplateImportSageOM extends AccountsTemplateImport {

    private String companyFile;
    private String login;
    private String password;
    private boolean crypted;

    @JsonCreator
    public AccountsTemplateImportSageOM(@JsonProperty("_id") String pId,
                                        @JsonProperty("isDefault") boolean pIsDefault,
                                        @JsonProperty("companyFile") String pCompanyFile,
                                        @JsonProperty("login") String pLogin,
                                        @JsonProperty("password") String pPassword,
                                        @JsonProperty("crypted") boolean pCrypted) {
        super(pId, pIsDefault);
        this.companyFile = pCompanyFile;
        this.login = pLogin;
        this.password = pPassword;
        this.crypted = pCrypted;
    }

    public String getCompanyFile() {
        return companyFile;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Entries go back to the same company file: a new Sage export template with the same
     * connection, encrypted or not as this one is. It is marked default, so it is the one used
     * when no export template existed yet.
     */
    @Override
    public AccountingExportTemplate generateAssociatedExportTemplate() {
        return new AccountingExportTemplateSageOM(null, true, companyFile, login, password, crypted);
    }

    /**
     * Guarded by crypted, so calling it twice does not encrypt the password twice.
     */
    @Override
    public void crypt(OBCrypto obCrypto) {
        if (crypted) {
            return;
        }
        password = obCrypto.encrypt(password);
        crypted = true;
    }

    /**
     * Guarded by crypted, so a plain password is never passed to decrypt.
     */
    @Override
    public void unCrypt(OBCrypto obCrypto) {
        if (!crypted) {
            return;
        }
        password = obCrypto.decrypt(password);
        crypted = false;
    }
}
