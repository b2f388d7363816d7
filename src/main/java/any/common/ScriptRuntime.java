package any.common;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The process that an AbstractRuntimeParser runs: a command line and the time in seconds it may
 * take once its output has been read.
 */
public class ScriptRuntime {

	private String[] command;

	private int timeout;

	private Process process = null;

	private boolean cleanlyFinished = false;

	/**
	 * Creates the runtime of a command.
	 * @param command The command line: the program and its arguments.
	 * @param timeout The seconds join() waits for the process before ending it.
	 */
	public ScriptRuntime(String[] command, int timeout) {
		this.command = command;
		this.timeout = timeout;
	}

	/**
	 * Starts the process.
	 * @throws IOException When the command can't be started.
	 */
	public void start() throws IOException {
		process = Runtime.getRuntime().exec(command);
	}

	/**
	 * @return Returns the process, or null before start().
	 */
	public Process getProcess() {
		return process;
	}

	/**
	 * Waits for the process up to the timeout and destroys it when it is still running then.
	 * @throws CollectorException When the process had to be destroyed and was not marked cleanly
	 * 							finished, or the wait was interrupted.
	 */
	public void join() throws CollectorException {
		if (process == null) {
			return;
		}
		try {
			if (process.waitFor(timeout, TimeUnit.SECONDS)) {
				cleanlyFinished = true;
				return;
			}
		} catch (InterruptedException e) {
			process.destroy();
			throw new CollectorException("Interrupted while waiting for " + Arrays.asList(command), e);
		}
		process.destroy();
		if (!cleanlyFinished) {
			throw new CollectorException("The command " + Arrays.asList(command) + " did not end within "
					+ timeout + " seconds and was ended.", null);
		}
	}

	/**
	 * @return Returns true when the process ended by itself in time, or was marked so.
	 */
	public boolean isCleanlyFinished() {
		return cleanlyFinished;
	}

	/**
	 * Marks the process as finished, so that join() ends it without an error.
	 */
	public void setCleanlyFinished() {
		cleanlyFinished = true;
	}

	/**
	 * @param timeout The seconds join() waits for the process.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
