/*
 * Stores and reads index templates and buyer templates in two MongoDB collections through Jongo,
 * one collection for each kind. The constructor creates an index on documentType at injection
 * time, so building this object already touches the database. Some methods wrap the
 * UnknownHostException from the collection lookup in the unchecked DaoDatabaseException, and
 * others let it propagate. addIndexeToTemplate always works on the default template, whose id is
 * loaded lazily into genericIndexTemplateId and reused afterwards. Extractors inside a template
 * are edited in place: an existing extractor with the same id is replaced, otherwise the extractor
 * is added.
 */
package com.drarotro.easycapture.core.template;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mongodb.BasicDBObject;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.easycapture.core.services.logs.LogService;

import java.util.List;

import org.bson.types.ObjectId;
import org.jongo.MongoCollection;

import play.Logger;
import play.libs.Json;

public class TemplateDaoMongo  implements TemplateDao {

	public static final String GENERIC_INDEXES_TEMPLATE = "GENERIC_INDEXES_TEMPLATE";
    public static final String GENERIC_BUYER_TEMPLATE = "GENERIC_BUYER_TEMPLATE";
	
    /**
     * Cached id of the default template; the empty string means not loaded yet.
     * getGenericIndexTemplateId fills it on first use, and no method here clears it once it is
     * set.
     */
    private String genericIndexTemplateId;

    private final AppMongoDatabase database;
    private final LogService logService;
    private final MessagesI18n messagesI18n;

    @Inject
    public  TemplateDaoMongo(@Named("mongo.db") AppMongoDatabase database, LogService logService, MessagesI18n pMessagesI18n) {
        this.database=database;
        this.logService = logService;
        this.messagesI18n = pMessagesI18n;
        genericIndexTemplateId = "";
        // Runs during construction; only UnknownHostException is caught and logged there, so any
        // other database error makes injection fail.
        putIndexOnGenericIndexesTemplateCollection();
    }

    /**
     * In order to fasten DB request, an index is created to identify easly
     */
    public void putIndexOnGenericIndexesTemplateCollection() throws DaoDatabaseException {
        try {
            // Ascending key on documentType, the field that listAllGenericIndexesTemplate,
            // getGenericIndexesTemplateByType and getDefaultGenericIndexesTemplateByType filter
            // on.
            BasicDBObject keyIndex = new BasicDBObject("documentType",1);

            // A fixed index name means that repeating createIndex with the same key and name on
            // later constructions leaves the existing index as it is.
            BasicDBObject indexOptions = new BasicDBObject("name","DocumentType");
            getGenericIndexesTemplateCollection().getDBCollection().createIndex(keyIndex, indexOptions);

        }  catch (java.net.UnknownHostException e) {
            // The failure is only logged, so the DAO still works, just without the index.
            Logger.error("Unable to create index on generic template collection", e);
        }
    }

    public AppMongoDatabase getDatabase() {
        return database;
    }

    /**
     * Each call asks the database for the collection; this throws clause is where the
     * UnknownHostException handled across the class comes from.
     */
    private MongoCollection getGenericIndexesTemplateCollection() throws java.net.UnknownHostException{
        return database.get(GENERIC_INDEXES_TEMPLATE);
    }

    @Override
    public Iterable<Template> listAllGenericIndexesTemplate() throws DaoDatabaseException {
        try{
            // $ne also matches documents that lack documentType, so templates without a type are
            // returned together with every non-EMPTY one.
            return getGenericIndexesTemplateCollection().find("{\"documentType\":{ $ne: \"" + DocumentType.EMPTY.name() + "\"}}").as(Template.class);
        } catch (java.net.UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    /**
     * Set a list of Index to display
     *
     * @param templateID
     * @param indexesToDisplay a list of IndexToDisplay
     * @throws java.net.UnknownHostException
     */
    @Override
    public void setIndexesGenericTemplate(String templateID, List<IndexToDisplay> indexesToDisplay) throws java.net.UnknownHostException {
        // Read-modify-write: the whole template document is saved back, not just the
        // indexesToDisplay field.
        Template template = getGenericIndexesTemplateByID(templateID);
        template.setIndexesToDisplay(indexesToDisplay);
        saveGenericIndexesTemplate(template);
    }

    /**
     * Method use by add index to improve template associated to a given document type
     *
     * @param doc the document builder with the added DocIndex
     */
    @Override
    public void addIndexeToTemplate(SimpleDocIndexExtractor doc, User user) {
        try {

            // Null fields and null map values are left out, so the stored extractor holds only the
            // properties that are set.
            ObjectMapper mapper = new ObjectMapper();
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            mapper.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);
            String docAsString = mapper.writeValueAsString(doc);

            // The JSON text is parsed again into a JsonNode so that Jongo can bind it to the #
            // placeholder as a subdocument.
            JsonNode json = Json.parse(docAsString);
            // Check if it is an update, or an add if index is not yet created
            int updated = getGenericIndexesTemplateCollection().update("{_id : #, extractors.id : #}", new ObjectId(getGenericIndexTemplateId()), doc.getId()).with("{ $set: { extractors.$ : # }}", json).getN();

            // A result of 0 means no extractor had this id, so the add path runs and an ADD log is
            // sent; otherwise an UPDATE log is sent.
            if(updated < 1) {
                // Only the default template, the one logged below, gets the extractor; $addToSet
                // skips it if an identical element is already there.
                getGenericIndexesTemplateCollection().update(new ObjectId(getGenericIndexTemplateId())).with("{ $addToSet: { extractors : # }}", json);
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.index.add") + " " + doc.getDocIndexName(), Log.ACTION.ADD, Log.TOPIC.TEMPLATES, getGenericIndexTemplateId(), user.getLogin()));
            } else {
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.index.update") + " " + doc.getDocIndexName(), Log.ACTION.UPDATE, Log.TOPIC.TEMPLATES, getGenericIndexTemplateId(), user.getLogin()));
            }

        } catch (java.net.UnknownHostException e) {
            // The method declares no checked exceptions, so both failures are rethrown as the
            // unchecked DaoDatabaseException.
            throw new DaoDatabaseException(e);
        } catch (JsonProcessingException e) {
            throw new DaoDatabaseException(e);
        }
    }

    /**
     * Method remove Docindex by ID
     *
     * @param pIndexID                the ID of the DocIndex to remove
     */
    @Override
    public void removeIndexeFromTemplate(String templateID, String pIndexID, User user) {
        try {
        // The extractor is read before it is removed so that its name can go into the log; unlike
        // the add path, this works on the given templateID and not on the cached default.
        DocIndexExtractor doc = getGenericIndexesTemplateByID(templateID).getExtractorByID(pIndexID);
        // $pull removes every element of extractors whose id equals pIndexID, not only the first
        // one.
        getGenericIndexesTemplateCollection().update(new ObjectId(templateID)).with("{ $pull: { extractors : {id : # }}}", pIndexID);
        logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.index.delete") + " " + doc.getDocIndexName(), Log.ACTION.DELETE, Log.TOPIC.TEMPLATES, templateID, user.getLogin()));

        } catch (java.net.UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public Template getGenericIndexesTemplate() throws DaoDatabaseException {
        try{
            // Takes the first template flagged isDefault, whatever its documentType; the cached
            // default id in getGenericIndexTemplateId comes from here.
            return getGenericIndexesTemplateCollection().findOne("{isDefault: true}").as(Template.class);
        } catch (java.net.UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public long countAllGenericIndexesTemplate() throws DaoDatabaseException {
        try {
            return getGenericIndexesTemplateCollection().count();
        } catch (java.net.UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    public void removeGenericIndexesTemplate(Template bean) throws DaoDatabaseException{
        // Rejects a missing id before it reaches the ObjectId conversion.
        if (bean.getId() == null) {
            throw new DaoDatabaseException("Can't suppr a null id");
        }

        try{
            getGenericIndexesTemplateCollection().remove(new ObjectId(bean.getId()));
        } catch (java.net.UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public void saveGenericIndexesTemplate(Template bean) throws DaoDatabaseException {

        try {
            // Jongo's save inserts a bean that has no id and replaces the stored document when it
            // has one.
            getGenericIndexesTemplateCollection().save(bean);
        } catch (java.net.UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    private MongoCollection getGenericBuyerTemplateCollection() throws java.net.UnknownHostException{
        return database.get(GENERIC_BUYER_TEMPLATE);
    }

    @Override
    public void saveGenericBuyerTemplate(BuyerTemplate bean) throws DaoDatabaseException {

        try {
            getGenericBuyerTemplateCollection().save(bean);
        } catch (java.net.UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public long countAllGenericBuyerTemplate() throws DaoDatabaseException {
        try {
            return getGenericBuyerTemplateCollection().count();
        } catch (java.net.UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public BuyerTemplate getGenericBuyerTemplate() throws DaoDatabaseException {
        try{
            // findOne with no query returns the first document found, so the collection is treated
            // as holding one buyer template.
            return getGenericBuyerTemplateCollection().findOne().as(BuyerTemplate.class);
        } catch (java.net.UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    private String getGenericIndexTemplateId() {
        // Loads the default template id once; both null and the empty string count as not loaded.
        if (genericIndexTemplateId == null || genericIndexTemplateId.isEmpty()){
            genericIndexTemplateId = getGenericIndexesTemplate().getId();
        }

        return genericIndexTemplateId;
    }


    @Override
    public DocIndexType getDocIndexTypeByID(String id) throws java.net.UnknownHostException {
        // Looks up the index type inside the first template of the collection, not in the default
        // template or one chosen by id.
        return getGenericIndexesTemplateCollection().findOne().as(Template.class).getIndexTypeByID(id);
    }

    @Override
    public Iterable<Template> getGenericIndexesTemplateByType(DocumentType type) throws java.net.UnknownHostException{
        return getGenericIndexesTemplateCollection().find("{documentType: \"" + type.name() + "\"}").as(Template.class);
    }

    @Override
    public Template getDefaultGenericIndexesTemplateByType(DocumentType type) throws java.net.UnknownHostException{
        // Narrows the documentType match to the template flagged isDefault.
        return getGenericIndexesTemplateCollection().findOne("{documentType: \"" + type.name() + "\", isDefault: true}").as(Template.class);
    }

    @Override
    public Template getGenericIndexesTemplateByID(String pID) throws java.net.UnknownHostException{
        // pID must be a 24-character hex ObjectId string, or the ObjectId constructor throws
        // IllegalArgumentException.
        return getGenericIndexesTemplateCollection().findOne(new ObjectId(pID)).as(Template.class);
    }

    @Override
    public int deleteIndexTemplate(String templateID) throws java.net.UnknownHostException {
        // A null id counts as zero documents removed instead of failing in the ObjectId
        // conversion.
        if (templateID == null ) {
            return 0;
        }
        return getGenericIndexesTemplateCollection().remove(new ObjectId(templateID)).getN();
    }

    @Override
    public int createIndexTemplate(Template template) throws java.net.UnknownHostException {
        return getGenericIndexesTemplateCollection().save(template).getN();
    }

    @Override
    public int setAllTemplateDefaultStateFalse(DocumentType pDocumentType) throws java.net.UnknownHostException {
        // multi() clears the flag on every template of this type, not only the first; the return
        // value is the number of documents updated.
        return getGenericIndexesTemplateCollection()
                .update("{documentType: \"" + pDocumentType.name() + "\"}")
                .multi()
                .with("{ $set : { isDefault: false}}")
                .getN();
    }
}
