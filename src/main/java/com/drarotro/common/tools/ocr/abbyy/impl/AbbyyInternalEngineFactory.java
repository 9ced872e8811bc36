package com.drarotro.common.tools.ocr.abbyy.impl;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.drarotro.common.tools.ocr.abbyy.AbbyyBuildException;
import com.drarotro.common.tools.ocr.abbyy.AbbyyConfiguration;

import java.util.LinkedList;
import java.util.List;

import play.Logger;

/**
 * Singleton Factory for creation.
 */
@Singleton
public final class AbbyyInternalEngineFactory {

	/**
	 * The object used for the configuration.
	 */
	private AbbyyConfiguration conf;

	/**
	 * List of engines built via this factory.
	 */
	public final List<AbbyyInternalEngine> engines = new LinkedList<>();
	
	@Inject
	public AbbyyInternalEngineFactory(AbbyyConfiguration conf) {
		this.conf = conf;
		Logger.debug("Init the abbyy engine factory");
	}

	/**
	 * Builds a new Abbyy engine.
	 *
	 * @return the new abbyy engine
	 * @throws com.drarotro.common.tools.ocr.abbyy.AbbyyBuildException
	 *             the exception which describe the problem
	 */
	public AbbyyInternalEngine build() throws AbbyyBuildException {
		Logger.debug("Build a new abbyy engine");
		// conf is set only by the constructor, so this guards against a null injection.
		if (conf == null) {
			throw new AbbyyBuildException(
					"This factory is not initialized. Please use setConf before use this function");
		}
		AbbyyInternalEngine abbyEngine = null;
		// Locking the list makes the thread-safety check and the add one step across threads.
		synchronized (engines) {
			// When the engine is not thread safe, only one engine may ever be built, because this
			// class never removes entries from the list.
			if (!conf.isEngineThreadSafe()) {
				if (!engines.isEmpty()) {
					throw new AbbyyBuildException(
							"Abbyy engine isn't configured as a thread safe component and application have already built an engine.");
				}
			}
			try {
				Logger.debug(" - Get the AbbyyEngine");
				abbyEngine = new AbbyyInternalEngine(conf);
				Logger.debug(" - Configure the abbyy engine");
				configure(abbyEngine);
				Logger.debug(" - Add the abby engine in list of engines");
				// The engine is added only after loading and profile setup have succeeded.
				engines.add(abbyEngine);
			} catch (final Exception ex) {
				// An engine loaded before the failure is unloaded, as it is not kept in the list.
				if (abbyEngine != null && abbyEngine.engine != null) {
					abbyEngine.unloadEngine();
				}
				// Every failure, including an AbbyyBuildException from configure, is wrapped again
				// with its message prefixed.
				throw new AbbyyBuildException("Can't create an abbyy engine : " + ex.getMessage(), ex);
			}
		}

		return abbyEngine;

	}

	/**
	 * Configure engine.
	 * 
	 * @throws AbbyyBuildException
	 *             if the loading method is not supported
	 */
	private void configure(final AbbyyInternalEngine abbyEngine) throws AbbyyBuildException {
		// Only OUT_PROC is supported, and the profile is loaded once the engine exists.
		if (conf.getLoadingMethode().equals(AbbyyConfiguration.EnumLoadMethod.OUT_PROC)) {
			abbyEngine.loadEngineOutProc();
			abbyEngine.setupFREngine(conf.getAbbyyPredefProfil());
		} else {
			throw new AbbyyBuildException("this function is not implemented");
		}
	}
}
