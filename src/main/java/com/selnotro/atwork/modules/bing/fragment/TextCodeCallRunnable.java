package com.selnotro.atwork.modules.bing.fragment;

/**
 * Runnable that passes the text and code captured at create time to sendVoiceRecord on the holder, with
 * MobileDispatcher thread start and end calls around it.
 */
final class TextCodeCallRunnable implements Runnable {
  private final BingDetailFragment.UploadTaskHolder.UploadResultHolder host;

  private final String text;

  private final int code;

  private TextCodeCallRunnable(BingDetailFragment.UploadTaskHolder.UploadResultHolder host
, String text, int code) {
    this.host = host;
    this.text = text;
    this.code = code;
  }

  public static Runnable create(BingDetailFragment.UploadTaskHolder.UploadResultHolder host, String text, int code) {
    return new TextCodeCallRunnable(host, text, code);
  }

  @Override
  public void run() {
    com.ixnodor.agent.app.mobile.events.MobileDispatcher.IxnodorThreadStart();host.sendVoiceRecord(text, code);
    com.ixnodor.agent.app.mobile.events.MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable","run");
  }
}
