/*
 * Stores Template documents in ASSOCIATED_TEMPLATE_COLLECTION and answers lookups by id list,
 * parentID and documentType. Id lists from a ThirdPart or Buyer are turned into ObjectIds by
 * toObjectIds and matched with $in, while null or empty lists return an empty result without a
 * query. The two removeIndexByDocumentType updates strip extractor entries across every template
 * of a type, either top-level entries or entries nested under one parent extractor.
 */
package com.drarotro.easycapture.core.dao.template.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mongodb.WriteResult;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;

public class AssociatedTemplateDAOMongoImpl
        extends
        GenericMongoDAO<Template>
        implements
        AssociatedTemplateDAO {

    /**
     * Constructor.
     */
    @Inject
    public AssociatedTemplateDAOMongoImpl(@Named("mongo.db") final AppMongoDatabase pDatabase) throws UnknownHostException {
        super(Template.class, pDatabase, "ASSOCIATED_TEMPLATE_COLLECTION");
        // Runs on each construction; MongoDB treats creating an identical existing index as a
        // no-op.
        this.createIndex();
    }

    /**
     * Define all indexes that need to be created for the current collection.
     */
    private void createIndex() {
        // Supports the parentID filter used by getTemplateByParentID, countTemplateByParentID and
        // deleteFromParentID.
        this.createCollectionIndex("parentID", 1, "OnlyParentID");
    }

    @Override
    public Template getThirdPartTemplate(final List<String> pThirdPartTemplates, final String pParentID) {

        if (pThirdPartTemplates == null || pThirdPartTemplates.isEmpty()) {
            return null;
        }
        List<ObjectId> ids = toObjectIds(pThirdPartTemplates);
        // The two # placeholders are bound in order, ids to the $in list and pParentID to
        // parentID; only the first matching template is returned, or null if none matches.
        return this.getCollection().findOne(
                "{_id : { $in : # }, "
                        + "parentID : #}", ids, pParentID)
                .as(Template.class);
    }

    @Override
    public Iterable<Template> getThirdPartTemplatesByDocumentType(final ThirdPart pThirdPart, final DocumentType pDocumentType) {

        if (pThirdPart == null) {
            return Collections.emptyList();
        }

        // Delegates with the third part's own template ids, so a null or empty id list also ends
        // as an empty result.
        return this.getTemplatesByIdAndDocumentType(pThirdPart.getTemplatesID(), pDocumentType);
    }

    @Override
    public Iterable<Template> getBuyerTemplatesByDocumentType(final Buyer pBuyer, final DocumentType pDocumentType) {

        if (pBuyer == null) {
            return Collections.emptyList();
        }
        return this.getTemplatesByIdAndDocumentType(pBuyer.getTemplatesID(), pDocumentType);
    }
    @Override
    public Iterable<Template> getTemplateByParentID(final String pParentID) {
        return this.getCollection().find("{parentID : #}", pParentID).as(Template.class);
    }

    @Override
    public long countTemplateByParentID(final String pParentID) {
        return this.getCollection().count("{parentID : #}", pParentID);
    }
    @Override
    public int deleteFromParentID(final String pParentID) {
        // Returns how many templates were removed for that parent.
        return this.getCollection().remove("{parentID : #}", pParentID).getN();
    }

    @Override
    public Iterable<Template> getTemplatesByIdAndDocumentType(final List<String> pTemplates, final DocumentType pDocumentType) {

        if (pTemplates == null || pTemplates.isEmpty()) {
            return Collections.emptyList();
        }
        List<ObjectId> ids = toObjectIds(pTemplates);
        // pDocumentType must be non-null because its name() is written into the query text as a
        // string literal, alongside the $in match on the converted ids.
        return this.getCollection().find("{_id : { $in : # }, "
                + "documentType : \""+ pDocumentType.name() +"\"}", ids).as(Template.class);
    }

    @Override
    public long countTemplatesByDocumentType(final DocumentType pDocumentType) {

        // Counts across the whole collection, not limited to any third part or buyer;
        // pDocumentType must be non-null.
        return this.getCollection().count("{documentType : \"" + pDocumentType.name() + "\"}");
    }

    @Override
    public Iterable<Template> getAllTemplatesByDocumentType(final DocumentType pDocumentType) {

        return this.getCollection().find("{documentType : \"" + pDocumentType.name() + "\"}").as(Template.class);
    }

    @Override
    public int removeIndexByDocumentType(final DocumentType pDocumentType, final String pExtractorID) {

        // multi() applies the $pull to every template of the type instead of only the first, and
        // each template's extractors array loses every element whose id equals pExtractorID.
        final WriteResult result = this.getCollection().update("{documentType : \"" + pDocumentType.name() + "\"}")
                .multi()
                .with("{ $pull: { extractors: { id: # } } }", pExtractorID);

        // getN reports the templates the update matched, not array entries pulled, so a template
        // that loses two extractors counts once.
        return result.getN();
    }

    @Override
    public int removeIndexByDocumentType(final DocumentType pDocumentType, final String pExtractorID, final String parentID) {

        // The query selects templates of the type holding an extractor whose id is parentID; the
        // positional $ then targets the first such extractor and pulls its docIndexExtractors
        // entries with id pExtractorID. Example: extractors [{id:"p",
        // docIndexExtractors:[{id:"e"},{id:"f"}]}] with parentID "p" and pExtractorID "e" leaves
        // docIndexExtractors [{id:"f"}].
        final WriteResult result = this.getCollection().update(
                "{documentType : \"" + pDocumentType.name() + "\", \"extractors.id\" : # }", parentID)
                .multi()
                .with(
                        "{ $pull: { extractors.$.docIndexExtractors : { id: # }} }", pExtractorID);

        return result.getN();
    }

    @Override
    public Iterable<Template> getTemplatesFromBuyer(final Buyer pBuyer) {
        if (pBuyer == null) {
            return Collections.emptyList();
        }
        // Unlike getBuyerTemplatesByDocumentType, this applies no document type filter.
        return this.getTemplatesFromIds(pBuyer.getTemplatesID());
    }

    /**
     * Get all the templates corresponding to the specified ids.
     * @param idTemplates : the ids list of the templates to be returned.
     * @return : return the specified templates.
     */
    private Iterable<Template> getTemplatesFromIds(final List<String> idTemplates) {

        if ((idTemplates == null) || (idTemplates.isEmpty())) {
            return Collections.emptyList();
        }
        List<ObjectId> ids = toObjectIds(idTemplates);
        return this.getCollection().find("{_id : { $in : # }}", ids).as(Template.class);
    }

    private static List<ObjectId> toObjectIds(final List<String> pIds) {
        // Any string that isn't a 24-hex-digit id makes the ObjectId constructor throw
        // IllegalArgumentException, so one bad id fails the whole lookup instead of being skipped.
        return pIds.stream()
                .map(i -> new ObjectId(i))
                .collect(Collectors.toList());
    }
}
