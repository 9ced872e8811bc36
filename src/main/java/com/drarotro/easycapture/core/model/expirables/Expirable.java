package com.drarotro.easycapture.core.model.expirables;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Classe abstraite désignant des objets expirables.
 * <p>
 * Pour implémenter un objet expirable, il faut :
 * - stocker un objet de type général T
 * - stocker un objet de type DateTime
 * - stocker un objet de type Duration
 * <p>
 * Au set_value, on stocke la date actuelle
 * Une fonction is_wasted compare la date actuelle et une date stockée pour statuer si l'objet est expiré.
 */
public abstract class Expirable<T> {

    /**
     * Durée avant expiration de l'objet.
     */
    private Duration expirationTime;

    /**
     * Date de création de l'objet.
     */
    private DateTime creationDate;

    /**
     * Valeur de type générale.
     */
    private T value;

    /**
     * Constructeur par défaut.
     *
     * @param pValue          Valeur de type générale.
     * @param pExpirationTime Durée avant expiration de l'objet.
     */
    public Expirable(T pValue, Duration pExpirationTime) {

        // The duration is set before setValue because setValue stamps the creation date.
        this.expirationTime = pExpirationTime;
        this.setValue(pValue);
    }

    /**
     * Définit la date de création d'un objet expirable à la date actuelle.
     */
    private void refreshCreationDate() {

        creationDate = DateTime.now();
    }

    /**
     * Permet de statuer sur l'expiration de l'objet expirable.
     *
     * @return true si expiré, false sinon
     */
    public boolean isWasted() {

        // A missing creation date or duration counts as expired.
        if ((this.creationDate != null) && (this.expirationTime != null)) {

            DateTime elapsedTime = this.creationDate.plus(this.expirationTime);

            // The value is expired once creation plus duration is now or past. Example: created at
            // 10:00 with five minutes, it is wasted from 10:05.
            return !elapsedTime.isAfterNow();
        }

        return true;
    }

    /**
     * Définir la date de création à nulle pour expirer directement l'objet.
     */
    public void expire() {

        // The value is kept. The next setValue restarts the clock and revives it.
        this.creationDate = null;
    }

    /**
     * Retourner la valeur de type générale.
     *
     * @return Valeur de type générale
     */
    public T getValue() {

        return value;
    }

    /**
     * Définir la valeur de type générale.
     *
     * @param value Valeur de type générale
     */
    public void setValue(T value) {

        // Every set restarts the timer, even with the same value.
        this.refreshCreationDate();
        this.value = value;
    }
}
