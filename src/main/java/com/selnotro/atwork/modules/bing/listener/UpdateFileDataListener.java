package com.selnotro.atwork.modules.bing.listener;

import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;

/**
 * The transfer state of a file shown in the file status sheet changed.
 */
public interface UpdateFileDataListener {

    void updateFileData(FileStatusInfo fileStatusInfo);
}
