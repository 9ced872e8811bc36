/*
 * Chooses the template used to read a document. apply reloads the buyer and, when the document
 * exists and the buyer has at least one document type, returns the sole template if the buyer has
 * exactly one document type with exactly one template. Otherwise it matches every keyword of the
 * buyer's templates against the document's full text with the weighting engine and takes the first
 * entry of the result. In every other case, including an empty result, the generic template for
 * the application's default document type is loaded.
 */
package com.drarotro.easycapture.core.business.document.utils;

import com.drarotro.beehive.engine.BeeHiveEngine;
import com.drarotro.beehive.model.ILinkedValue;
import com.drarotro.beehive.model.LinkedValue;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import scala.Option;

public class TemplateFinder {
	
	private final AppInformationDAO appInformationDAO;
	private final TemplateLoader     templateLoader;
    private final BeeHiveEngine engine;
    private final BuyerService buyerService;
    @Inject
    public TemplateFinder(AppInformationDAO appInformationDAO, TemplateLoader templateLoader, BeeHiveEngine engine,
			BuyerService buyerService) {
		super();
		this.appInformationDAO = appInformationDAO;
		this.templateLoader = templateLoader;
		this.engine = engine;
		this.buyerService = buyerService;
	}
    
    
    
	
	public Template apply(RDocument rdocument, DocumentBean pBean) {
		// pBean must be non-null; only the buyer's id is used, since the buyer is fetched again
		// just below.
		Buyer buyer = pBean.getBuyer();
		 // recharge le buyer pour disposer de ses types de document a jour
		 if (buyer != null) buyer = buyerService.getBuyerByID(buyer.getId());
		 
		 if(rdocument != null &&
			buyer != null
			&& buyer.getDocTypes() != null
			&& buyer.getDocTypes().size() != 0
		  ) {
			 
			 // Shortcut that avoids keyword scoring when the buyer's configuration leaves only one
			 // possible template.
			 Template firstTemplate = tryToFindFirstOnlyOneTemplate(buyer);
			 if(firstTemplate != null) return firstTemplate;
			 
			 Map<Object, Double> templatesResult = searchTemplateFromKeywords(rdocument,buyer);
			 
			 if(templatesResult != null && ! templatesResult.isEmpty()) {
				 // The key is cast to Template because searchTemplateFromKeywords links every
				 // keyword to its template; which entry comes first depends on the map the engine
				 // returns, as no score comparison happens here.
				 return (Template) templatesResult.entrySet().iterator().next().getKey();
			 }
			 DocumentType type = this.appInformationDAO.getAppInformation().getDefaultDocumentType();
			return this.templateLoader.loadDefaultIndexesGenericTemplateByType(type);
				
		 }
		DocumentType type = this.appInformationDAO.getAppInformation().getDefaultDocumentType();
		return this.templateLoader.loadDefaultIndexesGenericTemplateByType(type);
		 
	}
	
	private Template tryToFindFirstOnlyOneTemplate(Buyer buyer) {
		// Only a buyer with exactly one document type qualifies for the shortcut.
		if(buyer.getDocTypes().size() != 1) return null;
		Iterable<Template> templates = this.buyerService.getTemplatesFromDocType(buyer, buyer.getDocTypes().get(0));
		if(templates != null) {
			Iterator<Template> iterator = templates.iterator();
			if(iterator.hasNext()) {
				Template firstTemplate = iterator.next();
				// A second template makes the choice ambiguous, so null is returned and apply
				// falls back to keyword search.
				if(!iterator.hasNext()) {
					return firstTemplate;
				}
			}
		}
		return null;
	}
	
	private Map<Object, Double> searchTemplateFromKeywords(RDocument rdocument,Buyer buyer) {
		   List<ILinkedValue> keywords = new ArrayList<ILinkedValue>();
		   Iterable<Template> templates = this.buyerService.getTemplates(buyer);
		   if(templates != null) {
			   templates.forEach(t -> {
					// Each keyword becomes a LinkedValue carrying its template, so a template with
					// three keywords adds three entries that all point to it.
					if(t.getKeywords() != null) t.getKeywords().forEach(k->keywords.add(new LinkedValue(k, t)));
				});
		   }else {
			   // When the buyer has no templates they are completed here, but the keyword list
			   // stays empty for this call and the engine still receives an empty stream.
			   this.buyerService.completeTemplatesBuyer(buyer);
		   }
		   
		   // Option.apply turns a null full text into an empty option instead of failing.
		   return this.engine.applyWeighted(Option.apply(rdocument.getFullText()), keywords.stream());
	}
	
}
