package com.telnolin.android.internal.utils;

import android.telephony.SmsManager;
import android.telephony.SmsMessage;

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

      // Text over what one message holds (160 GSM characters, else 70) is cut to a single
      // message rather than split into parts.
      final int maxLength = SmsMessage.calculateLength(messageToSend, false)[3] == SmsMessage.ENCODING_7BIT ? 160 : 70;
      if (messageToSend.length() > maxLength) {
        messageToSend = messageToSend.substring(0, maxLength);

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
