/*
 * Answers the OCR engine's configuration questions by looking up keys in an application
 * Configuration, with the load method fixed when the object is built. Each getter does a fresh
 * lookup of its key and returns the value as is, except the DLL path, which can fall back to a
 * second key.
 */
package com.drarotro.common.tools.ocr.abbyy.impl;

import com.drarotro.common.tools.ocr.abbyy.AbbyyConfiguration;
import com.drarotro.common.utils.Configuration;

import java.io.File;

/**
 * Configuration's implementation.
 */
public final class AbbyyConfigurationImpl implements AbbyyConfiguration {
    /**
     * The method used to load the engine.
     */
    private final EnumLoadMethod loadMethod;

    /**
     * The underlying application configuration.
     */
    private final Configuration configuration;

    /**
     * Builds and gets a new configuration.
     * @param loadMethod the method of loading
     * @param configuration use configuration
     */
    public AbbyyConfigurationImpl(final EnumLoadMethod loadMethod, final Configuration configuration) {
        this.loadMethod = loadMethod;
        this.configuration = configuration;
    }

    @Override
    public int getUsageMaxNumber() {
        return configuration.getInt(APP_PARAM_NBUSAGEMAX);
    }

    @Override
    public String getSerialNumber() {
        return configuration.getString(APP_PARAM_SERIAL_NUMBER);
    }

    @Override
    public String getDllPath() {
        // The 64-bit folder is preferred. The 32-bit key is read only when the 64-bit path does
        // not exist on disk, and that value is returned without checking that it exists.
        String res = configuration.getString(APP_PARAM_DLL_FOLDER_WIN64);
        File filewin64 = new File(res);
        if (!filewin64.exists()) {
            res = configuration.getString(APP_PARAM_DLL_FOLDER_WIN32);
        }
        return res;
    }

    @Override
    public EnumLoadMethod getLoadingMethode() {
        return loadMethod;
    }

    @Override
    public boolean isEngineThreadSafe() {
        // IN_PROC and OUT_PROC both count as thread safe and any other constant gives false. The
        // engine factory reads this to decide whether it may build more than one engine.
        switch (loadMethod) {
            case IN_PROC:
                return true;
            case OUT_PROC:
                return true;
            default:
                return false;
        }
    }

    @Override
    public String getAbbyyPredefProfil() {
        return configuration.getString(APP_PARAM_PROFILE);
    }
}
