package com.drarotro.easycapture.core.model.docData;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * <p>
 * Couple (nom de l'extracteur, valeurs trouvées sur une page).
 */
public class DocElements extends Pair<String, List<Value>> {

    // Nom de l'extracteur d'éléments
    private final String key;

    // Liste des valeurs trouvées
    public List<Value> elements;

    public DocElements(String key, List<Value> elements) {
        this.key = key;
        this.elements = elements;
    }

    @Override
    public String getLeft() {
        return key;
    }

    @Override
    public List<Value> getRight() {
        return elements;
    }

    @Override
    public List<Value> setValue(List<Value> value) {
        List<Value> old = this.elements;
        this.elements = value;
        return old;
    }
}
