package com.drarotro.common.tools.ocr.abbyy.impl;

import com.abbyy.FREngine.Engine;
import com.abbyy.FREngine.IDocumentProcessingParams;
import com.abbyy.FREngine.IEngine;
import com.abbyy.FREngine.IEngineLoader;
import com.abbyy.FREngine.ILicense;
import com.abbyy.FREngine.ILicenses;
import com.abbyy.FREngine.IPageProcessingParams;
import com.abbyy.FREngine.IRecognizerParams;
import com.abbyy.FREngine.LicenseCounterTypeEnum;
import com.drarotro.common.tools.ocr.abbyy.AbbyyBuildException;
import com.drarotro.common.tools.ocr.abbyy.AbbyyConfiguration;

import java.lang.management.ManagementFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import play.Logger;

/**
 * The internal wrapper of abbyy engine.
 */
public final class AbbyyInternalEngine {

    /**
     * The initial parameter for get authorization.
     */
    private static final String PASSWORD = "<ABBYY_LICENSE_PASSWORD>";

    /**
     * The constant 10 for get string having 10 length.
     */
    private static final int END_LICENCE_INDEX = 10;

    /**
     * The nb usage max of the engine.
     */
    private int nbUsageMax;

    /**
     * The abboy internal engine.
     */
    public IEngine engine = null;

    /**
     * The engine loader (internal abboy object).
     */
    private IEngineLoader engineLoader = null;

    /**
     * The serial number.
     */
    private String serialNumber = null;

    /**
     * Number of usages.
     */
    private int countUsageEngine = 0;

    /**
     * Gets the engine.
     * @return the engine
     */
    public IEngine getEngine() {
        return engine;
    }

    /**
     * Gets if the engine supplant restarting.
     * @return true if the engine should be restarting
     */
    public boolean shouldRestart() {
        // With a maximum of 3, the fourth counted use makes this true. A maximum of 0 never
        // counts, so this stays false. A negative maximum never counts either, but 0 exceeds it,
        // so this is always true.
        return (countUsageEngine > nbUsageMax);
    }

    /**
     * Increase count usage.
     */
    public void increaseCountUsageEngine() {
        // Counting only when a positive maximum is set keeps 0 meaning unlimited use.
        if (nbUsageMax > 0) {
            countUsageEngine++;
        }
    }

    /**
     * Reset the counter usage of the engine (0 mean unlimited usage).
     */
    private void resetNbUsage() {
        countUsageEngine = 0;
    }

    /**
     * Instantiates a new internal abbyy engine.
     * @param conf
     *            the conf
     */
    public AbbyyInternalEngine(final AbbyyConfiguration conf) {
        this.serialNumber = conf.getSerialNumber();
        this.nbUsageMax = conf.getUsageMaxNumber();
    }

    /**
     * Creates the IEngine.
     * @throws AbbyyBuildException
     *             the exception which describe the problem
     */
    private void createIEngine() throws AbbyyBuildException {
        try {
            // Cleared first so that a failure below leaves no engine from an earlier load in
            // place.
            engine = null;

            final IEngine engineTmp = engineLoader.GetEngineObject(null);

            if (engineTmp == null) {
                throw new AbbyyBuildException("Can't exec : ((IEngineLoader)engineLoader).CreateEngineOutprocLoader();");
            }

            final ILicenses licenses = engineTmp.GetAvailableLicenses(serialNumber, PASSWORD);
            final int nbLicenses = licenses.getCount();
            ILicense licenseRes = null;
            // Stops at the first license that still has pages left, so later licenses are not
            // checked.
            for (int i = 0; (licenseRes == null) && (i < nbLicenses); i++) {
                final ILicense iLicense = licenses.getElement(i);
                Logger.trace((i + 1) + "/" + nbLicenses + ": " + licenseToString(iLicense));
                if (iLicense.getVolumeRemaining(LicenseCounterTypeEnum.LCT_Pages) > 0) {
                    licenseRes = iLicense;
                }
            }
            // Error if not found
            if (licenseRes == null) {
                // This also releases and clears the loader, so a later load must create a new one.
                unloadEngine();

                final String licensesStr = licensesToString(licenses);
                throw new AbbyyBuildException("No license found with available pages. Licenses are : \n" + licensesStr);
            }

            engineTmp.SetCurrentLicense(licenseRes, false);
            engine = engineTmp;
        } catch (final Exception e) {
            Logger.error("Exception during Abbyy engine creation", e);
            throw new AbbyyBuildException("Exception during Abbyy engine creation : " + e.getMessage(), e);
        }
    }

    /**
     * Load InternalEngine in the process "OUT_PROC".
     * @throws AbbyyBuildException
     *             the exception which describe the problem
     */
    public void loadEngineOutProc() throws AbbyyBuildException {
        Logger.info("Initializing Abbyy engine OUTPROC...");

        // Each load starts a fresh usage count for the restart check.
        resetNbUsage();
        engineLoader = Engine.CreateEngineOutprocLoader();
        if (engineLoader == null) {
            throw new AbbyyBuildException("Can't exec : Engine.CreateEngineOutprocLoader();");
        }
        createIEngine();
    }

    /**
     * Gets the current process id.
     * @return the current process id
     */
    @SuppressWarnings("unused")
    private static int getCurrentProcessId() {
        final String name = ManagementFactory.getRuntimeMXBean().getName();
        // The runtime name commonly has the form "pid@host", and the part before '@' is parsed as
        // the id.
        return Integer.parseInt(name.substring(0, name.indexOf('@')));
    }

    /**
     * Gets the String representation of Licenses.
     * @param licenses
     *            the licenses
     * @return the description into string format
     */
    private String licensesToString(final ILicenses licenses) {
        final int nbLicenses = licenses.getCount();

        // Display available licenses

        final StringBuilder licensesStr = new StringBuilder();
        licensesStr.append("NB/").append(nbLicenses).append(": SN+PagesRemains+AllowedCoresCount\n");

        for (int j = 0; j < nbLicenses; j++) {
            final ILicense iLicense = licenses.getElement(j);
            licensesStr.append(j + 1).append("/").append(nbLicenses).append(": ").append(licenseToString(iLicense));
        }

        return licensesStr.toString();
    }

    /**
     * Gets the String representation of a license.
     * @param license
     *            the license object.
     * @return the String representation
     */
    private String licenseToString(final ILicense license) {
        String licenceStr = ((ILicense) (license)).getSerialNumber();
        // Masks the serial, so "AAAA-BBBB-CCCC-DDDD" becomes "AAAA-BBBB-...-DDDD". A serial of
        // another shape is cut to its first 10 characters, and one shorter than 10 throws
        // StringIndexOutOfBoundsException.
        final Pattern reg = Pattern.compile("^(.{4}-.{4})-.*-(.{4})$");
        final Matcher match = reg.matcher(licenceStr);
        if (match.find()) {
            licenceStr = match.group(1) + "-...-" + match.group(2);
        } else {
            licenceStr = licenceStr.substring(0, END_LICENCE_INDEX);
        }
        // Output is serial+pages remaining+allowed cores on one line, matching the header written
        // by licensesToString.
        String licenseStr = licenceStr;
        licenseStr += "+";
        licenseStr += (((ILicense) (license)).getVolumeRemaining(LicenseCounterTypeEnum.LCT_Pages));
        licenseStr += "+";
        licenseStr += (((ILicense) (license)).getAllowedCoresCount());
        licenseStr += "\n";
        return licenseStr;
    }

    /**
     * Setup FREngine with predefined profile. This method is called after
     * FREngine initialization.
     * @param abbyyPredefProfil
     *            the predefined profile to use.
     */
    protected void setupFREngine(final String abbyyPredefProfil) {
        Logger.debug("Loading predefined Abbyy profile : " + abbyyPredefProfil);
        // Needs a loaded engine, because engine is null when creation did not complete.
        engine.LoadPredefinedProfile(abbyyPredefProfil);
    }

    /**
     * Unload InternalEngine.
     */
    public void unloadEngine() {

        Logger.info("Deinitialize Abbyy engine");

        // The engine is released before its loader is unloaded, and the static Engine.Unload runs
        // last.
        if (engine != null) {
            engine.Release();
        }

        engine = null;

        if (engineLoader != null) {
            // A failing loader unload is only logged, so the loader reference is still cleared and
            // Engine.Unload still runs.
            try {
                engineLoader.ExplicitlyUnload();
            } catch (final Exception e) {
            	Logger.error("can't explicitly unload abbyy internal engine", e);
            }
            engineLoader = null;
        }

        Engine.Unload();
    }

    /**
     * Gets the extractor document parameters.
     * @param language
     *            the language for param
     * @return the extractor doc params
     */
    public IDocumentProcessingParams getExtractorDocParams(final String language) {
        Logger.debug("AbbyyEngine - Charge document parameters for the language : " + language);
        // Needs a loaded engine. Recognition is switched on and the language is set on the
        // parameters that are returned.
        IDocumentProcessingParams docParams = engine.CreateDocumentProcessingParams();
        final IPageProcessingParams procParams = docParams.getPageProcessingParams();
        procParams.setPerformRecognition(true);
        final IRecognizerParams recoParams = procParams.getRecognizerParams();
        recoParams.SetPredefinedTextLanguage(language);
        return docParams;
    }
}
