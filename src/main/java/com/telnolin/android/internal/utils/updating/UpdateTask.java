/*
 * Runs one update in the background: it builds the main-file URL, downloads the main file or
 * reuses a cached copy, parses it with the subclass's parser, then hands the parsed result to
 * proceedAccordingToMainFile. Every exception thrown inside doInBackground is mapped to a result
 * value from an abstract getter, so it returns a result instead of throwing. Start, progress and
 * completion go to the updater implementation, and temporary files are deleted both when the task
 * finishes and when it is cancelled.
 */
package com.telnolin.android.internal.utils.updating;

import android.content.Context;
import android.os.Handler;

import com.dexprotector.annotations.ClassEncryption;
import com.telnolin.android.internal.utils.IkarusAsyncTask;
import com.telnolin.android.internal.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import unnamed.HttpDownloader;

@ClassEncryption
public abstract class UpdateTask<Listener, LocalContentRepresentation, Event, Progress, Result, MainFileParserResult, Version>
		extends
			IkarusAsyncTask<Integer, Progress, Result> {
	/**
	 * Receives start, progress and completion notifications, and has its progress reset when the
	 * task ends.
	 */
	public final UpdaterImplementation<Listener, Event, Progress, Result, LocalContentRepresentation, MainFileParserResult, Version> updaterImplementation;

	// Compares URLs by scheme, authority and path only, ignoring the query
	public static final class UrlComparator implements Comparator<String> {

		public static String normalize(final String url) {
			final URI uri = URI.create(url);
			return uri.getScheme() + "//" + uri.getAuthority() + uri.getPath();
		}

		@Override
		public int compare(final String leftUrl, final String rightUrl) {
			return normalize(leftUrl).compareTo(normalize(rightUrl));
		}

	}

	/**
	 * URLs differing only in their query share one entry, e.g. "...?A=1" and "...?A=2"; the later
	 * put replaces the earlier. Shared by all tasks, so each access is synchronized on the map.
	 */
	public static final Map<String, String> mainFileCache;

	static {
		mainFileCache = Collections.synchronizedMap(new TreeMap<String, String>(new UrlComparator()));
	}

	/**
	 * Read by loadMainFile and loadParsedMainFile; enableMainFileCaching sets it and clears the
	 * cache when the value changes.
	 */
	public static boolean cachingEnabled = false;
	public final Context context;
	public final String productId;
	public final Object clientData;
	/**
	 * Set from the first doInBackground argument before any download, and passed to the
	 * downloaders that the instance methods create.
	 */
	public int httpDownloadBufferSize;
	public abstract MainFileParser<MainFileParserResult> createMainFileParser(final String mainFile) throws MainFileParserException;
	public abstract Event createEvent();
	public abstract Progress createProgress(final int done, final int total);

	public abstract Result proceedAccordingToMainFile(final MainFileParserResult result)
			throws UserCancelledException, FileSystemException, NetworkException,
			OutOfMemoryException;

	/**
	 * Static variant that builds the URL itself and skips the cache; it loops downloadNextChunk
	 * until no data remains, and the finally block closes the downloader even when a chunk fails.
	 */
	@Deprecated
	public static File downloadMainFile(final Context context,
			final int httpDownloadBufferSize, final String productId)
			throws NetworkException, FileSystemException,
			OutOfMemoryException {
		HttpDownloader downloader = null;
		try {
			downloader = new HttpDownloader(context, MainFileUrl.get(context, productId),
					httpDownloadBufferSize);
			while (downloader.hasMoreData()) {
				downloader.downloadNextChunk();
			}
			return downloader.getFile();
		} finally {
			if (downloader != null) {
				downloader.close();
			}
		}
	}

	/**
	 * Clears the cache only when the flag really changes, so turning caching off and back on drops
	 * all earlier entries, while repeating the current value keeps them.
	 */
	public static synchronized void enableMainFileCaching(final boolean enabled) {
		if (cachingEnabled != enabled) {
			mainFileCache.clear();
		}
		cachingEnabled = enabled;
	}

	/**
	 * Rebuilds the text with "\n" after every line, so "a\r\nb" becomes "a\nb\n", which the
	 * parsers split on "\n". An open or read failure is logged and turned into
	 * FileSystemException.
	 */
	public static String readFileContents(final File contents)
			throws FileSystemException {
		try (final BufferedReader br = new BufferedReader(new FileReader(
					contents))) {
			String line;
			final StringBuilder sb = new StringBuilder();
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
			return sb.toString();
		} catch (IOException e) {
			Log.e("Could not open downloaded main file", e);
			throw new FileSystemException();
		}
	}

	public final File downloadMainFileFromUrl(final String url) throws NetworkException, FileSystemException, OutOfMemoryException {
		HttpDownloader downloader = null;
		try {
			Log.i("Downloading main file");
			downloader = new HttpDownloader(this.context, url, this.httpDownloadBufferSize);
			while (downloader.hasMoreData()) {
				downloader.downloadNextChunk();
			}
			return downloader.getFile();
		} finally {
			if (downloader != null) {
				downloader.close();
			}
		}
	}

	/**
	 * Downloads even when caching is on; the text is stored under the URL only after it has been
	 * read, so a failed download leaves the cache unchanged.
	 */
	public final synchronized String loadMainFile(final String url) throws FileSystemException, NetworkException, OutOfMemoryException {
		final File mainFileDownloadedToFile = downloadMainFileFromUrl(url);
		final String mainFile = readFileContents(mainFileDownloadedToFile);
		if (cachingEnabled) {
			mainFileCache.put(url, mainFile);
		}
		return mainFile;
	}

	public abstract Result getResultNetworkException();

	public abstract Result getResultFileSystemException();

	public abstract Result getResultUserCancelledException();

	public abstract Result getResultUnknownException();

	public abstract Result getResultOutOfMemoryException();

	/**
	 * Downloads with a cancellation check before each chunk and periodic progress reports; an
	 * unknown or zero length is replaced by 3 * 1048576 = 3145728 bytes so progress still has a
	 * total.
	 */
	public final File downloadContentToFile(final String url) throws FileSystemException, NetworkException, UserCancelledException, OutOfMemoryException {
		HttpDownloader downloader = null;
		try {
			downloader = new HttpDownloader(getContext(), url, getHttpDownloadBufferSize());
			int expected = downloader.getContentLength();
			if (expected <= 0) {
				Log.e("HTTP download size too small. Ignoring progress. Size: " + expected);
				expected = 3 * 1048576;
			}
			int done = 0;
			int iterations = 0;
			while (downloader.hasMoreData()) {
				if (isCancelled()) {
					break;
				}
				iterations += 1;
				downloader.downloadNextChunk();
				done += downloader.getLastChunkSize();
				// Recomputed for each chunk because expected may have doubled; with 3145728 the
				// interval is 32, so progress is published on every 32nd chunk.
				final int publishProgressInterval = getPublishProgressInterval(expected);
				if (iterations % publishProgressInterval == 0) {
					// Once done passes expected the total is doubled before reporting, so 3200000
					// bytes done against 3145728 is reported against 6291456.
					if (done > expected) {
						expected *= 2;
					}
					publishProgress(createProgress(done, expected));
				}
			}
			// Cancellation ends the loop early and surfaces as UserCancelledException; the finally
			// block still closes the downloader.
			if (isCancelled()) {
				Log.i("User cancelled");
				throw new UserCancelledException();
			}
			publishProgress(createProgress(done, expected));
			return downloader.getFile();
		} finally {
			if (downloader != null) {
				downloader.close();
			}
		}
	}

	/**
	 * A cache hit skips the network; on a miss loadMainFile downloads and, with caching on, stores
	 * the text. Parsing runs on every call, so a cached file that fails to parse throws
	 * MainFileParserException each time.
	 */
	public final synchronized MainFileParserResult loadParsedMainFile()
			throws NetworkException, FileSystemException,
			MainFileParserException, OutOfMemoryException {
		final String mainFile;
		final String url = MainFileUrl
				.get(getContext(), getProductId());
		if (cachingEnabled) {
			mainFile = getCachedMainFile(url);
			if (mainFile != null) {
				return createMainFileParser(mainFile).getResult();
			} else {
				return createMainFileParser(loadMainFile(url)).getResult();
			}
		} else {
			return createMainFileParser(loadMainFile(url)).getResult();
		}
	}

	/**
	 * Below 100000 every chunk reports; otherwise the interval is ceil(expected / 100000) chunks,
	 * so 250000 gives 3.
	 */
	public static int getPublishProgressInterval(final int expected) {
		final double publishProgressWait = 100000.0;
		final int publishProgressInterval;
		if (expected >= publishProgressWait) {
			publishProgressInterval = (int) Math.ceil(expected / publishProgressWait);
		} else {
			publishProgressInterval = 1;
		}
		return publishProgressInterval;
	}

	public static String getCachedMainFile(final String url) {
		return mainFileCache.get(url);
	}

	public UpdateTask(
			final UpdaterImplementation<Listener, Event, Progress, Result, LocalContentRepresentation, MainFileParserResult, Version> implementation,
			final Context context, final Handler handlerForCancel,
			final String productId, final Object clientData) {
		super(handlerForCancel);
		this.updaterImplementation = implementation;
		this.context = context;
		this.productId = productId;
		this.clientData = clientData;
	}

	public final Context getContext() {
		return this.context;
	}

	public final String getProductId() {
		return this.productId;
	}

	public final Object getClientData() {
		return this.clientData;
	}

	public final int getHttpDownloadBufferSize() {
		return this.httpDownloadBufferSize;
	}

	/**
	 * Cancellation runs the same cleanup and completion notice as normal completion, so listeners
	 * get notifyUpdateCompleted in both cases.
	 */
	@Override
	public final void onCancelled(final Result result) {
		TempFileCreator.deleteTemporaryFiles(UpdateTask.this.context);
		UpdateTask.this.updaterImplementation.resetProgress();
		this.updaterImplementation.notifyUpdateCompleted(result, createEvent());
	}

	@Override
	public final void onPostExecute(final Result result) {
		TempFileCreator.deleteTemporaryFiles(UpdateTask.this.context);
		UpdateTask.this.updaterImplementation.resetProgress();
		this.updaterImplementation.notifyUpdateCompleted(result, createEvent());
	}

	@Override
	public final void onPreExecute() {
		this.updaterImplementation.notifyUpdateStarted(createEvent());
	}

	/**
	 * Only the first progress value is forwarded; publishProgress in this class is always called
	 * with exactly one.
	 */
	@Override
	public final void onProgressUpdate(final Progress... values) {
		this.updaterImplementation.notifyUpdateProgress(values[0],
				createEvent());
	}

	/**
	 * A call without arguments fails on the array access inside the try and returns the
	 * unknown-exception result; any unchecked exception from parsing or from the subclass is
	 * handled the same way.
	 */
	@Override
	public final Result doInBackground(final Integer... httpDownloadBufferSizes) {
		try {
			this.httpDownloadBufferSize = httpDownloadBufferSizes[0];
			return proceedAccordingToMainFile(loadParsedMainFile());
		} catch (UserCancelledException e) {
			return getResultUserCancelledException();
		} catch (NetworkException e) {
			return getResultNetworkException();
		} catch (FileSystemException e) {
			return getResultFileSystemException();
		} catch (MainFileParserException e) {
			return getResultMainFileParserException();
		} catch (OutOfMemoryException e) {
			return getResultOutOfMemoryException();
		} catch (Exception e) {
			Log.e("Unknown exception", e);
			return getResultUnknownException();
		}
	}

	public abstract Result getResultMainFileParserException();

}
