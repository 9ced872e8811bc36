/*
 * Keeps index templates at three levels: generic templates stored through the static TemplateDao,
 * and buyer and third-party templates stored through AssociatedTemplateDAO and linked from
 * DetailTemplate entries on Buyer and ThirdPart records. Construction seeds the generic templates
 * when their document types have none. Index and field edits either touch one level or fan out to
 * every associated template of a document type. Index propagation runs in two steps: a synchronous
 * method claims the shared ProgressionIndicator, sizes it and messages the template actor, and a
 * matching Async method walks the templates, increments the indicator and terminates it. A missing
 * third-party template is created by copying the buyer's template, which in turn is taken from the
 * generic template when the buyer has none.
 */
package com.drarotro.easycapture.core.template;

import akka.actor.ActorRef;
import akka.pattern.Patterns;

import com.drarotro.common.utils.Configuration;
import com.drarotro.common.utils.ExtractorsProvider;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.ProgressionIndicator;
import com.drarotro.easycapture.core.actors.messages.TemplateMessage;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.ElementExtractor;
import com.drarotro.easycapture.core.business.document.builder.ExtractorZoneType;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.override.OverrideDocIndexExtractor;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.exceptions.OBIndexException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.easycapture.core.services.General.AppService;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.services.template.AssociatedTemplateService;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.bson.types.ObjectId;

import play.Logger;

public class TemplateLoader {

  /**
   * Static, so every TemplateLoader shares one TemplateDao; each construction replaces it with the
   * injected instance.
   */
  private static TemplateDao dao;
  private final LogService logService;
  private final MessagesI18n messagesI18n;
  private final ExtractorsProvider extractorsProvider;
  private final ThirdPartDAO thirdPartDAO;
  private final BuyerService buyerService;
  private final AppService appService;
  private final AssociatedTemplateService associatedTemplateService;
  private final AssociatedTemplateDAO associatedTemplateDAO;
  /**
   * Serves as a single-run guard for bulk index propagation: a false result from start() is
   * treated as another change already in progress, and the run is released by terminate().
   */
  private final ProgressionIndicator progressionIndicator;
  /**
   * Each message sent here carries the same arguments as the matching Async method in this class.
   */
  private final ActorRef templateActor;

  @Inject
  public TemplateLoader(LogService logService, TemplateDao pTemplateDao, ThirdPartDAO thirdPartDAO,
                        MessagesI18n pMessagesI18n, ExtractorsProvider pExtractorsProvider, BuyerService buyerService,
                        AppService appService, AssociatedTemplateService associatedTemplateService,
                        AssociatedTemplateDAO associatedTemplateDAO, @Named("TemplateProgressionIndicator") ProgressionIndicator progressionIndicator,
                        @Named("TemplateActor") ActorRef pTemplateActor) {
    this.dao = pTemplateDao;
    this.thirdPartDAO = thirdPartDAO;
    this.logService = logService;
    this.messagesI18n = pMessagesI18n;
    this.extractorsProvider = pExtractorsProvider;
    this.appService = appService;
    this.buyerService = buyerService;
    this.associatedTemplateService = associatedTemplateService;
    this.associatedTemplateDAO = associatedTemplateDAO;
    this.progressionIndicator = progressionIndicator;
    this.templateActor = pTemplateActor;

    // Runs last because the seeding reads dao, appService, extractorsProvider and messagesI18n,
    // which must all be assigned first.
    this.ResetIfEmpty();
  }

  public ProgressionIndicator getProgressionIndicator() {
    return progressionIndicator;
  }

  public void forceProgressionToReset() {
    // Calls reset directly, outside the start/terminate pairing that the propagation methods use.
    progressionIndicator.reset();
  }

  public void setIndexesGenericTemplate(String pTemplateID, List<IndexToDisplay> indexesToDisplay) throws UnknownHostException {
    dao.setIndexesGenericTemplate(pTemplateID, indexesToDisplay);
  }

  /**
   * Never returns a template of another type; yields null when the lookup fails, since the called
   * method swallows UnknownHostException.
   */
  public Template loadIndexesGenericTemplate() throws UnknownHostException {
    return loadDefaultIndexesGenericTemplateByType(DocumentType.INVOICE);
  }

  public Iterable<Template> getGenericTemplates() {
    return dao.listAllGenericIndexesTemplate();
  }

  public Template loadDefaultIndexesGenericTemplateByType(DocumentType type) {
    try {
      // On UnknownHostException this logs at debug level and returns null, which
      // resetBuyerTemplate then treats as a missing parent.
      return dao.getDefaultGenericIndexesTemplateByType(type);
    } catch (UnknownHostException e) {
      Logger.debug("Failed to load generic indexTemplate for type : " + type, e);
      return null;
    }
  }

  /**
   * Returns the buyer's own template for the given parent. When there is none, it returns the
   * generic template with ID pParentID and registers that same object on the buyer, then logs the
   * addition. Callers that copy this result for a third party clear its ID before saving. pBuyer
   * must not be null, because it is dereferenced at once.
   */
  private Template getTemplateFromBuyer(Buyer pBuyer, String pParentID, User user) throws UnknownHostException {
    Template template = associatedTemplateDAO.getByID(pBuyer.getTemplateID(pParentID));

    boolean isAddTemplate = false;
    if (template == null) {
      // no custom buyer template : apply parent template
      template = dao.getGenericIndexesTemplateByID(pParentID);
      if (template != null) {
        // Attaches the template first; editBuyer then persists the buyer with its new association.
        buyerService.addTemplateToBuyer(pBuyer, template);
        buyerService.editBuyer(pBuyer);
        isAddTemplate = true;
      }
    }

    // Logs only when the fallback path attached a generic template, not when the buyer already had
    // one.
    if (isAddTemplate) {
      logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.buyer.add.template"), Log.ACTION.ADD,
              Log.TOPIC.TEMPLATES, pBuyer.getId(), user.getLogin()));
    }

    return template;
  }

  /**
   * Updates a single generic template and does nothing when pTemplateID is unknown. isAdd is read
   * before updateIndex changes the template, so it records whether the index existed beforehand
   * and picks the add or the update log message.
   */
  public void addIndexeToTemplate(DocIndexExtractor doc, User user, String pTemplateID, String parentID) throws UnknownHostException, OBAlreadyProcessingException {
    Template template = dao.getGenericIndexesTemplateByID(pTemplateID);
    if (template != null) {
      boolean isAdd = template.getExtractorByID(doc.getId()) == null;

      template.updateIndex(doc, parentID);

      // The save comes before the log, so a failed save throws and no log is written.
      dao.saveGenericIndexesTemplate(template);

      if (isAdd) {
        logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.index.add") + " " + doc.getDocIndexName(), Log.ACTION.ADD,
                Log.TOPIC.TEMPLATES, pTemplateID, user.getLogin()));
      } else {
        logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.index.update") + " " + doc.getDocIndexName(), Log.ACTION.UPDATE,
                Log.TOPIC.TEMPLATES, pTemplateID, user.getLogin()));
      }
    }
  }

  /**
   * Runs the synchronous half of propagating an index to every associated template of the generic
   * template's document type. It throws when the indicator is already claimed, and returns quietly
   * after releasing it when the generic template is missing.
   */
  public void addIndexeToThirdPartsAndBuyersTemplate(DocIndexExtractor doc, String templateID, String parentID, User user) throws UnknownHostException, OBAlreadyProcessingException {

    Logger.debug("---- Start addIndexToThirdPartTemplate ----");
    if (!progressionIndicator.start()) {
      throw new OBAlreadyProcessingException("Already processing template change");
    }

    Template generic = dao.getGenericIndexesTemplateByID(templateID);
    if (generic == null) {
      // Without this terminate the indicator would stay claimed, and every later start() would
      // fail.
      progressionIndicator.terminate();
      return;
    }

    // The maximum is the count of associated templates of that document type; the Async loop
    // increments the indicator once per template of that type.
    progressionIndicator.setMaxItems(associatedTemplateDAO.countTemplatesByDocumentType(generic.getDocumentType()));
    progressionIndicator.setStatus(PROGRESSION_STATUS.IN_PROGRESS);

    // The Future returned by ask is not awaited, so this method returns once the message is sent,
    // with the indicator still claimed. The 1000 ms timeout only limits how long the ask waits for
    // a reply.
    Patterns.ask(templateActor, new TemplateMessage.AddIndexeToThirdPartsAndBuyersTemplate(doc, templateID, parentID, user, generic.getDocumentType()), 1000L);
  }

  /**
   * Takes the document type from the message and does not look up the generic template again. Each
   * template is counted, updated and saved in turn; one log entry covers the whole run, and
   * terminate releases the indicator.
   */
  public void addIndexeToThirdPartsAndBuyersTemplateAsync(DocIndexExtractor doc, String templateID, String parentID, User user, DocumentType pDocumentType) {

    associatedTemplateDAO.getAllTemplatesByDocumentType(pDocumentType).forEach(template -> {
      progressionIndicator.incrementCurrent();

      template.updateIndex(doc, parentID);

      associatedTemplateDAO.save(template);
    });

    logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.index.update.all") + " " + doc.getDocIndexName(), Log.ACTION.ADD,
            Log.TOPIC.TEMPLATES, templateID, user.getLogin()));

    progressionIndicator.terminate();
  }

  /**
   * Changes an index on a buyer's template and then propagates it to the buyer's third parties
   * through the actor. The index must already exist in the buyer template; otherwise
   * OBIndexException is thrown. Every early exit terminates the indicator before returning or
   * throwing, so the claim is not left held.
   */
  public void addIndexToBuyerTemplate(DocIndexExtractor doc, User user, String pTemplateParentID, String pOwnerID, String parentID)
          throws UnknownHostException, OBIndexException, OBAlreadyProcessingException {

    if (!progressionIndicator.start()) {
      throw new OBAlreadyProcessingException("Already processing template change");
    }


    Buyer buyer = buyerService.getBuyerByID(pOwnerID);

    if (buyer != null) {
      // May create the buyer's template association from the generic template, and that creation
      // is logged inside the helper.
      Template template = getTemplateFromBuyer(buyer, pTemplateParentID, user);
      if (template == null) {
        progressionIndicator.terminate();
        return;
      }

      // if actual index didn't exist : can't create new index in buyer template (or override thirdpart extractor)
      if (template.getExtractorByID(doc.getId()) == null) {
        progressionIndicator.terminate();
        throw new OBIndexException("Can not create index on buyer template. Use generic template instead.");
      }

      template.updateIndex(doc, parentID);

      // The override is built before clearNotSharableValues, so it still holds the buyer-specific
      // values. The cleared doc is the one that is saved here and sent to the actor for the
      // third-party templates.
      OverrideDocIndexExtractor overrideIndexExtractor = template.generateOverride(doc, parentID);

      doc.clearNotSharableValues();
      associatedTemplateDAO.save(template);

      DetailTemplate detailsTemplate = buyer.getDetailTemplateFromParentID(pTemplateParentID);
      // editBuyer runs only when updateOverride reports a change, which avoids rewriting an
      // unchanged buyer.
      if (detailsTemplate != null && detailsTemplate.updateOverride(doc.getId(), overrideIndexExtractor)) {
        buyerService.editBuyer(buyer);
      }

      // Sized by the buyer's third-party count, because the Async loop increments once per third
      // party, including those it skips for having no template.
      progressionIndicator.setMaxItems(thirdPartDAO.countThirdPartsByBuyerID(buyer.getId()));
      progressionIndicator.setStatus(PROGRESSION_STATUS.IN_PROGRESS);

      // Sends the stored buyer's ID, not pOwnerID.
      Patterns.ask(templateActor, new TemplateMessage.AddIndexToBuyerTemplate(doc, user, pTemplateParentID, buyer.getId(), parentID, overrideIndexExtractor), 1000L);

    } else {
      // An unknown buyer ends the call with no error; the indicator is released.
      progressionIndicator.terminate();
    }
  }

  /**
   * Third parties without their own template for pTemplateParentID are counted but left alone: no
   * template is created for them. For the others, the index is updated and saved, and the third
   * party is saved only when its override entry changed.
   */
  public void addIndexToBuyerTemplateAsync(DocIndexExtractor doc, User user, String pTemplateParentID, String pBuyerID, String parentID, OverrideDocIndexExtractor pOverrideIndexExtractor)
  {
    // Loop over the buyer's thirdpart templates and update the index
    Iterable<ThirdPart> thirdParts = thirdPartDAO.getAllThirdPartsByBuyerIDWithoutSort(pBuyerID);

    thirdParts.forEach(thirdPart -> {
      progressionIndicator.incrementCurrent();

      Template thirdPartTemplate = associatedTemplateService.loadIndexesByThirdPart(thirdPart, pTemplateParentID);
      if (thirdPartTemplate != null) {
        thirdPartTemplate.updateIndex(doc, parentID);
        associatedTemplateDAO.save(thirdPartTemplate);

        DetailTemplate detailTemplate = thirdPart.getDetailTemplateFromParentID(pTemplateParentID);
        if (detailTemplate != null && detailTemplate.updateOverride(doc.getId(), pOverrideIndexExtractor)) {
          thirdPartDAO.saveThirdPart(thirdPart);
        }
      }
    });


    // One log entry for the whole buyer, filed under pBuyerID; terminate then releases the
    // indicator claimed by addIndexToBuyerTemplate.
    logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.index.update") + " " + doc.getDocIndexName(), Log.ACTION.UPDATE,
            Log.TOPIC.TEMPLATES, pBuyerID, user.getLogin()));

    progressionIndicator.terminate();
  }

  /**
   * Works without the progression indicator. It updates one third party's template and creates
   * that template from the buyer's when it is missing. An unknown third party, or no buyer or
   * generic template to copy, ends the call with nothing changed.
   */
  public void addIndexeToThirdPartTemplate(String pParentID, DocIndexExtractor doc, String pThirdPartID, String parentID, User user) throws DaoDatabaseException, UnknownHostException {
    ThirdPart thirdPart = thirdPartDAO.getThirdPartTemplateById(pThirdPartID);

    if (thirdPart != null) {
      Template template = associatedTemplateService.loadIndexesByThirdPart(thirdPart, pParentID);

      boolean isAddTemplate = false;
      if (template == null) {
        Buyer buyer = buyerService.getBuyerByID(thirdPart.getBuyerID());
        template = getTemplateFromBuyer(buyer, pParentID, user);
        if (template == null) {
          return;
        }
        isAddTemplate = true;
      }

      // Read before updateIndex. For a new copy it reflects the buyer template's content, so the
      // log says add or update relative to that.
      boolean isAdd = template.getExtractorByID(doc.getId()) == null;

      template.updateIndex(doc, parentID);

      OverrideDocIndexExtractor overrideIndexExtractor = template.generateOverride(doc, parentID);
      // Same order as the buyer case: the override captures the values before they are cleared
      // from doc.
      doc.clearNotSharableValues();

      if (isAddTemplate) {
        // Clears the ID taken from the buyer-level or generic template, so the copy is not saved
        // under that template's ID.
        template.setId(null);
      }

      associatedTemplateDAO.save(template);

      if (isAddTemplate) {
        // The DetailTemplate is built after the save, so it reflects the template as stored,
        // including any ID the save assigns.
        thirdPart.addAssociatedTemplate(new DetailTemplate(template));
        logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdPart.add.template") + " " + doc.getDocIndexName(), Log.ACTION.ADD,
                Log.TOPIC.TEMPLATES, thirdPart.getId(), user.getLogin()));
      }

      // Looks the entry up by the template's own parent ID rather than pParentID.
      DetailTemplate detailTemplate = thirdPart.getDetailTemplateFromParentID(template.getParentID());
      // A new association forces a save even when no override changed, otherwise the link added
      // above would not be persisted.
      if ((detailTemplate != null && detailTemplate.updateOverride(doc.getId(), overrideIndexExtractor)) || isAddTemplate) {
        thirdPartDAO.save(thirdPart);
      }

      // A newly created template therefore produces two log entries: the template creation and the
      // index add or update.
      if (isAdd) {
        logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.index.add") + " " + doc.getDocIndexName(), Log.ACTION.ADD,
                Log.TOPIC.TEMPLATES, thirdPart.getId(), user.getLogin()));
      } else {
        logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.index.update") + " " + doc.getDocIndexName(), Log.ACTION.UPDATE,
                Log.TOPIC.TEMPLATES, thirdPart.getId(), user.getLogin()));
      }
    }
  }

  /**
   * Removes the index from the generic template only; the associated templates are handled by
   * removeIndexeToThirdPartsAndBuyersTemplate. An unknown template ID returns silently.
   */
  public void removeIndexeFromTemplate(String templateID, String pIndexID, User user) throws DaoDatabaseException, UnknownHostException {
    Template template = dao.getGenericIndexesTemplateByID(templateID);

    if (template == null) {
      return;
    }

    template.removeIndexByID(pIndexID);

    dao.saveGenericIndexesTemplate(template);
    logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.index.delete") + " " + pIndexID, Log.ACTION.DELETE,
            Log.TOPIC.TEMPLATES, template.getId(), user.getLogin()));
  }

  /**
   * Removes an index from every associated template of the generic template's type in one DAO call
   * each, then strips its override from every buyer and from every third party of each buyer. It
   * runs synchronously without the progression indicator, and the time taken is logged at debug
   * level.
   */
  public void removeIndexeToThirdPartsAndBuyersTemplate(String indexID, String pParentID, User user) throws DaoDatabaseException, UnknownHostException {
    Logger.debug("---- Start removeIndexeToThirdPartsAndBuyersTemplate ----");

    long startTime = System.currentTimeMillis();

    Template generic = dao.getGenericIndexesTemplateByID(pParentID);
    if (generic == null) {
      return;
    }

    // The DAO overload is chosen by whether the generic template reports a parent extractor for
    // this index; when it does, that parent's ID is passed as well.
    DocIndexExtractor indexExtractor = generic.getParentByExtractorID(indexID);
    if (indexExtractor == null) {
      associatedTemplateDAO.removeIndexByDocumentType(generic.getDocumentType(), indexID);
    } else {
      associatedTemplateDAO.removeIndexByDocumentType(generic.getDocumentType(), indexID, indexExtractor.getId());
    }

    Iterable<Buyer> buyer = buyerService.getAllBuyers();
    // Nested loops: the cost grows with the total number of third parties across all buyers. Each
    // record is saved only when removeOverride returns true.
    buyer.forEach(b -> {

      DetailTemplate dTemplate = b.getDetailTemplateFromParentID(pParentID);
      if (dTemplate != null && dTemplate.getOverrideTemplate() != null && dTemplate.getOverrideTemplate().removeOverride(indexID)) {
        buyerService.editBuyer(b);
      }


      Iterable<ThirdPart> thirdParts = thirdPartDAO.getAllThirdPartsByBuyerIDWithoutSort(b.getId());
      thirdParts.forEach(t -> {
        DetailTemplate detailsTemplate = t.getDetailTemplateFromParentID(pParentID);
        if (detailsTemplate != null && detailsTemplate.getOverrideTemplate() != null && detailsTemplate.getOverrideTemplate().removeOverride(indexID)) {
          thirdPartDAO.saveThirdPart(t);
        }
      });
    });

    logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.index.delete.all") + " " + indexID, Log.ACTION.DELETE,
            Log.TOPIC.TEMPLATES, pParentID, user.getLogin()));


    long endloop = System.currentTimeMillis();
    Logger.debug("END LOOP : " + (endloop - startTime) + " ms");
  }

  /**
   * Seeds one generic template each for INVOICE, SALES_INVOICE and EMPTY when that type has none,
   * and one generic buyer template when none exists. Each seeded template uses a fresh ObjectId
   * hex string both as its ID and as a constructor argument. An UnknownHostException stops the
   * three template checks, but the buyer-template check below still runs.
   */
  private void ResetIfEmpty() {
    try {
      // The accounting flag passed to every seeded template comes from comparing the application
      // mode with the accounting constant.
      boolean accountingEnabled = appService.getApplicationMode().equals(Configuration.VALUE_APPLICATION_MODE_ACCOUNTING);

      List<DocIndexExtractor> genericDocIndexExtractor = extractorsProvider.provideDocIndexExtractorInvoiceIndexes();
      List<IndexToDisplay> indexToDisplay = ExtractorsProvider.provideIndexToDisplay();
      List<IndexToDisplay> indexToDisplayEmpty = ExtractorsProvider.provideEmptyIndexToDisplay();
      List<String> indexToManageControlDuplicate = ExtractorsProvider.provideIndexToManageControlDuplicate();

      // A type counts as empty when the query yields no element at all.
      if (!dao.getGenericIndexesTemplateByType(DocumentType.INVOICE).iterator().hasNext()) {
        String uniqueID = ObjectId.get().toHexString();
        // INVOICE is seeded with CustomType.THIRDPART, while SALES_INVOICE and EMPTY use
        // CustomType.BUYER; SetIndexZoneParamsForIndex branches on this type.
        Template genericInvoiceIndexesTemplate = new Template(genericDocIndexExtractor, indexToDisplay, indexToManageControlDuplicate, DocumentType.INVOICE, messagesI18n.getMessage("template.title.invoice"), CustomType.THIRDPART, accountingEnabled, uniqueID, true);
        genericInvoiceIndexesTemplate.setId(uniqueID);
        dao.saveGenericIndexesTemplate(genericInvoiceIndexesTemplate);
      }

      if (!dao.getGenericIndexesTemplateByType(DocumentType.SALES_INVOICE).iterator().hasNext()) {
        String uniqueID = ObjectId.get().toHexString();
        Template genericSalesInvoiceIndexesTemplate = new Template(genericDocIndexExtractor, indexToDisplay, indexToManageControlDuplicate, DocumentType.SALES_INVOICE, messagesI18n.getMessage("template.title.sales_invoice"), CustomType.BUYER, accountingEnabled, uniqueID, true);
        genericSalesInvoiceIndexesTemplate.setId(uniqueID);
        dao.saveGenericIndexesTemplate(genericSalesInvoiceIndexesTemplate);
      }

      if (!dao.getGenericIndexesTemplateByType(DocumentType.EMPTY).iterator().hasNext()) {
        String uniqueID = ObjectId.get().toHexString();
        // The EMPTY template gets null extractors and duplicate-control lists, the empty-index
        // display list and an empty title.
        Template genericEmptyIndexesTemplate = new Template(null, indexToDisplayEmpty, null, DocumentType.EMPTY, "", CustomType.BUYER, accountingEnabled, uniqueID, true);
        genericEmptyIndexesTemplate.setId(uniqueID);

        dao.saveGenericIndexesTemplate(genericEmptyIndexesTemplate);
      }

    } catch (UnknownHostException e) {
      Logger.warn("Reset indexTemplates failed", e);
    }

    if (dao.countAllGenericBuyerTemplate() == 0) {
      List<DocIndexExtractor> buyerDocIndexExtractor = extractorsProvider.provideDocIndexExtractorBuyerIdentifier();
      BuyerTemplate buyerIndexesTemplate = new BuyerTemplate(null, buyerDocIndexExtractor, true, DocumentType.INVOICE);
      dao.saveGenericBuyerTemplate(buyerIndexesTemplate);
    }
  }

  /**
   * Applies the key/value map through editFields to the generic template only. An unknown ID
   * returns silently; whatever editFields throws for bad values reaches the caller before anything
   * is saved or logged.
   */
  public void editGenericTemplateField(HashMap<String, String> values, User user, String pTemplateID) throws DaoDatabaseException, IllegalArgumentException, UnknownHostException {
    Template template = dao.getGenericIndexesTemplateByID(pTemplateID);
    if (template == null) {
      return;
    }

    template.editFields(values);

    dao.saveGenericIndexesTemplate(template);
    logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.template.field.update.generic"), Log.ACTION.UPDATE,
            Log.TOPIC.TEMPLATES, pTemplateID, user.getLogin()));
  }

  /**
   * Same lazy copy as addIndexeToThirdPartTemplate, but the ID is cleared before editFields. The
   * third party is saved only when a new association was added, since field edits do not touch its
   * overrides.
   */
  public void editTemplateFieldThirdPartTemplate(String pParentID, HashMap<String, String> values, String pThirdPartID, User user) throws DaoDatabaseException, UnknownHostException {
    ThirdPart thirdPart = thirdPartDAO.getThirdPartTemplateById(pThirdPartID);
    if (thirdPart == null) {
      return;
    }

    Template template = associatedTemplateService.loadIndexesByThirdPart(thirdPart, pParentID);
    boolean isAddTemplate = false;
    if (template == null) {
      Buyer buyer = buyerService.getBuyerByID(thirdPart.getBuyerID());
      template = getTemplateFromBuyer(buyer, pParentID, user);
      if (template == null) {
        return;
      }

      template.setId(null);
      isAddTemplate = true;
    }

    template.editFields(values);

    associatedTemplateDAO.save(template);

    if (isAddTemplate) {
      thirdPart.addAssociatedTemplate(new DetailTemplate(template));
      thirdPartDAO.save(thirdPart);
      logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdPart.add.template"), Log.ACTION.ADD,
              Log.TOPIC.TEMPLATES, thirdPart.getId(), user.getLogin()));
    }

    logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.template.field.update.thirdpart"), Log.ACTION.UPDATE,
            Log.TOPIC.TEMPLATES, thirdPart.getId(), user.getLogin()));
  }

  /**
   * Applies the map first to every associated template of the generic's document type, then to
   * each buyer's templates of that type. It runs synchronously without the progression indicator,
   * and the loop time is logged at debug level before the log entry is sent.
   */
  public void editTemplateFieldOfThirdPartsAndBuyersTemplate(HashMap<String, String> values, String templateID, User user) throws DaoDatabaseException, UnknownHostException {
    Logger.debug("---- Start editTemplateFieldOfThirdPartsAndBuyersTemplate ----");

    long startTime = System.currentTimeMillis();

    Template generic = dao.getGenericIndexesTemplateByID(templateID);
    if (generic == null) {
      return;
    }

    associatedTemplateDAO.getAllTemplatesByDocumentType(generic.getDocumentType()).forEach(template -> {
      template.editFields(values);

      associatedTemplateDAO.save(template);
    });

    Iterable<Buyer> buyers = buyerService.getAllBuyers();
    buyers.forEach(buyer -> {
      Iterable<Template> templates = associatedTemplateDAO.getBuyerTemplatesByDocumentType(buyer, generic.getDocumentType());
      if (templates.iterator().hasNext()) {
        templates.forEach(template -> {
          template.editFields(values);

          associatedTemplateDAO.save(template);
        });
      }
    });


    long endloop = System.currentTimeMillis();
    Logger.debug("END LOOP : " + (endloop - startTime) + " ms");

    logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.template.field.update.all"), Log.ACTION.UPDATE,
            Log.TOPIC.TEMPLATES, templateID, user.getLogin()));
  }

  /**
   * Edits the buyer's template, creating it from the generic template when needed, then edits only
   * those third parties that already have their own template for this parent; none are created.
   * The log entry is filed under the parent template ID, not the buyer ID.
   */
  public void editTemplateFieldOfBuyerTemplate(HashMap<String, String> values, User user, String pParentTemplateID, String pOwnerID) throws UnknownHostException {
    Buyer buyer = buyerService.getBuyerByID(pOwnerID);

    if (buyer == null) {
      return;
    }

    Template template = getTemplateFromBuyer(buyer, pParentTemplateID, user);
    if (template == null) {
      return;
    }

    template.editFields(values);

    associatedTemplateDAO.save(template);

    Iterable<ThirdPart> thirdParts = thirdPartDAO.getAllThirdPartsByBuyerIDWithoutSort(buyer.getId());
    thirdParts.forEach(thirdPart -> {
      Template thirdPartTemplate = associatedTemplateService.loadIndexesByThirdPart(thirdPart, pParentTemplateID);
      if (thirdPartTemplate != null) {
        thirdPartTemplate.editFields(values);
        associatedTemplateDAO.save(thirdPartTemplate);
      }
    });


    logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.template.field.update.buyer"), Log.ACTION.UPDATE,
            Log.TOPIC.TEMPLATES, pParentTemplateID, user.getLogin()));
  }

  /**
   * Sets a search zone on one index. The target depends on the buyer template's custom type:
   * THIRDPART edits the third party's own template, copying the buyer template when it is missing,
   * and any other type edits the buyer template itself. A missing third party or buyer template
   * throws a plain Exception.
   */
  public void SetIndexZoneParamsForIndex(String pThirdPartID, String templateID, String index, String area, ExtractorZoneType searchZone, String typeZone, User user) throws Exception {
    ThirdPart thirdPart = thirdPartDAO.getThirdPartTemplateById(pThirdPartID);
    if (thirdPart == null) {
      throw new Exception("No ThirdPart not found");
    }

    Template template = associatedTemplateDAO.getByID(thirdPart.getTemplateID(templateID));

    Buyer buyer = buyerService.getBuyerByID(thirdPart.getBuyerID());
    // The third party's buyer is dereferenced without a check, so it must exist.
    Template buyerTemplate = associatedTemplateDAO.getByID(buyer.getTemplateID(templateID));
    if (buyerTemplate == null) {
      throw new Exception("Buyer template not found");
    }

    if (buyerTemplate.getCustomType().equals(CustomType.THIRDPART)) {
      if (template == null) {
        template = buyerTemplate;
        // A new copy is saved and linked to the third party before the zone is set; the save below
        // then stores the zone change.
        template.setId(null);

        associatedTemplateDAO.save(template);
        thirdPart.addAssociatedTemplate(new DetailTemplate(template));
        thirdPartDAO.save(thirdPart);
      }
    } else {
      template = buyerTemplate;
    }


    setZoneInTemplate(index, area, searchZone, typeZone, user, thirdPart, template);

    associatedTemplateDAO.save(template);
  }

  /**
   * Only DocIndexExtractorImpl extractors are changed; for any other extractor, or an unknown
   * index, nothing happens and nothing is logged. typeZone must match "Marker", "Value" or
   * "MarkerAndValue" exactly. Any other string still marks the extractor CUSTOMIZED and logs the
   * change, but leaves both zones as they were.
   */
  private void setZoneInTemplate(String index, String area, ExtractorZoneType searchZone, String typeZone, User user, ThirdPart thirdPart, Template template) {
    DocIndexExtractor docIndexExtractor = template.getExtractorByID(index);
    if (docIndexExtractor instanceof DocIndexExtractorImpl) {
      DocIndexExtractorImpl extractor = (DocIndexExtractorImpl) docIndexExtractor;

      extractor.setState(DocIndexExtractor.STATE.CUSTOMIZED);

      Rectangle rectangle = Rectangle.fromString(area);

      // "Marker" puts the rectangle on the marker and clears the value zone. For example, "Value"
      // with an area gives marker = null and value = that rectangle with searchZone.
      if (typeZone.equals("Marker")) {
        ElementExtractor markerExtractor = extractor.getMarkerExtractor();
        markerExtractor.SetZoneInfo(new ZoneExtractorInfo(rectangle, searchZone));

        ElementExtractor valueExtractor = extractor.getValueExtractor();
        valueExtractor.SetZoneInfo(null);
      }

      if (typeZone.equals("Value")) {
        ElementExtractor markerExtractor = extractor.getMarkerExtractor();
        markerExtractor.SetZoneInfo(null);

        ElementExtractor valueExtractor = extractor.getValueExtractor();
        valueExtractor.SetZoneInfo(new ZoneExtractorInfo(rectangle, searchZone));
      }

      // Both extractors receive separate ZoneExtractorInfo objects built from the same rectangle
      // and searchZone.
      if (typeZone.equals("MarkerAndValue")) {
        ElementExtractor markerExtractor = extractor.getMarkerExtractor();
        markerExtractor.SetZoneInfo(new ZoneExtractorInfo(rectangle, searchZone));

        ElementExtractor valueExtractor = extractor.getValueExtractor();
        valueExtractor.SetZoneInfo(new ZoneExtractorInfo(rectangle, searchZone));
      }

      logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.index.custom") + " " + extractor.getDocIndexName(), Log.ACTION.UPDATE,
              Log.TOPIC.TEMPLATES, thirdPart.getId(), user.getLogin()));
    }
  }

  /**
   * Restores a buyer's template to its parent's extractors and drops the buyer's override. Each
   * missing step (buyer, detail entry, template, parent) throws OBIndexException with its own
   * message.
   */
  public void resetBuyerTemplate(String buyerID, String parentID) throws UnknownHostException, OBIndexException {
    Buyer buyer = buyerService.getBuyerByID(buyerID);

    if (buyer == null) {
      throw new OBIndexException("Unknow buyer");
    }

    DetailTemplate detailsTemplate = buyer.getDetailTemplateFromParentID(parentID);
    if (detailsTemplate == null) {
      throw new OBIndexException("Unknow buyer's detailTemplate");
    }

    Template template = associatedTemplateService.getTemplateByID(detailsTemplate.getId());
    if (template == null) {
      throw new OBIndexException("Unknow buyer's template");
    }

    // Looks up the parent recorded in the detail entry. When that parent no longer exists, it
    // falls back to the default generic template of the buyer template's document type.
    Template generic = dao.getGenericIndexesTemplateByID(detailsTemplate.getParentID());
    if (generic == null) {
      generic = loadDefaultIndexesGenericTemplateByType(template.getDocumentType());
      if (generic == null) {
        throw new OBIndexException("Unknow parent template");
      }
    }

    template.setExtractors(generic.getExtractors());

    associatedTemplateDAO.save(template);
    detailsTemplate.setOverrideTemplate(null);
    // Hands the changed detail entry, now without override, back to the buyer before editBuyer
    // persists it.
    buyer.addAssociatedTemplate(detailsTemplate);

    buyerService.editBuyer(buyer);
  }

  /**
   * Restores a third party's template from its buyer's template, not from the generic one. Unlike
   * the buyer reset, the override is regenerated from the restored template instead of being
   * cleared. Each missing record throws OBIndexException.
   */
  public void resetThirdPartTemplate(String thirdPartID, String parentID) throws UnknownHostException, OBIndexException {
    ThirdPart thirdPart = thirdPartDAO.getThirdPartByID(thirdPartID);

    if (thirdPart == null) {
      throw new OBIndexException("Unknow thirdPart");
    }


    Buyer buyer = buyerService.getBuyerByID(thirdPart.getBuyerID());

    if (buyer == null) {
      throw new OBIndexException("Unknow buyer");
    }

    DetailTemplate detailsTemplate = thirdPart.getDetailTemplateFromParentID(parentID);
    if (detailsTemplate == null) {
      throw new OBIndexException("Unknow thirdPart's detailTemplate");
    }


    DetailTemplate detailsTemplateBuyer = buyer.getDetailTemplateFromParentID(parentID);
    if (detailsTemplateBuyer == null) {
      throw new OBIndexException("Unknow buyer's detailTemplate");
    }

    Template templateBuyer = associatedTemplateService.getTemplateByID(detailsTemplateBuyer.getId());
    if (templateBuyer == null) {
      throw new OBIndexException("Unknow buyer's template");
    }

    Template template = associatedTemplateService.getTemplateByID(detailsTemplate.getId());
    if (template == null) {
      throw new OBIndexException("Unknow thirdPart's template");
    }

    template.setExtractors(templateBuyer.getExtractors());

    associatedTemplateDAO.save(template);
    // generateOverride is called after setExtractors, so the override reflects the buyer's
    // extractors just copied in.
    detailsTemplate.setOverrideTemplate(template.generateOverride());

    thirdPart.addAssociatedTemplate(detailsTemplate, false);
    thirdPartDAO.saveThirdPart(thirdPart);
  }

  /**
   * Returns the DAO's result, or 0 for a null ID, an unknown template or a default template, so a
   * default generic template is never deleted through this method.
   */
  public int deleteIndexTemplate(String templateID) throws UnknownHostException {
    if (templateID == null) {
      return 0;
    }

    Template template = dao.getGenericIndexesTemplateByID(templateID);

    if (template!= null && !template.getIsDefault()) {
      return dao.deleteIndexTemplate(templateID);
    }

    return 0;
  }

  /**
   * Needs a default generic template of the same document type, otherwise it returns 0 without
   * creating anything. The new template gets a fresh ID and uses that same ID as its parent ID, so
   * it acts as its own root; its extractors come from the default template.
   */
  public int createIndexTemplate(Template template) throws UnknownHostException {
    Template genericTemplate = dao.getDefaultGenericIndexesTemplateByType(template.getDocumentType());

    if (genericTemplate != null) {
      template.setId(ObjectId.get().toString());
      template.setParentID(template.getId());
      template.setExtractors(genericTemplate.getExtractors());

      return dao.createIndexTemplate(template);
    }

    return 0;
  }

  /**
   * Keeps one default per document type. A template flagged default clears the flag on every
   * template of its type before it is saved with its own flag still true. An unflagged template is
   * forced to default when its type has no default, or when it is the current default. For
   * example, editing the current default T with isDefault false finds T by lookup and sets it back
   * to true.
   */
  public void editIndexTemplate(Template template) throws UnknownHostException {
    if (template.getIsDefault()) {
      dao.setAllTemplateDefaultStateFalse(template.getDocumentType());
    } else {
      // test if there is already one default template

      Template defaultTemplate = dao.getDefaultGenericIndexesTemplateByType(template.getDocumentType());
      if (defaultTemplate == null) {
        template.setIsDefault(true);
      } else if (defaultTemplate.getId().equals(template.getId())) {
        template.setIsDefault(true);
      }
    }

    dao.saveGenericIndexesTemplate(template);
  }
}
