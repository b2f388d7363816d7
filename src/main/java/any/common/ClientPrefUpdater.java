package any.common;

import aix.any.SecUserV3;

import com.ibm.jac.CollectorV2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Updates a value of a preference in the 'client.pref' file.
 * The ClientPref, PrefItem and Preferences classes are loaded in this class
 * using reflection.
 * 
 *
 */
public class ClientPrefUpdater {

	/**
	 * The messages catalog containing error messages for reporting errors to the Hub CLU.
	 */
	private static final String MESSAGES_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	  /**
	   * 'client.pref' file
	   */
	public static final String CLIENT_PREF = "client.pref";
	
	
	/**
	 * Updates the specified preference item in the 'client.pref' file.
	 * @param stanza The preference item's stanza name.
	 * @param key The preference item's key.
	 * @param value The preference item's new value to be set.
	 * @param parent The parent collector
	 * @return Returns previous value of the preference item (if the item was set).
	 * @throws CollectorException If an argument is missing, there is an I/O
	 * 							error on reading or writing to the file or 
	 * 							an unexpected error occurred, while using JDK reflection.  
	 */
	public static String updatePrefItem(String stanza, String key, String value,
			CollectorV2 parent) throws CollectorException
	{
		try {
			//To verify whether com.ibm.scm.client.ClientPref class can be loaded. 
			Class.forName("com.ibm.scm.client.ClientPref", true, 
					ClientPrefUpdater.class.getClassLoader());
			Class prefItemClass = 
				Class.forName("com.ibm.scm.common.PrefItem");	
			
			Method getInstanceMethod = 				
				prefItemClass.getMethod("getInstance", 
						new Class[] {String.class, String.class});
			// getInstance is static, so the receiver argument passed to invoke is ignored.
			Object prefItemObject = 
				getInstanceMethod.invoke(prefItemClass, 
						new String[] {stanza, key});
			
			Method getKeyMethod = prefItemClass.getMethod("getKey", new Class[] {});
			
			if (prefItemObject == null) {
				reportUnsupportedPreference(stanza, key, parent);
			} else {
				Object keyNameObj = getKeyMethod.invoke(prefItemObject, new Object[] {});
				// The item returned must carry exactly the requested key.
				// reportUnsupportedPreference always throws, so the update below is reached only
				// with a matching item.
				if ((keyNameObj == null) || !key.equals(keyNameObj.toString())) {
					reportUnsupportedPreference(stanza, key, parent);
				}
			}
			return updatePrefItem(prefItemObject, value, parent);
			
		} catch (ClassNotFoundException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (SecurityException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (NoSuchMethodException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (IllegalArgumentException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (IllegalAccessException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (InvocationTargetException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		}
	}

	
	/**
	 * Reports unsupported preference item error to the Hub CLU.
	 * @param stanza The preference item's stanza name.
	 * @param key The preference item's key.
	 * @param parent The parent collector.
	 */
	private static void reportUnsupportedPreference(String stanza, String key,
			CollectorV2 parent) throws CollectorException 
	{
		org.apache.log4j.Logger logger = SecUserV3.getLog();
		
		logger.error("Cannot find the preference key '" + key + 
				"' (stanza '" + stanza + "') in the client.pref file.");
		
		// Always throws. The message ID and text are the same as HCVHC0008E in LogerUtils.
		throw new CollectorException(
				"HCVHC0008E",
				"Required parameter {0} is missing.",
				new Object[] {"[" + stanza + "] " + key});		
	}
		
	
	/**
	 * Updates the specified preference item in the 'client.pref' file.
	 * @param prefItem The preference item to be updated.
	 * @param value The preference item's new value to be set.
	 * @param parent The parent collector.
	 * @return Returns previous value of the preference item (if the item was set).
	 * @throws CollectorException If there is an I/O error on reading or
	 * 								writing to the file. 
	 */
	public static String updatePrefItem(Object prefItem, String value, 
			CollectorV2 parent) throws CollectorException
	{
		// Works in three phases: reflection setup, load and put, then store. Each phase maps its
		// failures to CollectorException on its own.
		String previousValue = null;
		org.apache.log4j.Logger logger = SecUserV3.getLog();
		
		Object preferencesObject = null;
		Method loadMethod = null;
		Method getMethod = null;
		Method putMethod = null;
		Method storeMethod = null;
		
		FileInputStream fIS = null;
		
		try {
			Class prefItemClass = Class.forName("com.ibm.scm.common.PrefItem");
			Class clientPrefClass = 
				Class.forName("com.ibm.scm.client.ClientPref", true,
						ClientPrefUpdater.class.getClassLoader());
			
			Class preferencesClass = Class.forName("com.ibm.scm.common.Preferences");
			Constructor prefConstructor = preferencesClass.getConstructor(
					new Class[] {Class.class});
			// Preferences is built for the ClientPref class, and that instance reads and writes
			// the whole file.
			preferencesObject = prefConstructor.newInstance(new Object[] {clientPrefClass});
			
			loadMethod = preferencesClass.getMethod("load", 
					new Class[] {InputStream.class});
						
			getMethod = preferencesClass.getMethod("get", new Class[] {prefItemClass});

			putMethod = preferencesClass.getMethod("put", 
					new Class[] {prefItemClass, String.class});
			
			storeMethod = preferencesClass.getMethod("store", 
					new Class[] {OutputStream.class});

		} catch (ClassNotFoundException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (SecurityException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (NoSuchMethodException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (IllegalArgumentException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (InstantiationException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (IllegalAccessException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (InvocationTargetException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		}
		
		try {
			logger.debug("Loading the 'client.pref' file.");
		      
			// A missing file raises FileNotFoundException here and is reported as HCVHC0023W. The
			// path is relative to the working directory.
			fIS = new FileInputStream(CLIENT_PREF);
			// An IOException thrown inside load, get or put arrives wrapped in
			// InvocationTargetException, so the IOException catch only covers opening the file.
			loadMethod.invoke(preferencesObject, new Object[] {fIS});
			Object previousValueObj = getMethod.invoke(preferencesObject, 
					new Object[] {prefItem});
			if (previousValueObj != null) {
				previousValue = previousValueObj.toString();
			}
			// The new value is held in memory only until store writes it below.
			putMethod.invoke(preferencesObject, new Object[] {prefItem, value});
			
			logger.debug("Loaded the 'client.pref' file.");
			logger.info("Previous value of the preference: " + previousValue);
			
		} catch (IOException ioe) {
			logger.debug("Cannot open the 'client.pref' file for reading, cause: " + ioe);
			throw new CollectorException(
					"HCVHC0023W",
					MESSAGES_CATALOG,
					"An error occurred reading the file {0}.", 
					new Object[] {CLIENT_PREF},
					ioe);
		} catch (IllegalArgumentException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (IllegalAccessException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (InvocationTargetException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} finally {
			try {
				// If opening failed, fIS is still null. The exception from close is swallowed so
				// it cannot replace the CollectorException being thrown.
				fIS.close();
			} catch (Exception e) {
			}
		}
		
		FileOutputStream fOS = null;
		try {
			logger.debug("Saving the 'client.pref' file.");
			
			// Opening the output stream truncates the existing file before store writes the new
			// contents.
			fOS = new FileOutputStream(CLIENT_PREF);			
			storeMethod.invoke(preferencesObject, new Object[] {fOS});
			
			logger.debug("The 'client.pref' file saved.");
		} catch (IOException ioe) {
			logger.debug("Cannot save the 'client.pref' file, cause: " + ioe);
			throw new CollectorException(
					"HCVHC0001E",
					MESSAGES_CATALOG,
					"An error occurred opening the file {0}.",
					new Object[] {CLIENT_PREF},
					ioe);
		} catch (IllegalArgumentException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (IllegalAccessException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (InvocationTargetException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} finally {
			try {
				fOS.close();
			} catch (Exception e) {
			}
		}
		
		// Returns null when the item had no value before.
		return previousValue;
	}
	
}
