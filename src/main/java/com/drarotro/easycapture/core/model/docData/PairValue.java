package com.drarotro.easycapture.core.model.docData;

import org.apache.commons.lang3.tuple.Pair;

/**
 * <p>
 * Couple (marqueur, valeur) trouvé sur une page, avec le numéro de cette page.
 * Le marqueur peut être null.
 */
public class PairValue extends Pair<Value, Value> {

    // Le marqueur (clé) de la valeur, null si aucun marqueur
    public final Value marker;

    // La valeur trouvée
    public final Value value;

    // Numéro de la page
    private final int numberPage;

    public PairValue(Value marker, Value value, int numberPage) {
        this.marker = marker;
        this.value = value;
        this.numberPage = numberPage;
    }

    public static PairValue of(Value marker, Value value, int numberPage) {
        return new PairValue(marker, value, numberPage);
    }

    @Override
    public Value getLeft() {
        return marker;
    }

    @Override
    public Value getRight() {
        return value;
    }

    /**
     * Le couple est immuable.
     */
    @Override
    public Value setValue(Value value) {
        throw new UnsupportedOperationException();
    }

    public int getNumberPage() {
        return numberPage;
    }
}
