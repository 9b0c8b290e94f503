package de.ixlavan.sophia.util;

import java.util.Arrays;

/**
 * This class is used to compute an moving average transfer rate during progress
 * updates like file downloads. It uses the timestamps and bytes transfered
 * provided by the progress updates to measure the time between the updates and
 * compute the bytes transferred. For averaging a history of 20 updates is used.
 * 
 */
public class TransferSpeedMeasurer {

	/**
	 * Only the last three progress updates are kept; the rate is measured over the span between
	 * the oldest kept update and the newest.
	 */
	private static final int VALUE_COUNT = 3;
	private static final int LAST_INDEX = VALUE_COUNT - 1;
	private static final int HISTORY_SIZE = 20;
	private final long[] timestamps = new long[VALUE_COUNT];
	private final long[] bytesDelta = new long[VALUE_COUNT];

	private final double[] history = new double[HISTORY_SIZE];
	private long averageSpeed;

	public void updateFromProgressDelta(long bytesDelta) {
		// Shifts both windows left by one so the newest values go in at LAST_INDEX.
		System.arraycopy(timestamps, 1, timestamps, 0, LAST_INDEX);
		System.arraycopy(this.bytesDelta, 1, this.bytesDelta, 0, LAST_INDEX);

		this.bytesDelta[LAST_INDEX] = bytesDelta;

		timestamps[LAST_INDEX] = System.currentTimeMillis();

		long fetchedBytes = 0;
		long oldestTimeStamp = 0;

		// Compute bytes downloaded
		for (int i = 0; timestamps[LAST_INDEX - i] != 0 && i < LAST_INDEX; i++) {
			fetchedBytes += this.bytesDelta[LAST_INDEX - i];
			oldestTimeStamp = timestamps[LAST_INDEX - i];
		}

		// Move history offset
		System.arraycopy(history, 1, history, 0, HISTORY_SIZE - 1);

		// Turns the oldest timestamp into the elapsed milliseconds up to now. On the first call it
		// stays 0, so nothing changes and the history gets a 0 entry.
		oldestTimeStamp = timestamps[LAST_INDEX] - oldestTimeStamp;

		if (oldestTimeStamp > 0) {
			// Compute bytes per seconds
			history[HISTORY_SIZE - 1] = fetchedBytes / (double) (oldestTimeStamp) * 1000.0;

			// Compute moving average
			int valueCount = 0;
			double sum = 0.0;

			// Only the unbroken run of positive entries, counted back from the newest, is
			// averaged, so a zero entry cuts off older history. The newest entry is always
			// positive here unless it is zero, in which case valueCount is 0 and the division
			// yields NaN, which Math.round turns into 0.
			for (int i = HISTORY_SIZE - 1; i >= 0 && history[i] > 0; i--) {
				sum += history[i];
				valueCount++;
			}

			averageSpeed = Math.round(sum / valueCount);
		} else {
			history[HISTORY_SIZE - 1] = 0.0;
		}
	}

	public long getAverageSpeedBytes() {
		return averageSpeed;
	}

	public CharSequence getAverageSpeed() {
		return new StringBuffer(
				ResourceUtil.getHumanReadableSize(averageSpeed)).append("/s");
	}

	/**
	 * Clears every window so the next update starts as a first measurement.
	 */
	public void reset() {
		Arrays.fill(bytesDelta, 0);
		Arrays.fill(timestamps, 0);
		Arrays.fill(history, 0.0);
		averageSpeed = 0;
	}
}
