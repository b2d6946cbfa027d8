/*
 * Sorts File objects newest first by lastModified, as one shared stateless instance used for the
 * history dialog's video list.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import java.io.File;
import java.util.Comparator;

final class FileModifiedComparator implements Comparator{

  private FileModifiedComparator(){
    //do nothing
  }

  private static final FileModifiedComparator instance = new FileModifiedComparator();

  public static Comparator getInstance(){
    return instance;
  }

  /** Orders files from the most recently modified to the oldest. */
  @Override
  public int compare(Object o1, Object o2) {
    File file1 = (File) o1;
    File file2 = (File) o2;

    long modified1 = file1.lastModified();
    long modified2 = file2.lastModified();
    // Compares rather than subtracts, so large gaps never overflow int; o1 at 200 and o2 at 100
    // gives -1, putting o1 first.
    return modified2 > modified1 ? 1 : (modified2 < modified1 ? -1 : 0);
  }
}
