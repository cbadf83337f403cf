/*
 * Orders the files used for frame loading. Directories sort before files, and otherwise names
 * compare by plain, case-sensitive String ordering.
 */
package com.baidu.mobads.container.render;

import java.io.File;
import java.util.Comparator;

class FileOrderComparator implements Comparator {

    final Splash3DContainer container;

    FileOrderComparator(Splash3DContainer container) {
        this.container = container;
    }
    public int compareFiles(File o1, File o2) {
        if(o1.isDirectory() && o2.isFile()) // Show directories above files
            return -1;
        if(o1.isFile() && o2.isDirectory()) // Show files below directories
            return 1;
        // Two files or two directories fall through to name order, so 10.jpg sorts before 2.jpg.
        return o1.getName().compareTo(o2.getName()); // Otherwise sort by name.
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareFiles((File) lhs, (File) rhs);
    }
}
