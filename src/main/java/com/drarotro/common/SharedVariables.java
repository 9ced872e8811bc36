package com.drarotro.common;

import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.common.utils.Configuration;
import com.drarotro.common.utils.MongoUtil;
import com.drarotro.easycapture.core.dao.licence.LicencesInfoDAO;
import com.drarotro.easycapture.core.dao.licence.mongoImpl.LicencesInfoDAOmongoImpl;
import com.drarotro.easycapture.core.model.licence.ClientRegistred;
import com.drarotro.easycapture.core.model.licence.LicencesInfo;
import com.drarotro.easycapture.core.model.process.ProcessingFileInError;
import com.drarotro.easycapture.core.model.users.User;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Observable;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.spec.SecretKeySpec;

import play.Logger;

/**
 * This class is a singleton for all Shared variable between multiple Threads.
 */
public class SharedVariables extends Observable {

    private static SharedVariables instance = null;
    private LicencesInfoDAO licenceDAO;
    public static final String DMS_CONFIG_MANUAL_SCAN = "DMS_CONFIG_MANUAL_SCAN";
    public static final String DMS_CONFIG_AUTO_SCAN = "DMS_CONFIG_AUTO_SCAN";
    public static final String DMS_CONFIG_UPDATED = "DMS_CONFIG_UPDATED";
    public static final String BUYER_ADDED = "BUYER_ADDED";
    public static final String BUYER_REMOVED = "BUYER_REMOVED";
    public static final String MAX_NB_DOCUMET_RESET = "MAX_NB_DOCUMET_RESET";
    private static final String LOW_AUTH_CLIENTID = "LOW_CAPTURE_CLIENTID_AAA2016OB";

    // variable making
    private static List<ClientRegistred> clientsRegistered = new ArrayList<ClientRegistred>();
    private static List<ClientRegistred> clientsIDGenerated = new ArrayList<ClientRegistred>();
    //a variable that will shared a value that must not be reinterpreter in the same time.
    private static List<String> pathsProcessingFiles = new ArrayList<String>();

    private static List<String> fileProcessingToThumbnail = new ArrayList<String>();

    // list of files that have flew in errors during processing.
    private static List<ProcessingFileInError> processingFileInErrors = new ArrayList<>();

    //Object locks
    private static final Object lockClientsRegistered = new Object();
    private static final Object lockClientsGenerated = new Object();
    private static final Object lockPathsProcessingFiles = new Object();
    private static final Object lockPathsProcessingToThumbnail = new Object();
    private static final Object lockProcessingFileInErrors = new Object();

    private String uidcomputer;
    private MongoDBStatus mongodbStatus;

    private OBCrypto crypto;
    private OBCrypto dataCrypto;
    private static final String AES = "PLACEHOLDER_KEY1";
    private static final String DATA_AES = "PLACEHOLDER_KEY2";
    private static final String CRYPTED_MESSAGE_SEPARATOR = "::";
    
    /**
     * deciaml informations
     */
    private String decimalFormat;
    private int nbDecimal = -1;
    private double decimalAcceptableGap = -1;
    
    /**
     * 64 bit jvm
     */
    private boolean jvm64 = false;

    private SharedVariables() {
        mongodbStatus = MongoDBStatus.UNKNOWN;
        licenceDAO = null;
        crypto = new OBCrypto(new SecretKeySpec(AES.getBytes(), "AES"));
        dataCrypto = new OBCrypto(new SecretKeySpec(DATA_AES.getBytes(), "AES"));
    }

    public static SharedVariables getInstance() {
        synchronized (SharedVariables.class) {
            if (instance == null) {
                instance = new SharedVariables();
            }
        }
        return instance;
    }

    private LicencesInfoDAO getLicenceDAO() {
        if (licenceDAO == null) {
            try {
                licenceDAO = new LicencesInfoDAOmongoImpl(MongoUtil.getAppMongoDatabase());
            } catch (Exception e) {
                Logger.error("Get licences Info from MongoDB", e);
            }
        }
        return licenceDAO;
    }

    /**
     * Remove generate clientsID, it is used when a client must be removed.
     *
     * @param pIDToRemove
     * @return true if it have been remove
     */
    private boolean removeClientIDGenerated(String pIDToRemove) {
        synchronized (lockClientsGenerated) {
            try {
                // very important step, it is possible that the ID requested, has expiered
                if (clientsIDGenerated == null || clientsIDGenerated.isEmpty()) {
                    return false;
                }
                List<ClientRegistred> clList = clientsIDGenerated.stream().filter(c -> c.getID().equals(pIDToRemove)).collect(Collectors.toList());
                if (clList == null || clList.isEmpty()) {
                    // it seems the ID was nos in the registerd list.
                    return false;
                }
                clList.forEach(clientsIDGenerated::remove);
                return true;
            } catch (Exception e) {
                Logger.error("Can not remove generated client ID :" + pIDToRemove, e);
                return false;
            }
        }
    }

    /**
     * check if the pID exists in the list of generation ClientID.
     *
     * @param pID
     * @return true if this clientIDgenerated does exist
     */
    private boolean clientsIDGeneratedContains(String pID) {
        synchronized (lockClientsGenerated) {
            return clientsIDGenerated != null && clientsIDGenerated.stream().anyMatch(c -> c.getID().equals(pID));
        }
    }

    /**
     * check wether the clientID provided corresponds to one ID already
     * generated.
     *
     * @param pClientID
     * @return return true if ID is OK
     */
    private boolean checkClientID(String pClientID) {
        if (pClientID == null || pClientID.isEmpty()) {
            return false;
        }
        if (pClientID.equals(LOW_AUTH_CLIENTID)) {
            return false;
        } else {
            return clientsIDGeneratedContains(pClientID);
        }
    }

    // decrypt the ClientId and verify if the user and password are correct
    public boolean decryptAndVerifyClientID(String clientID, User user) {
        if (user == null || !checkClientID(clientID)) {
            return false;
        }
        //decrypt the clientID
        String decryptID = crypto.decrypt(clientID);
        if (decryptID == null || decryptID.isEmpty()) {
            return false;
        }
        String[] splitted = decryptID.split(CRYPTED_MESSAGE_SEPARATOR);
        return splitted.length == 5
                // test each value
                && splitted[1].equals(user.getLogin())
                && splitted[2].equals(user.getPassword());
    }

    /**
     * Generate new ClientID, this id that will allows to get a user, and a
     * authorisation
     *
     * @param user
     * @param contextId
     * @return a new id that represent the user
     */
    public String getGeneratedID(User user, OBContext contextId) {
        if (user == null) {
            return null;
        }
        synchronized (lockClientsGenerated) {
            // creation of ID
            String stringToEncrypt = getStringToEncrypt(user, contextId);

            // encryt it
            String clientID = crypto.encrypt(stringToEncrypt);
            if (clientID == null || clientID.isEmpty()) {
                return null;
            }

            // if new ID add it to the list
            if (clientsIDGenerated == null) {
                clientsIDGenerated = new ArrayList<>();
            }
            cleanClientRegistered();
            if (!clientsIDGeneratedContains(clientID)) {
                clientsIDGenerated.add(new ClientRegistred(clientID));
            } else {
                // it is the ID already registered, just resset Date
                clientsIDGenerated.stream().filter(c -> c.getID().equals(clientID)).forEach(ClientRegistred::resetRegisterDate);
            }
            return clientID;
        }
    }

    private String getStringToEncrypt(User user, OBContext contextId) {
        String stringToEncrypt = "C4PttuUUuRe" + CRYPTED_MESSAGE_SEPARATOR + user.getLogin() + CRYPTED_MESSAGE_SEPARATOR + user.getPassword();
        switch (contextId) {
            case UNIQUE_ID:
                stringToEncrypt += CRYPTED_MESSAGE_SEPARATOR + UUID.randomUUID().toString();
                break;
            case WEBSERVICE:
                stringToEncrypt += CRYPTED_MESSAGE_SEPARATOR + "WSCAPTURE_NOHACKPOSSIBLE";
                break;
            default:
                stringToEncrypt += CRYPTED_MESSAGE_SEPARATOR + UUID.randomUUID().toString();
                break;
        }
        stringToEncrypt += CRYPTED_MESSAGE_SEPARATOR + "--Booeom";
        return stringToEncrypt;
    }

    public boolean unregistredClient(String pClientID) {
        //1 test is a generated ID, outside lockClientsRegistered: getGeneratedID takes the two locks
        // in the other order
        removeClientIDGenerated(pClientID);
        synchronized (lockClientsRegistered) {
            try {
                // 2 remove Client
                if (clientsRegistered == null || clientsRegistered.isEmpty()) {
                    return false;
                }
                List<ClientRegistred> clList = clientsRegistered.stream().filter(c -> c.getID().equals(pClientID)).collect(Collectors.toList());
                if (clList == null || clList.isEmpty()) {
                    return false;
                }
                clList.forEach(clientsRegistered::remove);
                return true;
            } catch (Exception e) {
                Logger.error("Can not unregistered Client : " + pClientID, e);
                return false;
            }
        }
    }

    /**
     * tests thoses in order : 1 - need Licences 2 - if the client is already
     * registered reset its date 3 - else increase the number of connection
     *
     * @param pClientID
     * @param pConsoleID
     * @param pUser
     * @return LicenceResult, INVALID_LICENCE if error
     */
    public LicenceResult increaseNbClient(String pClientID, String pConsoleID, User pUser) {
        synchronized (lockClientsRegistered) {
            try {
                // 1 get LIcence
                LicencesInfoDAO licencesInfoDAO = getLicenceDAO();
                if (licencesInfoDAO != null) {
                    LicencesInfo licencesInfo = licencesInfoDAO.getLicencesInfo();
                    if (licencesInfo == null) {
                        return LicenceResult.NO_LICENCE;
                    }
                    if (!licencesInfo.checkIsValid() || !licencesInfo.hasOneLicenceValid()) {
                        return LicenceResult.INVALID_LICENCE;
                    }
                    // 2 test if our user already exists
                    List<ClientRegistred> clList = clientsRegistered.stream().filter(c -> c.getID().equals(pClientID)).collect(Collectors.toList());
                    if (clList != null && !clList.isEmpty()) {
                        // it seems our client already exist it's easy juste increase it's date
                        clList.forEach(ClientRegistred::resetRegisterDate);
                        return LicenceResult.OK;
                    } else {
                        // Ok it is a new user if there is enought place register it
                        if (clientsRegistered.size() < licencesInfo.getMaxConsole()) {
                            // we have enought place
                            clientsRegistered.add(new ClientRegistred(pClientID, pConsoleID, pUser));
                            return LicenceResult.OK;
                        } else {
                            // not enought place
                            return LicenceResult.TOO_MANY_CONNECTION;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("Can not get Licenses Information", e);
            }
            return LicenceResult.INVALID_LICENCE;
        }
    }

    /**
     * Try to find a user already associated with this client.
     *
     * @param pClientID
     * @param pConsoleID
     * @return User or null if no one is registred.
     */
    public User getUserAlreadyConnected(String pClientID, String pConsoleID) {
        if (pClientID != null && pConsoleID != null && clientsRegistered != null) {
            synchronized (lockClientsRegistered) {
                // get the first connected user
                return clientsRegistered.stream().filter(c -> pClientID.equals(c.getID()) && pConsoleID.equals(c.getConsoleID()) && c.getUser() != null).map(ClientRegistred::getUser).findFirst().orElse(null);
            }
        }
        return null;
    }

    // remove client old of 10 mn 
    public static void cleanClientRegistered() {
        synchronized (lockClientsRegistered) {
            Calendar today = new GregorianCalendar();
            List<ClientRegistred> clToRemove = new ArrayList<ClientRegistred>();
            if (clientsRegistered == null) {
                clientsRegistered = new ArrayList<>();
            }
            for (ClientRegistred cl : clientsRegistered) {
                Calendar calendar = cl.getRegisterDate();
                calendar.add(Calendar.MINUTE, 10);
                if (calendar.before(today)) {
                    clToRemove.add(cl);
                }
            }
            // fix generated ID for this too
            if (clientsIDGenerated == null) {
                clientsIDGenerated = new ArrayList<>();
            }
            for (ClientRegistred cl : clientsIDGenerated) {
                Calendar calendar = cl.getRegisterDate();
                calendar.add(Calendar.MINUTE, 10);
                if (calendar.before(today)) {
                    clToRemove.add(cl);
                }
            }
            if (!clToRemove.isEmpty()) {
                clientsRegistered.removeAll(clToRemove);
                clientsIDGenerated.removeAll(clToRemove);
            }
        }
    }

    public void notifyObserversByUs(Object arg) {
        setChanged();
        notifyObservers(arg);
    }

    public boolean tryToRegisterProcessingFile(String pFile) {
        synchronized (lockPathsProcessingFiles) {
            if (!pathsProcessingFiles.contains(pFile)) {
                pathsProcessingFiles.add(pFile);
                return true;
            } else {
                return false;
            }
        }
    }

    public void unRegisterProcessingFile(String pFile) {
        synchronized (lockPathsProcessingFiles) {
            pathsProcessingFiles.remove(pFile);
        }
    }

    public int getNbProcessingFile() {
        synchronized (lockPathsProcessingFiles) {
            return pathsProcessingFiles.size();
        }
    }

    /**
     * @return the mongodbStatus
     */
    public MongoDBStatus getMongodbStatus() {
        return mongodbStatus;
    }

    /**
     * @param mongodbStatus the mongodbStatus to set
     */
    public void setMongodbStatus(MongoDBStatus mongodbStatus) {
        this.mongodbStatus = mongodbStatus;
    }

    /**
     * @return the uidcomputer
     */
    public String getUidcomputer() {
        return uidcomputer;
    }

    /**
     * @param uidcomputer the uidcomputer to set
     */
    public void setUidcomputer(String uidcomputer) {
        this.uidcomputer = uidcomputer;
    }

    public boolean tryToRegisterFileProcessingToThumbnail(String pFile) {
        synchronized (lockPathsProcessingToThumbnail) {
            if (!fileProcessingToThumbnail.contains(pFile)) {
                fileProcessingToThumbnail.add(pFile);
                return true;
            } else {
                return false;
            }
        }
    }

    public void unRegisterFileProcessingToThumbnail(String pFileProcessed) {
        synchronized (lockPathsProcessingToThumbnail) {
            fileProcessingToThumbnail.remove(pFileProcessed);
        }
    }

    /**
     * @return the clientsRegistered
     */
    public static List<ClientRegistred> getClientsRegistered() {
        return clientsRegistered;
    }

    /**
     * Decrypt the clientID and return the User which is asigned to the ClientID
     *
     * @param pClientID
     * @return a user asigned by the clientID
     */
    public User decryptClientID(String pClientID) {
        if (pClientID == null || !checkClientID(pClientID)) {
            return null;
        }
        //decrypt the clientID
        String decryptID = crypto.decrypt(pClientID);
        if (decryptID == null) {
            return null;
        }
        String[] splitted = decryptID.split(CRYPTED_MESSAGE_SEPARATOR);
        if (splitted.length == 5) {
            String username = splitted[1];
            String mdp = splitted[2];
            if (username != null && mdp != null) {
                return new User(username, mdp);
            }
        }
        return null;
    }

    public void registerProcessingFileInErrors(ProcessingFileInError pFile) {
        synchronized (lockProcessingFileInErrors) {
            //remove old version of it.            
            processingFileInErrors.removeIf(p -> p.isSamePath(pFile.getSourcePath()));
            // renew processingFile in error
            processingFileInErrors.add(pFile);
        }
    }

    public void unRegisterProcessingFileInErrors(ProcessingFileInError pFile) {
        synchronized (lockProcessingFileInErrors) {
            //remove old version of it.            
            processingFileInErrors.removeIf(p -> p.isSamePath(pFile.getSourcePath()));
        }
    }

    public List<ProcessingFileInError> getProcessingFileInErrors() {
        List<ProcessingFileInError> actualProcessingFileInErrors = new ArrayList<>();
        // copy the list
        synchronized (lockProcessingFileInErrors) {
            actualProcessingFileInErrors.addAll(processingFileInErrors);
        }
        return actualProcessingFileInErrors;
    }

    public ProcessingFileInError getProcessingFileInErrorByPath(String pPath) {
        ProcessingFileInError processingFileInError = null;
        synchronized (lockProcessingFileInErrors) {
            for (ProcessingFileInError fileInError : processingFileInErrors) {
                if (fileInError.isSamePath(pPath)) {
                    processingFileInError = fileInError;
                }
            }
        }
        return processingFileInError;
    }

    /**
     * @return the dataCrypto
     */
    public OBCrypto getDataCrypto() {
        return dataCrypto;
    }

    public void initNbDecimal(Configuration conf) {
        nbDecimal = conf.getInt(Configuration.KEY_NUMBER_NB_DECIMAL, 2);
    }

    public String getDecimalFormat() {
        if (decimalFormat != null) {
            return decimalFormat;
        }
        StringBuilder result = new StringBuilder("0");
        if (nbDecimal > 0) {
            result.append(".");
            for (int i = 0; i < nbDecimal; i++) {
                result.append("0");
            }
        }
        decimalFormat = result.toString();
        return decimalFormat;
    }

    public double getDecimalAcceptableGap() {
        if (decimalAcceptableGap > 0) {
            return decimalAcceptableGap;
        }
        decimalAcceptableGap = getDecimalAcceptableGap(nbDecimal);
        return decimalAcceptableGap;
    }

    /**
     * return an acceptable gap for a given number. The number of decimal
     * represent an accuracy of the number of decimal. For instance if you have
     * 2 decimal and you want to know if a number equals to another with an
     * acceptable gap corresponding to your number of decimal it is the function
     * to use.
     *
     * @param pNbDecimal
     * @return an acceptable gap only for stricly positiv number of decimal else 1.
     */
    public static double getDecimalAcceptableGap(int pNbDecimal) {
        double acceptableGap = 1;
        if (pNbDecimal > 0) {
            acceptableGap = new BigDecimal("0.1").pow(pNbDecimal).doubleValue();
        }
        return acceptableGap;
    }

    /**
     * @return the nbDecimal
     */
    public int getNbDecimal() {
        return nbDecimal;
    }

    /**
     * @return the jvm64
     */
    public boolean isJvm64() {
        return jvm64;
    }

    /**
     * @param jvm64 the jvm64 to set
     */
    public void setJvm64(boolean jvm64) {
        this.jvm64 = jvm64;
    }

}
