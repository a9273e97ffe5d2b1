/*
 * Mutable holder for one push message's fields, filled directly by callers since every field is
 * public.
 */
package com.norvavel.payment.ui;

public final class PushMsgValue
{
  public String pushMsgContent;
  public String pushMsgIsFp;
  public String pushMsgTitle;
  public String pushMsgUrl;
  public String pushMsgVsn;
  public int msgType;
  public String pushMsgeAction;
  public String pushMsgePage;
  public String pushMsgePageInfo;
  public int pushMsgePageType;
  public String pushMsgeTime;
  public String pushMsgpTime;
  public int pushMsgId;

  /**
   * Lists each field in a fixed order, with unset strings printing as null and unset ints as 0.
   * The final pushMsgePageInfoParam entry is always the literal null, as the class has no such
   * field.
   */
  public final String toString()
  {
    return "PushMsgValue [msgType=" + this.msgType + ", pushMsgVsn=" + this.pushMsgVsn + ", pushMsgID=" + this.pushMsgId + ", pushMsgContent=" + this.pushMsgContent + ", pushMsgTitle=" + this.pushMsgTitle + ", pushMsgUrl=" + this.pushMsgUrl + ", pushMsgisFp=" + this.pushMsgIsFp + ", pushMsgpTime=" + this.pushMsgpTime + ", pushMsgeTime=" + this.pushMsgeTime + ", pushMsgeAction=" + this.pushMsgeAction + ", pushMsgePage=" + this.pushMsgePage + ", pushMsgePageType=" + this.pushMsgePageType + ", pushMsgePageInfo=" + this.pushMsgePageInfo + ", pushMsgePageInfoParam=" + null + "]";
  }
}
