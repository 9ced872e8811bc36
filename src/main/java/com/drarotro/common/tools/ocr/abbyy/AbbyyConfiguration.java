package com.drarotro.common.tools.ocr.abbyy;

/**
 * These constants are configuration keys and must match the stored keys exactly; the first three
 * use the "abby" prefix, the others "abbyy".
 */
public interface AbbyyConfiguration {

	public String APP_PARAM_SERIAL_NUMBER = "tools.ocr.abby.sn";

	public String APP_PARAM_DLL_FOLDER_WIN64 = "tools.ocr.abby.dll.win64";

	public String APP_PARAM_DLL_FOLDER_WIN32 = "tools.ocr.abby.dll.win32";

	/**
	 * Indique si l'image doit être autotournée.
	 */
	public static final String APP_PARAM_AUTOROTATE = "tools.ocr.abbyy.autorotate";

	/**
	 * Profile d'import à utiliser
	 */
	public static final String APP_PARAM_PROFILE = "tools.ocr.abbyy.profile";

	/**
	 * Nombre d'utilisation maximum par engine avant destruction
	 */
	public static final String APP_PARAM_NBUSAGEMAX = "tools.ocr.abbyy.nbUsageMax";

	public enum EnumLoadMethod {
		NAKED,
		/** The ABBYY FineReader Engine is loaded into the current process */
		IN_PROC,
		/** The ABBYY FineReader Engine is loaded into separate COM-server process on demand. */
		OUT_PROC;
	}

	String getSerialNumber();

	int getUsageMaxNumber();

	String getDllPath();

	EnumLoadMethod getLoadingMethode();

	boolean isEngineThreadSafe();

	String getAbbyyPredefProfil();

}
