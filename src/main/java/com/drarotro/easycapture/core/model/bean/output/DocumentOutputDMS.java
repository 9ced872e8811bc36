package com.drarotro.easycapture.core.model.bean.output;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Classe de description d'une sortie vers le DMS
 */

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public class DocumentOutputDMS extends DocumentOutput {


    /**
     * Identifiant du document décrivant à quel document EC est associé ce fichier
     */
    private String idDMSDocument;

    /**
     * Constructeur par défaut
     *
     * @param outputKey     Clé pour définir l'état de la sortie
     * @param state         Statut d'envoi
     * @param idDMSDocument Identifiant du document retourné par le DMS
     */
    @JsonCreator
    public DocumentOutputDMS(@JsonProperty("outputKey") String outputKey, @JsonProperty("state") STATE state, @JsonProperty("idDMSDocument") String idDMSDocument) {
        // The parent creator's property names "outputKey" and "state" must stay identical here, or
        // JSON for this subtype loses them.
        super(outputKey, state);
        // Stays null when the JSON has no "idDMSDocument", that is, before the DMS has returned an
        // identifier.
        this.idDMSDocument = idDMSDocument;
    }

    /**
     * Obtenir l'identifiant du document sur le DMS décrivant à quel document EC est associé ce fichier
     *
     * @return idDMSDocument
     */
    public String getIdDMSDocument() {
        return idDMSDocument;
    }

    /**
     * Affecte l'identifiant du document sur le DMS décrivant à quel document EC est associé ce fichier
     *
     * @param idDMSDocument Id obtenu sur le DMS
     */
    public void setIdDMSDocument(String idDMSDocument) {
        this.idDMSDocument = idDMSDocument;
    }
}
