package com.drarotro.easycapture.core.model.bean.output;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Classe décrivant un fichier produit à partir d'un document
 * Les sorties concrètes peuvent hériters de cette classe en l'étendant
 * selon les besoins
 */

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
@JsonSubTypes({
        // The "type" property carries this name; JSON tagged "DocumentOutputDMS" is read back as
        // that subclass, so renaming either side breaks reading stored outputs.
        @JsonSubTypes.Type(value = DocumentOutputDMS.class, name = "DocumentOutputDMS")
})
public class DocumentOutput {


    /**
     * Clé pour définir l'état de la sortie
     */
    private String outputKey;

    // Only two send states exist; a null state is still accepted through the constructor and
    // setter.
    public enum STATE {
        SENT, FAILED
    }

    private STATE state;

    /**
     * Constructeur par défaut
     *
     * @param outputKey
     * @param state
     */
    @JsonCreator
    public DocumentOutput(@JsonProperty("outputKey") String outputKey, @JsonProperty("state") STATE state) {
        // Jackson builds instances through this constructor; a property absent from the JSON
        // arrives as null.
        this.outputKey = outputKey;
        this.state = state;
    }

    /**
     * Obtenir la clé pour définir l'état de la sortie
     *
     * @return clé pour définir l'état de la sortie
     */
    public String getOutputKey() {
        return outputKey;
    }


    /**
     * Affecte la clé pour définir l'état de la sortie
     */
    public void setOutputKey(String pOutputKey) {
        outputKey = pOutputKey;
    }


    /**
     * Obtenir le statut d'envoi
     *
     * @return statut d'envoi
     */
    public STATE getState() {
        return state;
    }

    /**
     * Affecte le statut d'envoi
     *
     * @param state état du document (Envoyé ou échec)
     */
    public void setState(STATE state) {
        this.state = state;
    }
}
