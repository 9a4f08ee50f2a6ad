package com.telnolin.android.internal.utils;

import android.telephony.SmsManager;

public final class SmsSender {

  /*
   * Send SMS directly in current thread
   */
  public static void sendSmsDirect(final String recipient, final String msg) {
    sendSmsMessage(recipient, msg);
  }

  public static void sendSmsMessage(final String recipient, final String msg) {

    // Logs the recipient and full text, even when nothing is sent.
    Log.i("Sending SMS to " + recipient + ": " + msg);

    // A null or empty recipient sends nothing. msg must be non-null once a recipient is given.
    if (recipient != null && recipient.length() != 0) {
      String messageToSend = msg;

      // Text over 160 characters is cut to a single message rather than split into parts.
      if (messageToSend.length() > 160) {
        messageToSend = messageToSend.substring(0, 160);

        Log.w("SMS message length exceeded, cutting to: " + messageToSend);
      }

      final SmsManager smsManager = SmsManager.getDefault();

      smsManager.sendTextMessage(recipient, null, messageToSend, null, null);
    }
  }

  public static void sendSms(final String recipient, final String msg) {

    // Returns before sending. Exceptions end this thread without reaching the caller.
    final Thread sendMessageThread = new Thread(new Runnable() {
      public void run() {
        sendSmsDirect(recipient, msg);
      }
    });

    sendMessageThread.start();
  }

}
