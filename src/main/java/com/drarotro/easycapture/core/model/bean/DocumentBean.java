package com.drarotro.easycapture.core.model.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetectedThirdPart;
import com.drarotro.easycapture.core.model.part.SharedThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.model.rdocument.RPage;
import com.drarotro.easycapture.core.template.DocumentType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

public class DocumentBean {

    /**
     * These constants are the keys of the map built by toMap; BEAN_NBPAGE and BEAN_FILENAME are
     * public so other code can read those entries back by key.
     */
    @JsonIgnore
    private static final String BEAN_ID = "BEAN_ID";

    @JsonIgnore
    private static final String BEAN_DOCUMENTNUMBER = "BEAN_DOCUMENTNUMBER";


    @JsonIgnore
    public static final String BEAN_NBPAGE = "BEAN_NBPAGE";


    @JsonIgnore
    private static final String BEAN_IS_SEND_SUCCESS = "BEAN_IS_SEND_SUCCESS";

    @JsonIgnore
    private static final String BEAN_HANDLINGDATE = "BEAN_HANDLINGDATE";

    @JsonIgnore
    private static final String BEAN_LOCKED = "BEAN_LOCKED";
    @JsonIgnore
    private static final String BEAN_SAVED = "BEAN_SAVED";
    ;
    @JsonIgnore
    private static final String BEAN_LOCK_OWNER = "BEAN_LOCK_OWNER";
    @JsonIgnore
    private static final String BEAN_LOCK_OWNER_NAME = "BEAN_LOCK_OWNER_NAME";
    @JsonIgnore
    private static final String BEAN_LOCK_OWNER_ID = "BEAN_LOCK_OWNER_ID";
    ;

    @JsonIgnore
    private static final String BEAN_DUPLICATED = "BEAN_DUPLICATED";

    @JsonIgnore
    public static final String BEAN_FILENAME = "BEAN_FILENAME";

    @JsonIgnore
    private static final String BEAN_THIRDPARTNAME = "BEAN_THIRDPARTNAME";

    @JsonIgnore
    private static final String BEAN_BUYERNAME = "BEAN_BUYERNAME";

    @JsonIgnore
    private static final String BEAN_STATE = "BEAN_STATE";

    /**
     * BEAN_STATE, BEAN_IS_SEND_SUCCESS, BEAN_SAVED and the lock keys are used inside the nested
     * map stored under this key, not at the top level of toMap's result.
     */
    @JsonIgnore
    private static final String BEAN_GENERAL_STATE = "BEAN_GENERAL_STATE";

    @JsonIgnore
    private static final String BEAN_DOCUMENTTYPE = "BEAN_DOCUMENTTYPE";
    @JsonIgnore
    private static final String BEAN_SELECTED="BEAN_SELECTED";

    /**
     * Jongo maps this field to the MongoDB _id and stores the string as an ObjectId.
     */
    @MongoObjectId
    @MongoId
    private String id;

    private long documentNumber;

    private int nbPage;

    private int pageOffset;

    private String filename;

    private DocumentState state = DocumentState.TODO;

    private DocumentType documentType;

    //starting digitalization process : default now
    private Date creation = Calendar.getInstance().getTime();

    //updated when a stage is done
    private Date lastStageDone = Calendar.getInstance().getTime();

    //editing mode for others (default mode)
    private boolean locked = false;

    /**
     * The duplicated flag and the duplicatedId list are set separately and nothing in this class
     * keeps them in step.
     */
    private boolean duplicated = false;

    private boolean saved = false;

    private List<String> duplicatedId = new ArrayList<>();

    //id of user editing the document
    private String userEditingID = "";

    /**
     * The editing-user strings default to empty so toMap's lock-owner entries hold empty strings,
     * not null, until a setter assigns them.
     */
    private String userEditingName="";
    //id of user editing the document
    private String userEditingIDUser = "";

    // id of template used to process document
    private String templateID = "";

    private RDocument rdocument;

    /**
     * Keyed by each output's getOutputKey, so there is at most one output per key; getDMSOutput
     * reads the "DMS" entry and isSent scans every value.
     */
    private HashMap<String, DocumentOutput> documentsOutputs = new HashMap<>();

    private ThirdPart thirdPart;

    private Buyer buyer;

    private DetectedThirdPart detectedThirdPart;

    private SharedThirdPart sharedThirdPart;

    private FlatDocumentIndexes flatDocumentIndexes;

    private int hashTemplate;

    /**
     * Left null here and created on demand by getDocStatesManager.
     */
    private DocStatesManager docStatesManager;

    // id of the stored file
    private String fileId;

    /**
     * Replaces any earlier output that has the same key.
     */
    public void setOutput(DocumentOutput pDocumentOutput) {
        this.documentsOutputs.put(pDocumentOutput.getOutputKey(), pDocumentOutput);
    }

    /**
     * Returns null when the map is null or has no "DMS" entry; otherwise the stored value is cast
     * to DocumentOutputDMS.
     */
    public DocumentOutputDMS getDMSOutput() {
        if (documentsOutputs == null)
            return null;
        if (documentsOutputs.containsKey("DMS"))
            return (DocumentOutputDMS) documentsOutputs.get("DMS");
        else
            return null;
    }

    @JsonIgnore
    public boolean isSent() {
        if (documentsOutputs != null && !documentsOutputs.isEmpty()) {
            for (Map.Entry<String, DocumentOutput> entry : documentsOutputs.entrySet()) {
                if (entry.getValue().getState().equals(DocumentOutput.STATE.FAILED))
                    return false;

            }
        }
        return true;
    }

    public DocumentBean() {
    }

    /**
     * Leaves id null and documentNumber zero; creation and lastStageDone still take the
     * construction time from their initializers.
     */
    public DocumentBean(int nbPage, int pageOffset) {
        this.nbPage = nbPage;
        this.pageOffset = pageOffset;
    }

    public DocumentBean(String id, long documentNumber, int nbPage, int pageOffset) {
        this.nbPage = nbPage;
        this.pageOffset = pageOffset;
        this.id = id;
        this.documentNumber = documentNumber;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean stateLock) {
        this.locked = stateLock;
    }

    public boolean isDuplicated() {
        return duplicated;
    }

    public void setDuplicated(boolean pDuplicate) {
        this.duplicated = pDuplicate;
    }

    public String getId() {
        return id;
    }

    public long getDocumentNumber() {
        return documentNumber;
    }

    public int getNbPage() {
        return nbPage;
    }

    public void setNbPage(int nbPage) {
        this.nbPage = nbPage;
    }

    public int getPageOffset() {
        return pageOffset;
    }

    public void setPageOffset(int pageOffset) {
        this.pageOffset = pageOffset;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public DocumentState getState() {
        return state;
    }

    /**
     * Stamps lastStageDone with the current time before storing the state, so every transition
     * made through here is timestamped, even when the new state equals the old one.
     */
    public void setState(DocumentState state) {
        this.lastStageDone = Calendar.getInstance().getTime();

        this.state = state;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType docType) {
        documentType = docType;
    }

    public Date getCreation() {
        return creation;
    }

    public Date getLastStageDone() {
        return lastStageDone;
    }

    public String getUserEditingID() {
        return userEditingID;
    }

    public String getUserEditingName() {
        return userEditingName;
    }

    public void setUserEditingName(String userEditingName) {
        this.userEditingName = userEditingName;
    }

    public String getUserEditingIDUser() {
        return userEditingIDUser;
    }

    public void setUserEditingIDUser(String userEditingIDUser) {
        this.userEditingIDUser = userEditingIDUser;
    }

    public void setUserEditingID(String userEditingID) {
        this.userEditingID = userEditingID;
    }

    public RDocument getRdocument() {
        return rdocument;
    }

    public void setRdocument(RDocument rdocument) {
        this.rdocument = rdocument;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setDocumentNumber(long documentNumber) {
        this.documentNumber = documentNumber;
    }

    public List<String> getDuplicatedId() {
        return duplicatedId;
    }

    public void setDuplicatedId(List<String> duplicatedId) {
        this.duplicatedId = duplicatedId;
    }

    public SharedThirdPart getSharedThirdPart() {
        return sharedThirdPart;
    }

    public void setSharedThirdPart(SharedThirdPart sharedThirdPart) {
        this.sharedThirdPart = sharedThirdPart;
    }

    /**
     * Compares eleven fields, the same ones hashCode mixes. Lock, saved and duplicate flags,
     * documentNumber, outputs, parties, indexes and template fields are ignored, so beans that
     * differ only there are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DocumentBean that = (DocumentBean) o;

        if (nbPage != that.nbPage) return false;
        if (pageOffset != that.pageOffset) return false;
        // creation and lastStageDone default to the construction time, so two beans built at
        // different moments with otherwise equal data are unequal unless these dates are set to
        // match.
        if (creation != null ? !creation.equals(that.creation) : that.creation != null) return false;
        if (documentType != null ? !documentType.equals(that.documentType) : that.documentType != null) return false;
        if (fileId != null ? !fileId.equals(that.fileId) : that.fileId != null) return false;
        if (filename != null ? !filename.equals(that.filename) : that.filename != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (lastStageDone != null ? !lastStageDone.equals(that.lastStageDone) : that.lastStageDone != null)
            return false;
        if (rdocument != null ? !rdocument.equals(that.rdocument) : that.rdocument != null) return false;
        // Enum constants are compared by identity, which also covers two null states.
        if (state != that.state) return false;
        if (userEditingID != null ? !userEditingID.equals(that.userEditingID) : that.userEditingID != null)
            return false;

        return true;
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the multiplier 31, with each null field contributing 0,
        // matching the field set used by equals.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + nbPage;
        result = 31 * result + pageOffset;
        result = 31 * result + (filename != null ? filename.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (documentType != null ? documentType.hashCode() : 0);
        result = 31 * result + (creation != null ? creation.hashCode() : 0);
        result = 31 * result + (lastStageDone != null ? lastStageDone.hashCode() : 0);
        result = 31 * result + (userEditingID != null ? userEditingID.hashCode() : 0);
        result = 31 * result + (rdocument != null ? rdocument.hashCode() : 0);
        result = 31 * result + (fileId != null ? fileId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DocumentBean{"
                + "id='" + id + '\''
                + ", nbPage=" + nbPage
                + ", pageOffset=" + pageOffset
                + ", fileId=" + fileId
                + ", filename=" + filename
                + ", state=" + state
                + ", isLocked=" + locked
                + ", isDuplicated=" + duplicated
                + ", documentType=" + documentType
                + ", creation=" + creation
                + ", lastStageDone=" + lastStageDone
                + ", userEditing='" + userEditingID + '\''
                + ", rdocument=" + rdocument
                + '}';
    }

    /**
     * Builds a snapshot map at call time: identity, page count, duplicate flag, file name and type
     * at the top level, state and lock data nested under BEAN_GENERAL_STATE, then one entry per
     * index id.
     */
    public Map<String, Object> toMap() {

        Map<String, Object> resMap = new HashMap<>();

        resMap.put(BEAN_ID, this.id);

        resMap.put(BEAN_DOCUMENTNUMBER, this.documentNumber);

        resMap.put(BEAN_NBPAGE, this.nbPage);

        // General state : processing state, send result and lock information
        Map<String,Object> resState=new  HashMap<>();

        // isSent is recomputed from the outputs on every call rather than stored.
        resState.put(BEAN_STATE,this.state.name());
        resState.put(BEAN_IS_SEND_SUCCESS, isSent());

        resState.put(BEAN_LOCKED, this.locked);

        resState.put(BEAN_SAVED, this.saved);

        resState.put(BEAN_LOCK_OWNER, this.userEditingID);
        resState.put(BEAN_LOCK_OWNER_NAME, this.userEditingName);
        resState.put(BEAN_LOCK_OWNER_ID, this.userEditingIDUser);

        resMap.put(BEAN_GENERAL_STATE,resState);


        resMap.put(BEAN_DUPLICATED, this.duplicated);


        resMap.put(BEAN_FILENAME, this.getFilename());

        // An unset document type becomes an empty string rather than null.
        resMap.put(BEAN_DOCUMENTTYPE,this.getDocumentType() !=null ? this.getDocumentType().name():"");

        // Always false in a freshly built map; the bean has no field behind it.
        resMap.put(BEAN_SELECTED,false);


        // Stores epoch milliseconds, so a creation one second after the epoch gives 1000; a null
        // creation stores "", so this entry is either a Long or a String.
        if (this.creation != null)
            resMap.put(BEAN_HANDLINGDATE, this.creation.getTime());
        else
            resMap.put(BEAN_HANDLINGDATE, "");


        if (thirdPart != null)
            resMap.put(BEAN_THIRDPARTNAME, thirdPart.getName());
        else
            resMap.put(BEAN_THIRDPARTNAME, "");

        if (buyer != null)
            resMap.put(BEAN_BUYERNAME, buyer.getName());
        else
            resMap.put(BEAN_BUYERNAME, "");


        //Indexes
        if (flatDocumentIndexes != null) {
            // Each filtered index with non-null text is added at the top level under its own id,
            // beside the BEAN_ keys. Repeated ids are joined with "; ": texts "A" then "B" for one
            // id give "A; B". An id equal to an existing key has its text joined onto that value
            // the same way.
            for (IndexInfo index : flatDocumentIndexes.getIndexInfosFilter()) {
                if (index.getValue() != null && index.getValue().getText() != null) {
                    if (resMap.containsKey(index.getId()))
                        resMap.merge(index.getId(),index.getValue().getText(),(v1,v2)->v1+"; "+v2);
                    else
                        resMap.put(index.getId(),index.getValue().getText());
                }
            }
        }

        return resMap;
    }

    public DocumentInformation toDocumentInformation() {

        // A new map is built on each call, so the result reflects the bean only as it was at that
        // moment.
        return new DocumentInformation(toMap());
    }


    /**
     * Maps the 1-based RDocument page numbers to 0-based keys: for three pages, pages 1 to 3 land
     * under keys 0 to 2. A page for which getPage returns null gets an empty Rectangle, so each
     * key up to the count is present; a null rdocument gives an empty map.
     */
    public Map<Integer, Rectangle> getDocumentPagesRectangles() {
        HashMap<Integer, Rectangle> hashMap = new HashMap<>();
        if (this.rdocument != null) {
            for (int i = 1; i <= this.rdocument.getNbPage(); i++) {
                RPage rPage = this.rdocument.getPage(i);
                if (rPage != null)
                    hashMap.put(i - 1, rPage.getRectangle());
                else
                    hashMap.put(i - 1, new Rectangle());
            }
        }
        return hashMap;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreation(Date creation) {
        this.creation = creation;
    }

    /**
     * Sets the timestamp directly, unlike setState, which stamps the current time.
     */
    public void setLastStageDone(Date lastStageDone) {
        this.lastStageDone = lastStageDone;
    }

    public ThirdPart getThirdPart() {
        return thirdPart;
    }

    public void setThirdPart(ThirdPart thirdPart) {
        this.thirdPart = thirdPart;
    }

    public Buyer getBuyer() {
        return buyer;
    }

    public void setBuyer(Buyer buyer) {
        this.buyer = buyer;
    }

    public DetectedThirdPart getDetectedThirdPart() {
        return detectedThirdPart;
    }

    public void setDetectedThirdPart(DetectedThirdPart detectedThirdPart) {
        this.detectedThirdPart = detectedThirdPart;
    }

    public FlatDocumentIndexes getFlatDocumentIndexes() {
        return flatDocumentIndexes;
    }

    public void setFlatDocumentIndexes(FlatDocumentIndexes flatDocumentIndexes) {
        this.flatDocumentIndexes = flatDocumentIndexes;
    }

    public int getHashTemplate() {
        return hashTemplate;
    }

    public void setHashTemplate(int hashTemplate) {
        this.hashTemplate = hashTemplate;
    }

    /**
     * Creates an empty manager on first access and keeps it, so callers get a non-null manager
     * even when none was stored or null was set.
     */
    public DocStatesManager getDocStatesManager() {
        if (this.docStatesManager == null)
            this.docStatesManager = new DocStatesManager();

        return docStatesManager;
    }

    public void setDocStatesManager(DocStatesManager docStatesManager) {
        this.docStatesManager = docStatesManager;
    }

}
