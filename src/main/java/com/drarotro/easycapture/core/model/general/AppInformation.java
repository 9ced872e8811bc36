/*
 * Application-wide settings record mapped to a MongoDB document through Jongo and Jackson. It is
 * either rebuilt from stored JSON by the annotated constructor, or created fresh by the
 * no-argument constructor, which stamps the current database version and date and derives the
 * authentication flag from the branding configuration. reInitStandardOutput reconciles the stored
 * standard outputs with the output methods listed in configuration, and getStandardOutputFromUsage
 * then selects those bound to one processing stage. Some settings are defaulted: the document type
 * becomes INVOICE and the forbidden-character process is created on first read.
 */
package com.drarotro.easycapture.core.model.general;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.Constant;
import com.drarotro.common.utils.Configuration;
import com.drarotro.common.utils.ConfigurationFactory;
import com.drarotro.easycapture.core.model.output.ForbiddenCharProcess;
import com.drarotro.easycapture.core.model.output.OutputType;
import com.drarotro.easycapture.core.model.output.StandardOutput;
import com.drarotro.easycapture.core.model.output.dms.StandardOutputDMS;
import com.drarotro.easycapture.core.model.output.folder.StandardOutputFolder;
import com.drarotro.easycapture.core.template.DocumentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

public class AppInformation {

    /**
     * Processing stage after which a standard output is used, matched against each output's
     * getWhenUseOutput value.
     */
    public enum OUTPUT {
        AFTER_VIDEOCODAGE, AFTER_ACCOUNTS_ENTRY, AFTER_EXPORT
    }

    public static final String AUTHENTICATION_STATE_ACTIVATED = "ACTIVATE";
    public static final String AUTHENTICATION_STATE_DEACTIVATED = "DEACTIVATE";
    public static final String KEEP_CONNEXION_STATE_ACTIVATED = "ACTIVATE";
    public static final String KEEP_CONNEXION_STATE_DEACTIVATED = "DEACTIVATE";

    /**
     * Stored as a MongoDB ObjectId; it can only be set through construction, since no setter
     * exists.
     */
    @MongoObjectId
    @MongoId
    private String id;

    private String databaseVersion;

    private Date updateDate;

    private String captureVersion;

    /**
     * Definit si l'on doit verifier l'authentification
     */
    private boolean checkAuthentification;

    private boolean enableKeepConnexion = false;

    /**
     * Sorties standardisées
     */
    private List<StandardOutput> standardOutputs;

    /**
     * Postraitement forbidden char
     */
    private ForbiddenCharProcess forbiddenCharProcess;

    /**
     * Type de document proposé par défaut
     */
    private DocumentType defaultDocumentType;

    private ArchivedObject archivedObject;


    /**
     * The JSON names mix capitalised keys (CheckAuthentification, Id, StandardOutputs...) with
     * camelCase ones, so they must match the stored documents exactly. A missing default document
     * type becomes INVOICE.
     */
    @JsonCreator
    public AppInformation(@JsonProperty("CheckAuthentification") boolean checkAuthentification,
                          @JsonProperty("EnableKeepConnexion") boolean enableKeepConnexion,
                          @JsonProperty("Id") String id,
                          @JsonProperty("DatabaseVersion") String databaseVersion,
                          @JsonProperty("UpdateDate") Date updateDate,
                          @JsonProperty("StandardOutputs") List<StandardOutput> standardOutputs,
                          @JsonProperty("defaultDocumentType") DocumentType defaultDocumentType,
                          @JsonProperty("forbiddenCharProcess") ForbiddenCharProcess forbiddenCharProcess,
                          @JsonProperty("captureVersion") String captureVersion,
                          @JsonProperty("archivedObject") ArchivedObject archivedObject) {
        this.checkAuthentification = checkAuthentification;
        this.id = id;
        this.enableKeepConnexion = enableKeepConnexion;
        this.databaseVersion = databaseVersion;
        this.updateDate = updateDate;
        this.forbiddenCharProcess = forbiddenCharProcess;
        this.captureVersion = captureVersion;
        this.archivedObject = archivedObject;

        if (defaultDocumentType == null) {
            this.defaultDocumentType = DocumentType.INVOICE;
        } else {
            this.defaultDocumentType = defaultDocumentType;
        }

        // A null list leaves the field null, so getStandardOutput can return null after loading.
        if (standardOutputs != null) {
            this.standardOutputs = standardOutputs;
        }
    }

    /**
     * Standard outputs stay null here until reInitStandardOutput or setStandardOutput provides a
     * list.
     */
    public AppInformation() {
        enableKeepConnexion = false;
        databaseVersion = Constant.DATABASE_VERSION;
        updateDate = new Date();
        standardOutputs = null;
        forbiddenCharProcess = null;
        setInitialParams();
    }

    public void setInitialParams() {

        // Authentication checking is on unless the configured branding string equals one specific
        // value exactly; the comparison is case-sensitive.
        checkAuthentification = !ConfigurationFactory.getInstance().getConfiguration().getString(Configuration.KEY_APPLICATION_BRANDING).equals("Berger-Levrault");

        // Valeurs par défaut
        defaultDocumentType = DocumentType.INVOICE;
    }

    /**
     * Runs two passes over the configured output methods. The first keeps only outputs whose type
     * name matches a configured method ignoring case; the second adds a default output used after
     * videocoding for each configured DMS or FOLDER method not yet present, matched
     * case-sensitively. Example: configuration [DMS, FOLDER] with stored [FOLDER] keeps FOLDER and
     * adds a DMS output; an unknown method name adds nothing.
     */
    public void reInitStandardOutput(Configuration conf) {
        List<String> outputMethods = Arrays.asList(conf.getStringArray(Configuration.KEY_OUTPUT));

        // A null list is replaced by an empty one so the filtering stream below can run.
        if (this.standardOutputs == null) this.standardOutputs = new ArrayList<>();

        // The filtered result is a new list assigned back to the field, so callers holding the old
        // list do not see the change.
        this.standardOutputs = this.standardOutputs.stream().filter(s -> outputMethods.stream().anyMatch(o -> o.equalsIgnoreCase(s.getOutputType().name()))).collect(Collectors.toList());

        outputMethods.forEach(outputMethod -> {
                    if (this.standardOutputs.stream().noneMatch(f -> f.getOutputType().name().equals(outputMethod))) {
                        // Only DMS and FOLDER have defaults here; a configured name in other
                        // letter case keeps a matching existing output in the first pass but never
                        // creates one.
                        if (outputMethod.equals(OutputType.DMS.name())) {
                            this.standardOutputs.add(new StandardOutputDMS(OUTPUT.AFTER_VIDEOCODAGE));
                        } else if (outputMethod.equals(OutputType.FOLDER.name())) {
                            this.standardOutputs.add(new StandardOutputFolder(OUTPUT.AFTER_VIDEOCODAGE));
                        }
                    }
                }
        );
    }

    public ArchivedObject getArchivedObject() {
        return archivedObject;
    }

    public void setArchivedObject(ArchivedObject archivedObject) {
        this.archivedObject = archivedObject;
    }

    public String getCaptureVersion() {
        return captureVersion;
    }

    public void setCaptureVersion(String captureVersion) {
        this.captureVersion = captureVersion;
    }


    public ForbiddenCharProcess getForbiddenCharProcess() {
        // Created lazily and stored, so this getter never returns null and later calls return the
        // same instance.
        if (forbiddenCharProcess == null) {
            forbiddenCharProcess = new ForbiddenCharProcess();
        }

        return forbiddenCharProcess;
    }

    public void setForbiddenCharProcess(ForbiddenCharProcess forbiddenCharProcess) {
        this.forbiddenCharProcess = forbiddenCharProcess;
    }


    /**
     * Obtenir les sorties standardisées
     *
     * @return null si non définies sinon obtenir la liste des sorties possible
     */
    public List<StandardOutput> getStandardOutput() {
        return standardOutputs;
    }

    public List<StandardOutput> getStandardOutputFromUsage(OUTPUT usage) {
        // A fresh empty list is returned when nothing is defined; otherwise a new filtered list,
        // so changing the result leaves the stored outputs untouched.
        if (standardOutputs == null || standardOutputs.isEmpty()) {
            return new ArrayList<>();
        } else {
            return standardOutputs.stream().filter(s -> s.getWhenUseOutput() == usage).collect(Collectors.toList());
        }
    }

    /**
     * Affectation des sorties standardisées
     *
     * @param standardOutputs liste de sorties standardisées
     */
    public void setStandardOutput(List<StandardOutput> standardOutputs) {
        this.standardOutputs = standardOutputs;
    }

    public boolean getCheckAuthentification() {
        return checkAuthentification;
    }

    public void setCheckAuthentification(boolean checkAuthentification) {
        this.checkAuthentification = checkAuthentification;
    }

    public boolean getEnableKeepConnexion() {
        return enableKeepConnexion;
    }

    public void setEnableKeepConnexion(boolean enableKeepConnexion) {
        this.enableKeepConnexion = enableKeepConnexion;
    }

    public String getId() {
        return id;
    }

    public DocumentType getDefaultDocumentType() {
        return defaultDocumentType;
    }

    public void setDefaultDocumentType(DocumentType defaultDocumentType) {
        this.defaultDocumentType = defaultDocumentType;
    }

    public String getDatabaseVersion() {
        return databaseVersion;
    }

    public void setDatabaseVersion(String databaseVersion) {
        this.databaseVersion = databaseVersion;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

}
