/*
 * The two output kinds, DMS and FOLDER, stored in StandardOutput.outputType.
 */
package com.drarotro.easycapture.core.model.output;

public enum OutputType {
    DMS,
    FOLDER
}
