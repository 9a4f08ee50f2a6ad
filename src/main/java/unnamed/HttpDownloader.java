/*
 * Opens the temp file and the connection in the constructor, then copies the body one read at a
 * time in downloadNextChunk until the stream ends. The caller loops while hasMoreData, reads
 * getLastChunkSize for progress, and must call close when done or on a chunk failure. close never
 * deletes the file, which stays for the caller to use or remove.
 */
package unnamed;

import android.content.Context;

import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.updating.FileSystemException;
import com.telnolin.android.internal.utils.updating.NetworkException;
import com.telnolin.android.internal.utils.updating.OutOfMemoryException;
import com.telnolin.android.internal.utils.updating.TempFileCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a new UPDATE*.tmp file, one chunk of at most bufferSize bytes per
 * downloadNextChunk call, so the caller can report progress and stop between chunks. Any status
 * but 200, and a body shorter than its announced length, is a NetworkException.
 */
public final class HttpDownloader {
    /**
     * Applies both to connecting and to each read, so a stalled server fails after 30 seconds.
     */
    public static final int TIMEOUT_MILLIS = 30000;

    public final String url;
    public final byte[] buffer;
    public File file;
    public FileOutputStream output;
    public HttpURLConnection connection;
    public InputStream input;
    /**
     * Stays -1 when the server sent no length, or when HttpURLConnection cannot fit the length in
     * an int.
     */
    public int contentLength = -1;
    public int bytesDownloaded = 0;
    public int lastChunkSize = 0;
    /**
     * Becomes false only when a read reaches the end of the stream.
     */
    public boolean moreData = true;

    public HttpDownloader(Context context, String url, int bufferSize) throws NetworkException, FileSystemException, OutOfMemoryException {
        this.url = url;
        try {
            // A buffer too large for the heap becomes the checked OutOfMemoryException.
            this.buffer = new byte[bufferSize];
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException();
        }

        file = TempFileCreator.createTempFile(context);
        // A null return means no temp file could be made.
        if (file == null) {
            throw new FileSystemException();
        }
        try {
            output = new FileOutputStream(file);
        } catch (IOException e) {
            Log.e("Could not open " + file.getAbsolutePath(), e);
            throw new FileSystemException();
        }

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // getResponseCode sends the request and waits for the status, so connect and timeout
            // errors land in the IOException branch below.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // The constructor's caller never gets an object to close, so the streams and the
                // connection are closed here before throwing.
                close();
                throw new NetworkException("HTTP " + responseCode + " for " + url);
            }
            contentLength = connection.getContentLength();
            input = connection.getInputStream();
        } catch (IOException e) {
            Log.e("Could not download " + url, e);
            close();
            throw new NetworkException(e.toString());
        }
    }

    public boolean hasMoreData() {
        return moreData;
    }

    public void downloadNextChunk() throws NetworkException, FileSystemException {
        int read;
        try {
            // read may return fewer bytes than the buffer holds, so chunk sizes vary, and it
            // blocks for up to the read timeout.
            read = input.read(buffer);
        } catch (IOException e) {
            Log.e("Download of " + url + " broke off", e);
            throw new NetworkException(e.toString());
        }

        if (read == -1) {
            moreData = false;
            lastChunkSize = 0;
            // For example, 1000 bytes announced and 900 received before the end gives a
            // NetworkException. With no announced length, any total is accepted.
            if (contentLength >= 0 && bytesDownloaded != contentLength) {
                throw new NetworkException("Got " + bytesDownloaded + " of " + contentLength + " bytes from " + url);
            }
            return;
        }

        try {
            output.write(buffer, 0, read);
        } catch (IOException e) {
            Log.e("Could not write " + file.getAbsolutePath(), e);
            throw new FileSystemException();
        }
        bytesDownloaded += read;
        lastChunkSize = read;
    }

    /**
     * -1 when the server announced no length.
     */
    public int getContentLength() {
        return contentLength;
    }

    public int getLastChunkSize() {
        return lastChunkSize;
    }

    public File getFile() {
        return file;
    }

    /**
     * Each resource is closed on its own, so a failure on one still closes the rest. Fields still
     * null are skipped, as when the constructor failed early.
     */
    public void close() {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            Log.w("Could not close download stream", e);
        }
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            Log.w("Could not close " + file.getAbsolutePath(), e);
        }
        if (connection != null) {
            connection.disconnect();
        }
    }
}
