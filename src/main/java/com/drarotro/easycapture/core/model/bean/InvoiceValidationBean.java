/*
 * Groups, in one object built from JSON, a third party, a buyer id, a document's flat indexes, an
 * account entry, a template and a template account entry. Jackson builds it through the annotated
 * constructor, and the getters and setters then read or replace each part on its own.
 */
package com.drarotro.easycapture.core.model.bean;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.template.Template;

public class InvoiceValidationBean {

    private FlatDocumentIndexes flatDocumentIndexes;

    private AccountEntry accountEntry;

    private Template template;

    private ThirdPart thirdPart;

    /**
     * The buyer is held only by its id, unlike the third party, which is held as a full object.
     */
    private String idBuyer;

    private TemplateAccountEntry templateAccountEntry;

    @JsonCreator
    public InvoiceValidationBean(@JsonProperty("thirdPart") ThirdPart thirdPart, @JsonProperty("idBuyer") String idBuyer, @JsonProperty("flatDocumentIndexes") FlatDocumentIndexes flatDocumentIndexes, @JsonProperty("accountEntry") AccountEntry accountEntry, @JsonProperty("template")Template template,@JsonProperty("templateAccountEntry") TemplateAccountEntry templateAccountEntry){
        this.flatDocumentIndexes=flatDocumentIndexes;
        this.idBuyer=idBuyer;
        this.thirdPart=thirdPart;
        this.accountEntry=accountEntry;
        this.template=template;
        this.templateAccountEntry=templateAccountEntry;
    }

    public ThirdPart getThirdPart() {
        return thirdPart;
    }

    public void setThirdPart(ThirdPart thirdPart) {
        this.thirdPart = thirdPart;
    }

    public TemplateAccountEntry getTemplateAccountEntry() {
        return templateAccountEntry;
    }

    public void setTemplateAccountEntry(TemplateAccountEntry templateAccountEntry) {
        this.templateAccountEntry = templateAccountEntry;
    }

    public Template getTemplate() {
        return template;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    public String getIdBuyer() {
        return idBuyer;
    }

    public void setIdBuyer(String idBuyer) {
        this.idBuyer = idBuyer;
    }

    public FlatDocumentIndexes getFlatDocumentIndexes() {
        return flatDocumentIndexes;
    }

    public void setFlatDocumentIndexes(FlatDocumentIndexes flatDocumentIndexes) {
        this.flatDocumentIndexes = flatDocumentIndexes;
    }

    public AccountEntry getAccountEntry() {
        return accountEntry;
    }

    public void setAccountEntry(AccountEntry accountEntry) {
        this.accountEntry = accountEntry;
    }

}
