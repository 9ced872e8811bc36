/*
 * Akka actor that turns each TemplateMessage type into one asynchronous call. The two index
 * messages go to TemplateLoader, and the delete, create and edit messages go to
 * AssociatedTemplateService, passing the message's public fields as arguments. Guice injects both
 * services through the constructor. The actor sends no reply and keeps no state of its own between
 * messages.
 */
package com.drarotro.easycapture.core.actors;

import akka.actor.UntypedAbstractActor;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.actors.messages.TemplateMessage;
import com.drarotro.easycapture.core.services.template.AssociatedTemplateService;
import com.drarotro.easycapture.core.template.TemplateLoader;

public class TemplateActor extends UntypedAbstractActor {

	private final TemplateLoader templateLoader;
	private final AssociatedTemplateService associatedTemplateService;

	@Inject
	public TemplateActor(TemplateLoader pTemplateLoader, AssociatedTemplateService passociatedTemplateService) {
		this.templateLoader = pTemplateLoader;
		this.associatedTemplateService = passociatedTemplateService;
	}

	/**
	 * Messages of any other type fall through every branch and have no effect. Because unhandled
	 * is never called, Akka does not report them as unhandled.
	 */
	@Override
	public void onReceive(Object msg) throws Exception {
		if (msg instanceof TemplateMessage.AddIndexToBuyerTemplate) {
			TemplateMessage.AddIndexToBuyerTemplate params = (TemplateMessage.AddIndexToBuyerTemplate)msg;
			templateLoader.addIndexToBuyerTemplateAsync(params.doc, params.user, params.templateParentID, params.buyerID, params.parentID, params.overrideIndexExtractor);
		} else if (msg instanceof TemplateMessage.AddIndexeToThirdPartsAndBuyersTemplate) {
			TemplateMessage.AddIndexeToThirdPartsAndBuyersTemplate params = (TemplateMessage.AddIndexeToThirdPartsAndBuyersTemplate)msg;
			templateLoader.addIndexeToThirdPartsAndBuyersTemplateAsync(params.doc, params.templateID, params.parentID, params.user, params.pDocumentType);
		} else if (msg instanceof TemplateMessage.DeleteBuyerTemplate) {
			TemplateMessage.DeleteBuyerTemplate params = (TemplateMessage.DeleteBuyerTemplate)msg;
			// The associated template id is passed before the buyer id, which is the opposite of
			// the DeleteBuyerTemplate constructor order.
			associatedTemplateService.deleteAsync(params.associatedTemplateID, params.buyerID);
		} else if (msg instanceof TemplateMessage.CreateTemplates) {
			TemplateMessage.CreateTemplates params = (TemplateMessage.CreateTemplates)msg;
			associatedTemplateService.createTemplateAsync(params.buyerID, params.template);
		} else if (msg instanceof TemplateMessage.EditTemplates) {
			TemplateMessage.EditTemplates params = (TemplateMessage.EditTemplates)msg;
			associatedTemplateService.editTemplateAsync(params.buyerID, params.template);
		}
	}
}
