/*
 * Connection settings for a DMS, persisted by Jongo with the id as the MongoDB _id. The settings
 * also hold two lists keyed by DocumentType: CaptureToDMS entries and DMSType entries. The add
 * methods replace every existing entry of the incoming document type. crypt and unCrypt switch the
 * password between plain and encrypted form in place, and the crypted flag records which form is
 * stored. hashCode is derived from the JSON form of the whole object.
 */
package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.template.DocumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

import play.libs.Json;

@SuppressWarnings("unused")
public class DMSConfig {
    /**
     * Together these annotations make Jongo store this String as the document's ObjectId _id. The
     * JSON constructor reads it from "_id".
     */
    @MongoObjectId
    @MongoId
    private String id;

    private boolean canValidate;
    private String address;
    private String protocol;
    private String port;
    private List<CaptureToDMS> captureToDMSes;

    private List<DMSType> dmsType;
    private String login;
    private String password;
    private boolean autoScan = false;

    /**
     * True while password holds the encrypted form. crypt and unCrypt check it so that repeated
     * calls neither encrypt twice nor decrypt plain text.
     */
    private boolean crypted = false;

    @JsonCreator
    public DMSConfig(@JsonProperty("_id") String id,
                     @JsonProperty("canValidate") boolean canValidate,
                     @JsonProperty("address") String address,
                     @JsonProperty("protocol") String protocol,
                     @JsonProperty("port") String port,
                     @JsonProperty("captureToDMSes") List<CaptureToDMS> captureToDMSes,
                     @JsonProperty("dmsType") List<DMSType> dmsType,
                     @JsonProperty("login") String login,
                     @JsonProperty("password") String password,
                     @JsonProperty("autoScan") boolean autoScan,
                     @JsonProperty("crypted") boolean pCrypted) {
        this.id = id;
        this.canValidate = canValidate;
        this.address = address;
        this.protocol = protocol;
        this.port = port;
        this.captureToDMSes = captureToDMSes;
        this.dmsType = dmsType;
        this.login = login;
        this.password = password;
        this.autoScan = autoScan;
        this.crypted = pCrypted;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DMSConfig() {
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isCanValidate() {
        return canValidate;
    }

    public void setCanValidate(boolean canValidate) {
        this.canValidate = canValidate;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public List<CaptureToDMS> getCaptureToDMSes() {
        return captureToDMSes;
    }

    /**
     * Replaces the list with a filtered copy that lacks every entry of the given type. A null list
     * stays null.
     */
    public void resetCaptureToDMSes(DocumentType type) {
        if (getCaptureToDMSes() != null) {
            setCaptureToDMSes(getCaptureToDMSes().stream().filter(c -> !c.getDocType().equals(type)).collect(Collectors.toList()));
        }
    }

    /**
     * Replaces one document type's entries with the given batch, taking the type from the first
     * element only. For example, existing [A1, B1] plus [A2, A3] gives [B1, A2, A3]. Older entries
     * of other types in the batch are kept. The list is created even when the batch is null or
     * empty.
     */
    public void addCaptureToDMSes(List<CaptureToDMS> pCaptureDMS) {
        if (getCaptureToDMSes() == null) {
            setCaptureToDMSes(new ArrayList<>());
        }
        if (pCaptureDMS == null || pCaptureDMS.isEmpty()) {
            return;
        }
        resetCaptureToDMSes(pCaptureDMS.get(0).getDocType());
        getCaptureToDMSes().addAll(pCaptureDMS);
    }

    public void setCaptureToDMSes(List<CaptureToDMS> captureToDMSes) {
        this.captureToDMSes = captureToDMSes;
    }

    public List<DMSType> getDmsType() {
        return dmsType;
    }

    /**
     * Linear scan returning the first entry for the type, or null when the list is null or holds
     * none.
     */
    public DMSType getDmsTypeByType(DocumentType type) {
        if (dmsType != null) {
            for (DMSType dms : dmsType) {
                if (dms.getDocType().equals(type)) {
                    return dms;
                }
            }
        }
        return null;
    }

    /**
     * Upsert by document type: drops entries of pdmsType's type, then appends pdmsType. For
     * example, [A, B] plus A' gives [B, A'].
     */
    public void addDmsType(DMSType pdmsType) {
        if (dmsType == null) {
            dmsType = new ArrayList<>();
        }
        dmsType = dmsType.stream().filter(d -> !d.getDocType().equals(pdmsType.getDocType())).collect(Collectors.toList());
        dmsType.add(pdmsType);
    }

    public void setDmsType(List<DMSType> dmsType) {
        this.dmsType = dmsType;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public boolean getAutoScan() {
        return autoScan;
    }

    public void setAutoScan(boolean autoScan) {
        this.autoScan = autoScan;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getCrypted() {
        return crypted;
    }

    public void setCrypted(boolean crypted) {
        this.crypted = crypted;
    }

    /**
     * Encrypts only when the stored password is still plain, so a second call changes nothing. The
     * cipher text comes from OBCrypto.
     */
    public void crypt(OBCrypto obCrypto) {
        if (crypted) {
            return;
        }
        password = obCrypto.encrypt(password);
        crypted = true;
    }

    /**
     * Inverse of crypt: decrypts only when the flag marks the password as encrypted, then records
     * the plain form.
     */
    public void unCrypt(OBCrypto obCrypto) {
        if (!crypted) {
            return;
        }
        password = obCrypto.decrypt(password);
        crypted = false;
    }

    /**
     * Hashes the Play Json serialization, so any serialized field, including password and crypted,
     * changes the hash.
     */
    @Override
    public int hashCode() {
        return Json.toJson(this).toString().hashCode();
    }
}
