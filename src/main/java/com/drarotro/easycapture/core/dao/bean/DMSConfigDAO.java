/*
 * Contract for reading, saving and clearing the DMS configuration, where save and clean report
 * their outcome as a boolean.
 */
package com.drarotro.easycapture.core.dao.bean;

import com.drarotro.easycapture.core.model.output.dms.DMSConfig;

public interface DMSConfigDAO {
    DMSConfig getDMSConfig();

    boolean save(DMSConfig dmsConfig);
    boolean clean();
}
