package com.drarotro.easycapture.core.dao.bean.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSInputFile;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;

import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;

/**
 * Implementation mongo of {@link DocumentFileDao}: the files are kept in the GridFS bucket
 * DocumentFile, and a file id is the hex string of its GridFS ObjectId.
 */
public class DocumentFileDaoMongo implements DocumentFileDao {

    private static final String BUCKET_NAME = "DocumentFile";

    private final GridFS gridFs;

    @Inject
    public DocumentFileDaoMongo(@Named("mongo.db") AppMongoDatabase database) {
        this.gridFs = database.getGridFs(BUCKET_NAME);
    }

    @Override
    public String save(DocumentFileInfo fileInfo, InputStream content) throws DaoDatabaseException {
        // The length is computed by GridFS from the content read.
        GridFSInputFile file = gridFs.createFile(content, fileInfo.getFilename());
        file.setContentType(fileInfo.getContentType());
        file.save();
        return file.getId().toString();
    }

    @Override
    public DocumentFile getById(String id) throws DaoDatabaseException {
        // Null or empty ids return null, as GenericMongoDAO.getByID does.
        if (id == null || id.isEmpty()) {
            return null;
        }
        GridFSDBFile file = gridFs.findOne(new ObjectId(id));
        if (file == null) {
            return null;
        }
        DocumentFileInfo fileInfo = new DocumentFileInfo(file.getFilename(), file.getLength());
        fileInfo.setContentType(file.getContentType());
        return new DocumentFile(id, file.getInputStream(), fileInfo);
    }

    @Override
    public void remove(String id) throws DaoDatabaseException {
        if (id != null && !id.isEmpty()) {
            gridFs.remove(new ObjectId(id));
        }
    }

    @Override
    public int removeFileFromFileID(List<String> fileIDs) {
        // Beans without a file give null ids: they are skipped.
        List<ObjectId> ids = fileIDs == null ? new ArrayList<>() : fileIDs.stream()
                .filter(id -> id != null && ObjectId.isValid(id)).map(ObjectId::new).collect(Collectors.toList());
        if (ids.isEmpty()) {
            return 0;
        }
        DBObject query = new BasicDBObject("_id", new BasicDBObject("$in", ids));
        int nb = gridFs.getFileList(query).count();
        gridFs.remove(query);
        return nb;
    }

    @Override
    public int removeOrphan(DocumentBeanDao documentBeanDao) throws UnknownHostException {
        // The orphans are listed first and removed afterwards, so the cursor is not read while
        // files are being removed.
        List<String> orphans = new ArrayList<>();
        for (DBObject file : gridFs.getFileList()) {
            String id = file.get("_id").toString();
            if (documentBeanDao.getByFileId(id) == null) {
                orphans.add(id);
            }
        }
        return removeFileFromFileID(orphans);
    }
}
