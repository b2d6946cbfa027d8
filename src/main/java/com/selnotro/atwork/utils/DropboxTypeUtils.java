/*
 * Maps a Dropbox display type to a localized label from the app's string resources, with one
 * string for each known type and the "others" label for anything else.
 */
package com.selnotro.atwork.utils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;

public class DropboxTypeUtils {

  public static String getTypeLabel(Dropbox.DisplayType displayType){
    // The comparison is made on the enum constant, so a null displayType fails every check and
    // reaches the final else without throwing.
    if (Dropbox.DisplayType.Other.equals(displayType)) {
      return AtworkApplication.getResourceString(R.string.others);
    }else if (Dropbox.DisplayType.File.equals(displayType)) {
      return AtworkApplication.getResourceString(R.string.file_doc);
    }else if (Dropbox.DisplayType.Archive.equals(displayType)) {
      return AtworkApplication.getResourceString(R.string.archive);
    }else if (Dropbox.DisplayType.Image.equals(displayType)) {
      return AtworkApplication.getResourceString(R.string.image);
    }else if (Dropbox.DisplayType.Video.equals(displayType)) {
      return AtworkApplication.getResourceString(R.string.video2);
    }else if (Dropbox.DisplayType.Audio.equals(displayType)) {
      return AtworkApplication.getResourceString(R.string.audio2);
    }else if (Dropbox.DisplayType.Application.equals(displayType)) {
      return AtworkApplication.getResourceString(R.string.application);
    }else{
      // Any unmatched value, including null, gets the same label as Other.
      return AtworkApplication.getResourceString(R.string.others);
    }
  }
}
