/*
 * Keeps templates associated with buyers and their third parts, each copy pointing to a parent
 * template id. Lookups fall back from a third part's template to its buyer's template and persist
 * a copy on the way. Sharing points several third parts at one template, and unsharing gives one
 * third part its own copy again. Create, edit and delete are split in two steps. A start method
 * reserves the single progression indicator, sets its item count and sends a message to the
 * template actor. The Async methods do the persisted work, advance that indicator and end with
 * terminate.
 */
package com.drarotro.easycapture.core.services.template;

import akka.actor.ActorRef;
import akka.pattern.Patterns;

import com.google.inject.Inject;
import com.drarotro.common.Constant;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.ProgressionIndicator;
import com.drarotro.easycapture.core.actors.messages.TemplateMessage;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.SuggestedTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Named;

import org.bson.types.ObjectId;

public class AssociatedTemplateService {

  // Other Dependencies
  private final AssociatedTemplateDAO associatedTemplateDAO;
  private final ThirdPartDAO thirdPartDAO;
  private final BuyerDAO buyerDAO;
  /**
   * start() returning false means another template change holds the indicator, and the start
   * methods then throw OBAlreadyProcessingException.
   */
  private final ProgressionIndicator progressionIndicator;
  private final ActorRef asyncActor;

  @Inject
  public AssociatedTemplateService(final AssociatedTemplateDAO associatedTemplateDAO, final ThirdPartDAO thirdPartDAO, final BuyerDAO buyerDAO, final @Named("TemplateProgressionIndicator") ProgressionIndicator progressionIndicator,
      final @Named("TemplateActor") ActorRef pTemplateActor) {
    this.associatedTemplateDAO = associatedTemplateDAO;
    this.thirdPartDAO = thirdPartDAO;
    this.buyerDAO = buyerDAO;
    this.progressionIndicator = progressionIndicator;
    this.asyncActor = pTemplateActor;
  }

  public Template loadIndexesByThirdPart(final String pThirdPartID, final String pParentID) {
    ThirdPart thirdPart = thirdPartDAO.getThirdPartTemplateById(pThirdPartID);
    return loadIndexesByThirdPart(thirdPart, pParentID);
  }

  /**
   * If the third part has no template for this parent, its buyer's template for the same parent is
   * copied. The id is cleared before the save and the copy is linked to the third part. Returns
   * null when there is no third part, or when neither it nor its buyer has a template.
   */
  public Template loadIndexesByThirdPart(final ThirdPart pThirdPart, final String pParentID) {
    if (pThirdPart != null) {
      Template result = associatedTemplateDAO.getByID(pThirdPart.getTemplateID(pParentID));

      if (result == null) {
        result = loadIndexesByBuyer(pThirdPart.getBuyerID(), pParentID);

        if (result != null) {
          result.setId(null);
          associatedTemplateDAO.save(result);
          pThirdPart.addAssociatedTemplate(new DetailTemplate(result));
          thirdPartDAO.save(pThirdPart);
        }
      }
      return result;
    }
    return null;
  }

  public Template loadIndexesByBuyer(Buyer buyer, final String pParentID) {
    if (buyer != null) {
      return associatedTemplateDAO.getByID(buyer.getTemplateID(pParentID));
    }
    return null;
  }

  /**
   * A null or empty buyer id returns null without querying the buyer store.
   */
  public Template loadIndexesByBuyer(final String buyerID, final String pParentID) {
    if (buyerID != null && !buyerID.isEmpty()) {
      Buyer buyer = buyerDAO.getBuyerById(buyerID);
      return this.loadIndexesByBuyer(buyer, pParentID);
    }
    return null;
  }

  public Template getTemplateByID(final String templateID) {
    return associatedTemplateDAO.getByID(templateID);
  }

  public boolean isShared(final String idTemplate) {
    if (idTemplate != null && !idTemplate.isEmpty()) {
      return thirdPartDAO.isSharedAssociatedTemplate(idTemplate);
    }
    return false;
  }

  /**
   * Walks third parts with similar names until limit distinct template ids are gathered.
   * suggestedTemplates and similarTemplate stay index-aligned, one entry per template id. Example
   * with limit 2 and third parts A(t1), B(t1), C(t2): A creates t1's suggestion, B fills its
   * missing buyer context or else marks it already shared, C adds t2, and the loop stops. user
   * must be non-null.
   */
  public List<SuggestedTemplate> getSuggestedTemplate(final String thirdpartname, final String pTemplateID, final String idParentTemplate, final User user, final int limit) {
    List<SuggestedTemplate> suggestedTemplates = new ArrayList<SuggestedTemplate>();
    List<String> similarTemplate = new ArrayList<String>();
    Iterator<ThirdPart> possibleSimilarThirdParts = thirdPartDAO.getAllSharableThirdPartsBySimilarName(thirdpartname, idParentTemplate, pTemplateID, null).iterator();
    while (possibleSimilarThirdParts.hasNext() && similarTemplate.size() < limit) {
      ThirdPart thirdPart = possibleSimilarThirdParts.next();
      // Buyer names are shown only for buyers this user may access, so other suggestions carry no
      // context.
      boolean isNotAnonymous = user.canAccessBuyer(thirdPart.getBuyerID());
      String templateID = thirdPart.getTemplateID(idParentTemplate);
      if (templateID != null) {
        if (!similarTemplate.contains(templateID)) {
          SuggestedTemplate suggestedTemplate = new SuggestedTemplate(templateID);
          if (isNotAnonymous) {
            Buyer buyer = buyerDAO.getByID(thirdPart.getBuyerID());
            if (buyer != null) {
              suggestedTemplate.setSuggestedContext(buyer.getName());
            }
          }
          suggestedTemplate.setSuggestedName(thirdPart.getName());
          suggestedTemplates.add(suggestedTemplate);
          similarTemplate.add(templateID);
        } else {
          int indexSimilar = similarTemplate.indexOf(templateID);
          SuggestedTemplate suggestedTemplate = suggestedTemplates.get(indexSimilar);
          if (suggestedTemplate.getSuggestedContext() == null) {
            if (isNotAnonymous) {
              Buyer buyer = buyerDAO.getByID(thirdPart.getBuyerID());
              if (buyer != null) {
                suggestedTemplate.setSuggestedContext(buyer.getName());
              }
            }
          } else {
            suggestedTemplate.setAlreadyShared(true);
          }
        }
      }
    }
    return suggestedTemplates;
  }

  /**
   * Links every third part of templateToMerge to the main template, reusing one DetailTemplate
   * instance for all of them. It then deletes templateToMerge and returns the main id. Returns
   * null for empty ids or a missing main template, in which case nothing changes.
   */
  public String shareTemplate(final String mainTemplateID, final String templateToMerge) {
    if (mainTemplateID != null && !mainTemplateID.isEmpty() && templateToMerge != null && !templateToMerge.isEmpty()) {
      Template mainTemplate = associatedTemplateDAO.getByID(mainTemplateID);
      if (mainTemplate == null) {
        return null;
      }
      Iterable<ThirdPart> thirdPartsToShare = thirdPartDAO.getThirdPartAssociatedToTemplate(templateToMerge);
      DetailTemplate detailTemplate = new DetailTemplate(mainTemplate);

      thirdPartsToShare.forEach(thirdPart -> {
        thirdPart.addAssociatedTemplate(detailTemplate);
        thirdPartDAO.save(thirdPart);
      });
      associatedTemplateDAO.delete(templateToMerge);
      return mainTemplate.getId();
    }
    return null;
  }

  /**
   * Gives the third part its own copy of the shared template, saved with a cleared id. Returns the
   * id the copy holds after the save, or null when either record is missing.
   */
  public String unshareTemplate(final String thirdPartID, final String sharedTemplateID) {
    if (thirdPartID != null && !thirdPartID.isEmpty() && sharedTemplateID != null && !sharedTemplateID.isEmpty()) {
      ThirdPart thirdPart = thirdPartDAO.getByID(thirdPartID);
      Template unsharedTemplate = associatedTemplateDAO.getByID(sharedTemplateID);
      if (thirdPart != null && unsharedTemplate != null) {
        unsharedTemplate.setId(null);
        associatedTemplateDAO.save(unsharedTemplate);
        thirdPart.addAssociatedTemplate(new DetailTemplate(unsharedTemplate));
        thirdPartDAO.save(thirdPart);
        return unsharedTemplate.getId();
      }
      return null;
    }
    return null;
  }

  /**
   * Returns right after sending the message; the one-second ask future is not awaited. The count
   * of 3 is raised later by deleteAsync once the buyer's third parts are counted.
   */
  public void delete(final String buyerID, final String associatedTemplateID) throws OBAlreadyProcessingException {
    if (associatedTemplateID == null || buyerID == null) {
      return;
    }
    if (!progressionIndicator.start()) {
      throw new OBAlreadyProcessingException("Already processing template change");
    }

    progressionIndicator.setMaxItems(3);
    progressionIndicator.setStatus(PROGRESSION_STATUS.IN_PROGRESS);
    Patterns.ask(asyncActor, new TemplateMessage.DeleteBuyerTemplate(buyerID, associatedTemplateID), 1000);
  }

  /**
   * pBuyerID must be non-null; delete returns early on null. With a buyer of 4 third parts the
   * item count becomes 7. Steps are one for the buyer's copy, one per third part, and one after
   * unlinking the buyer.
   */
  public void deleteAsync(final String pAssociatedTemplateID, final String pBuyerID) {
    // Constant.ID_ALL selects the generic template. Every template derived from that
    // parent is then deleted in one call.
    if (!pBuyerID.equals(Constant.ID_ALL)) {
      Buyer buyer = buyerDAO.getBuyerById(pBuyerID);
      if (buyer != null) {
        DetailTemplate detailTemplate = buyer.getDetailTemplateFromParentID(pAssociatedTemplateID);
        if (detailTemplate != null) {
          associatedTemplateDAO.delete(detailTemplate.getId());
        }
        progressionIndicator.incrementCurrent();
        progressionIndicator.setMaxItems(progressionIndicator.getMaxItems() + thirdPartDAO.countThirdPartsByBuyerID(pBuyerID));
        Iterable<ThirdPart> thirdParts = thirdPartDAO.getThirdPartsByBuyer(pBuyerID);
        thirdParts.forEach(thirdPart -> {
          DetailTemplate dTemplateThirdpart = thirdPart.getDetailTemplateFromParentID(pAssociatedTemplateID);
          // A copy still shared with another third part is kept, since deleting it would strip
          // that third part's template.
          if (dTemplateThirdpart != null && !thirdPartDAO.isSharedAssociatedTemplate(dTemplateThirdpart.getId())) {
            associatedTemplateDAO.delete(dTemplateThirdpart.getId());
          }
          progressionIndicator.incrementCurrent();
        });
      }
    } else {
      associatedTemplateDAO.deleteFromParentID(pAssociatedTemplateID);
      progressionIndicator.incrementCurrent();
    }
    // Runs in both branches, so the parent's links are removed from the buyer and third-party
    // records even when no copy was found.
    buyerDAO.deleteAssociatedTemplate(pBuyerID, pAssociatedTemplateID);
    progressionIndicator.incrementCurrent();
    thirdPartDAO.deleteAssociatedTemplate(pBuyerID, pAssociatedTemplateID);
    progressionIndicator.terminate();
  }

  /**
   * For a specific buyer a new id is generated and also becomes the parent id, so the buyer's copy
   * is the parent. For ID_ALL the id the template arrived with becomes the parent id. The item
   * count is the number of third parts to receive a copy.
   */
  public void createTemplate(final String buyerID, final Template template) throws OBAlreadyProcessingException {
    if (buyerID == null || template == null) {
      return;
    }
    if (!progressionIndicator.start()) {
      throw new OBAlreadyProcessingException("Already processing template change");
    }
    long countUpdate;
    if (buyerID.equals(Constant.ID_ALL)) {
      countUpdate = thirdPartDAO.count();
    } else {
      template.setId(ObjectId.get().toString());
      countUpdate = thirdPartDAO.countThirdPartsByBuyerID(buyerID);
    }
    template.setParentID(template.getId());
    progressionIndicator.setMaxItems(countUpdate);
    progressionIndicator.setStatus(PROGRESSION_STATUS.IN_PROGRESS);
    Patterns.ask(asyncActor, new TemplateMessage.CreateTemplates(buyerID, template), 1000);
  }

  /**
   * The same pTemplate object is saved repeatedly, with its id cleared before each copy, and every
   * copy keeps the parent id set in createTemplate. For a specific buyer the first save keeps the
   * generated id, so that copy is the parent itself. A missing buyer still ends with terminate.
   */
  public void createTemplateAsync(final String pBuyerID, final Template pTemplate) {
    if (pBuyerID.equals(Constant.ID_ALL)) {
      Iterable<Buyer> buyers = buyerDAO.getAllBuyers(null);
      for (Buyer buyer : buyers) {
        pTemplate.setId(null);
        associatedTemplateDAO.save(pTemplate);
        buyer.addAssociatedTemplate(new DetailTemplate(pTemplate));
        buyerDAO.saveBuyer(buyer);
        createNewTemplateOnBuyersThirdPart(buyer.getId(), pTemplate);
      }
    } else {
      Buyer buyer = buyerDAO.getBuyerById(pBuyerID);
      if (buyer != null) {
        associatedTemplateDAO.save(pTemplate);
        buyer.addAssociatedTemplate(new DetailTemplate(pTemplate));
        buyerDAO.saveBuyer(buyer);
        createNewTemplateOnBuyersThirdPart(pBuyerID, pTemplate);
      }
    }
    progressionIndicator.terminate();
  }

  /**
   * One increment per third part matches the count set in createTemplate.
   */
  private void createNewTemplateOnBuyersThirdPart(final String buyerID, final Template template) {
    Iterable<ThirdPart> thirdParts = thirdPartDAO.getThirdPartsByBuyer(buyerID);
    for (ThirdPart thirdPart : thirdParts) {
      template.setId(null);
      associatedTemplateDAO.save(template);
      thirdPart.addAssociatedTemplate(new DetailTemplate(template));
      thirdPartDAO.saveThirdPart(thirdPart);
      progressionIndicator.incrementCurrent();
    }
  }

  /**
   * template.getId() is the parent id to edit. For ID_ALL the count is every copy with that
   * parent, otherwise the buyer's third-part count.
   */
  public void editTemplate(final String buyerID, final Template template) throws OBAlreadyProcessingException {
    if (template.getId() == null) {
      return;
    }
    if (!progressionIndicator.start()) {
      throw new OBAlreadyProcessingException("Already processing template change");
    }
    long countUpdate;
    if (buyerID.equals(Constant.ID_ALL)) {
      countUpdate = associatedTemplateDAO.countTemplateByParentID(template.getId());
    } else {
      countUpdate = thirdPartDAO.countThirdPartsByBuyerID(buyerID);
    }
    progressionIndicator.setMaxItems(countUpdate);
    progressionIndicator.setStatus(PROGRESSION_STATUS.IN_PROGRESS);
    Patterns.ask(asyncActor, new TemplateMessage.EditTemplates(buyerID, template), 1000);
  }

  /**
   * Collects the targets: all copies of the parent for ID_ALL, otherwise the buyer's and its third
   * parts' copies filtered by document type. Each target is then overwritten with pTemplate's
   * content. pTemplate is modified and ends holding the last target's id.
   */
  public void editTemplateAsync(final String pBuyerID, final Template pTemplate) {
    Iterable<Template> templates;
    if (pBuyerID.equals(Constant.ID_ALL)) {
      templates = associatedTemplateDAO.getTemplateByParentID(pTemplate.getId());
    } else {
      List<String> idS = new ArrayList<String>();
      Buyer buyer = buyerDAO.getBuyerById(pBuyerID);
      DetailTemplate detailTemplate = buyer != null ? buyer.getDetailTemplateFromParentID(pTemplate.getId()) : null;
      if (detailTemplate != null) {
        idS.add(detailTemplate.getId());
      }
      Iterable<ThirdPart> thirdParts = thirdPartDAO.getThirdPartsByBuyer(pBuyerID);
      thirdParts.forEach(thirdPart -> {
        DetailTemplate dTemplate = thirdPart.getDetailTemplateFromParentID(pTemplate.getId());
        if (dTemplate != null) {
          idS.add(dTemplate.getId());
        }
      });
      templates = associatedTemplateDAO.getTemplatesByIdAndDocumentType(idS, pTemplate.getDocumentType());
    }
    if (templates != null) {
      for (Template templateAssociated : templates) {
        // Taking each target's id and parent id makes the save overwrite that copy instead of the
        // parent, and keeps its link to the parent.
        pTemplate.setId(templateAssociated.getId());
        pTemplate.setParentID(templateAssociated.getParentID());
        associatedTemplateDAO.save(pTemplate);
        progressionIndicator.incrementCurrent();
      }
    }
    progressionIndicator.terminate();
  }
}
