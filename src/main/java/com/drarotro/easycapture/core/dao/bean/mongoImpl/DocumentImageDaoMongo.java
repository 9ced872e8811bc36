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
import com.drarotro.easycapture.core.dao.bean.DocumentImageDao;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;

import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;

/**
 * Implementation mongo of {@link DocumentImageDao}: the page images are kept in the GridFS bucket
 * DocumentImage, each with the id of its source file (fileId) and its page number (page).
 */
public class DocumentImageDaoMongo implements DocumentImageDao {

    private static final String BUCKET_NAME = "DocumentImage";

    private static final String FILE_ID = "fileId";

    private static final String PAGE = "page";

    private final GridFS gridFs;

    @Inject
    public DocumentImageDaoMongo(@Named("mongo.db") AppMongoDatabase database) {
        this.gridFs = database.getGridFs(BUCKET_NAME);
    }

    @Override
    public DocumentFile save(DocumentFileInfo fileInfo, InputStream content, String idBaseFile, int page) throws DaoDatabaseException {
        GridFSInputFile image = gridFs.createFile(content, fileInfo.getFilename());
        image.setContentType(fileInfo.getContentType());
        image.put(FILE_ID, idBaseFile);
        image.put(PAGE, page);
        image.save();

        // The stream given is consumed by the save, so the returned file reads the stored copy.
        GridFSDBFile stored = gridFs.findOne((ObjectId) image.getId());
        DocumentFileInfo storedInfo = new DocumentFileInfo(stored.getFilename(), stored.getLength());
        storedInfo.setContentType(stored.getContentType());
        return new DocumentFile(image.getId().toString(), stored.getInputStream(), storedInfo);
    }

    @Override
    public void removeByFileID(String idBaseFile) throws DaoDatabaseException {
        gridFs.remove(new BasicDBObject(FILE_ID, idBaseFile));
    }

    @Override
    public int removeImageFromFileID(List<String> fileIDs) {
        // Beans without a file give null ids: they are skipped.
        List<String> ids = fileIDs == null ? new ArrayList<>() : fileIDs.stream().filter(Objects::nonNull).collect(Collectors.toList());
        if (ids.isEmpty()) {
            return 0;
        }
        DBObject query = new BasicDBObject(FILE_ID, new BasicDBObject("$in", ids));
        int nb = gridFs.getFileList(query).count();
        gridFs.remove(query);
        return nb;
    }

    @Override
    public int removeOrphan(DocumentBeanDao documentBeanDao) throws UnknownHostException {
        // Each source file is looked up once, whatever its number of pages.
        Set<String> checked = new HashSet<>();
        List<String> orphans = new ArrayList<>();
        for (DBObject image : gridFs.getFileList()) {
            String fileId = (String) image.get(FILE_ID);
            if (checked.add(fileId) && documentBeanDao.getByFileId(fileId) == null) {
                orphans.add(fileId);
            }
        }
        return removeImageFromFileID(orphans);
    }
}
