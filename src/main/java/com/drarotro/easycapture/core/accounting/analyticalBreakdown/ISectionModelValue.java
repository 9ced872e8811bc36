package com.drarotro.easycapture.core.accounting.analyticalBreakdown;

/**
 * Represent all methode used to udpdate the value of an object.
 */
public interface ISectionModelValue {

    double getValue();

    /**
     * Tells how getValue is read for a section model.
     */
    enum TYPEVALUE {

        PERCENT // value is in percent
        , UNIT // value is in currency

        , REST;// represent what is lacking or too much on the line

    }

    TYPEVALUE getTypeValue();
}
