package com.drarotro.easycapture.core.services.corporate;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.ordered.BindingAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorFullText;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.accounting.AccountDAO;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.KeywordDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAO;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.keyword.Keyword;
import com.drarotro.easycapture.core.model.part.value.DetectedValueInfo;
import com.drarotro.easycapture.core.model.part.value.ValueInfo;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.template.CustomType;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateDao;
import com.drarotro.easycapture.core.template.TemplateLoader;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * This class is related to the {@link ThirdPart} & related entities.
 */
public class ThirdPartService
{
  private final ThirdPartDAO thirdPartDAO;

  private final TemplateDao templateDao;

  private final BuyerDAO buyerDAO;

  private final AssociatedTemplateDAO associatedTemplateDAO;

  private final DocumentBeanDao beanDao;

  private final LogService logService;

  private final KeywordDAO keywordDAO;

  private final TemplateLoader templateLoader;

  private final MessagesI18n messagesI18n;

  private final AccountDAO accountDAO;

  private final GenericThirdPartTemplateDAO genericThirdPartTemplateDAO;

  /**
   * Constructor.
   */
  @Inject
  public ThirdPartService(ThirdPartDAO thirdPartDAO,
                          LogService logService,
                          MessagesI18n messagesI18n,
                          TemplateLoader templateLoader,
                          AccountDAO accountDAO,
                          DocumentBeanDao beanDao,
                          KeywordDAO keywordDAO,
                          BuyerDAO buyerDAO,
                          AssociatedTemplateDAO associatedTemplateDAO,
                          TemplateDao templateDao,
                          GenericThirdPartTemplateDAO pGenericThirdPartTemplateDAO
  )
  {
    super();
    this.thirdPartDAO = thirdPartDAO;
    this.accountDAO = accountDAO;
    this.templateLoader = templateLoader;
    this.logService = logService;
    this.beanDao = beanDao;
    this.keywordDAO = keywordDAO;
    this.messagesI18n = messagesI18n;
    this.buyerDAO = buyerDAO;
    this.associatedTemplateDAO = associatedTemplateDAO;
    this.templateDao = templateDao;
    this.genericThirdPartTemplateDAO = pGenericThirdPartTemplateDAO;
  }

  /**
   * To update the template of the account when it changes form account to another account.
   *
   * @param pOldAccount the old account.
   * @param pNewAccount the new account.
   * @return an object of int.
   */
  public int updateAccountTemplate(Account pOldAccount, Account pNewAccount)
  {
    return this.thirdPartDAO.updateAccountTemplate(pOldAccount, pNewAccount);
  }


  public Iterable<ThirdPart> getThirdPartByBuyer(String buyerId, int limit, int page, AThirdPart.THIRD_PART_TYPE thirdPartType)
  {
    return thirdPartDAO.getThirdPartsByBuyer(buyerId, limit, page, thirdPartType);
  }

  public Iterable<ThirdPart> getThirdPartsByAutocomplete(String buyerId, String textToSearch, String nbMax, Autocomplete.SearchMode searchMode,
                                                         DocumentType documentType)
  {
    int nbMaxI;
    // Parsed before the text check, so a null or non-numeric nbMax throws NumberFormatException
    // even when the search text is empty.
    nbMaxI = Integer.parseInt(nbMax);
    // A null or empty search text returns an empty list without querying.
    if (textToSearch != null && !textToSearch.isEmpty())
    {
      return thirdPartDAO.getThirdPartsByAutocomplete(buyerId, textToSearch, nbMaxI, searchMode, documentType);
    }
    return new ArrayList<>();
  }


  public Iterable<ThirdPart> getThirdPartsByBuyerAndDifferentValue(String buyerId, List<DetectedValueInfo> pIndexes,
                                                                   AThirdPart.THIRD_PART_TYPE partType)
  {
    return thirdPartDAO.getThirdPartsByBuyerAndDifferentValue(buyerId, pIndexes, partType);
  }

  public Iterable<ThirdPart> getSharableThirdPartsByBuyerAndDifferentValue(List<DetectedValueInfo> pIndexes,
                                                                           AThirdPart.THIRD_PART_TYPE partType)
  {
    return thirdPartDAO.getSharableThirdPartsByBuyerAndDifferentValue(pIndexes, partType);
  }

  /**
   * Remove the third part in DL from its ID.
   *
   * @param pThirdPartID the third part id.
   * @return true if the third part is removed.
   */
  public boolean removeThirdPart(String pThirdPartID) throws UnknownHostException
  {
    ThirdPart thirdPart = thirdPartDAO.getThirdPartTemplateById(pThirdPartID);
    // Account handling is skipped when the third part, its buyer id or its template account
    // entries are missing. The removal below still happens.
    if (thirdPart != null && thirdPart.getBuyerID() != null && thirdPart.getTemplateAccountEntry() != null)
    {
      thirdPart.getTemplateAccountEntry().forEach(templateAccountEntry -> {
        if (templateAccountEntry.getListAccountOrdered() != null)
        {
          templateAccountEntry.getListAccountOrdered().forEach(account -> {
            if (account instanceof BindingAccount)
            {
              if (((BindingAccount) account).getAccount() != null && ((BindingAccount) account).getAccount() instanceof PersonalAccount)
              {
                PersonalAccount personalAccount = (PersonalAccount) ((BindingAccount) account).getAccount();
                List<ThirdPart> thirdParts = Lists.newArrayList(
                        this.thirdPartDAO.getThirdpartsFromAccount(thirdPart.getBuyerID(), personalAccount, true).iterator());
                // A personal account bound to exactly one third part is put on standby and the
                // templates that use it are refreshed. This runs before either removal below,
                // while the third part being removed may still count among the results.
                if (thirdParts != null && thirdParts.size() == 1)
                {
                  personalAccount.setStatus(Account.STATUS_ACCOUNT.STANDBY);
                  this.accountDAO
                          .updateAccountStatusByPersonalNumber(personalAccount.getPersonalAccountNumber(), Account.STATUS_ACCOUNT.STANDBY);
                  this.thirdPartDAO.updateAccountTemplate(personalAccount, personalAccount);
                }
              }
            }
          });
        }
      });
    }
    // The stored document data is removed first, then the third part itself. Only the second
    // result is returned. Both removals also run when no third part was found for the id.
    this.beanDao.removeThirdPart(pThirdPartID);
    return this.thirdPartDAO.removeThirdPart(pThirdPartID);
  }

  /**
   * Save a third part from entity {@link ThirdPart}.
   *
   * @param thirdPart the third part to save
   */
  public void saveThirdPart(ThirdPart thirdPart)
  {
    thirdPartDAO.saveThirdPart(thirdPart);
  }

  /**
   * Add or update detail third part from entity {@link ThirdPart}.
   *
   * @param thirdPart the third part to be added
   * @return the saved third part
   */
  public ThirdPart addThirdPart(ThirdPart thirdPart)
  {
    if (thirdPart.getId() != null)
    {
      // For an existing third part, the stored detail templates replace whatever the caller sent,
      // so this method never changes template links on update.
      ThirdPart temp = thirdPartDAO.getThirdPartTemplateById(thirdPart.getId());
      if (temp != null)
      {
        thirdPart.setDetailsTemplates(temp.getDetailsTemplates());
      }
    }
    else
    {
      // The corporate is created
      final Buyer buyer = buyerDAO.getByID(thirdPart.getBuyerID());
      List<Template> templatesBuyer = new ArrayList<>();
      if (buyer != null)
      {
        final Iterable<Template> templateBuyer = associatedTemplateDAO.getBuyerTemplatesByDocumentType(buyer,
                DocumentType.getDocumentTypeFromPart(thirdPart.getPartType()));
        if (templateBuyer != null)
        {
          templateBuyer.iterator().forEachRemaining(templatesBuyer::add);
        }
        // A new third part inherits the buyer's sharable flag. If no buyer is found, the flag is
        // left as given.
        thirdPart.setSharable(buyer.getThirdPartSharable());
      }
      if (templatesBuyer.isEmpty())
      {
        // With no buyer, or a buyer without templates for this document type, the default generic
        // template for the type is used.
        templatesBuyer.add(templateLoader.loadDefaultIndexesGenericTemplateByType(DocumentType.getDocumentTypeFromPart(thirdPart.getPartType())));
      }
      if (!templatesBuyer.isEmpty())
        templatesBuyer.forEach(template -> {
          // If the corporate  does not have the associated template
          if (thirdPart.getTemplateID(template.getParentID()) == null)
          {
            // The id is cleared before the buyer's template is saved as this third part's own
            // associated template. Later changes to it then do not carry the source template's id.
            template.setId(null);
            associatedTemplateDAO.save(template);
            DetailTemplate detailTemplate = new DetailTemplate(template);
            if (buyer != null)
            {
              detailTemplate.setOverrideTemplate(buyer.getOverrideTemplateByParentID(template.getParentID()));
            }
            thirdPart.addAssociatedTemplate(detailTemplate, false);
          }
        });
    }
    thirdPart.cleanValues();
    thirdPartDAO.saveThirdPart(thirdPart);
    // Keywords are built after the save from the third part's id, buyer id and part type.
    this.updateKeyword(thirdPart);
    return thirdPart;
  }


  /**
   * Add or update the detail third part from entity {@link ThirdPart}.
   *
   * @param corporateInfo            the third part to be added
   * @param pBuyer
   * @param user
   * @param templateAccountEntryList
   * @return the thirdpart added or updated
   */
  public ThirdPart addUpdateThirdPart(ThirdPart corporateInfo, Buyer pBuyer, User user,
                                      List<TemplateAccountEntry> templateAccountEntryList)
  {
    // Defaults acceptEmptyValues to true, so blank incoming values also overwrite stored ones.
    return addUpdateThirdPart(corporateInfo, pBuyer, user, templateAccountEntryList, true);
  }

  /**
   * Add or update the detail third part from entity {@link ThirdPart}.
   *
   * @param corporateInfo            the third part to be added
   * @param pBuyer
   * @param user
   * @param templateAccountEntryList
   * @param acceptEmptyValues        to force the update : empty values are updated also
   * @return the thirdpart added or updated
   */
  public ThirdPart addUpdateThirdPart(ThirdPart corporateInfo, Buyer pBuyer, User user,
                                      List<TemplateAccountEntry> templateAccountEntryList, boolean acceptEmptyValues)
  {
    try
    {
      ThirdPart thirdPart = null;
      // The lookup by corporate number only happens when the buyer has an id. Otherwise the
      // incoming record is always treated as new.
      if (pBuyer != null && pBuyer.getId() != null)
      {
        thirdPart = thirdPartDAO.getThirdPartByNumber(corporateInfo.getCorporateNumber(), pBuyer.getId());
      }
      if (thirdPart == null)
      {
        thirdPart = corporateInfo;
        // The incoming object itself becomes the stored record. Its id is cleared so it is saved
        // as a new third part.
        thirdPart.setId(null);
        Iterable<Template> templatesBuyer = associatedTemplateDAO.getBuyerTemplatesByDocumentType(pBuyer,
                DocumentType.getDocumentTypeFromPart(corporateInfo.getPartType()));
        // The fallback to the generic indexes template applies when the buyer query returns null
        // or no templates.
        if (templatesBuyer == null || !templatesBuyer.iterator().hasNext())
        {
          // Si le buyer n'a pas des modèles personalisés, je reprends le modéle par défaut
          templatesBuyer = Collections.singletonList(templateDao.getDefaultGenericIndexesTemplateByType(DocumentType.getDocumentTypeFromPart(corporateInfo.getPartType())));
        }
        if (templatesBuyer.iterator().hasNext())
        {
          for (Template template : templatesBuyer)
          {
            template.setId(null);
            associatedTemplateDAO.save(template);
            thirdPart.addAssociatedTemplate(new DetailTemplate(template));
          }
        }

        // pBuyer must not be null here, and user must not be null for either log call.
        thirdPart.setBuyerID(pBuyer.getId());

        thirdPart.cleanValues();
        thirdPart.setStatus(AThirdPart.STATUS_CORPORATE.ACTIVE);
        thirdPart.setTemplateAccountEntry(templateAccountEntryList);
        saveThirdPart(thirdPart);

        logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdPart.add") + " " + thirdPart.getName(),
                Log.ACTION.ADD, Log.TOPIC.THIRDPART, thirdPart.getId(), user.getLogin()));
      }
      else
      {
        // A null name never overwrites the stored one. A blank name only overwrites it when
        // acceptEmptyValues is true.
        if (corporateInfo.getName() != null && (!corporateInfo.getName().trim().isEmpty() || acceptEmptyValues))
        {
          thirdPart.setName(corporateInfo.getName());
        }
        thirdPart.addValues(corporateInfo.getValues(), acceptEmptyValues);
        // Given template account entries only replace the stored ones when the stored third part
        // has no relevant entry.
        if (templateAccountEntryList != null && thirdPart.thereIsNoRelevantTemplateAccountEntry())
        {
          thirdPart.setTemplateAccountEntry(templateAccountEntryList);
        }
        thirdPart.cleanValues();
        thirdPart.setStatus(AThirdPart.STATUS_CORPORATE.ACTIVE);
        // Part type and ACTIVE status are always taken over on update, whatever acceptEmptyValues
        // says.
        thirdPart.setPartType(corporateInfo.getPartType());
        saveThirdPart(thirdPart);

        logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdPart.update") + " " + thirdPart.getName(),
                Log.ACTION.UPDATE, Log.TOPIC.THIRDPART, thirdPart.getId(), user.getLogin()));
      }
      return thirdPart;

    }
    catch (UnknownHostException e)
    {
      // The checked UnknownHostException is rethrown wrapped in DaoDatabaseException, so callers
      // do not have to declare it.
      throw new DaoDatabaseException(e);
    }

  }

  /**
   * Update the list of keywords related to this {@link ThirdPart}.
   *
   * @param thirdPart
   */
  private void updateKeyword(ThirdPart thirdPart)
  {
    ThirdPartTemplate templateThirdPart = this.genericThirdPartTemplateDAO.getByThirdPartType(thirdPart.getPartType());
    if (templateThirdPart != null)
    {
      List<DocIndexExtractor> extractor = templateThirdPart.getExtractorByValueClass(ElementExtractorFullText.class);
      // Only the first full-text extractor of the generic template for this part type is used.
      if (extractor != null && extractor.size() > 0)
      {
        ValueInfo valueInfo = thirdPart.getValueInfo(extractor.get(0).getId());
        if (valueInfo != null && valueInfo.getRawValue() != null)
        {
          // The raw value is split on ';', e.g. "steel;bolts;nuts" gives three keywords.
          // String.split drops trailing empty pieces, so "a;b;" gives two.
          String[] keywords = valueInfo.getRawValue().split(";");
          List<Keyword> linkedvalues = Arrays.stream(keywords).map(k -> new Keyword(k, thirdPart.getId(), thirdPart.getPartType()))
                  .collect(Collectors.toList());
          // Keywords are only updated when a raw value exists. A missing value leaves the stored
          // keywords untouched.
          keywordDAO.updateBuyerKeyword(thirdPart.getBuyerID(), thirdPart.getId(), linkedvalues);
        }
      }
    }

  }

  /**
   * Get the {@link ThirdPart} by id.
   *
   * @param id
   * @return the third part, or null if the id is null or empty
   */
  public ThirdPart getThirdPartById(String id)
  {
    // Null or empty ids return null without a query.
    if (id == null || id.isEmpty())
      return null;
    return this.thirdPartDAO.getThirdPartByID(id);

  }


  /**
   * Update all supplier status by buyer.
   *
   * @param pBuyerId      the buyerId to update status
   * @param status_corporate The new status to be affected
   * @return an int
   */
  public int updateThirdPartStatusByBuyer(String pBuyerId, AThirdPart.STATUS_CORPORATE status_corporate)
  {
    return thirdPartDAO.updateThirdPartStatusByBuyer(pBuyerId, status_corporate);
  }

  public ThirdPart getThirdPartByBuyerIdAndPersonalAccountNumber(String buyerID, String pPersonalAccountNumber)
  {
    return this.thirdPartDAO.getThirdPartByBuyerIdAndPersonalAccountNumber(buyerID, pPersonalAccountNumber);
  }

  /**
   * Reset the customized index zones of the {@link DetailTemplate} for a third part or a buyer.
   *
   * @param parentID The parent id
   * @param pUser    the user to send the log
   * @param id       the third part or buyer id
   * @return true if a third part or a buyer was found
   */
  public boolean resetCustomizedIndexZone(String parentID, User pUser, String id)
  {
    // The id is first tried as a third part id, then as a buyer id.
    final ThirdPart thirdPart = getThirdPartById(id);
    if (thirdPart != null)
    {
      Template template = associatedTemplateDAO.getByID(thirdPart.getTemplateID(parentID));
      if (template != null)
      {
        template.resetCustomizedIndexZone();
        associatedTemplateDAO.save(template);
        this.logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdPart.index.zone.reset"), Log.ACTION.UPDATE,
                Log.TOPIC.THIRDPART, thirdPart.getId(), pUser.getLogin()));
      }
      // Returns true once the third part is found, even when it has no template for this parent id
      // and nothing was reset.
      return true;
    }
    final Buyer buyer = buyerDAO.getBuyerById(id);
    if (buyer != null)
    {
      Template buyerTemplate = associatedTemplateDAO.getByID(buyer.getTemplateID(parentID));
      if (buyerTemplate != null)
      {
        buyerTemplate.resetCustomizedIndexZone();
        associatedTemplateDAO.save(buyerTemplate);
        this.logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.buyer.index.zone.reset"), Log.ACTION.UPDATE, Log.TOPIC.BUYERS,
                buyer.getId(), pUser.getLogin()));
      }
      // Returns true once the buyer is found, even if no template was reset.
      return true;
    }
    return false;
  }

  /**
   * Reset one index zone of a {@link DetailTemplate} corresponding to {@link CustomType} & index.
   *
   * @param parentID the parent id
   * @param pUser    the user to send a log
   * @param id       the third part id
   * @param pIndexID the index id to reset
   * @return true if the third part was found
   */
  public boolean resetOneCustomizedIndexZone(String parentID, User pUser, String id, String pIndexID)
  {
    final ThirdPart thirdPart = this.getThirdPartById(id);
    // In the case of a third part

    if (thirdPart != null)
    {
      Template template = associatedTemplateDAO.getByID(thirdPart.getTemplateID(parentID));
      if (template != null)
      {
        template.resetOneCustomizedIndexZone(pIndexID);
        associatedTemplateDAO.save(template);
        this.logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdPart.one.index.zone.reset") + " " + pIndexID,
                Log.ACTION.UPDATE, Log.TOPIC.THIRDPART, thirdPart.getId(), pUser.getLogin()));
      }
      final Buyer buyer = this.buyerDAO.getBuyerById(thirdPart.getBuyerID());
      if (buyer != null)
      {
        Template buyerTemplate = associatedTemplateDAO.getByID(buyer.getTemplateID(parentID));
        // Je reset le template du buyer seulement si c'est un template buyer.
        if (buyerTemplate != null && buyerTemplate.getCustomType().equals(CustomType.BUYER))
        {
          buyerTemplate.resetOneCustomizedIndexZone(pIndexID);
          this.logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.buyer.one.index.zone.reset") + " " + pIndexID,
                  Log.ACTION.UPDATE, Log.TOPIC.BUYERS, buyer.getId(), pUser.getLogin()));
          associatedTemplateDAO.save(buyerTemplate);
        }
      }
      // True means the third part was found. It does not mean that any zone was reset.
      return true;
    }
    return false;
  }


  public ThirdPart getBestSimilarThirdPart(String thirdpartname, String idParentTemplate, String buyerID)
  {
    Iterable<ThirdPart> thirdParts = this.thirdPartDAO
            .getAllSharableThirdPartsBySimilarName(thirdpartname, idParentTemplate, null, buyerID, 0.85);
    Iterator<ThirdPart> itThirdparts = thirdParts.iterator();
    if (itThirdparts.hasNext())
    {
      return itThirdparts.next();
    }
    return null;
  }

  /**
   * Get all third part linked to another third by the same document.
   *
   * @param thirdPart
   * @param parentTemplateID
   * @return all associated & linked thirparts
   */
  public Iterable<ThirdPart> getAllThirdPartLinksTogether(ThirdPart thirdPart, String parentTemplateID)
  {
    if (thirdPart != null)
    {
      // A third part with no template for this parent id passes a null template id to the query.
      return this.thirdPartDAO.getThirdPartAssociatedToTemplate(thirdPart.getTemplateID(parentTemplateID));
    }
    else
    {
      // A null third part yields an empty list rather than null.
      return Collections.emptyList();
    }
  }

}
