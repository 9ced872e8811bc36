package com.drarotro.easycapture.core.model.docData;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ValueTranscoder;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

/**
 * <p>
 * Représentation d'un couple (identifiant, paires de valeurs) pour les indexes d'un document.
 */
public class DocIndexes extends Pair<String, List<PairValue>> {

    // Liste de index
    private List<PairValue> indexes;

    // L'extracteur de l'index
    private DocIndexExtractorImpl extractor;

    /**
     * Constructeur par defaut.
     *
     * @param indexes   Une liste de couples (marqueur, valeur).
     * @param extractor DocIndexExtractorImpl
     */
    public DocIndexes(List<PairValue> indexes, DocIndexExtractorImpl extractor) {
        // The list is kept by reference, not copied, so addIndexes also changes the caller's list.
        // It must be non-null for addIndexes, and the extractor must be non-null for every id or
        // format accessor.
        this.indexes = indexes;
        this.extractor = extractor;
    }

    /**
     * Obtenir l'identifiant des indexes ajoutés à ce document lors de la capture.
     *
     * @return String identifiant
     */
    @Override
    public String getLeft() {
        // The left element is not stored; it is read from the extractor on every call.
        return extractor.getId();
    }

    /**
     * Obtenir la liste des index ajoutés lors de la détection
     *
     * @return Liste des index
     */
    @Override
    public List<PairValue> getRight() {
        return indexes;
    }

    /**
     * Ajoute une liste d'indexes à la liste courante
     *
     * @param pVl liste d'index
     */
    public void addIndexes(List<PairValue> pVl) {
        indexes.addAll(pVl);
    }

    /**
     * Affecte une nouvelle liste d'index
     *
     * @param value liste d'index
     * @return nouvelle liste d'index
     */
    @Override
    public List<PairValue> setValue(List<PairValue> value) {
        // Stores the given list as is and returns it, not the previous list.
        this.indexes = value;
        return this.indexes;
    }

    /**
     * Obtenir la cle de la configuration d'index.
     *
     * @return Cle
     */
    public String getId() {
        return extractor.getId();
    }


    /**
     * Obtenir la liste des index de la configuration d'index
     *
     * @return List<PairValue> Liste des index
     */
    public List<PairValue> getIndexes() {
        return this.getRight();
    }

    /**
     * Affecter la liste des indexes.
     *
     * @param pIndexes Liste des valeurs d'index
     */
    public void setIndexes(List<PairValue> pIndexes) {
        // A null argument keeps the current list. Otherwise the entries are copied into a new
        // list, so later changes to the caller's list have no effect here.
        if (pIndexes != null) {
            this.indexes = new ArrayList<>();
            this.indexes.addAll(pIndexes);
        }
    }


    /**
     * Obtenir le transcodeur de la valeur d'index de ce document
     *
     * @return ValueTranscoder
     */
    public ValueTranscoder getValueTranscoder() {
        return extractor.getValueTranscoder();
    }

    /**
     * Obtenir si la valeure de l'indes s'enleve les espaces ainsi que les espaces de la fin
     *
     * @return Boolean
     */
    public boolean getRemoveSpaces() {
        return extractor.getRemoveSpaces();
    }


    /**
     * Obtenir le nom de l'indes
     *
     * @return String nom
     */
    public String getName() {
        return extractor.getDocIndexName();
    }

    /**
     * Applique d'eventuel formatage, comme le trim et transcoding sur une valeur d'index
     *
     * @param currentValue Valeur de l'index à construire
     * @return String mise au format
     */
    public String formatValue(String currentValue) {
        // Order: trim, then optional space removal, then transcoding, so the transcoder sees the
        // compacted text. Example: "  AB 12 " becomes "AB 12", then "AB12". A null value throws.
        return applyTranscoding(applyRemoveSpaces(currentValue.trim()));

    }

    /**
     * Applique le transcodeur si définit
     *
     * @param currentValue Valeur de l'index à construire
     * @return String mise au format
     */
    public String applyTranscoding(String currentValue) {
        if (getValueTranscoder() != null) {
            return getValueTranscoder().applyTranscoding(currentValue);
        }
        return currentValue;
    }

    /**
     * applique le suppresseur d'espace si défini
     *
     * @param currentValue Valeur de l'index à construire
     * @return String mise au format
     */
    public String applyRemoveSpaces(String currentValue) {
        if (getRemoveSpaces()) {
            // Only the plain space character is removed; tabs and other whitespace are kept.
            // Example: "FR 76 30" gives "FR7630".
            return currentValue.trim().replaceAll(" ", "");
        }
        return currentValue;
    }

    public List<IndexInfo> toIndexInfos() {
        // A null or empty list gives a new empty list, never null.
        if (indexes == null || indexes.isEmpty()) return new ArrayList<>();
        return indexes.stream().map(this::transformDocIndexesToIndexInfo).collect(Collectors.toList());
    }

    /**
     * Transforme un index document (composé de paire de marker et valeur) en index compliant
     * Si l'index est null il sera transformé en index vide
     *
     * @param i Index
     * @return IndexInfo
     */
    public IndexInfo transformDocIndexesToIndexInfo(PairValue i) {

        // A null entry yields an empty IndexInfo instead of being dropped, so the result has one
        // element per input entry.
        if (i == null) return buildNullIndexInfo();

        DetectionUnitSource marker;
        if (i.marker != null) {
            // The marker text is passed unformatted both as the text and as the raw source text.
            marker = new DetectionUnitSource(i.marker.text, i.marker.rectangle, i.marker.text);
        } else {
            marker = new DetectionUnitSource();
        }

        DetectionUnitSource value;
        if (i.value != null) {
            // Only the displayed value is formatted; the raw text is kept as the third argument.
            value = new DetectionUnitSource(formatValue(i.value.text), i.value.rectangle, i.value.text);

        } else {
            value = new DetectionUnitSource();
        }

        return getExtractor().buildIndexInfo(i.getNumberPage(), IndexInfoSource.DOCUMENT, marker, value);
    }

    /**
     * Construire un index vide
     *
     * @return IndexInfo index Vide
     */
    public IndexInfo buildNullIndexInfo() {
        return this.getExtractor().buildIndexInfo();
    }


    public DocIndexExtractorImpl getExtractor() {
        return extractor;
    }
}
