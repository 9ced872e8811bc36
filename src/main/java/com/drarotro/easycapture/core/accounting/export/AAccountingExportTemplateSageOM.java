package com.drarotro.easycapture.core.accounting.export;

import com.drarotro.common.tools.crypto.OBCrypto;

/**
 * An export to Sage written by the client program through the Sage business objects (OM). The
 * server only hands out the bundle; the template holds the connection to the Sage company file,
 * whose password is stored encrypted.
 */
public abstract class AAccountingExportTemplateSageOM extends AccountingExportTemplate {

    private String companyFile;
    private String login;
    private String password;
    private boolean crypted;

    protected AAccountingExportTemplateSageOM(String pId, boolean pTemplateDefault, String pCompanyFile, String pLogin, String pPassword, boolean pCrypted) {
        super(pId, pTemplateDefault);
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
