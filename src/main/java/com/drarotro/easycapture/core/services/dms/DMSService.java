/*
 * Talks to a remote document management system over HTTP with Play's WS client. It uploads
 * captured documents with their index values, downloads stored PDFs and turns one page into a PNG,
 * reads document types, metadata and users, and lists, creates, renames, moves and deletes items.
 * Every request is built on the base URL of the active DMS config, uses basic auth, and blocks for
 * at most the configured send timeout. Failures are logged and returned as null, false, an empty
 * list or a FAILED output on the bean, and most of them force a new connection check that
 * refreshes a cached status. initDMSConfig installs the active config; saveDMSConfig stores it
 * encrypted and reinstalls it, and getDBDMSConfig reads it back decrypted.
 */
package com.drarotro.easycapture.core.services.dms;

import akka.stream.javadsl.FileIO;
import akka.stream.javadsl.Source;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.drarotro.common.tools.pictures.PictConvertEngine;
import com.drarotro.common.tools.pictures.PictConvertEngineImpl;
import com.drarotro.common.utils.Configuration;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.common.utils.OBFileUtil;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.expirables.ExpirableBool;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.output.ForbiddenCharProcess;
import com.drarotro.easycapture.core.model.output.dms.CaptureToDMS;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.output.dms.DMSItem;
import com.drarotro.easycapture.core.model.output.dms.DMSType;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.template.DocumentType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.joda.time.Duration;
import org.w3c.dom.Document;

import play.Logger;
import play.libs.ws.WSClient;
import play.libs.ws.WSRequest;
import play.libs.ws.WSResponse;
import play.mvc.Http;

/**
 * Holds the cached connection status and the hash of the installed config. Every remote call waits
 * synchronously on its CompletionStage, so callers block for up to timeoutSend milliseconds per
 * request.
 */
public class DMSService extends IDMSService
{
    private final Configuration conf;
    private final WSClient wSClient;
    private final MessagesI18n messagesI18n;
    private final LogService logService;
    /**
     * Milliseconds to wait for any DMS response, not only document sends. It is read once in the
     * constructor, with a default of 40000.
     */
    private final int timeoutSend;
    /**
     * Read from configuration with a default of 10 and only handed out through
     * getMaxItemsBulkOperation. Nothing in this class splits work by it.
     */
    private final int maxItemsOfBulkOperation;
    private final AppInformationDAO appInformationDAO;
    private final DMSConfigDAO dmsConfigDAO;

    /**
     * Last known reachability of the DMS, kept for a configurable duration (default 3600000 ms,
     * one hour). Only a true value is served from the cache; see checkConnexion.
     */
    private final ExpirableBool connectionStatus;
    /**
     * Hash of the config last passed through initDMSConfig; -1 means none has been installed yet.
     * A null config hashes to 0, so installing null still counts as installed.
     */
    private int hashDMSConfig=-1;

    @Inject
    public DMSService(Configuration configuration, WSClient pWSClient, MessagesI18n pMessagesI18n, LogService pLogService, AppInformationDAO pAppInformationDAO, DMSConfigDAO pDmsConfigDAO)
    {
        // Joda Duration takes milliseconds here, and the cache starts as false, so the first
        // checkConnexion call always makes a request.
        connectionStatus = new ExpirableBool(false,new Duration(configuration.getInt(Configuration.KEY_DMS_CACHE_CONNECTION_STATUS, 3600000)));
        conf = configuration;
        wSClient = pWSClient;
        timeoutSend=conf.getInt(Configuration.KEY_DMS_SENDDOCUMENT_TIMEOUT, 40000);
        maxItemsOfBulkOperation=conf.getInt(Configuration.KEY_DMS_BULKOPERATIONS_MAXITEMS, 10);
        messagesI18n = pMessagesI18n;
        logService = pLogService;
        appInformationDAO = pAppInformationDAO;
        dmsConfigDAO = pDmsConfigDAO;
    }

    @Override
    public void initDMSConfig(DMSConfig dmsConfig){

        // The config is reinstalled and the connection re-tested only when its hashCode changes.
        // Calling this again with an equal config does nothing, so repeated calls are cheap.
        int newHashDMSConfig = getDMSConfigHashCode(dmsConfig);
        if(hashDMSConfig == -1 || hashDMSConfig != newHashDMSConfig){
            hashDMSConfig = newHashDMSConfig;
            setDmsConfig(dmsConfig);
            // Forces a real request so the cached status matches the new server and credentials
            // instead of the old ones.
            checkConnexion(true);
        }
    }

    private int getDMSConfigHashCode(DMSConfig dmsConfig){
        if(dmsConfig != null)
            return dmsConfig.hashCode();
        return 0;
    }

    /**
     * Returns the SHA-1 of the whole file content, read into memory at once. On a read error it
     * returns "", and sendFileToDMS then leaves out the checksum headers.
     */
    private String getDocumentHash(File pFile)
    {
        try {
            return DataUtil.generateSHA1FromBytes(Files.readAllBytes(pFile.toPath()));
        } catch (IOException e) {
            Logger.error("cannot generate document hash for DMS", e);
            return "";
        }
    }

    /**
     * Sends a document on the File System to the DMS, generating an associated DMS ID,
     * or updates the existing DMS document if the bean already has a DMS ID.
     * On Failure sets the DocumentBean's output to a FAILED DMS output
     * @param fileTemp the File to send (its checksum is sent along with it)
     * @param bean the DocumentBean to get the Id from
     * @param listMetadatasValue index values keyed by capture field id (CaptureToDMS.getIdCaptureField)
     * @return true if sent, false otherwise
     */
    @Override
    public boolean sendFileToDMS(java.io.File fileTemp, DocumentBean bean, Map<String, String> listMetadatasValue )
    {
        // The bean's current DMS id decides the mode. With an id, the call updates that document
        // at /ws/v2/document/{id}, and no file or placement parts are sent. Without an id, it
        // creates a new document.
        boolean isUpdate=false;
        String idDMSDocument=null;
        //On vérifie si le bean a déjà un ID DMS (update)
        if(bean.getDMSOutput() != null && bean.getDMSOutput().getIdDMSDocument() != null && !bean.getDMSOutput().getIdDMSDocument().isEmpty()) {
            isUpdate=true;
            idDMSDocument = bean.getDMSOutput().getIdDMSDocument();
        }
        // Without a config nothing is sent, and the bean is marked FAILED with whatever id it
        // already had.
        DMSConfig dmsConfig=getDmsConfig();
        if(dmsConfig==null){
            Logger.error("DMS not configured");
            bean.setOutput(new DocumentOutputDMS("DMS", DocumentOutput.STATE.FAILED,idDMSDocument));
            return false;
        }
        try {
            String documentHash="";
            String server="/ws/v2/document";
            if(isUpdate)
                server+="/"+bean.getDMSOutput().getIdDMSDocument();
            ArrayList<Http.MultipartFormData.Part> parts = new ArrayList<>();
            // On creation the file part is declared as text/plain whatever the file is, and the
            // document is named after the bean id. If fileTemp is null, a document is still
            // created with no content and no checksum headers.
            if(!isUpdate){
                if(fileTemp!=null) {
                    parts.add(new Http.MultipartFormData.FilePart<>("file", fileTemp.getName(), "text/plain",FileIO.fromFile(fileTemp)));
                    documentHash=getDocumentHash(fileTemp);
                }
                //On envoie toujours à la racine
                parts.add(new Http.MultipartFormData.DataPart("idParentFolder","1"));
                parts.add(new Http.MultipartFormData.DataPart("path",""));
                parts.add(new Http.MultipartFormData.DataPart("name",bean.getId()));

            }
            //On récupère l'ID du type par rapport au Document type
            DMSType dmsType=dmsConfig.getDmsTypeByType(bean.getDocumentType());
            if(dmsType!=null){
                parts.add(new Http.MultipartFormData.DataPart("type",dmsType.getIdType()));
            }


            //On boucle sur les Metadatas pour les envoyer
            List<CaptureToDMS> captureToDMSes=dmsConfig.getCaptureToDMSes();
            if(captureToDMSes!=null){
                for(CaptureToDMS metadata:captureToDMSes) {
                    // Mappings without a DMS metadata id, or belonging to another DocumentType,
                    // are skipped. The type match uses reference equality.
                    if(metadata.getIdDMSMetadata()==null || metadata.getDocType()!=bean.getDocumentType())
                        continue;
                    // Only metadata of the document's type whose capture field has a value in the
                    // map are sent. The field key is the bare DMS metadata id on creation and
                    // "metadatas[id]" on update. For example id "12" becomes "metadatas[12]".
                    if(listMetadatasValue.containsKey(metadata.getIdCaptureField())){
                        String keyArray=metadata.getIdDMSMetadata();
                        if(isUpdate)
                            keyArray="metadatas["+metadata.getIdDMSMetadata()+"]";
                        parts.add(new Http.MultipartFormData.DataPart(keyArray,listMetadatasValue.get(metadata.getIdCaptureField())));
                    }
                }
            }

            //On envoie en POST à DMSDocument
            WSRequest dmsRequest = getDMSRequest(server);
            // The checksum headers go out only when a hash was computed, which means only on
            // creation with a readable file.
            if(!documentHash.isEmpty()){
                dmsRequest.addHeader("OB-CHECKSUM", documentHash);
                dmsRequest.addHeader("OB-CHECKSUM-ALGO", "sha1");
            }

            CompletionStage<WSResponse> completionStage = dmsRequest.post(Source.from(parts));
            // Blocks for up to timeoutSend ms. If it runs out, the TimeoutException branch marks
            // the bean FAILED.
            WSResponse responsePortal=completionStage.toCompletableFuture().get(timeoutSend, TimeUnit.MILLISECONDS);

            // Both 200 and 201 count as success. Only creation reads the new id from the response;
            // an update keeps the id it already had.
            if(responsePortal.getStatus() == 200 || responsePortal.getStatus() == 201) {
                Logger.info(" DMS Send success =====> " + responsePortal.getBody());
                if(!isUpdate)
                    idDMSDocument=extractIDDMS(responsePortal); //Récupère l'ID du document créé dans le DMS, je reset l'output pour y ajouter cet ID
                bean.setOutput(new DocumentOutputDMS("DMS", DocumentOutput.STATE.SENT,idDMSDocument));
                return true;
            }
            Logger.error("DMS Send Fail  =====> " + responsePortal.getStatus()+" message :"+responsePortal.getBody());
            // A failed creation records a null id, so the next call tries to create the document
            // again instead of updating it.
            bean.setOutput(new DocumentOutputDMS("DMS", DocumentOutput.STATE.FAILED, idDMSDocument));
            // A failed send forces a new connection check, so the cached status goes false if the
            // server is down.
            checkConnexion(true);
        } catch(TimeoutException e){
            Logger.error("Timeout when attempting to send document to DMS. Actual Timeout: " + timeoutSend + " ms",e);
            bean.setOutput(new DocumentOutputDMS("DMS", DocumentOutput.STATE.FAILED, idDMSDocument));
            checkConnexion(true);
        } catch (Exception e) {
            Logger.error("Error sending document to DMS",e);
            bean.setOutput(new DocumentOutputDMS("DMS", DocumentOutput.STATE.FAILED, idDMSDocument));
            checkConnexion(true);
        }
        return false;
    }
    /**
     * Extract the DMS ID from the WSResponse headers
     * @param responsePortal WSRequest successful response from the DMS
     * @return the DMS ID
     */
    private String extractIDDMS(WSResponse responsePortal) {
        // All Content-Location values are joined with no separator, and the text after the last
        // slash is taken as the id. For example, "/ws/v2/document/42" gives "42". String.split
        // drops trailing empty strings, so "/folder/7/" gives "7".
        List<String> headerContentLocation=responsePortal.getHeaderValues("Content-Location");
        if(headerContentLocation!=null && !headerContentLocation.isEmpty()) {
            String[] splitResponseLocation = String.join("", headerContentLocation).split("/");
            return splitResponseLocation[splitResponseLocation.length - 1];
        }
        return null;
    }

    /**
     * @return si la connexion au DMS est bonne
     */
    @Override
    public boolean checkConnexion(){
       // Uses the cache. A cached true is served until it expires, while a false leads to a new
       // request on every call.
       return checkConnexion(false);
    }

    public boolean checkConnexion(boolean pForceRefresh){
        // The cache is skipped when forced, when it has expired, or when the last result was
        // false. Only a fresh, positive status avoids the network.
        if(!pForceRefresh && !connectionStatus.isWasted() && connectionStatus.getValue()){
            return connectionStatus.getValue();
        }
        // The result of the request, true or false, is stored and restarts the cache duration.
        connectionStatus.setValue(checkConnexionRequest());
        return connectionStatus.getValue();
    }

    private boolean checkConnexionRequest() {
        if(getDmsConfig() == null)
            return false;
        try {
            // GET /ws/v2/version with the config's credentials. Only status 200 counts as
            // connected; any exception, including a timeout, gives false.
            return getWSV2DMSRequest("version").get().thenApplyAsync(response ->{ return response.getStatus()==200;}).toCompletableFuture().get(timeoutSend, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Logger.error("DMS check connection error",e);
        }
        return false;
    }


    @Override
    public DocumentFile getPageImg(DocumentBean bean, String page) throws Exception {
        File pdf=null;
        List<File> pngImages=null;
        DocumentFile docFile=null;
        InputStream in=null;
        try{
            // page is a zero-based index matched against the loop counter, so "0" is the first
            // page. A non-numeric value throws NumberFormatException, which goes through the catch
            // cleanup and is rethrown.
            int pagei=0;
            pagei=Integer.parseInt(page);

            // A bean that has never been sent to the DMS has no remote file, so null is returned
            // without any request.
            if(bean.getDMSOutput()==null || bean.getDMSOutput().getIdDMSDocument()==null|| bean.getDMSOutput().getIdDMSDocument().equals(""))
                return docFile;

            // Downloads the stored file into a temporary .pdf. The bean's filename is used as the
            // temp name, and null means the download failed.
            pdf = getFileFromDMS(bean.getDMSOutput().getIdDMSDocument(), bean.getFilename());
            if(pdf!=null){
                PictConvertEngine pictConverter = new PictConvertEngineImpl(conf);
                // The render resolution comes from configuration and defaults to 200 DPI.
                float imgDPI = conf.getFloat(Configuration.KEY_DPI_PDFTOIMAGE,200);

                pngImages = pictConverter.pdfToImages(pdf, imgDPI, true);
                // Walks the bean's recorded page count, not the number of rendered images. The
                // image at the requested index is kept, and every visited PNG is deleted right
                // after.
                for (int current = 0; current < bean.getNbPage(); current++) {
                    if (pngImages != null && pngImages.get(current) != null) {
                        if (current == pagei) {
                            DocumentFileInfo docFileInfo = new DocumentFileInfo(pngImages.get(current).getName(), pngImages.get(current).length());
                            docFileInfo.setContentType("image/png");
                            in = new FileInputStream(pngImages.get(current));
                            // The PNG stream is cloned into the DocumentFile before the file is
                            // deleted, so the returned content does not depend on the temp file.
                            // If no page matches, docFile stays null.
                            docFile = new DocumentFile("",DataUtil.cloneInputStream(in), docFileInfo);
                            in.close();
                        }
                        pngImages.get(current).delete();
                    }
                }
                // Removes rendered images the page loop did not reach, for example when the PDF
                // has more pages than the bean records.
                if (pngImages != null) {
                    pngImages.forEach(p -> {
                        if (p.exists()) p.delete();
                    });
                    pngImages.clear();
                }
                pdf.delete();
                return docFile;

            }else{
                return null;
            }
        } catch (Exception e) {
            // Error path: deletes every temp image, closes any open stream and deletes the PDF
            // before rethrowing the original exception to the caller.
            if (pngImages != null) {
                pngImages.forEach(p -> {
                    if (p.exists()) p.delete();
                });
                pngImages.clear();
            }
            if(in!=null)
                in.close();
            if (pdf != null) pdf.delete();
            Logger.error("Error in Image File Conversion: "+e.getMessage(), e);
            throw e;
        }

    }

    private String getDMSURL(){return  getDmsConfig().getProtocol()+getDmsConfig().getAddress()+":"+getDmsConfig().getPort();}
    /**
     * Uses the active config's credentials. Basic auth is the WS client's default scheme for
     * setAuth.
     */
    private WSRequest getDMSRequest(String url){ return getDMSRequest(url,getDmsConfig().getLogin(),getDmsConfig().getPassword());}
    private WSRequest getDMSRequest(String url,String pLogin,String pMdp){
        return  wSClient.url(getDMSURL()+url).setAuth(pLogin, pMdp);
    }
    private WSRequest getWSV2DMSRequest(String url){
        return getWSV2DMSRequest(url,getDmsConfig().getLogin(),getDmsConfig().getPassword());
    }
    private WSRequest getWSV2DMSRequest(String url, String pLogin, String pMdp){
        // Adds the /ws/v2/ API prefix. For example, "users" becomes {base}/ws/v2/users.
        return getDMSRequest("/ws/v2/"+url,pLogin,pMdp);
    }


    private Iterator<JsonNode> getDMSTypesAndMetadata() {
        try {
            // GET document/types. All nested "type" objects under "types" are gathered into a list
            // whose text form is a JSON array, and that text is parsed again so it can be
            // iterated. Any failure returns null and forces a connection check.
            CompletionStage<WSResponse> home = getWSV2DMSRequest("document/types").get();
            String response = home.toCompletableFuture().get(timeoutSend, TimeUnit.MILLISECONDS).asJson().findPath("types").findValues("type").toString();
            ObjectMapper mapper = new ObjectMapper();
            JsonNode json = mapper.readTree(response);
            return json.iterator();
        } catch (Exception e) {
            Logger.error("Unable to get DMS types and metadata", e);
            checkConnexion(true);
            return null;
        }
    }


    @Override
    public List<DMSType> getDMSTypes() {

        List<DMSType> dmsTypeList = new ArrayList<>();

        Iterator<JsonNode> jsoniterator = getDMSTypesAndMetadata();
        if(jsoniterator != null) {
            // DMSTypeList
            while (jsoniterator.hasNext()) {
                JsonNode jsonnode = jsoniterator.next();
                // Each type must have "name" and "id", or get returns null and asText throws.
                // DocumentType.EMPTY marks the type as not yet linked to a capture DocumentType.
                String name = jsonnode.get("name").asText();
                String id = jsonnode.get("id").asText();
                DMSType dmsType = new DMSType(id, name, DocumentType.EMPTY);
                dmsTypeList.add(dmsType);
            }
        }

        return dmsTypeList;
    }

    @Override
    public List<CaptureToDMS> getMetadatas(String idType, DocumentType docType) {

        List<CaptureToDMS> dmsTypeList = new ArrayList<>();

        Iterator<JsonNode> jsoniterator = getDMSTypesAndMetadata();
        if(jsoniterator != null) {
            // DMSTypeList
            while (jsoniterator.hasNext()) {
                JsonNode jsonnode = jsoniterator.next();
                // Only the type whose id equals idType is read; the loop stops after it. An
                // unknown idType gives an empty list.
                if (jsonnode.get("id").asText().equals(idType)) {
                    JsonNode jsonMetada = jsonnode.get("metadatas");
                    Iterator<JsonNode> jsoniterator2 = jsonMetada.iterator();
                    while (jsoniterator2.hasNext()) {
                        JsonNode temp = jsoniterator2.next();
                        String indexName = temp.findPath("metadata").get("name").asText();
                        String idPortal = temp.findPath("metadata").get("id").asText();
                        String type = temp.findPath("metadata").get("type").asText();
                        try {
                            // DMS type names are mapped to DocIndexType names: LIST and SUBLIST
                            // become VARCHAR, and INT becomes NUMERIC. Any other name must match
                            // an enum constant exactly, case included.
                            if ("LIST".equalsIgnoreCase(type) || "SUBLIST".equalsIgnoreCase(type))
                                type = "VARCHAR";
                            if ("INT".equalsIgnoreCase(type))
                                type = "NUMERIC";
                            dmsTypeList.add(new CaptureToDMS(idPortal, indexName, DocIndexType.valueOf(type), docType));
                        } catch (IllegalArgumentException e) {
                            Logger.warn("Can't add element of type:" + type, e);
                            dmsTypeList.add(new CaptureToDMS(idPortal, indexName, null, docType));
                        }
                    }
                    // eviter de parcourir l'ensemble de la liste DMSTypeList.
                    break;
                }
            }
        }

        return dmsTypeList;
    }

    /**
     * Creates a Type in the DMS
     * @param pName Name of the type to be created in the DMS
     * @return The DMS ID of the new type if it was created, null otherwise
     */
    @Override
    public String createType(String pName){
        try {
            // POST document/types?name=... with an empty body. The new id is read from the "type"
            // object in the JSON reply.
            CompletionStage<WSResponse> home = getWSV2DMSRequest("document/types").addQueryParameter("name",pName).post("");
            JsonNode typeJSON = home.toCompletableFuture().get(timeoutSend, TimeUnit.MILLISECONDS).asJson().findPath("type");
            // findPath returns a missing node rather than null when "type" is absent, so the
            // get("id") check is what turns such a reply into null.
            if(typeJSON != null && typeJSON.get("id") != null){
                return typeJSON.get("id").asText();
            }else{
                return null;
            }
        } catch (Exception e) {
            Logger.error("Unable to create \""+pName+"\" type", e);
            checkConnexion(true);
            return null;
        }

    }

    @Override
    public List<CaptureToDMS> pushMetadata(List<DocIndexExtractor> docIndexExtractors, DocumentType docType) {
        try {
            DMSType dmsType = getDmsConfig().getDmsTypeByType(docType);
            // Changes the caller's list. Because both are inserted at index 0, the result starts
            // with BUYER_INDEX, then THIRDPART_INDEX, then the original extractors. Each call adds
            // two more entries.
            docIndexExtractors.add(0,new DocIndexExtractorImpl("THIRDPART_INDEX", messagesI18n.getMessage("mapping.thirdPart.name"), DocIndexType.VARCHAR, true));
            docIndexExtractors.add(0,new DocIndexExtractorImpl("BUYER_INDEX", messagesI18n.getMessage("mapping.buyer.name"), DocIndexType.VARCHAR, true));
            for (DocIndexExtractor docIndexExtractor : docIndexExtractors) {
                String name = docIndexExtractor.getDocIndexName();
                String type;
                // Capture types are mapped to DMS types: TEXT becomes VARCHAR and NUMERIC becomes
                // DECIMAL, and other types are sent under their own enum name.
                if (docIndexExtractor.getDocIndexType() == DocIndexType.TEXT)
                    type = DocIndexType.VARCHAR.name();
                else if (docIndexExtractor.getDocIndexType() == DocIndexType.NUMERIC)
                    type = DocIndexType.DECIMAL.name();
                else
                    type = docIndexExtractor.getDocIndexType().name();
                if (dmsType != null) {
                    // Creates one metadata field per extractor on the mapped DMS type. The
                    // response is awaited but its status is not checked.
                    getWSV2DMSRequest("document/type/" + dmsType.getIdType() + "/metadata")
                            .addQueryParameter("name", name)
                            .addQueryParameter("type", type)
                            .addQueryParameter("mandatory", Boolean.toString(docIndexExtractor.IsMandatory()))
                            .post("").toCompletableFuture().get(timeoutSend, TimeUnit.MILLISECONDS);
                }
            }
            // Without a DMS type mapped for docType, nothing is pushed and null is returned,
            // though the caller's list has already grown.
            if (dmsType == null) {
                return null;
            }

            // Reads the type's metadata back and pairs each field with the first extractor of the
            // same name, ignoring case. Matched fields take the extractor's id and its
            // capture-side type, replacing the DMS-derived one.
            List<CaptureToDMS> captureToDMSes = getMetadatas(dmsType.getIdType(), docType);
            for (CaptureToDMS captureToDMS : captureToDMSes) {
                for (DocIndexExtractor extractor : docIndexExtractors) {
                    if (captureToDMS.getNameDMSMetadata().equalsIgnoreCase(extractor.getDocIndexName())) {
                        captureToDMS.setIdCaptureField(extractor.getId());
                        captureToDMS.setType(extractor.getDocIndexType());
                        break;
                    }
                }
            }
            return captureToDMSes;
        } catch (Exception e) {
            // A null config also ends here, through the NullPointerException from
            // getDmsConfig().getDmsTypeByType.
            Logger.error("Error pushing metadata",e);
            checkConnexion(true);
        }
        return null;

    }


    @Override
    public Iterable<User> getDMSUsers() {

        try {
            List<User> users = new ArrayList<>();
            CompletionStage<WSResponse> home = getWSV2DMSRequest("users").get();
            // GET users. Each entry's nested "user" email becomes a DMS user, and entries with an
            // empty email are skipped. Any failure returns null instead of an empty list.
            JsonNode response = home.toCompletableFuture().get(timeoutSend, TimeUnit.MILLISECONDS).asJson().get("users");
            Iterator<JsonNode> jsonUsers = response.iterator();

            while (jsonUsers.hasNext()) {
                JsonNode temp = jsonUsers.next();
                String email = temp.findPath("user").get("email").asText();
                if(email != null && !email.isEmpty())
                    users.add(new User(email, User.USER_TYPE.DMS));
            }

            return users;
        } catch (Exception j) {
            Logger.error("Get DMS Users : ", j);
            checkConnexion(true);
            return null;
        }
    }

    @Override
    public boolean checkUserAuthentification(String pLogin, String pMdp) {
        // Uses the given credentials instead of the configured ones, against a non-v2 endpoint
        // that answers in XML. Any "user" element in the reply means authentication succeeded.
        CompletionStage<WSResponse> home = getDMSRequest("/browse/authentication/",pLogin,pMdp).get();
        try {
            Document response = home.toCompletableFuture().get(timeoutSend, TimeUnit.MILLISECONDS).asXml();
            if(response.getElementsByTagName("user").getLength() >0 ){
                return true;
            }

        } catch (Exception e) {
            Logger.error("Unable to authenticate user "+getDmsConfig().getLogin(), e);
        }
        return false;
    }

    @Override
    public List<DMSItem> getContentOfDMSFolder(DMSFolder pIDFolder) {

        List<DMSItem> dmsItems = new ArrayList<>();
        if(getDmsConfig() == null)
            return dmsItems;

        try {

            // A null folder or folder id lists the root, "1". The result is never null; on a
            // missing config, an error status or an exception it is empty or partly filled.
            String idDMS=pIDFolder==null||pIDFolder.getIDDMS()==null?"1":pIDFolder.getIDDMS();
            WSResponse response = getWSV2DMSRequest("folder/"+idDMS).get().toCompletableFuture().get(timeoutSend, TimeUnit.MILLISECONDS);

            if (response != null) {
                if(response.getStatus()==200){
                    handleContentOfDMSResponse(dmsItems,response);
                }else{
                    Logger.error("Unable to getContentOfDMSFolder : "+response.getBody());
                }
            }

        } catch (Exception e) {
            Logger.error("Unable to getContentOfDMSFolder error : " + getDmsConfig().getLogin(), e);
            checkConnexion(true);
        }

        return dmsItems;
    }

    private void handleContentOfDMSResponse(List<DMSItem> dmsItems, WSResponse response) {
        JsonNode json = response.asJson();
        // Documents are added before folders. Entries without an id or a name are skipped
        // silently.
        if (json != null && json.get("documents") != null && json.get("documents").elements() != null) {
            json.get("documents").elements().forEachRemaining(documentNode -> {
                JsonNode document = documentNode.get("document");
                if (document != null && document.get("idDocument") != null && document.get("name") != null) {
                    dmsItems.add(new DMSDocument(document.get("idDocument").asText(), document.get("name").asText()));
                }
            });
        }
        if (json != null && json.get("folders") != null && json.get("folders").elements() != null) {
            json.get("folders").elements().forEachRemaining(documentNode -> {
                JsonNode folder = documentNode.get("folder");
                if (folder != null && folder.get("idFolder") != null && folder.get("name") != null) {
                    dmsItems.add(new DMSFolder(folder.get("idFolder").asText(), folder.get("name").asText()));
                }
            });
        }
        // Counts only the documents in the list, for the debug log.
        long countFiles = ListOperationUtils.filterAndCastList(dmsItems.stream(), DMSDocument.class).count();
        if(countFiles > 0){
            Logger.debug("DMS files found: "+countFiles);
        }
    }

    @Override
    public File getFileFromDMS(DMSDocument pDmsDocument) {
        return getFileFromDMS(pDmsDocument.getIDDMS(), pDmsDocument.getName());
    }

    //Get file with DMS id
    private File getFileFromDMS(String pDmsFile, String tempFileName) {
        OutputStream outputStream = null;
        File pdf = null;

        try {
            // Creates the temp .pdf before the request. It is deleted on every failure path, so
            // only a returned file remains, and the caller must delete it as getPageImg does.
            pdf = OBFileUtil.createFileInTempFolder(tempFileName, ".pdf");
            outputStream = new FileOutputStream(pdf);

            CompletionStage<WSResponse> home =getDMSRequest("/ws/v2/file/" + pDmsFile).get();
            WSResponse response = home.toCompletableFuture().get(timeoutSend, TimeUnit.MILLISECONDS);

            if (response.getStatus() == 200)
            {
                // The whole response body is held in memory and written in one call.
                outputStream.write(response.getBodyAsBytes().toArray());
                outputStream.flush();
                outputStream.close();
                return  pdf;
            } else{
                outputStream.close();
                pdf.delete();
                Logger.warn("Fail to retrieve document from DMS : " + pDmsFile + "; response : " + response.getBody());
            }
        } catch (Exception e) {
            Logger.error("getFileFromDMS throw exception", e);
            if(outputStream != null){
                try {
                    outputStream.flush();
                } catch (IOException e1) {
                    Logger.error("getFileFromDMS unable to flush outputStream", e1);
                }

                try {
                    outputStream.close();
                } catch (IOException e1) {
                    Logger.error("getFileFromDMS unable to close outputStream", e1);
                }
            }
            if(pdf != null)
                pdf.delete();
            checkConnexion(true);
        }

        return null;
    }

    @Override
    public DMSFolder createFolder(DMSFolder pParentFolder, String pName, User pUser) {
        try {
            // The name is cleaned of forbidden characters first, and the returned DMSFolder
            // carries the cleaned name. A null parent folder throws here and leads to a null
            // result.
            String folderName = checkForbiddenChar(pName);
            ArrayList<Http.MultipartFormData.Part> requestParts = new ArrayList<>();
            requestParts.add(new Http.MultipartFormData.DataPart("idParentFolder", pParentFolder.getIDDMS()));
            requestParts.add(new Http.MultipartFormData.DataPart("name", folderName));
            requestParts.add(new Http.MultipartFormData.DataPart("description", ""));
            WSResponse response = getWSV2DMSRequest("folder").post(Source.from(requestParts)).toCompletableFuture().get(timeoutSend, TimeUnit.MILLISECONDS);

            if(response != null && (response.getStatus() == 200 ||response.getStatus() == 201))
            {
                //extract the dmsID from the Content-Location header

                String dmsID = extractIDDMS(response);

                //log info
                String userLogin = pUser != null ? pUser.getLogin() : "CAPTURE_SYSTEM";
                // Logs the creation against the new folder id. With no user, the login recorded is
                // "CAPTURE_SYSTEM".
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.dms.folder.created") + " " + folderName, Log.ACTION.ADD, Log.TOPIC.DMS, dmsID, userLogin));
                return new DMSFolder(dmsID, folderName);
            }

        } catch (Exception e) {
            Logger.error("Unable to createFolder error ", e);
            checkConnexion(true);
        }

        return null;
    }

    /**
     * check if a rename action is required for specific file in a list before making a moveAction
     * @param pDestination the moveAction destination (aka : DMSFolder that will contain the files)
     * @param pItems a list of DMSItem to be moved to this folder
     */
    private void prepareMoveAction(DMSFolder pDestination, List<DMSItem> pItems){
        if(pItems == null)
            return;
        // The destination listing is fetched once and used for every item, so the check uses names
        // from before this move.
        List<DMSItem> itemInDestination = getContentOfDMSFolder(pDestination);
        if(itemInDestination != null) {
            for (DMSItem item : pItems) {
                prepareMoveActionRenameDocument(itemInDestination, item);
            }
        }
    }

    /**
     * Renames a Document if a document circulating to this folder would create a conflict
     * (aka : this folder already contains a document with the same name)
     */
    private void prepareMoveActionRenameDocument(List<DMSItem> itemInDestination, DMSItem item) {
        //on ne s'occupe que des DMSDocuments avec un Nom valide
        if(!(item instanceof DMSDocument))
            return;
        // Only documents are renamed on a clash. Folders and documents with a null name are moved
        // as they are.
        DMSDocument document = (DMSDocument) item;
        if(document.getName() == null)
            return;

        String originalName = document.getName();
        int nameSuffix = 1;
        //tant que KO on renomme, format [name, name (1), name (2)]
        while (itemInDestination.stream().anyMatch(i-> document.getName().equals(i.getName()))){
            if(renameDMSItem(document, originalName+" ("+nameSuffix+")", null) == null)
                break;
            nameSuffix++;
        }
    }

    @Override
    public boolean moveFiles(DMSFolder pDestination, List<DMSItem> pItems) {
        try {
            //renomme si collision de nom
            prepareMoveAction(pDestination, pItems);

            ArrayList<Http.MultipartFormData.Part> requestParts = new ArrayList<>();
            requestParts.add(new Http.MultipartFormData.DataPart("destinationFolder", pDestination.getIDDMS()));
            // Folders are sent as folders[] and documents as documents[]. Items of any other
            // DMSItem kind add no part.
            for(DMSItem dmsItem : pItems){
                if(dmsItem instanceof DMSFolder) {
                    requestParts.add(new Http.MultipartFormData.DataPart("folders[]", dmsItem.getIDDMS()));
                }
                if(dmsItem instanceof DMSDocument) {
                    requestParts.add(new Http.MultipartFormData.DataPart("documents[]", dmsItem.getIDDMS()));
                }
            }

            WSResponse response = getWSV2DMSRequest("move").post(Source.from(requestParts)).toCompletableFuture().get(timeoutSend, TimeUnit.MILLISECONDS);

            // Only status 200 counts as success; 201 or any other status returns false.
            return response != null && response.getStatus() == 200;
        } catch (Exception e) {
            Logger.error("Unable to moveFiles error ", e);
            checkConnexion(true);
            return false;
        }
    }
    @Override
    public DMSItem renameDMSItem(DMSItem pDMSItem, String pNewName, User pUser){
        try {
            String newName = checkForbiddenChar(pNewName);
            ArrayList<Http.MultipartFormData.Part> requestParts = new ArrayList<>();
            requestParts.add(new Http.MultipartFormData.DataPart("name", newName));
            // Any item that is not a DMSDocument is renamed through the folder endpoint.
            String url = pDMSItem instanceof DMSDocument ? "document" : "folder";

            WSResponse response = getWSV2DMSRequest(url +"/" + pDMSItem.getIDDMS()).post(Source.from(requestParts)).toCompletableFuture().get(timeoutSend, TimeUnit.MILLISECONDS);

            if(response != null && response.getStatus() == 200)
            {
                //log info if it's a dmsFolder
                if(pDMSItem instanceof DMSFolder && pUser != null)
                {
                    logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.dms.folder.renamed") + " " + newName, Log.ACTION.UPDATE, Log.TOPIC.DMS, pDMSItem.getIDDMS(), pUser.getLogin()));
                }

                // The item is updated in place with the cleaned name and returned.
                // prepareMoveActionRenameDocument relies on this updated name for its next check.
                pDMSItem.setName(newName);
                return pDMSItem;
            }

        } catch (Exception e) {
            Logger.error("Unable to rename DMS Document error ", e);
            checkConnexion(true);
        }

        return null;
    }

    @Override
    public void saveDMSConfig(DMSConfig pDmsConfig, boolean pForceRefreshStatus){
        if(pDmsConfig == null)
            return;

        //save crypted
        pDmsConfig.crypt(getDataCrypto());
        dmsConfigDAO.save(pDmsConfig);
        initDMSConfig(pDmsConfig);
        // initDMSConfig has already forced a check if the config changed. This call re-tests again
        // when forced, or when the cached status is false or expired.
        checkConnexion(pForceRefreshStatus);
    }

    @Override
    public DMSConfig getDBDMSConfig(){
        DMSConfig dmsConfig = dmsConfigDAO.getDMSConfig();
        // Decrypts after loading. Returns null when no config is stored.
        if(dmsConfig != null)
            dmsConfig.unCrypt(getDataCrypto());
        return dmsConfig;
    }

    @Override
    public void deleteDocument(DocumentBean bean) {
        // Does nothing without a config or without a DMS id on the bean. The delete response
        // status is not checked, so a refused delete goes unnoticed.
        if(getDmsConfig()==null||bean==null||bean.getDMSOutput()==null||bean.getDMSOutput().getIdDMSDocument()==null||bean.getDMSOutput().getIdDMSDocument().isEmpty())
            return;
        String idDMS=bean.getDMSOutput().getIdDMSDocument();
        try {
            getWSV2DMSRequest("document/"+idDMS).delete().toCompletableFuture().get(timeoutSend, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Logger.error("Unable to delete DMS Document error ", e);
            checkConnexion(true);
        }
    }

    @Override
    public int getMaxItemsBulkOperation(){
        return maxItemsOfBulkOperation;
    }

    private String checkForbiddenChar(String pString){
        // Falls back to a default ForbiddenCharProcess when there is no stored app information.
        AppInformation appInfo = appInformationDAO.getAppInformation();
        ForbiddenCharProcess forbiddenCharProcess = new ForbiddenCharProcess();
        if(appInfo != null){
            forbiddenCharProcess = appInfo.getForbiddenCharProcess();
        }
        return forbiddenCharProcess.replaceForbiddenCharDMS(pString);
    }
}
