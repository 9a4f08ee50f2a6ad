package unnamed;

import com.google.i18n.phonenumbers.AlternateFormatsCountryCodeSet;
import com.google.i18n.phonenumbers.ShortNumbersRegionCodeSet;
import com.google.i18n.phonenumbers.nano.Phonemetadata;
import com.google.protobuf.nano.CodedInputByteBufferNano;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads phone metadata on first request and caches it, keyed by country calling code or region
 * code, from resources bundled with the library.
 */
public class PhoneMetadataLoader {
    public static final Logger logger = Logger.getLogger(PhoneMetadataLoader.class.getName());
    /**
     * A synchronized map alone does not make check-then-load atomic. The getters also lock the map
     * itself, so each key is loaded once.
     */
    public static final Map<Integer, Phonemetadata.PhoneMetadata> metadataByCountryCode = Collections.synchronizedMap(new HashMap());
    public static final Map<String, Phonemetadata.PhoneMetadata> metadataByRegionCode = Collections.synchronizedMap(new HashMap());
    /**
     * Only codes in these sets have resources. Any other code returns null and never touches the
     * cache.
     */
    public static final Set<Integer> alternateFormatCountryCodes = AlternateFormatsCountryCodeSet.getCountryCodeSet();
    public static final Set<String> shortNumberRegionCodes = ShortNumbersRegionCodeSet.getRegionCodeSet();

    /**
     * Close failures are logged rather than thrown, so they cannot replace the result of a load.
     */
    public static void closeQuietly(InputStream inputStream) {
        if (inputStream == null) return;
        try {
            inputStream.close();
            return;
        }
        catch (IOException iOException) {
            logger.log(Level.WARNING, iOException.toString());
            return;
        }
    }

    /**
     * Reads to end of stream in chunks of n bytes. n must be greater than zero, because a
     * zero-length read returns 0 and never -1.
     */
    public static CodedInputByteBufferNano readToCodedInput(ObjectInputStream objectInputStream, int n) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] arrby = new byte[n];
        int read;
        do {
            if ((read = objectInputStream.read(arrby, 0, n)) == -1) break;
            byteArrayOutputStream.write(arrby, 0, read);
        } while (true);
        byteArrayOutputStream.flush();
        return CodedInputByteBufferNano.newInstance(byteArrayOutputStream.toByteArray());
    }

    public static Phonemetadata.PhoneMetadata getMetadataForCountryCode(int n) {
        if (!alternateFormatCountryCodes.contains(n)) {
            return null;
        }
        Map<Integer, Phonemetadata.PhoneMetadata> map = metadataByCountryCode;
        // This is the monitor the synchronized map uses, so containsKey and the load act as one
        // step for other callers.
        synchronized (map) {
            if (!metadataByCountryCode.containsKey(n)) {
                PhoneMetadataLoader.loadAlternateFormats(n);
            }
        }
        // Still null if loading failed, since the failure is only logged. The next call tries
        // loading again.
        return metadataByCountryCode.get(n);
    }

    public static Phonemetadata.PhoneMetadata getMetadataForRegionCode(String string) {
        if (!shortNumberRegionCodes.contains(string)) {
            return null;
        }
        Map<String, Phonemetadata.PhoneMetadata> map = metadataByRegionCode;
        synchronized (map) {
            if (!metadataByRegionCode.containsKey(string)) {
                PhoneMetadataLoader.loadShortNumberMetadata(string);
            }
        }
        return metadataByRegionCode.get(string);
    }

    public static void loadAlternateFormats(int n) {
        // The path is the fixed prefix plus the decimal code, so code 44 gives "...Proto_44". The
        // extra capacity of 11 covers an int's digits and sign.
        StringBuilder builder = new StringBuilder("/com/google/i18n/phonenumbers/data/PhoneNumberAlternateFormatsProto_".length() + 11).append("/com/google/i18n/phonenumbers/data/PhoneNumberAlternateFormatsProto_").append(n);
        InputStream inputStream = MetadataResources.class.getResourceAsStream(builder.toString());
        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(inputStream);
            CodedInputByteBufferNano codedInput = PhoneMetadataLoader.readToCodedInput(objectInputStream, 16384);
            Phonemetadata.PhoneMetadataCollection phoneMetadataCollection = new Phonemetadata.PhoneMetadataCollection();
            phoneMetadataCollection.mergeFrom(codedInput);
            for (Phonemetadata.PhoneMetadata phoneMetadata : phoneMetadataCollection.metadata) {
                // Keyed by each entry's own countryCode, so one file can fill several keys.
                metadataByCountryCode.put(phoneMetadata.countryCode, phoneMetadata);
            }
        }
        catch (IOException iOException) {
            logger.log(Level.WARNING, iOException.toString());
        }
        finally {
            PhoneMetadataLoader.closeQuietly(objectInputStream);
        }
    }

    public static void loadShortNumberMetadata(String regionCode) {
        String value = String.valueOf(regionCode);
        // For example, region "US" gives "...Proto_US".
        String path = value.length() != 0 ? "/com/google/i18n/phonenumbers/data/ShortNumberMetadataProto_".concat(value) : new String("/com/google/i18n/phonenumbers/data/ShortNumberMetadataProto_");
        InputStream inputStream = MetadataResources.class.getResourceAsStream(path);
        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(inputStream);
            CodedInputByteBufferNano codedInput = PhoneMetadataLoader.readToCodedInput(objectInputStream, 16384);
            Phonemetadata.PhoneMetadataCollection phoneMetadataCollection = new Phonemetadata.PhoneMetadataCollection();
            phoneMetadataCollection.mergeFrom(codedInput);
            for (Phonemetadata.PhoneMetadata phoneMetadata : phoneMetadataCollection.metadata) {
                // Every entry is stored under the requested region code, so the last entry in the
                // file wins.
                metadataByRegionCode.put(regionCode, phoneMetadata);
            }
        }
        catch (IOException iOException) {
            logger.log(Level.WARNING, iOException.toString());
        }
        finally {
            PhoneMetadataLoader.closeQuietly(objectInputStream);
        }
    }

}
