/*
 * Groups the message types that TemplateActor handles. Each nested class only carries public final
 * fields, which the actor passes to one asynchronous template method. The final fields stop
 * reassignment but not changes inside the referenced objects.
 */
package com.drarotro.easycapture.core.actors.messages;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.override.OverrideDocIndexExtractor;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

public class TemplateMessage {
    /**
     * The outer class is never instantiated; only its nested classes are used.
     */
    private TemplateMessage() {

    }

    /**
     * TemplateActor passes these fields to addIndexToBuyerTemplateAsync in the same order as they
     * are declared here.
     */
    public static class AddIndexToBuyerTemplate {
        public final  DocIndexExtractor doc;
        public final  User               user;
        public final  String             templateParentID;
        public final  String             buyerID;
        public final  String             parentID;
        public final OverrideDocIndexExtractor overrideIndexExtractor;

        public AddIndexToBuyerTemplate(DocIndexExtractor doc, User user, String templateParentID, String buyerID, String parentID, OverrideDocIndexExtractor overrideIndexExtractor) {
            this.doc = doc;
            this.user = user;
            this.templateParentID = templateParentID;
            this.buyerID = buyerID;
            this.parentID = parentID;
            this.overrideIndexExtractor = overrideIndexExtractor;
        }
    }

    /**
     * Forwarded to addIndexeToThirdPartsAndBuyersTemplateAsync as doc, templateID, parentID, user,
     * pDocumentType, which matches the constructor order.
     */
    public static class AddIndexeToThirdPartsAndBuyersTemplate {
        public final DocIndexExtractor doc;
        public final String            templateID;
        public final String            parentID;
        public final User              user;
        public final DocumentType      pDocumentType;


        public AddIndexeToThirdPartsAndBuyersTemplate(DocIndexExtractor doc, String templateID, String parentID, User user, DocumentType pDocumentType) {
            this.doc = doc;
            this.templateID = templateID;
            this.parentID = parentID;
            this.user = user;
            this.pDocumentType = pDocumentType;

        }
    }

    /**
     * TemplateActor passes associatedTemplateID first and buyerID second to deleteAsync, which is
     * the opposite of this constructor's order.
     */
    public static class DeleteBuyerTemplate {
        public final String buyerID;
        public final String associatedTemplateID;

        public DeleteBuyerTemplate(String buyerID, String associatedTemplateID) {
            this.buyerID = buyerID;
            this.associatedTemplateID = associatedTemplateID;
        }
    }
    
    /**
     * Forwarded as buyerID then template to createTemplateAsync.
     */
    public static class CreateTemplates {
    	public final String buyerID;
    	public final Template template;
    	
    	public CreateTemplates(String buyerID, Template pTemplate) {
    		this.buyerID = buyerID;
    		this.template = pTemplate;
    	}
    }
    
    /**
     * Same shape as CreateTemplates, but TemplateActor sends it to editTemplateAsync instead.
     */
    public static class EditTemplates {
    	public final String buyerID;
    	public final Template template;
    	
    	public EditTemplates(String buyerID, Template pTemplate) {
    		this.buyerID = buyerID;
    		this.template = pTemplate;
    	}
    }
}
