package com.telnolin.android.theftprotection.remotecontrol;

import android.content.Context;
import android.location.Location;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.theftprotection.IkarusLocationTracking;

import java.util.Locale;

/**
 * A predefined remote command to locate the device.
 * <p>
 * See {@link IkarusLocationTracking}.
 * 
 * @see #IkarusRemoteCommandLocate(String, String)
 * @see IkarusRemoteControl#addCommand(String, IkarusRemoteCommand)
 */
@ClassEncryption
@StringEncryption
public final class IkarusRemoteCommandLocate extends IkarusRemoteCommand {

	/**
	 * Both fields are non-null, and successSmsFormat contains "%s"; the constructor enforces this.
	 */
	public final String successSmsFormat;
	public final String failureSms;

	/**
	 * Constructs a remote command which tries to determine the current location
	 * and sends a confirmation or failure message to the phone owner depending
	 * on whether the location determination was successful.
	 * <p>
	 * <strong>Location message format</strong>: <br>
	 * The <code>locationMessageFormat</code> is expected to contain a
	 * placeholder "<code>%s</code>". At this place, the location message
	 * is inserted. Consult
	 * {@link IkarusLocationTracking#getGoogleMapsAddress(String, android.location.Location)}
	 * for more details.
	 * <p>
	 * Example with placeholder in between:
	 * 
	 * <pre>
&quot;Please help me find my device! Last known position until %s&quot;
	 * </pre>
	 * 
	 * This becomes, for example:
	 * 
	 * <pre>
&quot;Please help me find my device! Last known position until 48.5691223, 12.9794255 or Example Street 1, 12345 Example Town&quot;
	 * </pre>
	 * 
	 * <strong>Success or failure</strong>: <br>
	 * If running this command was successful, the
	 * <code>locationMessageFormat</code> with inserted location message is sent
	 * to the phone owner, otherwise <code>failureMessage</code>.
	 * 
	 * @param locationMessageFormat
	 *            A string containing a placeholder ("
	 *            <code>%s</code>") as described above, e.g.
	 *            "<code>Location: %s</code>"
	 * @param failureMessage
	 *            Sent to the phone owner if the command couldn't be executed,
	 *            e.g. because location tracking is not available.
	 * 
	 * @throws IkarusRemoteCommandLocatePlaceholderException
	 *             If the <code>locationMessageFormat</code> does not contain
	 *             the necessary placeholder ("<code>%s</code>").
	 */
	public IkarusRemoteCommandLocate(String locationMessageFormat, String failureMessage) {
		super();

		if (locationMessageFormat == null) {
			throw new NullPointerException("answerSmsOk cannot be null");
		}
		if (failureMessage == null) {
			throw new NullPointerException("answerSmsFailure cannot be null");
		}

		// Only the presence of "%s" is checked. The rest of the text is passed to String.format
		// unchanged.
		if (!locationMessageFormat.contains("%s")) {
			throw new IkarusRemoteCommandLocatePlaceholderException(locationMessageFormat);
		}

		this.successSmsFormat = locationMessageFormat;
		this.failureSms = failureMessage;
	}

	/**
	 * With "Location: %s", the result is "Location: " followed by the maps address built for the
	 * current locale's domain.
	 */
	public final String formatLocationMessage(Location location) {
		String domain = getCountryDomain();
		String googleMapsAddress = IkarusLocationTracking.getGoogleMapsAddress(domain, location);
		return String.format(successSmsFormat, googleMapsAddress);
	}

	/**
	 * Returns the country domain used for the maps address, based on the
	 * language of the default locale.
	 */
	public static String getCountryDomain() {
		// Languages not listed below fall back to this value. For example, "de" gives "at", "ja"
		// gives "co.jp", and "zh" or any other language gives "com".
		String countryDomain = "com";

		// Only the language is used, not the region, so every German-language locale maps to "at".
		String languageCode = Locale.getDefault().getLanguage();
		switch (languageCode) {
		case "de":
			countryDomain = "at";
			break;
		case "es":
			countryDomain = "es";
			break;
		case "fr":
			countryDomain = "fr";
			break;
		case "it":
			countryDomain = "it";
			break;
		case "ja":
			countryDomain = "co.jp";
			break;
		case "zh":
			countryDomain = "com";
			break;
		}

		return countryDomain;
	}

	@Override
	public void doExecute(final Context context) {
		// Without location tracking, the failure SMS goes out at once and no tracker is created.
		// Listeners are not notified on any failure path.
		if (!IkarusLocationTracking.isAvailable(context)) {
			sendFailureSms(getSender(context));
		} else {
			// The callbacks call getSender when they fire, so they reply to whatever sender is
			// stored at that moment.
			new IkarusLocationTracking(context) {

				@Override
				public void onLocationInformationAvailable(Location location) {
					// Listeners are notified only after the location SMS has been passed to
					// sendSms, as onRemoteCommandLocate documents.
					sendLocationSms(getSender(context), location);

					IkarusRemoteControl.notifyListeners(IkarusRemoteCommandLocate.class);
				}

				@Override
				public void onLocationCannotBeObtained() {
					sendFailureSms(getSender(context));
				}

				@Override
				public void onPermissionNotAvailable(String permission) {
					Log.w(permission + " permission not available");

					// Permission listeners are told before the failure reply is sent.
					IkarusRemoteControl.notifyListenersPermissionNotAvailable(permission);

					sendFailureSms(getSender(context));
				}
			}.run();
		}
	}

	public final void sendFailureSms(String receiver) {
		IkarusRemoteControl.sendSms(receiver, failureSms);
	}

	public final void sendLocationSms(String receiver, Location location) {
		Log.i("Sending location information to phone owner");

		String smsText = formatLocationMessage(location);
		Log.i("SMS text: \"" + smsText + "\"");

		IkarusRemoteControl.sendSms(receiver, smsText);
	}
}
