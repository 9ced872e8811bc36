/*
 * Manages buyer records: saving and checking buyers, attaching template copies to them, deleting
 * them with their dependent data, and looking them up. The main path is addEditBuyer. It rejects a
 * name clash, drops additional infos with empty ids, fills in missing templates through
 * completeTemplatesBuyer, saves, and notifies observers through SharedVariables. It then carries a
 * name or sharing change over to documents and third parts before logging. Templates tied to a
 * buyer are stored as separate records through associatedTemplateDAO, with a parentID naming their
 * source, and the buyer holds DetailTemplate entries pointing at them.
 */
package com.drarotro.easycapture.core.services.corporate;

import com.google.inject.Inject;
import com.drarotro.common.SharedVariables;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.exceptions.OBSimilarObjectException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateDao;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;

import play.Logger;

public class BuyerService {

	/**
	 * Sentinel id: getBuyerByID answers it with whatever getOneBuyer returns instead of a lookup
	 * by id.
	 */
	private static final String ID_GET_ONE = "ID_ONE_BUYER";

	private final BuyerDAO buyerDAO;
	private final DocumentBeanDao beanDao;
	private final ThirdPartDAO thirdPartDAO;
	private final AssociatedTemplateDAO associatedTemplateDAO;
	private final TemplateDao templateDao;
	private final LogService logService;
	private final AnalyticalBreakdownDAO analyticalBreakdownDAO;
	private final MessagesI18n messageI18n;

	@Inject
	public BuyerService(LogService logService, MessagesI18n messagesI18n, BuyerDAO buyerDAO, ThirdPartDAO thirdPartDAO, DocumentBeanDao beanDao,
			TemplateDao templateDao, AnalyticalBreakdownDAO analyticalBreakdownDAO, AssociatedTemplateDAO associatedTemplateDAO) {
		this.logService = logService;
		this.messageI18n = messagesI18n;
		this.buyerDAO = buyerDAO;
		this.beanDao = beanDao;
		this.thirdPartDAO = thirdPartDAO;
		this.analyticalBreakdownDAO = analyticalBreakdownDAO;
		this.templateDao = templateDao;
		this.associatedTemplateDAO = associatedTemplateDAO;
	}

	/**
	 * Updates the additional informations of the buyer, if it has any.
	 */
	public void updateAdditionalInfosFromValidationBean(Buyer buyer) {
		if (buyer == null || buyer.getAdditionalInformations() == null) {
			return;
		}
		buyerDAO.updateAdditionalInfosFromValidationBean(buyer);
	}

	public String editBuyer(Buyer buyer) {
		buyerDAO.saveBuyer(buyer);
		return buyer.getId();
	}

	/**
	 * A template without extractors borrows them from the default generic template of its document
	 * type; if that lookup fails it is only logged and the extractors stay null. A template with
	 * an id is updated in place, while a new one is also linked to the buyer. Returns false only
	 * for a null template, and user must be non-null for the logs.
	 */
	public boolean editInTemplatesList(String buyerID, Template template, User user) {
		if (template != null) {

			if (template.getExtractors() == null) {
				try {
					Template generic = templateDao.getDefaultGenericIndexesTemplateByType(template.getDocumentType());
					template.setExtractors(generic.getExtractors());
				} catch (UnknownHostException e) {
					Logger.error("can't get generic indexes template by type", e);
				}
			}
			if (template.getId() != null) {
				associatedTemplateDAO.save(template);
			} else {
				// A new template with no parent becomes the root of its own lineage under a fresh
				// ObjectId.
				if (template.getParentID() == null || template.getParentID().isEmpty())
					template.setParentID(ObjectId.get().toString());
				associatedTemplateDAO.save(template);
				// The link is built after the save and reads the template's id at that point; an
				// unknown buyerID leaves the template saved but unlinked.
				Buyer buyer = buyerDAO.getBuyerById(buyerID);
				if (buyer != null) {
					buyer.addAssociatedTemplate(new DetailTemplate(template.getId(), template.getParentID(), template.generateOverride()));
					buyerDAO.save(buyer);
				}
			}
			logService.sendAddLog(new Log(messageI18n.getMessage("log.message.buyer.update"), Log.ACTION.UPDATE, Log.TOPIC.BUYERS, buyerID,
					user.getLogin()));
			logService.sendAddLog(new Log(messageI18n.getMessage("log.message.template.update"), Log.ACTION.UPDATE, Log.TOPIC.TEMPLATES,
					template.getId(), user.getLogin()));

			return true;
		}
		return false;
	}

	/**
	 * Only document types for which the buyer has no associated template yet are filled. Each
	 * generic template of such a type whose id is not already a parentID in the buyer's details is
	 * copied in. For example, types [A, B] where A already has a template adds copies only for B.
	 * The buyer is saved only when something was added, and the return value says so.
	 */
	public boolean completeTemplatesBuyer(Buyer buyer) {
		boolean change = false;
		if (buyer.getDetailsTemplates() == null)
			buyer.setDetailsTemplates(new ArrayList<>());
		if (buyer.getDocTypes() != null) {
			for (DocumentType type : buyer.getDocTypes()) {
				try {
					if (!associatedTemplateDAO.getBuyerTemplatesByDocumentType(buyer, type).iterator().hasNext()) {
						Iterable<Template> genericTemplates = templateDao.getGenericIndexesTemplateByType(type);
						for (Template template : genericTemplates) {
							if (buyer.getDetailTemplateFromParentID(template.getId()) == null) {
								addTemplateToBuyer(buyer, template);
								change = true;
							}
						}
					}
				} catch (UnknownHostException e) {
					// A failure for one type is logged, and the loop goes on with the next type.
					Logger.error("Unable to complete buyer templates", e);
				}
			}
			if (change)
				buyerDAO.save(buyer);
		}
		return change;
	}

	/**
	 * Mutates the given template into a copy: its source id moves into parentID unless one is
	 * already set, and the id is cleared so the save stores a new record. The buyer itself is not
	 * saved here, so the caller must persist it.
	 */
	public void addTemplateToBuyer(Buyer buyer, Template template) {
		if (buyer != null && template != null) {
			if (template.getParentID() == null)
				template.setParentID(template.getId());
			template.setId(null);
			associatedTemplateDAO.save(template);
			buyer.addAssociatedTemplate(new DetailTemplate(template));
		}
	}

	/**
	 * Returns null rather than an empty iterable when the buyer or its template ids are missing,
	 * so callers must check.
	 */
	public Iterable<Template> getTemplatesFromDocType(Buyer buyer, DocumentType type) {
		if (buyer != null && buyer.getTemplatesID() != null)
			return associatedTemplateDAO.getBuyerTemplatesByDocumentType(buyer, type);
		return null;
	}

	public Iterable<Template> getTemplates(Buyer buyer) {
		if (buyer != null && buyer.getTemplatesID() != null)
			return associatedTemplateDAO.getTemplatesFromBuyer(buyer);
		return null;
	}

	public String addEditBuyer(Buyer _buyer, User user) throws OBSimilarObjectException {
		if (_buyer == null)
			return null;

		Buyer bdBuyer = null;
		// Snapshot of the stored state, read before saving, so the name and the sharing flag can
		// be compared afterwards.
		if (_buyer.id != null && !_buyer.id.trim().isEmpty()) {
			bdBuyer = buyerDAO.getBuyerbyID(_buyer.id);
		}
		if (_buyer.getName() != null && !_buyer.getName().trim().isEmpty()) {
			Buyer bdBuyerName = buyerDAO.getBuyerByName(_buyer.getName());
			// detect different object, with same name
			if (bdBuyerName != null && !bdBuyerName.getId().equals(_buyer.getId())) {
				throw new OBSimilarObjectException("Buyer with same name found");
			}
		}

		// delete any empty additionalinformation
		if (_buyer.getAdditionalInformations() != null)
			_buyer.setAdditionalInformations(_buyer.getAdditionalInformations().stream().filter(i -> i.getId() != null && !i.getId().equals(""))
					.collect(Collectors.toList()));

		// This may already save the buyer once; the save just below persists the filtered infos
		// and any other edits.
		completeTemplatesBuyer(_buyer);

		buyerDAO.saveBuyer(_buyer);
		updateAdditionalInfosFromValidationBean(_buyer);

		// notify observer classes to update
		SharedVariables sh = SharedVariables.getInstance();
		sh.notifyObserversByUs("BUYER_ADDED");

		// A null bdBuyer means either no id was given or no stored buyer has it, and both cases
		// are logged as an addition.
		if (bdBuyer != null) {
			if (bdBuyer.getName() != null && _buyer.getName() != null && !bdBuyer.getName().equals(_buyer.getName())) {
				// replace the old name by the new one in the documents
				beanDao.updateBuyerNameInDocument(_buyer);
			}
			if (bdBuyer.getThirdPartSharable() != _buyer.getThirdPartSharable()) {
				updateThirdPartSharable(_buyer.getId(), _buyer.getThirdPartSharable());
			}

			logService.sendAddLog(new Log(messageI18n.getMessage("log.message.buyer.edit") + " " + _buyer.getName(), Log.ACTION.UPDATE, Log.TOPIC.BUYERS,
					bdBuyer.getId(), user.getLogin()));
		} else {
			logService.sendAddLog(new Log(messageI18n.getMessage("log.message.buyer.add") + " " + _buyer.getName(), Log.ACTION.ADD, Log.TOPIC.BUYERS,
					_buyer.getId(), user.getLogin()));
		}

		return _buyer.getId();
	}

	/**
	 * Writes the new flag to all third parts of the buyer. When sharing is turned off, each of
	 * those third parts also gets its own copies of the templates it shared.
	 */
	private void updateThirdPartSharable(String buyerID, boolean isSharable) {
		thirdPartDAO.updateThirdPartSharable(buyerID, isSharable);
		if (!isSharable) {
			thirdPartDAO.getThirdPartsByBuyer(buyerID).forEach(this::isolateThirdPartTemplate);
		}
	}

	/**
	 * Each entry whose template is shared gets a freshly saved duplicate. Every other entry is
	 * rebuilt with the same id and parentID but a null override. The rebuilt list is written back
	 * only if at least one shared template was found; otherwise nothing changes.
	 */
	private void isolateThirdPartTemplate(ThirdPart thirdPart) {
		boolean needUpdate = false;
		List<DetailTemplate> newTemplateList = new ArrayList<>();

		for (DetailTemplate detailTemplate : thirdPart.getDetailsTemplates()) {
			if (thirdPartDAO.isSharedAssociatedTemplate(detailTemplate.getId())) {
				needUpdate = true;
				Template template = associatedTemplateDAO.getByID(detailTemplate.getId());
				// duplicate and reset ID to allow reinsertion
				template.setId(null);
				associatedTemplateDAO.save(template);
				newTemplateList.add(new DetailTemplate(template));
			} else {
				newTemplateList.add(new DetailTemplate(detailTemplate.getId(), detailTemplate.getParentID(), null));
			}
		}
		if (needUpdate) {
			thirdPart.setDetailsTemplates(newTemplateList);
			thirdPartDAO.save(thirdPart);
		}
	}

	/**
	 * Any exception from the DAO is logged as a warning, and null is returned.
	 */
	public Buyer getOneBuyer() {
		Buyer buyer = null;
		try {
			buyer = buyerDAO.getOneBuyer();
		} catch (Exception e) {
			Logger.warn("Unable to get one buyer", e);
		}
		return buyer;
	}

	public Buyer getBuyerByID(String id) {

		if (id != null) {
			if (id.equals(ID_GET_ONE))
				return getOneBuyer();
			return buyerDAO.getBuyerbyID(id);
		}
		return null;
	}

	/**
	 * Documents and analytical breakdowns of the buyer are deleted, while its third parts are kept
	 * but set to STANDBY; only then is the buyer removed and observers notified. A null buyer does
	 * nothing.
	 */
	public void removeBuyer(Buyer buyer) throws UnknownHostException {
		if (buyer != null) {
			beanDao.removeDocumentsByBuyer(buyer.getId());
			analyticalBreakdownDAO.deleteAnalyticalBreakDownForBuyer(buyer.getId());
			thirdPartDAO.updateThirdPartStatusByBuyer(buyer.getId(), AThirdPart.STATUS_CORPORATE.STANDBY);
			buyerDAO.removeBuyer(buyer);
			SharedVariables.getInstance().notifyObserversByUs("BUYER_REMOVED");
		}
	}

	public Iterable<Buyer> getAllBuyers() {
		// Passes null as the forbidden id list, unlike the overload that takes the user's
		// forbidden buyer ids.
		return buyerDAO.getAllBuyers(null);
	}

	public Iterable<Buyer> getAllBuyers(User pUser) {
		return buyerDAO.getAllBuyers(pUser.getForbiddenBuyerIDs());
	}

	/**
	 * Filters every buyer in memory with containPath; if nothing matches, the result is an empty
	 * list.
	 */
	public List<Buyer> getBuyerByPath(String path) {
		List<Buyer> buyers = new ArrayList<>();
		for (Buyer buyer : getAllBuyers()) {
			if (buyer.containPath(path))
				buyers.add(buyer);
		}
		return buyers;
	}
}
