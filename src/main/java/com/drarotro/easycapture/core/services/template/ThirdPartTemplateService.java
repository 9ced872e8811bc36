/*
 * Keeps one default index template per third-party type and lets callers fetch a template or
 * change its index extractors. The constructor creates any missing supplier or client template
 * straight away, so both exist once the service is built. Edits and deletions load the template by
 * ID, change its extractor list, save the whole template back through the DAO, and then send a log
 * entry tagged with the acting user's login.
 */
package com.drarotro.easycapture.core.services.template;

import com.google.inject.Inject;
import com.drarotro.common.utils.ExtractorsProvider;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAO;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

public class ThirdPartTemplateService {

    // ----------------------------------------------------------
    // Attributes
    // ----------------------------------------------------------
    private final GenericThirdPartTemplateDAO genericThirdPartTemplateDAO;
    private final ExtractorsProvider extractorsProvider;
    private final LogService logService;
    private final MessagesI18n messagesI18n;


    // ----------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------
    @Inject
    public ThirdPartTemplateService(GenericThirdPartTemplateDAO pGenericThirdPartTemplateDAO,
                                    ExtractorsProvider pExtractorsProvider,
                                    LogService pLogService,
                                    MessagesI18n pMessagesI18n) {
        this.genericThirdPartTemplateDAO = pGenericThirdPartTemplateDAO;
        this.extractorsProvider = pExtractorsProvider;
        this.logService = pLogService;
        this.messagesI18n = pMessagesI18n;
        // Runs after every field is assigned, because init needs both the DAO and the extractors
        // provider.
        this.init();
    }

    // ----------------------------------------------------------
    // Private Methods
    // ----------------------------------------------------------
    private void init() {
        // A template is created only when none exists for the type, so building the service again
        // does not add duplicates.
        if(this.genericThirdPartTemplateDAO.getByThirdPartType(AThirdPart.THIRD_PART_TYPE.SUPPLIER) == null) {
            // The supplier template is built with a null ID, the provider's supplier-identifier
            // extractor, the default flag set to true, and the INVOICE document type.
            ThirdPartTemplate thirdPartSupplierIndexesTemplate = new ThirdPartTemplate(null, this.extractorsProvider.provideDocIndexExtractorSupplierIdentifier(), true, DocumentType.INVOICE, AThirdPart.THIRD_PART_TYPE.SUPPLIER);
            this.genericThirdPartTemplateDAO.save(thirdPartSupplierIndexesTemplate);
        }

        if(this.genericThirdPartTemplateDAO.getByThirdPartType(AThirdPart.THIRD_PART_TYPE.CLIENT) == null) {
            // Mirrors the supplier case: the client template uses the client-identifier extractor
            // and SALES_INVOICE, which matches DocumentType.getDocumentTypeFromPart(CLIENT).
            ThirdPartTemplate thirdPartClientIndexesTemplate = new ThirdPartTemplate(null, this.extractorsProvider.provideDocIndexExtractorClientIdentifier(), true, DocumentType.SALES_INVOICE, AThirdPart.THIRD_PART_TYPE.CLIENT);
            this.genericThirdPartTemplateDAO.save(thirdPartClientIndexesTemplate);
        }

    }

    // ----------------------------------------------------------
    // Methods
    // ----------------------------------------------------------
    public ThirdPartTemplate loadByThirdPartType(AThirdPart.THIRD_PART_TYPE thirdPartType) {
        // Returns whatever the DAO holds for the type, which can be null if the stored template
        // was removed after construction.
        return this.genericThirdPartTemplateDAO.getByThirdPartType(thirdPartType);
    }

    /**
     * Replaces the extractor that has the same ID, or adds the extractor if none matched, and
     * returns it. Returns null without saving or logging when no template has the given ID.
     */
    public DocIndexExtractor editIndex(String pTemplateID, DocIndexExtractor pExtractor, User pUser) {
        ThirdPartTemplate template = this.genericThirdPartTemplateDAO.getByID(pTemplateID);
        if (template == null) {
            return null;
        }
        // The old entry is removed first so that adding the new one leaves a single extractor with
        // this ID. The new extractor goes to the end of the list, so its position can change.
        template.removeIndexByID(pExtractor.getId());
        // Works only because getExtractors hands back the template's own list, so the added
        // extractor is part of what gets saved.
        template.getExtractors().add(pExtractor);
        this.genericThirdPartTemplateDAO.save(template);
        // The entry is sent with sendAddLog, but its action is UPDATE. pUser must not be null,
        // because its login is read here.
        this.logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdpart.template.update.index"), Log.ACTION.UPDATE, Log.TOPIC.THIRDPART_TEMPLATES, template.getId(), pUser.getLogin()));
        return pExtractor;
    }

    /**
     * An unknown template ID returns silently. When the template exists, it is saved and a DELETE
     * log is sent even if no extractor had the given ID, because the result of removeIndexByID is
     * ignored.
     */
    public void deleteIndex(String pTemplateID, String pExtractorID, User pUser) {
        ThirdPartTemplate template = this.genericThirdPartTemplateDAO.getByID(pTemplateID);
        if (template == null) {
            return;
        }
        template.removeIndexByID(pExtractorID);
        this.genericThirdPartTemplateDAO.save(template);
        this.logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdpart.template.delete.index"), Log.ACTION.DELETE, Log.TOPIC.THIRDPART_TEMPLATES, template.getId(), pUser.getLogin()));
    }
}
