/*
 * Persists and queries document beans in the DocumentBean MongoDB collection through Jongo, mostly
 * building filters as JSON strings with ids spliced in as $oid literals after hex normalization.
 * The constructor creates four single-field indexes, and a separate counters collection supplies
 * sequential document numbers. List and count queries share one filter builder that merges type,
 * state and buyer criteria with the user's state and buyer restrictions; a null filter means the
 * user may see nothing. Reinterpretation locks eligible WORKFLOW_DONE beans for the system,
 * removal also clears detections and duplicate links, and the unlock methods skip beans under
 * reinterpretation.
 */
package com.drarotro.easycapture.core.dao.bean.mongoImpl;

import com.google.common.base.Joiner;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.db.MongoConnectionFactory;
import com.drarotro.common.utils.Configuration;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.Rights.BuyerRight;
import com.drarotro.easycapture.core.model.users.Rights.PageRight;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.easycapture.core.services.General.AppService;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.jongo.Find;
import org.jongo.MongoCollection;

import play.Logger;

public class DocumentBeanDaoMongo implements DocumentBeanDao {

    private final static String DOCUMENT_BEAN_NAME = "DocumentBean";

    private final AppMongoDatabase database;

    /**
     * Static, so each constructed instance reassigns it and all instances share the last handle;
     * getNextSequence reads it.
     */
    private static MongoCollection countersCollection;

    /**
     * Used to attach itself to a bean's rdocument on load and to delete a bean's detections before
     * the bean is removed.
     */
    private final DocumentDetectionDao documentDetectionDao;

    /**
     * Supplies the application mode that decides whether accounting-entry states are listed by
     * default.
     */
    private AppService injectAppService;

    @Inject
    public DocumentBeanDaoMongo(@Named("mongo.db") AppMongoDatabase database, DocumentDetectionDao pDocumentDetectionDao, AppService pAppService) throws UnknownHostException {
        this.database = database;
        // Only the counters handle is cached; the bean collection is looked up again on every
        // getCollection call.
        countersCollection = database.get("COUNTERS_COLLECTION");
        documentDetectionDao = pDocumentDetectionDao;
        injectAppService = pAppService;
        // Runs on every construction, so the indexes are requested each time an instance is built.
        putIndexOnDocumentBeanCollection();
    }


    /**
     * Creates ascending indexes on state, embedded buyer id and document number and a descending
     * one on creation, each with a fixed name, wrapping connection failures in
     * DaoDatabaseException.
     */
    private void putIndexOnDocumentBeanCollection() throws DaoDatabaseException {
        try {
            // Création de l'index sur les états
            BasicDBObject keyIndexState = new BasicDBObject("state", 1);
            BasicDBObject optionIndexState = new BasicDBObject("name", "OnlyBeanState");
            // Création de l'index sur le buyer
            BasicDBObject keyIndexBuyerId = new BasicDBObject("buyer._id", 1);
            BasicDBObject optionIndexBuyerId = new BasicDBObject("name", "OnlyBuyerIdIndex");
            // Création de l'index sur la date de création
            BasicDBObject keyIndexCreation = new BasicDBObject("creation", -1);
            BasicDBObject optionIndexCreation = new BasicDBObject("name", "OnlyBeanCreation");
            // Création de l'index sur le numéro de facture
            BasicDBObject keyIndexDocumentNumber = new BasicDBObject("documentNumber", 1);
            BasicDBObject optionIndexDocumentNumber = new BasicDBObject("name", "OnlyBeanDocumentNumber");

            getCollection().getDBCollection().createIndex(keyIndexState, optionIndexState);
            getCollection().getDBCollection().createIndex(keyIndexCreation, optionIndexCreation);
            getCollection().getDBCollection().createIndex(keyIndexDocumentNumber, optionIndexDocumentNumber);
            getCollection().getDBCollection().createIndex(keyIndexBuyerId, optionIndexBuyerId);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    /**
     * Atomically increments seq on the counter document whose _id is docId; returnNew is true so
     * the incremented value comes back (stored 41 returns 42), and upsert is false, so that
     * counter document must already exist.
     */
    @Override
    public long getNextSequence() {
        BasicDBObject searchQuery = new BasicDBObject().append("_id", "docId");
        BasicDBObject increase = new BasicDBObject("seq", 1);
        BasicDBObject updateQuery = new BasicDBObject("$inc", increase);
        DBObject result = countersCollection.getDBCollection().findAndModify(searchQuery, null, null, false, updateQuery, true, false);
        return Long.parseLong(result.get("seq").toString());
    }

    /**
     * Returns beans whose buyer id is not in the given list; a null list yields an empty $nin
     * array, which matches every bean, and a malformed id makes ObjectId throw
     * IllegalArgumentException.
     */
    @Override
    public Iterable<DocumentBean> getOrphan(List<String> buyersID) throws UnknownHostException {
        String notInID = "";
        if (buyersID != null) {
            notInID = String.join(",", buyersID.stream().map(b -> "{$oid :\"" + toObjectIdHex(b) + "\"}").collect(Collectors.toList()));
        }
        return getCollection().find("{buyer._id : { $nin:[" + notInID + "]}}").as(DocumentBean.class);
    }

    @Override
    public int removeMultiple(List<String> docIDs) throws UnknownHostException {
        // A null or empty list returns 0 without querying, since an empty $in would match nothing
        // anyway.
        if (docIDs != null && !docIDs.isEmpty()) {
            String inID = String.join(",", docIDs.stream().map(b -> "{$oid :\"" + toObjectIdHex(b) + "\"}").collect(Collectors.toList()));
            return getCollection().remove("{_id:{$in:[" + inID + "]}}").getN();
        }
        return 0;
    }

    @Override
    public void removeThirdPart(String idThirdPart) throws UnknownHostException {
        // Only beans in one of these four states lose their third-party reference; beans in other
        // states keep it.
        String query = "{$and: [{thirdPart._id :{$oid : \"" + toObjectIdHex(idThirdPart) + "\"}},{$or : [ {state : \"" + DocumentState.REINTERPRETATION.name() + "\"},{state : \"" + DocumentState.WORKFLOW_DONE.name() + "\"},{state : \"" + DocumentState.SEND_IN_PROGRESS.name() + "\"},{state : \"" + DocumentState.WORKFLOW_PROCESS.name() + "\"}]}]}";
        int nb = getCollection().update(query).multi().with("{$unset : { thirdPart : 1 }}").getN();
        Logger.debug("removeThirdPart -- Nb record updated : " + nb);
    }

    @Override
    public int removeDocumentsByBuyer(String idBuyer) throws UnknownHostException {
        // Deletes every bean of the buyer and returns how many were removed.
        return getCollection().remove("{buyer._id : { $oid : \"" + toObjectIdHex(idBuyer) + "\"}}").getN();
    }

    /**
     * Parsing through ObjectId rejects anything that is not a valid id and yields lowercase hex,
     * so ids spliced into queries share one spelling.
     */
    private static String toObjectIdHex(String id) {
        return new ObjectId(id).toHexString();
    }

    /**
     * Builds one query fragment per inaccessible buyer from the raw identifier; getFindRequest
     * matches these by exact string, so both must keep the same text layout.
     */
    private List<String> getBuyerRestriction(User pUser) {
        List<String> listBuyerIDs = new ArrayList<>();
        for (BuyerRight buyerR : pUser.getNotAccessibleBuyerRights()) {
            listBuyerIDs.add("{buyer._id : { $oid : \"" + buyerR.getIdentifier() + "\"}}");

        }
        return listBuyerIDs;
    }

    @Override
    public Iterable<DocumentBean> getFiltredInvoices(User user, int limit, int page, String buyer, DocumentType pDocumentType, String state) throws DaoDatabaseException {
        try {

            String findRequest = getFindRequest(user, buyer, pDocumentType, state);
            // A null filter means the user is not allowed to see anything for these criteria.
            if (findRequest == null) {
                return new ArrayList<>();
            }

            Find mc = getCollection().find(findRequest);

            // add limits if necessary
            if (limit != -1) {
                // limit of -1 disables paging; page is zero-based, so limit 20 and page 2 skip 40
                // beans and return the 41st to 60th.
                mc.skip(limit * page).limit(limit);
            }

            ArrayList<String> sortRequest = new ArrayList<>();
            sortRequest.add("documentNumber : 1");

            return mc.sort("{ " + String.join(",", sortRequest) + " }").as(DocumentBean.class);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }

    }

    @Override
    public long countFiltredInvoices(User user, String buyer, DocumentType pDocumentType, String state) throws DaoDatabaseException {
        try {

            String findRequest = getFindRequest(user, buyer, pDocumentType, state);
            // Same filter as the listing, so the count matches the unpaged list.
            if (findRequest == null) {
                return 0;
            }

            return getCollection().count(findRequest);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    /***
     * Update all the buyer's name in the document bean
     * @param buyer the buyer object
     * @return true if the update is ok
     */
    @Override
    public boolean updateBuyerNameInDocument(final Buyer buyer) {
        if (buyer != null) {
            try {
                final BasicDBObject objectSet = new BasicDBObject();
                objectSet.append("buyer.name", buyer.getName());

                final BasicDBObject objectWith = new BasicDBObject("$set", objectSet);

                // Updates the copy of the buyer name embedded in every bean of that buyer; the
                // result is true even when no bean matched, and any exception is logged and turned
                // into false.
                getCollection().update("{\"buyer._id\": { $oid : \"" + toObjectIdHex(buyer.getId()) + "\" }}")
                        .multi()
                        .with(objectWith.toJson());

                return true;
            } catch (Exception e) {
                Logger.error("Can't update documents with buyer: " + buyer.getId(), e);
            }
        }
        return false;
    }


    /**
     * Returns null when the user is null or has no groups, when the requested state is not allowed
     * for the user, or when the requested buyer is one of the user's restricted buyers; otherwise
     * returns all criteria joined with $and.
     */
    private String getFindRequest(User user, String buyer, DocumentType pDocumentType, String state) {

        if (user != null && user.getGroups().size() > 0) {


            // VIDEOCODAGE_DONE joins the default state list only when the user can open the
            // accounts-entry page and the application runs in accounting mode.
            boolean canAccessAccountsEntry = user.canAccessPage(PageRight.PAGE_RIGHT.ACCOUNTS_ENTRY)  &&  injectAppService.getApplicationMode().equals(Configuration.VALUE_APPLICATION_MODE_ACCOUNTING);
            List<String> requests = new LinkedList<>();



            // pDocumentType must not be null; EMPTY means no type criterion.
            if (!pDocumentType.equals(DocumentType.EMPTY)) {
                requests.add("{documentType : \"" + pDocumentType.name() + "\"}");
            }

            // The DEFAULT_PARAMETER sentinel means any state; any other value must be a
            // DocumentState name, or valueOf throws IllegalArgumentException.
            if (!GenericMongoDAO.DEFAULT_PARAMETER.equals(state)) {
                if (!user.canAccessState(DocumentState.valueOf(state))) {
                    return null;
                }
                requests.add("{\"state\" :  \"" + state + "\"}");
            } else {
                // Without an explicit state, only these states are listed, which keeps beans in
                // other stages out of the list.
                String queryStr = "{$or : [ {state : \"" + DocumentState.REINTERPRETATION.name() + "\"},{state : \"" + DocumentState.SEND_IN_PROGRESS.name() + "\"},{state : \"" + DocumentState.WORKFLOW_DONE.name() + "\"}";
                // si page saisie compta accessible
                if (canAccessAccountsEntry) {
                    queryStr += ",{state : \"" + DocumentState.VIDEOCODAGE_DONE.name() + "\"}";
                }
                queryStr += "]}";
                requests.add(queryStr);
            }
            List<String> listBuyerIDs = getBuyerRestriction(user);
            if (!GenericMongoDAO.DEFAULT_PARAMETER.equals(buyer)) {
                // les restrictions sont stockées sous forme de requêtes
                String buyerId = toObjectIdHex(buyer);
                // The candidate fragment is rebuilt in exactly the restriction format so contains
                // can detect a restricted buyer, which makes the list empty and the count 0.
                if (listBuyerIDs.contains("{buyer._id : { $oid : \"" + buyerId + "\"}}")) {
                    return null;
                }
                requests.add("{\"buyer._id\": { $oid : \"" + buyerId + "\" }}");
            } else {
                if (!listBuyerIDs.isEmpty()) {
                    // With no specific buyer, $nor excludes every restricted buyer at once.
                    requests.add("{ $nor : [" + String.join(",", listBuyerIDs) + "]}");
                }
            }
            if (!requests.isEmpty()) {
                return "{$and : [" + Joiner.on(",").join(requests) + "]}";
            }
            return null;
        }
        return null;

    }

    @Override
    public DocumentBean getById(String id) throws DaoDatabaseException {
        DocumentBean bean = getByIdWithoutRPages(id);
        if (bean != null) {
            // Only found beans get the detection DAO; a missing id returns null.
            addRPageDAOToRDocument(bean);
        }
        return bean;
    }

    @Override
    public DocumentBean getByFileId(String id) throws UnknownHostException {
        // The file id is bound through the # placeholder rather than spliced into the JSON.
        return getCollection().findOne("{fileId: #}", id).as(DocumentBean.class);
    }

    @Override
    public DocumentBean getByIdWithoutRPages(String id) throws DaoDatabaseException {
        try {
            // A malformed id makes ObjectId throw IllegalArgumentException; an unknown id returns
            // null.
            return getCollection().findOne(new ObjectId(id)).as(DocumentBean.class);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public void addRPageDAOToRDocument(DocumentBean bean) {
        // Leaves beans without an rdocument untouched.
        if (bean.getRdocument() != null && documentDetectionDao != null) {
            bean.getRdocument().setDocumentDetectionDao(documentDetectionDao);
        }
    }

    /**
     * Works in two steps: first collects ids of unlocked, unsaved WORKFLOW_DONE beans matching the
     * buyer and third-party criteria, then locks those ids under the SYSTEM_CAPTURE_SERVER editor
     * and sets them to REINTERPRETATION.
     */
    @Override
    public Iterable<String> getDocumentsToReinterpret(Iterable<Buyer> pBuyers, Iterable<ThirdPart> thirdParts, boolean reinterpretAllThirdParts, boolean reinterpretEmptyThirdPart) throws UnknownHostException {
        BasicDBObject objectQuery = new BasicDBObject();
        BasicDBList orThirdPart = null;
        // && binds tighter than ||, so the third-party clause is built when the list is non-empty
        // or when all third parts are requested; with neither, reinterpretEmptyThirdPart is
        // ignored and no third-party restriction applies.
        if (thirdParts != null && thirdParts.iterator().hasNext() || reinterpretAllThirdParts) {
            orThirdPart = new BasicDBList();
            if (reinterpretAllThirdParts) {
                orThirdPart.add(new BasicDBObject("thirdPart._id", new BasicDBObject("$exists", true)));
            } else {
                BasicDBList inThirdParts = new BasicDBList();
                thirdParts.forEach(thirdpart -> inThirdParts.add(new ObjectId(thirdpart.getId())));
                orThirdPart.add(new BasicDBObject("thirdPart._id", new BasicDBObject("$in", inThirdParts)));
            }
            if (reinterpretEmptyThirdPart) {
                orThirdPart.add(new BasicDBObject("thirdPart._id", new BasicDBObject("$exists", false)));
            }
        }

        objectQuery.append("locked", false);
        objectQuery.append("state", DocumentState.WORKFLOW_DONE.name());
        objectQuery.append("saved", false);

        // A null buyer iterable means no buyer criterion, while an empty one gives $in [] and
        // matches nothing.
        if (pBuyers != null) {
            BasicDBList inBuyer = new BasicDBList();
            pBuyers.forEach(buyer -> inBuyer.add(new ObjectId(buyer.getId())));
            objectQuery.append("buyer._id", new BasicDBObject("$in", inBuyer));
        }
        if (orThirdPart != null) {
            objectQuery.append("$or", orThirdPart);
        }

        BasicDBObject objectSet = new BasicDBObject();
        objectSet.append("locked", true);
        objectSet.append("userEditingID", "SYSTEM_CAPTURE_SERVER");
        objectSet.append("state", DocumentState.REINTERPRETATION.name());

        BasicDBObject objectWith = new BasicDBObject("$set", objectSet);

        final ArrayList<String> idList = new ArrayList<>();
        // idList holds $oid literals for the update query; idToReturn holds the plain hex ids
        // handed back to the caller.
        final ArrayList<String> idToReturn = new ArrayList<>();
        getCollection()
                .find(objectQuery.toJson())
                .map((DBObject o) -> o.get("_id").toString())
                .forEach((String o) -> {
                    idList.add("{ $oid: \"" + o + "\"}");
                    idToReturn.add(o);
                });
        // When the find returned nothing, this becomes $in [], the update touches no bean and an
        // empty list is returned.
        final String toReinterpretQuery = "{ _id : { $in : [" + String.join(", ", idList) + "]}}";

        final int nbUpdate = getCollection().update(toReinterpretQuery).multi().with(objectWith.toJson()).getN();

        Logger.debug("updatedFields: " + nbUpdate);

        // Si les bons documents ont été mit à jour
        if (nbUpdate > 0) {
            // Once at least one bean was updated, every id found is returned, not only those the
            // update changed.
            return idToReturn;
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public Iterable<DocumentBean> getDocumentOnReinterpretation() throws UnknownHostException {
        return getCollection()
                .find("{state : \"" + DocumentState.REINTERPRETATION.name() + "\" }")
                .as(DocumentBean.class);
    }

    @Override
    public void save(DocumentBean bean) throws DaoDatabaseException {
        saveWithoutRpage(bean);
    }


    @Override
    public void saveWithoutRpage(DocumentBean bean) throws DaoDatabaseException {
        try {
            List<DetailTemplate> buyerTemplates = null;
            List<DetailTemplate> thirdPartTemplates = null;
            List<TemplateAccountEntry> thirdPartTemplateAccountEntry = null;
            ThirdPart thirdPart = bean.getThirdPart();
            Buyer buyer = bean.getBuyer();
            // On retire les templates avant la sauvegarde
            if (thirdPart != null) {
                thirdPartTemplates = thirdPart.getDetailsTemplates();
                thirdPartTemplateAccountEntry = thirdPart.getTemplateAccountEntry();
                thirdPart.setDetailsTemplates(null);
                thirdPart.setTemplateAccountEntry(null);
            }
            if (buyer != null) {
                buyerTemplates = buyer.getDetailsTemplates();
                buyer.setDetailsTemplates(null);
            }

            getCollection().save(bean);

            // On remet en place les templates retirés
            if (thirdPart != null && thirdPartTemplates != null) {
                thirdPart.setDetailsTemplates(thirdPartTemplates);
            }
            if (thirdPart != null && thirdPartTemplateAccountEntry != null) {
                thirdPart.setTemplateAccountEntry(thirdPartTemplateAccountEntry);
            }
            if (buyer != null && buyerTemplates != null) {
                buyer.setDetailsTemplates(buyerTemplates);
            }

        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }

    }

    @Override
    public void remove(DocumentBean bean) throws DaoDatabaseException {
        // An id is required because the deletions below are all keyed on it.
        if (bean.getId() == null) {
            throw new DaoDatabaseException("Can't suppr a null id");
        }

        try {
            // Detections and duplicate links are cleared before the bean itself is deleted.
            documentDetectionDao.removeByBeanID(bean.getId());
            removeFromDuplicateId(bean.getId());
            getCollection().remove(new ObjectId(bean.getId()));
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }

    }

    /**
     * Beans whose only duplicate is this one are first flagged as not duplicated, and only then is
     * the id pulled from every duplicatedId list; in the reverse order the list would already be
     * empty and the $size 1 match would miss them.
     */
    private void removeFromDuplicateId(String beanId) {
        try {
            String updateQuery = "{ duplicatedId: { $in: [#] }}";
            String updateAndQuery = "{$and:[{duplicatedId: { $in: [#]}},{duplicatedId:{$size: 1}}]}";
            getCollection().update(updateAndQuery, beanId).multi().with("{$set:{duplicated: false }}");
            getCollection().update(updateQuery, beanId).multi().with("{$pull:{duplicatedId: # }}", beanId);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    private MongoCollection getCollection() throws UnknownHostException {
        return database.get(DOCUMENT_BEAN_NAME);
    }

    public AppMongoDatabase getDatabase() {
        return database;
    }

    @Override
    public Iterable<DocumentBean> getSimilarDocument(Template template, FlatDocumentIndexes flatDocumentDetections, List<DocIndexExtractor> indexes, ThirdPart thirdPart, Buyer buyer) throws DaoDatabaseException {
        try {

            List<String> queries = new ArrayList<>();
            // valeurs passées en paramètres de la requête
            List<Object> parameters = new ArrayList<>();

            if (template.isControlDuplicateIndex("THIRDPART_INDEX")) {
                if (thirdPart == null || thirdPart.getId() == null) {
                    return new ArrayList<>();
                }
                queries.add("{ thirdPart.corporateNumber: #}");
                // The criterion checks for a third-party id but matches on corporate number,
                // passed as a bound parameter.
                parameters.add(thirdPart.getCorporateNumber());
            }

            if (template.isControlDuplicateIndex("BUYER_INDEX")) {
                if (buyer == null || buyer.id == null) {
                    return new ArrayList<>();
                }
                queries.add("{ buyer._id: { $oid :\"" + toObjectIdHex(buyer.id) + "\"}}");
            }

            if (flatDocumentDetections != null) {
                for (DocIndexExtractor index : indexes) {
                    // Every detected index info with the extractor's id adds its own clause, so
                    // with two values for one index a similar bean must contain both.
                    Iterator<IndexInfo> indexInfos = flatDocumentDetections.getIndexInfosFilter().stream().filter(i -> i.getId().equals(index.getId())).iterator();
                    if (indexInfos != null) {
                        while (indexInfos.hasNext()) {
                            IndexInfo indexInfo = indexInfos.next();
                            queries.add("{flatDocumentIndexes.indexInfos:{" +
                                    "    $elemMatch : {" +
                                    "        id : \"" + index.getId() + "\"," +
                                    "        value.text : #" +
                                    "     }" +
                                    "}}");
                            // Values are trimmed and passed as # parameters in the same order as
                            // their placeholders appear in the query.
                            parameters.add(indexInfo.getValue().getText().trim());
                        }
                    }
                }
            }

            if (!queries.isEmpty()) {
                String find = "{ $and: [" + String.join(",", queries) + "]}";
                return getCollection().find(find, parameters.toArray()).as(DocumentBean.class);
            } else {
                return new ArrayList<>();
            }
        } catch (UnknownHostException e) {
            Logger.error("Problem on looking for similar documents", e.getMessage());
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public int unlockDocumentsFromUserAndClientID(String login, String clientID) {
        try {
            return getCollection()
                    .update("{ \"state\": { $ne: \"" + DocumentState.REINTERPRETATION.name() + "\" }," +
                                "\"locked\": true, " +
                                "\"userEditingID\": #, " +
                                "\"userEditingName\": #}", clientID, login)
                    .multi().with("{ $set : {\"locked\" : false, \"userEditingID\" : \"\", \"userEditingName\" : \"\", \"userEditingIDUser\" : \"\"}}").getN();
        } catch (UnknownHostException e) {
            Logger.error("Can not unlock documents", e);
        }
        return 0;
    }

    @Override
    public int unlockDocuments() {
        try {
            return getCollection()
                    .update("{ \"state\": { $ne: \"" + DocumentState.REINTERPRETATION.name() + "\" }, " +
                            "$or : [" +
                            "{\"locked\" : true}, " +
                            "{\"userEditingID\" : { $ne: \"\"}}, " +
                            "{\"userEditingName\" : { $ne: \"\"}}, " +
                            "{\"userEditingIDUser\" : { $ne: \"\"}}" +
                            "] }").multi()
                    .with("{ $set : {\"locked\" : false, \"userEditingID\" : \"\", \"userEditingName\" : \"\", \"userEditingIDUser\" : \"\"}}").getN();
        } catch (UnknownHostException e) {
            Logger.error("Can not unlock documents", e);
        }
        return 0;
    }

    @Override
    public Iterable<DocumentBean> getDocumentOlderThan(GregorianCalendar pDate, String buyerID) throws UnknownHostException {

        List<String> queries = new ArrayList<>();
        // Including the oldDate
        pDate.add(GregorianCalendar.DATE, 1);

        if ((buyerID != null) && !buyerID.isEmpty()) {
            queries.add("{ buyer._id: { $oid :\"" + toObjectIdHex(buyerID) + "\"}}");
        }
        // Without a buyer id, only the date criterion remains and beans of all buyers are
        // returned.
        queries.add("{lastStageDone: { $lte :" + MongoConnectionFactory.formatDateToMongo(pDate) + "}}");

        String find = "{ $and: [" + String.join(",", queries) + "]}";

        return getCollection().find(find).as(DocumentBean.class);
    }
}
