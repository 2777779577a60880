/*
 * Sends log batches over a network layer and buffers content that fails. persistBatch joins a
 * batch's formatted records with newlines into one payload and passes it to the layer, with this
 * persistor as its LogCallback. onResult puts failed payloads into the shared LogBuffer and, after
 * the next success, drains the buffer and resends each entry. The static config, applied through
 * setConfig, picks a no-op or real layer and sets request options.
 */
package com.wellato.logger.persistor;

import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.NetworkPersistorConfig;
import com.wellato.logger.error.FatalLoggerException;
import com.wellato.logger.error.LoggerException;
import com.wellato.logger.error.RetryableLoggerException;
import com.wellato.logger.model.LogRecord;
import com.wellato.logger.network.LogBuffer;
import com.wellato.logger.network.LogSender;
import com.wellato.logger.network.NetworkLogger;
import com.wellato.logger.network.NoOpNetworkLogger;
import com.wellato.logger.network.RequestUtils;
import com.wellato.logger.util.LogFormatter;
import com.wellato.logger.util.LoggerUtil;

import java.util.Iterator;
import java.util.List;

/***
 * Class that handles the network log persistance
 * 
 * 
 */
public class NetworkPersistor extends AbstractPersistor implements
		NetworkLogger.LogCallback {
	/**
	 * Set when content is buffered and cleared after a success, so the buffer is drained only once
	 * something has failed.
	 */
	private boolean pendingFlush = false;
	protected static IPersistor networkConfig;
	private LogSender networkLayer;

	public static void setConfig(IPersistor config,
			NetworkPersistor networkPersistor) {
		NetworkPersistor.networkConfig = config;
		if (networkPersistor != null)
			networkPersistor.applyConfig();
	}

	private void selectNetworkLayer(boolean shouldMockNetworkCalls) {
		networkLayer = shouldMockNetworkCalls ? NoOpNetworkLogger
				.getInstance() : NetworkLogger.getInstance();
	}

	private void applyConfig() {
		NetworkPersistorConfig actConfig = (NetworkPersistorConfig) networkConfig;
		String url = null;
		// Only settings that are present are applied: an empty URL, a null buffer size or a null
		// mock flag leaves the previous state unchanged.
		if (actConfig != null) {
			url = actConfig.getUrl();
			if (url != null && !url.isEmpty())
				RequestUtils.setSessionId(url);

			Integer bufferSize = actConfig.getBufferSize();
			if (bufferSize != null) {
				RequestUtils.setTimeout(bufferSize.intValue());
			}

			Boolean shouldMockNetworkCalls = actConfig
					.getShouldMockNetworkCalls();
			if (shouldMockNetworkCalls != null)
				selectNetworkLayer(shouldMockNetworkCalls.booleanValue());
		}
	}

	private void flushPending() {
		try {

			while (true) {
				// Loops until poll returns null; a RetryableLoggerException from a send stops the
				// drain and leaves the remaining entries in the buffer.
				String content = LogBuffer.getInstance().poll();
				if (content != null) {
					sendToNetwork(content);
				} else
					break;
			}

		} catch (RetryableLoggerException retryableException) {
			LoggerUtil.logException(retryableException);
		}

	}

	// Keeps failed content buffered until the next successful send
	private void queueForNetwork(String content) {
		LogBuffer.getInstance().add(content);
		pendingFlush = true;

	}

	private void sendToNetwork(String content) throws RetryableLoggerException {
		// With no configured layer, falls back to the NetworkLogger singleton; the send fails with
		// code 200 only if that singleton is also null.
		if (networkLayer == null) {
			if (NetworkLogger.getInstance() != null)
				networkLayer = NetworkLogger.getInstance();
			else
				throw new RetryableLoggerException(
						200,
						"Config is mandatory for network layer",
						null, false);
		}
		networkLayer.send(content, this);
	}

	@Override
	public void persist(LogRecord record) {
	}

	@Override
	public void onResult(Boolean status, String content) {
		if (status) {
			if (pendingFlush)
				this.flushPending();
			// Cleared even when no flush ran, so any success resets the flag.
			pendingFlush = false;
		} else {
			queueForNetwork(content);
		}
	}

	public void send(String content) throws RetryableLoggerException {
		sendToNetwork(content);
	}

	@Override
	public void persistBatch(List<LogRecord> records) throws LoggerException {
		Iterator<LogRecord> it = records.iterator();
		StringBuilder sb = new StringBuilder();
		StringBuilder statement;
		while (it.hasNext()) {
			LogRecord log = it.next();
			statement = formatStatement(log);

			sb.append(statement).append("\n");
		}
		// An empty batch produces no send.
		if (sb.length() != 0) {
			send(sb.toString());
		}
	}

	public StringBuilder formatStatement(LogRecord statement)
			throws FatalLoggerException {
		try {

			// Unlike the other persistors, this one formats with true as the second argument.
			return LogFormatter.format(statement, true);

		} catch (LoggerException e) {
			throw new FatalLoggerException(e, false);
		}
	}
}
