package com.selnotro.atwork.modules.chat.component.chat;

import com.selnotro.atwork.modules.chat.component.RecordPreviewView;

/**
 * The recorder's listener of the micro video dialog; runTask is its delayed handling of a recorder
 * error (run through TaskRunnable).
 */
abstract class RecordingTask implements RecordPreviewView.OnRecordListener {

    abstract void runTask();
}
