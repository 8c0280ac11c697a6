package com.solvelin.core;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A filter that accepts every file name.
 */
class AllFilesFilter implements FilenameFilter{

    /**
     * Every string starts with the empty prefix, so any non-null name is accepted. A null filename
     * throws NullPointerException.
     */
    @Override
    public boolean accept(File dir, String filename) {
        return filename.startsWith("");
    }

}
