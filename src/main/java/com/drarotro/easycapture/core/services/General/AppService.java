/*
 * Holds branding name constants, one of which AccountingConfigurationService compares with the
 * configured branding, and reads the application mode from the injected Configuration, passing the
 * videocodage mode value as the fallback argument.
 */
package com.drarotro.easycapture.core.services.General;

import com.google.inject.Inject;
import com.drarotro.common.utils.Configuration;

public class AppService {

    public final static String SAGE_BRANDING = "Sage";

    public final static String BL_BRANDING = "Berger-Levrault";

    public final static String DRAROTRO_BRANDING = "DraroTro";

    private final Configuration conf;

    @Inject
    public AppService(Configuration pConf) {
        conf = pConf;
    }

    public String getApplicationMode() {
        return conf.getString(Configuration.KEY_APPLICATION_MODE, Configuration.VALUE_APPLICATION_MODE_VIDEOCODAGE);
    }
}
