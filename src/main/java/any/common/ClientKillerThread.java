package any.common;

import aix.any.SecUserV3;

import com.ibm.jac.CollectorV2;

import java.io.File;
import java.io.IOException;

/**
 * This thread just waits timeout value and then creates the shutdown file.
 *
 */
public class ClientKillerThread extends Thread {

	/**
	 * File name to express the shutdown.
	 */
	public final static String SHUTDOWN_FILE_NAME = "shutdown";
	
	private CollectorV2 parentCollector;
	
	private int timeout;
	
	private org.apache.log4j.Logger logger;
	
	/**
	 * Constructor of the class.
	 * @param parentCollector The instance of the collector, which initiated the thread.
	 * @param shutdownTimeout Timeout in secs.
	 */
	public ClientKillerThread(CollectorV2 parentCollector, int shutdownTimeout) {
		// The timeout is part of the thread name, so it shows in thread dumps.
		super(ClientKillerThread.class.getName() + "-" + shutdownTimeout);
		this.parentCollector = parentCollector;
		this.timeout = shutdownTimeout;
		this.logger = SecUserV3.getLog();
	}
	
	/**
	 * Executes the software timer for client shutdown.
	 * After timer expires creates the shutdown file.
	 */
	@Override
	public void run() {
		try {
			logger.info("Sleeping for " + timeout + " seconds.");
			// The timeout is in seconds. If the thread is interrupted, the wait ends early and the
			// shutdown file is still created at once.
			sleep(timeout * 1000);
		} catch (InterruptedException e) {
			logger.warn(e);
		}
		logger.warn("Shutting the client down NOW!");
		
		try {
			// Creates the file relative to the working directory. If it already exists,
			// createNewFile returns false and nothing is logged.
			new File(SHUTDOWN_FILE_NAME).createNewFile();
		} catch (IOException e) {
			logger.error("Cannot shutdown, reason: " + e);
		}
	}

	/**
	 * @return Returns the timeout.
	 */
	public int getTimeout() {
		return timeout;
	}
	/**
	 * @param timeout The timeout to set.
	 */
	public void setTimeout(int timeout) {
		// The timeout and parent can only change before start(). A running thread has already read
		// them.
		if (this.isAlive()) {
			throw new IllegalStateException("Cannot set timeout on the live thread.");
		}
		this.timeout = timeout;
	}
	/**
	 * @return Returns the parentCollector.
	 */
	public CollectorV2 getParentCollector() {
		return parentCollector;
	}
	/**
	 * @param parentCollector The parentCollector to set.
	 */
	public void setParentCollector(CollectorV2 parentCollector) {
		if (this.isAlive()) {
			throw new IllegalStateException("Cannot set the parent collector on the live thread.");
		}
		this.parentCollector = parentCollector;
	}
}
