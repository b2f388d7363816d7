package any.common;

import aix.any.SecUserV3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * An inheriting class must implement the parseStdOut method. 
 * <p>
 * Actually this class is just generic reading/parsing 
 *
 */
public abstract class AbstractRuntimeParser
{		
	/** used to bufferrize the errorMessage ofter all parsing process finish */
	private String errorMessage = null;

	/** contains the reference to the processRuntime. */
	private ScriptRuntime myScriptRuntime = null;

	/** the logging object */
	private org.apache.log4j.Logger log = null;
	
	public AbstractRuntimeParser(ScriptRuntime sr) {
		super();
		log = SecUserV3.getLog();
		myScriptRuntime = sr;
	}

	/**
	 * @return Returns the parent runtime.
	 */
	public ScriptRuntime getScriptRuntime() {
		return myScriptRuntime;
	}

	/**
	 * Standard error is read on a thread of its own while standard output is parsed. The finally
	 * block always joins the process and closes both readers, even when parsing throws.
	 */
	public void runAndParse() throws ParseException, CollectorException {
		InternalBufferedReader stdOut = null;
		InternalBufferedReader stdErr = null;
		try {
			// Start a new process runtime
			myScriptRuntime.start();
			
			// open stdOut and stdErr buffered reader
			stdOut = new InternalBufferedReader(myScriptRuntime.getProcess().getInputStream());
			stdErr = new InternalBufferedReader(myScriptRuntime.getProcess().getErrorStream());

			// simply reads all available lines in error stream	and store it in a memory buffer, on a
			// thread of its own while the inputStream is parsed, so that a full pipe can't stop the process
			final InternalBufferedReader errReader = stdErr;
			FutureTask errTask = new FutureTask(() -> {
				parseStdErr(errReader);
				return null;
			});
			new Thread(errTask).start();
				
			// parse the inputStream 
			parseStdOut(stdOut);

			try {
				errTask.get();
			}
			catch (ExecutionException ee) {
				// what parseStdErr threw on its thread is thrown here
				Throwable cause = ee.getCause();
				if (cause instanceof IOException) {
					throw (IOException) cause;
				}
				if (cause instanceof ParseException) {
					throw (ParseException) cause;
				}
				throw new RuntimeException(cause);
			}
			catch (InterruptedException ie) {
				throw new CollectorException("Interrupted while reading the standard error", ie);
			}
		}
		catch (IOException ioe)	{
			// Only IOException is wrapped and logged here. ParseException and CollectorException
			// from the parser pass through unchanged.
			ParseException pe = new ParseException("An IOException occured during parsing: " + ioe.toString()); 
			log.error(pe);
			throw pe;
		}
		finally {
			// call join that wait until process end
			myScriptRuntime.join();
			
			// close and clean the internal buffer
			closeAndClean(stdOut);
			closeAndClean(stdErr);
		}
	}

	

	
	/**
	 * Reads any lines left unread, then closes. Read errors are logged as warnings and close
	 * errors are printed, so cleanup never throws. A null reader means it was never opened.
	 */
	private void closeAndClean(InternalBufferedReader reader)	{
		if (reader == null)	{
			return;
		}
		try	{
			for(;;) {
				String s = reader.readLine();
				if (s == null) {
					break;
				}
			}
		}
		catch (IOException ex) {
			log.warn(ex);
		}
		finally {
			try	{
				reader.close();
			} catch (IOException e)	{
				e.printStackTrace();
			}

		}
	}

	/**
	 * Unlike runAndParse(), this parses only standard output and drops standard error, so
	 * getErrorMessage stays as it was.
	 * If the process did not finish cleanly, it is marked finished and its timeout set to 1 before
	 * join.
	 */
	public void runAndParse(String encoding) throws ParseException, CollectorException {
		InternalBufferedReader stdOut = null;
		try
		{
			// Start a new process runtime
			myScriptRuntime.start();
	
			// parse the inputStream with the given encoding
			InputStream is = myScriptRuntime.getProcess().getInputStream();
			// An unknown encoding throws UnsupportedEncodingException, an IOException, so it
			// surfaces as a ParseException.
			stdOut = new InternalBufferedReader(is, encoding);

			// standard error is drained and closed meanwhile, so that it can't stop the process
			InternalBufferedReader stdErr = new InternalBufferedReader(myScriptRuntime.getProcess().getErrorStream());
			new Thread(() -> closeAndClean(stdErr)).start();

			parseStdOut(stdOut);
		}
		catch (IOException ioe) {
			ParseException pe = new ParseException("An IOException occured during parsing: " + ioe.toString()); 
			log.error(pe);
			throw pe;
		} finally {			
			log.debug("process clean finsh:"+myScriptRuntime.isCleanlyFinished());
			if (!myScriptRuntime.isCleanlyFinished()) {
				myScriptRuntime.setCleanlyFinished();
				myScriptRuntime.setTimeout(1);
			}			
			
			
			// call join that wait until process end
		    myScriptRuntime.join();
				
			// close and clean the internal buffer
			closeAndClean(stdOut);
		}
	}
	
	protected abstract void parseStdOut(InternalBufferedReader stdOut)
		throws IOException, ParseException;
	
	
	/**
	 * Lines are joined without separators. errorMessage stays null until this method runs.
	 */
	protected void parseStdErr(InternalBufferedReader data) 
		throws IOException, ParseException {				
		String line = null;
		StringBuffer buf = new StringBuffer(512);
		while ((line = data.readLine()) != null) {	
			buf.append(line);
		}
		errorMessage = buf.toString();
		
		if (data.getLineNumber() > 0) {
			log.debug("A "+data.getLineNumber()+" have been read from standard error stream");
		}	
	}

	
	public String getErrorMessage() {
		return errorMessage;
	}

	
	/**
	 * Returns all fields of the line. Empty fields are returned as null.
	 * EXAMPLE: getRow(" foo:abc::sdf", ":")=>tab{" foo", "abc", null, "sdf"}
	 * @param line String to parse
	 * @return String[] parse line according separator occcurence
	 */
	public static String[] getRow(String line, String sep) 
	{
		return splitString(line, sep, 0);
	}
	/**
	* Returns according key.
	* EXAMPLE: getKey(" foo:abc", ":")=>"foo"
	* EXAMPLE: getKey(" foo:abc:sdf", ":")=>"foo"
	* @param String to parse	
	* @return key 
	*/
	public static String getKey(String line, String sep) 
	{
		// An empty line has no tokens, and a leading delimiter an empty key, so the key is null.
		// getValue also returns null when there is no delimiter.
		String[] tab = splitString(line, sep, 2);
		if (tab.length == 0 || tab[0] == null) {		
			return null;
		}
		return tab[0].trim();
	}
	/**
	* Returns according value.
	* EXAMPLE: getValue("foo:abc", ":")=>"abc"
	* EXAMPLE: getValue("foo:abc:sdf", ":")=>"abc:sdf"
	* @param String to parse 	
	* @return value 
	*/	
	public static String getValue(String line, String sep) 
	{
		String[] tab = splitString(line, sep, 2);		
		if (tab.length < 2) {
			return null;
		}
		return tab[1].trim();
	}
	/**
	 * Split string function based on java.util.StringTokenizer.
	 * This method could be one replacement for String.split(String regex, int length)
	 * EXAMPLE: splitString(" foo:abc::sdf", ":", 0)=>tab{" foo", "abc", null, "sdf"}
	 * EXAMPLE: splitString(" foo:abc", ":", 2)=>tab{" foo", "abc"}
	 * EXAMPLE: splitString(" foo:abc:sdf", ":", 2)=>tab{" foo", "abc:sdf"}
	 * NB: StringTokenizer just use char delimiters, so delimiter MUST be a char
	 */				
	private static String[] splitString(String s, String delimiter, int maxElements){
	    
		// With returnDelims set to true, each delimiter is its own token, so empty fields can be
		// seen. A field between two delimiters, or before a leading delimiter, becomes null. A
		// trailing delimiter adds no field, so "a:" gives {"a"}.
		StringTokenizer st = new StringTokenizer(s, delimiter, true);
		ArrayList tokens = new ArrayList();
		int count=0;
		boolean delimiterWasLast = true;
		while (st.hasMoreTokens()) {
			// A maxElements of 0 means no limit. Otherwise, once maxElements-1 fields are
			// collected, nextToken("") returns the rest of the string in one piece, starting with
			// the delimiter. That delimiter is stripped. For " foo:abc:sdf" with 2, the rest
			// ":abc:sdf" becomes "abc:sdf".
			if (maxElements == 0 || count < maxElements-1) {
				String token = st.nextToken();
				// Tokens are single characters, so this match only works for a one-character
				// delimiter.
				if (token.equals(delimiter)) {
					if (delimiterWasLast) {
						tokens.add(null);
						count++;
					} else {
						delimiterWasLast = true;
					}
				} else {
					delimiterWasLast = false;
				}
				if (!delimiterWasLast) {
					count++;
					tokens.add(token);
				}
		    } else {
		    	String rest = st.nextToken("");
		        if (rest.indexOf(delimiter) == 0) { 
		        	rest = rest.substring(delimiter.length());
                }
		        tokens.add(rest);
		    }
		}
		String[] result = new String[tokens.size()];
		for (int i = 0; i < result.length; i++) {
		    result[i] = (String)tokens.get(i);
		}
		return result;
	}

    /**
     * Utility class used to be able to count number of lines received from
     * io streams.
     *
     */
    public class InternalBufferedReader extends BufferedReader {
        /**
         * Counts only lines actually returned, not the final null at end of stream.
         */
        private int linesCount = 0;

        public int getLineNumber() {
            return linesCount;
        }

        public InternalBufferedReader(InputStream in) {
            super(new InputStreamReader(in));
        }

        public InternalBufferedReader(InputStream in, String encoding) throws UnsupportedEncodingException {
            super(new InputStreamReader(in, encoding));
        }

        @Override
        public String readLine() throws IOException {
            String line = super.readLine();

            if (line != null) {
                linesCount++;
            }

            return line;
        }
        
    }	
}
