/*
 * Writes a fixed multi-line text picture to the Play error log, with no state and no input.
 */
package com.drarotro.common.utils;

import play.Logger;

/**
 * Util class to generate logging
 *
 */
public class LoggerUtil {

	/**
	 * Builds the whole picture as one string and hands it to a single error call, so it appears as
	 * one log entry rather than being split across many. Each row ends in a newline, and the rows
	 * are joined with plus signs between literals, so the compiler folds them into one constant.
	 * To change the picture, edit the literal rows, keeping each row's closing newline so the rows
	 * stay apart. Padding a row to the common width keeps the right edge even but is not needed
	 * for the output to work.
	 */
	public static void printAngryBee() {
		Logger.error("                                                                             \n"
				+
				"                                                                                          \n"
				+
				"                `:+yhdmmmmdyo/.                                                           \n"
				+
				"             `+hMMMMMMMMMMMMMMMms-                                                        \n"
				+
				"           `sNMMMMMMMMMMMMMMMMMMMMh-                                                      \n"
				+
				"          /NMMMMMMMMMMMMMMMMMMMMMMMMs`                                                    \n"
				+
				"         oMMMMMMMMMMMMMMMMMMMMMMMMMMMd`                                                   \n"
				+
				"        /MMMMMMMMMMMMMMMMMMMMMMMMMMMMMh                                                   \n"
				+
				"        mMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM:                                                  \n"
				+
				"       -MMMMohMMMMMMMMMMMMMMMMMMMmodMMMs                                                  \n"
				+
				"       :MMMN  -dMMMMMMMMMMMMMMMN+  oMMMy                                   `..`           \n"
				+
				"       .MMMM.   +mMMMMMMMMMMMMs`   dMMMo           hMMN+    `yNMMm`   -ohNMMMMMMNho.      \n"
				+
				"        hMMMh    +MMMMMMMMMMMM`   /MMMN.           mMMMs   -mMMMd.  .dMMMMmhyhdMMMMMy`    \n"
				+
				"        .NMMMy   -NMMMMydMMMMd   /NMMM+           +mMMMs  oMMMN+   -NMMMh-      +MMMMh    \n"
				+
				"`:`      .mMMMm/   -/:`  -//-  .yMMMM+       `:`  smMMMs`hMMMh.    mMMMd         +MMMM:   \n"
				+
				" +Mms/.   `yMMMMmo-         .+hMMMMm-    ./ymM/    mMMMdNMMM+     .MMMM+         `MMMMo   \n"
				+
				"  +N//shy+- -yMMMMMMmhyyyhdNMMMMMd/  -+ydy//N/    omMMMdNMMMy`    -MMMM/          MMMMo   \n"
				+
				"   +N.  `:ohho/oyNMMMMMMMMMMMNdo::ohho:`  .N/      mMMMs.mMMMm.   `MMMMo         -MMMM/   \n"
				+
				"    +N.      -+yddMMMMMMMMMMMNydy+-      .N+       mMMMs `yMMMN/   hMMMN.       `dMMMm    \n"
				+
				"     +N-       .NMMMMMMMMMMMMMM+        .N+        mMMMs   +MMMMy` .mMMMNs:-..:sNMMMm.    \n"
				+
				"      +N.      sMMMMMMMMMMMMMMMN       .N+         mMMMs    -NMMMm. `oNMMMMMMMMMMMm+      \n"
				+
				"       +dhhhyhymMMMMMMMMMMMMMMMMhhhhhyyd+          /ooo-     `+ooo.    -/osyyyso/.        \n"
				+
				"               -MMMMMMMMMMMMMMMs                                                          \n"
				+
				"                :NMMMMMMMMMMMMs                                                           \n"
				+
				"                 `+dMMMMMMMNy-                                                            \n"
				+
				"                    `dMMMM+                                                               \n"
				+
				"                     .MMMh                                                                \n"
				+
				"                      +MN.                                                                \n"
				+
				"                       d/                                                                 \n"
				+
				"                       `                                                                  \n"
				+
				"                                                                                          \n");
	}

}
