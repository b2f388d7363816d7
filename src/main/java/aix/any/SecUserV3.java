package aix.any;

import any.common.CollectorException;
import any.common.CollectorParameter;
import any.common.ParameterParser;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import unix.utils.credentials.CredentialsProvider;
import unix.utils.credentials.LocalCredentialsProvider;
import unix.utils.credentials.Password;
import unix.utils.credentials.User;
import unix.utils.credentials.ldap.LDAPCredentialsProvider;

/**
 * aix.any.SecUserV3 - Collects users info from the /etc/security/user and
 * /etc/security/lastlog files
 */
public class SecUserV3 extends CollectorV2
{

	// The release number of the collector.
	private static final int RELEASE = 5;

	// The names of the collector tables for this collector.
	private static final String[] TABLENAME =
	{ "AIX_SEC_USER_V3", "AIX_USER_ADMGROUPS_V3", "AIX_USER_AUTHMETH_V3", "AIX_USER_DICTLIST_V3",
			"AIX_USER_LOGINTIME_V3", "AIX_USER_SUGRPS_V3", "AIX_USER_PWDCHCK_V3", "AIX_USER_TTYS_V3" };

	// The description of the collector.
	private static final String DESCRIPTION = "Description: Collects user information from the /etc/security/user and /etc/security/lastlog files.";

	// The operating systems/platforms supported by the collector.
	private static final String[] COMPATIBLE_OS =
	{ "AIX", "HP-UX", "LINUX", "SUNOS" };

	// Constants.
	private static final short TRUE = 1;

	private static final short FALSE = 0;

	/**
	 * USER_TYPE is 0 for a row from /etc/security/user and 1 for a row added from LDAP or updated
	 * with LDAP data.
	 */
	private static final Integer IS_LOCAL_USER = new Integer(0);

	private static final Integer IS_LDAP_USER = new Integer(1);

	// Method name used for entry and stack trace logging.
	private static final String EXECUTE_METHOD_NAME = "executeV2()";

	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	/**
	 * On AIX, PROCESS_LDAP_INFO 2 adds LDAP data and 0 leaves it out; any other value fails the
	 * run.
	 */
	private Integer processLDAPInfo = new Integer(0);

	/**
	 * SYSTEM_ACCESS 0 adds LDAP-only users as rows; any other value leaves them out.
	 */
	private Integer filterLdapUsersThatHaveSystemAccess = new Integer(0);

	private String os_name = System.getProperty("os.name");

	// The classname of this collector
	protected final String COLLECTOR_NAME = this.getClass().getName();

	protected static Logger log;

	protected String configDir;

	protected boolean isNotInitialized = true;

	// commonly used constants
	protected static final String USR_DIR = "user.dir";

	protected static final String SYSTEM_USR_DIR = System.getProperty(USR_DIR);

	protected static final String OS_NAME = "os.name";

	protected static final String HOST_NAME = "host.name";

	protected static final String DIR_CONFIG = "config";

	protected static final String DIR_SCRIPTS = "scripts";

	protected static final String FILE_SEPARATOR = "file.separator";

	protected static final String SYSTEM_FILE_SEPARATOR = System.getProperty(FILE_SEPARATOR);

	protected static final String STRING_DELIMITER = System.getProperty("line.separator");

	protected static final String ASTERISK = "*";

	protected static final String DOT = ".";

	protected static final String EMPTY = "";

	protected static final String SPACE = " ";

	protected static final String HASH = "#";

	protected static final String SLASH = "/";

	protected static final String COLON = ":";

	protected static final String PERCENT = "%";

	protected static final String SEMICOLON = ";";

	protected static final String UNDERSCORE = "_";

	protected static final String COMMA = ",";

	protected static final String BACKSLASH = "\\";

	protected static final String QUOTE = "'";

	protected static final String DQUOTE = "\"";

	protected static final String RIGHT_PARENTHESIS = ")";

	protected static final String IP_ADDRESS = "IP_ADDRESS";

	protected static final String NEW_LINE = "\n";

	protected static final String PIPE = "|";

	protected static final String EQUAL = "=";

	protected static final String QUIT = "quit";

	protected static final String NOT_NULL = "not null";

	protected static final String RELEASE_MSG = " Release: ";

	protected static final String HOSTNAME_MSG = " Hostname: ";

	protected static final String OS_MSG = " OS: ";

	// Log4J configuration file
	private static final String LOG_FILE_NAME = "Log4j.properties";

	// Log4J messages
	private static final String MSG_LOG4J_INIT_SUCCESS = "Log4J has been successfully initialized.";

	/**
	 * Contains the column definitions of the collector tables.
	 * The first dimension must have the same number of elements as the TABLENAME
	 * array has. (i.e AIX_SEC_USER_V3, AIX_USER_ADMGROUPS_V3, ...). The second
	 * dimension is a list of all the columns in the table.
	 */

	private static final CollectorTable.Column[][] TABLE_DEFINITION =
	{
	// Create an Object array that maps to the columns in the AIX_SEC_USER_V3 table.
			{

					new CollectorTable.Column("USER_NAME", Types.VARCHAR, 100),
					new CollectorTable.Column("ACCOUNT_LOCKED", Types.SMALLINT, 0),
					new CollectorTable.Column("ADMIN", Types.SMALLINT, 0),
					new CollectorTable.Column("DAEMON", Types.SMALLINT, 0),
					new CollectorTable.Column("EXPIRES", Types.TIMESTAMP, 0),
					new CollectorTable.Column("HISTEXPIRE", Types.INTEGER, 0),
					new CollectorTable.Column("HISTSIZE", Types.INTEGER, 0),
					new CollectorTable.Column("LOGIN", Types.SMALLINT, 0),
					new CollectorTable.Column("LOGINRETRIES", Types.INTEGER, 0),
					new CollectorTable.Column("MAXAGE", Types.INTEGER, 0),
					new CollectorTable.Column("MAXEXPIRED", Types.INTEGER, 0),
					new CollectorTable.Column("MAXREPEATS", Types.INTEGER, 0),
					new CollectorTable.Column("MINAGE", Types.INTEGER, 0),
					new CollectorTable.Column("MINALPHA", Types.INTEGER, 0),
					new CollectorTable.Column("MINDIFF", Types.INTEGER, 0),
					new CollectorTable.Column("MINLEN", Types.INTEGER, 0),
					new CollectorTable.Column("MINOTHER", Types.INTEGER, 0),
					new CollectorTable.Column("PWDWARNTIME", Types.INTEGER, 0),
					new CollectorTable.Column("REGISTRY", Types.VARCHAR, 50),
					new CollectorTable.Column("RLOGIN", Types.SMALLINT, 0),
					new CollectorTable.Column("SU", Types.SMALLINT, 0),
					new CollectorTable.Column("TPATH", Types.VARCHAR, 10),
					new CollectorTable.Column("UMASK", Types.VARCHAR, 5),
					new CollectorTable.Column("UNSUCCESS_LOGIN_CNT", Types.INTEGER, 0),
					new CollectorTable.Column("USER_TYPE", Types.SMALLINT, 0) },

			// Create an Object array that maps to the columns in the AIX_USER_ADMGROUPS_V3 table.
			{
					new CollectorTable.Column("USER_NAME", Types.VARCHAR, 100),
					new CollectorTable.Column("ADMGROUP", Types.VARCHAR, 20),
					new CollectorTable.Column("USER_TYPE", Types.SMALLINT, 0) },

			// Create an Object array that maps to the columns in the AIX_USER_AUTHMETH_V3 table.
			{
					new CollectorTable.Column("USER_NAME", Types.VARCHAR, 100),
					new CollectorTable.Column("AUTH_METHOD", Types.VARCHAR, 100),
					new CollectorTable.Column("AUTH_TYPE", Types.VARCHAR, 10),
					new CollectorTable.Column("USER_TYPE", Types.SMALLINT, 0) },

			// Create an Object array that maps to the columns in the AIX_USER_DICTLIST_V3 table.
			{
					new CollectorTable.Column("USER_NAME", Types.VARCHAR, 100),
					new CollectorTable.Column("PASSWORD_DICTIONARY", Types.VARCHAR, 100),
					new CollectorTable.Column("USER_TYPE", Types.SMALLINT, 0) },

			// Create an Object array that maps to the columns in the AIX_USER_LOGINTIME_V3 table.
			{
					new CollectorTable.Column("USER_NAME", Types.VARCHAR, 100),
					new CollectorTable.Column("LOGIN_TIME", Types.VARCHAR, 100),
					new CollectorTable.Column("USER_TYPE", Types.SMALLINT, 0) },

			// Create an Object array that maps to the columns in the AIX_USER_SUGRPS_V3 table.
			{
					new CollectorTable.Column("USER_NAME", Types.VARCHAR, 100),
					new CollectorTable.Column("SUGROUP", Types.VARCHAR, 200),
					new CollectorTable.Column("USER_TYPE", Types.SMALLINT, 0) },

			// Create an Object array that maps to the columns in the AIX_USER_PWDCHCK_V3
			// table.
			{
					new CollectorTable.Column("USER_NAME", Types.VARCHAR, 100),
					new CollectorTable.Column("PWD_CHECK", Types.VARCHAR, 256),
					new CollectorTable.Column("USER_TYPE", Types.SMALLINT, 0) },

			// Create an Object array that maps to the columns in the AIX_USER_TTYS_V3 table.
			{
					new CollectorTable.Column("USER_NAME", Types.VARCHAR, 100),
					new CollectorTable.Column("TTY", Types.VARCHAR, 20),
					new CollectorTable.Column("USER_TYPE", Types.SMALLINT, 0) } };

	/**
	 * The user file that internalExecute reads and names in its messages.
	 */
	private static final String filename = "/etc/security/user";

	private static final String PARAM_PROCESS_LDAP_INFO = "PROCESS_LDAP_INFO";

	private static final String PARAM_LDAP_USERS_HAVE_SYSTEM_ACCESS = "SYSTEM_ACCESS";

	private static final String[] PARAMETERS =
	{ PARAM_PROCESS_LDAP_INFO, PARAM_LDAP_USERS_HAVE_SYSTEM_ACCESS };

	/**
	 * Returns a list of compatible operating system types.
	 */
	@Override
	public String[] getCompatibleOS()
	{
		return COMPATIBLE_OS;
	}

	/**
	 * Returns the release number of the collector.
	 */
	@Override
	public int getReleaseNumber()
	{
		return RELEASE;
	}

	public static Logger getLog()
	{
		return log;
	}

	public String getDescription()
	{
		return DESCRIPTION;
	}

	/**
	 * Returns the names of the parameters accepted by the collector.
	 */
	@Override
	public Vector getParameters()
	{
		Vector params = new Vector();
		params.addAll(Arrays.asList(PARAMETERS));
		return params;
	}

	/**
	 * Index i of the result is also the index into stats in internalExecute, so TABLENAME and
	 * TABLE_DEFINITION must stay in the same order.
	 */
	public CollectorTable[] getTables()
	{
		CollectorTable[] tables = new CollectorTable[TABLENAME.length];

		for (int i = 0; i < TABLENAME.length; i++)
		{
			tables[i] = new CollectorTable(TABLENAME[i]);

			for (int j = 0; j < TABLE_DEFINITION[i].length; j++)
			{
				tables[i].addColumn(TABLE_DEFINITION[i][j]);
			}
		}

		return tables;
	}

	/**
	 * Configures the Log4j object and initializes it for logging.
	 */
	private void initLog4j()
	{
		// obtain configuration file Log4j.properties
		// full path for configuration file:
		// [systemUsrDir]/scripts/[className]/config/Log4j.properties
		configDir = SYSTEM_FILE_SEPARATOR + DIR_SCRIPTS + SYSTEM_FILE_SEPARATOR + this.getClass().getName()
				+ SYSTEM_FILE_SEPARATOR + DIR_CONFIG + SYSTEM_FILE_SEPARATOR;
		// The path resolves to user.dir/scripts/aix.any.SecUserV3/config/Log4j.properties with the
		// platform separator; the full class name forms the directory.
		String absoluteFilePath = SYSTEM_USR_DIR + configDir + LOG_FILE_NAME;

		File file = new File(absoluteFilePath);

		if (file.exists())
		{
			try
			{
				// A bad config file is printed to stderr and does not stop the collector.
				PropertyConfigurator.configure(absoluteFilePath);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}

			// allow real debugging
			if ("true".equalsIgnoreCase(System.getProperty("collector.debug", "false")))
			{
				// Setting the system property collector.debug to true forces DEBUG on the root
				// logger and on every logger existing at this point.
				Logger.getRootLogger().setLevel(Level.DEBUG);
				Enumeration currentLoggers = LogManager.getCurrentLoggers();
				if (currentLoggers != null)
				{
					while (currentLoggers.hasMoreElements())
					{
						Logger configuredLogger = (Logger) currentLoggers.nextElement();
						configuredLogger.setLevel(Level.DEBUG);
					}
				}
			}
			// log is static, so it is shared by every instance of this class.
			log = Logger.getLogger(this.getClass().getName());

			if (log.isDebugEnabled())
			{
				log.debug(MSG_LOG4J_INIT_SUCCESS);
			}
		}
		else
		{
			// Without the config file Log4j stays unconfigured, but the collector still has its log.
			log = Logger.getLogger(this.getClass().getName());
		}

		if (log.isDebugEnabled())
		{
			// write collector name and release number log
			log.debug(COLLECTOR_NAME + RELEASE_MSG + getReleaseNumber());

			// write OS name and hostname to Log4J log
			try
			{
				log.debug(OS_MSG + System.getProperty(OS_NAME));
				log.debug(HOSTNAME_MSG + InetAddress.getLocalHost().getHostName());
			}
			catch (UnknownHostException e)
			{
				log.debug("Can't get hostname.");
			}
		}
	}

	/**
	 * This is called when the collector is being executed.
	 */
	public Message[] executeV2()
	{
		if (isNotInitialized)
		{
			initLog4j();
		}
		// The platform is decided by running oslevel, not by os.name. When neither oslevel call
		// yields a version, every table returns its header and one null row instead of data.
		if (!isAix())
			return formEmptyRunContext();
		// CollectorException carries its own messages, and any other exception is turned into
		// error messages, so executeV2 returns messages rather than throwing.
		try
		{
			return internalExecute();
		}
		catch (CollectorException e)
		{
			stackTrace(e, this, "executeV2");
			return e.getErrorMessages(this);
		}
		catch (Exception e)
		{
			log.error("Unexpected exception: " + e.getMessage());
			stackTrace(e, this, "executeV2");
			return CollectorException.createErrorMessagesFromException(this, e);
		}
	}

	private boolean isAix()
	{
		return !getAIXVersion().equals("Unknown");
	}

	public Message[] internalExecute() throws CollectorException
	{
		// Attribute values of the user currently being processed.
		Object[] record = new Object[31];
		// BufferedReader used for reading the /etc/security/user file.
		BufferedReader input = null;

		// get parameter values
		prepareParameters();

		// Create a File object of /etc/security/user.
		File file = new File(filename);

		// The outer Hashtable contains a list of all the Inner Hashtables
		// indexed by user name.
		// The inner Hashtable contains all the attributes for a given user.
		Hashtable users = new Hashtable();
		Hashtable userInfo = new Hashtable();
		SimpleDateFormat expiresDateFormat = new SimpleDateFormat("MMddHHmmyy");

		// Position x in this list is the key looked up for record[x]. The fill loop runs only to
		// record.length, which is 31, so the last name here is never looked up;
		// UNSUCCESS_LOGIN_CNT comes from the lastlog counts instead.
		String[] original_headers =
		{ "ACCOUNT_LOCKED", "ADMIN", "ADMGROUPS", "AUTH1", "AUTH2", "SYSTEM", "DAEMON", "DICTIONLIST", "EXPIRES",
				"HISTEXPIRE", "HISTSIZE", "LOGIN", "LOGINTIMES", "LOGINRETRIES", "MAXAGE", "MAXEXPIRED", "MAXREPEATS",
				"MINAGE", "MINALPHA", "MINDIFF", "MINLEN", "MINOTHER", "PWDCHECKS", "PWDWARNTIME", "REGISTRY", "RLOGIN",
				"SU", "SUGROUPS", "TPATH", "TTYS", "UMASK", "UNSUCESS_LOGIN_CNT" };
		String lastlogName = "/etc/security/lastlog";
		File lastlogFile = new File(lastlogName);
		BufferedReader lastlogInput = null;
		Hashtable unsuccLogCnt = new Hashtable();

		entry(this, EXECUTE_METHOD_NAME);

		// Open and read the /etc/security/lastlog file to extract info about
		// the unsuccessful_login_count field for corresponding usernames -
		// we will insert this as a column UNSUCCESS_LOGIN_CNT into our table
		if (!lastlogFile.exists())
		{
			// log warning if file does not exist
			logMessage("HCVHC0011W", COMMON_MESSAGE_CATALOG, "File {0} does not exist.", new Object[]
			{ lastlogName });
		}
		else
		{
			try
			{
				String logline = "";
				String loguser = "";

				lastlogInput = new BufferedReader(new FileReader(lastlogFile));

				try
				{
					String count = "";

					// read next line in the file
					while ((logline = lastlogInput.readLine()) != null)
					{
						// trim the line read
						logline = logline.trim();

						// if an empty line or comment, then skip it.
						if (((logline.length() == 0) || logline.startsWith(ASTERISK)))
							continue;

						// check if the line is in format= anyusername:
						if ((logline.charAt(logline.length() - 1) == ':') && (logline.indexOf(EQUAL.charAt(0)) < 0))
						{
							// if we found a username before
							// but no unsuccessful_login_count
							if ((loguser.length() > 0) && (count.length() == 0))
							{
								// A stanza that ended without an unsuccessful_login_count line
								// records "0" for its user once the next header is seen. A last
								// stanza without the count gets no entry, so its column stays
								// null.
								unsuccLogCnt.put(loguser, "0");

								loguser = "";
							}

							// extract a possible username
							loguser = logline.substring(0, logline.length() - 1);
						}
						else
						// check if the line is in a format
						// unsuccessful_login_count = value
						{
							// Lines with '=' that come before any header, or after this stanza's
							// count was taken, are skipped because loguser is empty.
							if ((logline.indexOf(EQUAL.charAt(0)) >= 0) && (loguser.length() != 0))
							{
								// Everything up to one character before '=' is taken and then
								// trimmed, so the line needs a space before '=', as in
								// "unsuccessful_login_count = 3". The form
								// "unsuccessful_login_count=3" yields "unsuccessful_login_coun"
								// and is not matched.
								String parm = (logline.substring(0, logline.indexOf(EQUAL.charAt(0)) - 1)).trim();

								if (parm.equals("unsuccessful_login_count"))
								{
									// extract unsuccessful_login_count value
									count = (logline.substring(logline.indexOf(EQUAL.charAt(0)) + 1)).trim();

									if ((loguser.length() > 0) && (count.length() > 0))
									{
										// store unsuccessful_login_count value
										// and its corresponding user
										unsuccLogCnt.put(loguser, count);
									}
									else
									{
										// count is empty only for "unsuccessful_login_count ="
										// with nothing after it; that user is then stored with
										// "0".
										if (loguser.length() > 0)
										{
											unsuccLogCnt.put(loguser, "0");
										}
									}

									// reset values for user and count until the
									// next user and count are extracted
									loguser = "";
									// Clearing loguser after the count means the remaining lines
									// of this stanza are ignored until the next "name:" header.
									count = "";
								}
							}
						}
					}
				}
				catch (IOException e)
				{
					// Record the stack trace in the error log.
					stackTrace(e, this, EXECUTE_METHOD_NAME);

					// throw CollectorException
					throw new CollectorException("HCVHC0002E", COMMON_MESSAGE_CATALOG,
							"An error occurred reading the file {0}", new Object[]
							{ lastlogName });
				}
			}
			catch (CollectorException e)
			{
				// A read error keeps its own message.
				throw e;
			}
			catch (Exception e)
			{
				// Record the stack trace in the error log.
				stackTrace(e, this, EXECUTE_METHOD_NAME);

				// throw CollectorException
				throw new CollectorException("HCVHC0001E", COMMON_MESSAGE_CATALOG,
						"An error occurred opening the file {0}", new Object[]
						{ lastlogName });
			}
			finally
			{
				// Close errors are ignored, as for /etc/security/user below.
				try
				{
					if (lastlogInput != null)
					{
						lastlogInput.close();
					}
				}
				catch (Exception e)
				{}
			}
		}
		// end - get unsuccessful_login_count values info

		CollectorTable[] tables = getTables();
		Vector[] columns = new Vector[TABLENAME.length];
		Message[] stats = new Message[TABLENAME.length];

		// Form the column names of the collector tables
		String[] headers;
		// Row 0 of every table's data vector is the header row of column names, and data rows
		// follow it. vectorContainsValue scans this header row too.
		for (int i = 0; i < TABLENAME.length; i++)
		{
			stats[i] = new Message(TABLENAME[i]);
			columns[i] = tables[i].getColumns();
			headers = new String[columns[i].size()];
			for (int j = 0; j < columns[i].size(); j++)
				headers[j] = ((CollectorTable.Column) columns[i].elementAt(j)).getName();
			stats[i].getDataVector().addElement(headers);
		}

		// If the file does not exist, return stats
		if (!file.exists())
		{
			// log warning if file does not exist
			logMessage("HCVHC0011W", COMMON_MESSAGE_CATALOG, "File {0} does not exist.", new Object[]
			{ filename });
			// Without /etc/security/user only the header rows are returned, and the LDAP step
			// below is skipped as well.
			return stats;
		}

		// Read the /etc/security/user file and build the table rows
		try
		{
			// Temporary variables
			// The line to be read from /etc/security/user file.
			String line = "";
			// Stores the user currently being processed.
			String user = "";

			try
			{
				// Open /etc/security/user file
				input = new BufferedReader(new FileReader(file));
			}
			catch (Exception e)
			{
				// Record the stack trace in the error log.
				stackTrace(e, this, EXECUTE_METHOD_NAME);

				// throw CollectorException
				throw new CollectorException("HCVHC0001E", COMMON_MESSAGE_CATALOG,
						"An error occurred opening the file {0}", new Object[]
						{ filename, e.getMessage() });
			}

			// A line "name:" with no '=' opens a user stanza. A following "key = value" line is
			// split at the first '=' and stored under the upper-cased key, e.g. "admgroups =
			// system,staff" gives ADMGROUPS → "system,staff". Attribute lines before the first
			// stanza are dropped because user is still empty. A repeated key in one stanza keeps
			// its last value, and a repeated stanza name replaces the earlier stanza's map.
			while ((line = input.readLine()) != null)
			{
				// Trim the line to remove any whitespace.
				line = line.trim();

				// If this line is a blank line or a comment, then skip it.
				if (((line.length() == 0) || line.startsWith(ASTERISK)) || line.startsWith(HASH))
				{
					continue;
				}
				// A line in the format <username>: starts a new user stanza.
				if ((line.charAt(line.length() - 1) == COLON.charAt(0)) && (line.indexOf(EQUAL.charAt(0)) < 0))
				{
					// Add the last read user info to the user list.
					if (user.length() > 0)
					{
						users.put(user, userInfo);
					}

					// Extract a username from the line read from the file.
					user = line.substring(0, line.length() - 1);
					// A fresh map for each stanza keeps attributes from carrying over into the
					// next user.
					userInfo = new Hashtable();
				}

				// Check if the line is in correct format.
				if ((line.indexOf(EQUAL.charAt(0)) >= 0) && (user.length() != 0))
				{
					// Adding values into the userInfo Hashtable. ie.
					// ADMGROUPS=<group>
					userInfo.put(line.substring(0, line.indexOf(EQUAL.charAt(0))).trim().toUpperCase(),
							(line.substring(line.indexOf(EQUAL.charAt(0)) + 1)).trim());
				}
			}

			// Store the last user we read info for in the file.
			if (user.length() > 0)
			{
				users.put(user, userInfo);
			}

			// Fill record Object[] with fields required in collector table
			// inserted default fields into all usernames if the field is not
			// present
			// record[0] = ACCOUNT_LOCKED
			// record[1] = ADMIN
			// record[2] = ADMGROUPS
			// record[3] = AUTH1
			// record[4] = AUTH2
			// record[5] = SYSTEM
			// record[6] = DAEMON
			// record[7] = DICTIONLIST
			// record[8] = EXPIRES
			// record[9] = HISTEXPIRE
			// record[10] = HISTSIZE
			// record[11] = LOGIN
			// record[12] = LOGINTIMES
			// record[13] = LOGINRETRIES
			// record[14] = MAXAGE
			// record[15] = MAXEXPIRED
			// record[16] = MAXREPEATS
			// record[17] = MINAGE
			// record[18] = MINALPHA
			// record[19] = MINDIFF
			// record[20] = MINLEN
			// record[21] = MINOTHER
			// record[22] = PWDCHECKS
			// record[23] = PWDWARNTIME
			// record[24] = REGISTRY
			// record[25] = RLOGIN
			// record[26] = SU
			// record[27] = SUGROUPS
			// record[28] = TPATH
			// record[29] = TTYS
			// record[30] = UMASK
			Hashtable defaultInfo = (Hashtable) users.get("default");
			// Hashtable enumeration order is unspecified, so rows come out in no set order, not in
			// file order. The "default" stanza is itself a key and gets its own rows like any
			// user.
			Enumeration userKeys = users.keys();
			Object[] row;

			// read entries in Hashtable for each of the different users
			while (userKeys.hasMoreElements())
			{
				user = (String) userKeys.nextElement();
				userInfo = (Hashtable) users.get(user);

				// adds all record info related to its fields ie; record[12] =
				// LOGINTIMES
				// if no info set default value if exists
				// else blank value
				for (int x = 0; x < record.length; x++)
				{
					// A missing attribute takes the value from the "default" stanza, or EMPTY if
					// that stanza lacks it too. After this loop every slot holds a String, and the
					// toString() calls below depend on that.
					record[x] = userInfo.get(original_headers[x]);

					if (record[x] == null)
					{
						if (defaultInfo.containsKey(original_headers[x]))
						{
							record[x] = defaultInfo.get(original_headers[x]);
						}
						else
						{
							record[x] = EMPTY;
						}
					}
				}

				// data row in AIX_SEC_USER_V3
				row = new Object[columns[0].size()];
				// row follows the column order of TABLE_DEFINITION[0], while record follows
				// original_headers, so the indexes differ; e.g. DAEMON is record[6] but
				// row[3]. Index 23 is UNSUCCESS_LOGIN_CNT and 24 is USER_TYPE.
				row[0] = user;

				// Only "true" in any letter case maps to 1. Anything else, including an empty
				// value, maps to 0. record[0] is never null here, so the column is always set.
				if (record[0] != null)
				{
					if (record[0].toString().compareToIgnoreCase("true") == 0)
					{
						row[1] = new Short(TRUE);
					}
					else
					{
						row[1] = new Short(FALSE);
					}
				}

				if (record[1] != null)
				{
					if (record[1].toString().compareToIgnoreCase("true") == 0)
					{
						row[2] = new Short(TRUE);
					}
					else
					{
						row[2] = new Short(FALSE);
					}
				}

				if (record[6] != null)
				{
					if (record[6].toString().compareToIgnoreCase("true") == 0)
					{
						row[3] = new Short(TRUE);
					}
					else
					{
						row[3] = new Short(FALSE);
					}
				}

				// Converts record[8] which is a string datatype to type date
				if ((record[8] != null) && ((String) record[8]).length() > 0)
				{
					// An EXPIRES value of "0" means no expiry and stores null. Any other value is
					// parsed as MMddHHmmyy, e.g. "1231235999" is 31 December at 23:59, with the
					// two-digit year 99 placed in a century by SimpleDateFormat's rule. Text that
					// doesn't parse throws ParseException, which fails the whole run through the
					// generic catch below.
					if (!record[8].equals("0"))
					{
						// Parse the date into a TimeStamp value.
						record[8] = new Timestamp(((expiresDateFormat.parse(record[8].toString())).getTime()));
					}
					else
					{
						record[8] = null;
					}
				}
				else
				{
					record[8] = null;
				}

				row[4] = record[8];
				// An empty value gives a null column. A non-numeric value throws
				// NumberFormatException and fails the whole run, not just this user.
				row[5] = record[9].toString().trim().length() != 0 ? Integer.valueOf(record[9].toString()) : null;
				row[6] = record[10].toString().trim().length() != 0 ? Integer.valueOf(record[10].toString()) : null;

				if (record[11] != null)
				{
					if (record[11].toString().compareToIgnoreCase("true") == 0)
					{
						row[7] = new Short(TRUE);
					}
					else
					{
						row[7] = new Short(FALSE);
					}
				}

				row[8] = record[13].toString().trim().length() != 0 ? Integer.valueOf(record[13].toString()) : null;
				row[9] = record[14].toString().trim().length() != 0 ? Integer.valueOf(record[14].toString()) : null;
				row[10] = record[15].toString().trim().length() != 0 ? Integer.valueOf(record[15].toString()) : null;
				row[11] = record[16].toString().trim().length() != 0 ? Integer.valueOf(record[16].toString()) : null;
				row[12] = record[17].toString().trim().length() != 0 ? Integer.valueOf(record[17].toString()) : null;
				row[13] = record[18].toString().trim().length() != 0 ? Integer.valueOf(record[18].toString()) : null;
				row[14] = record[19].toString().trim().length() != 0 ? Integer.valueOf(record[19].toString()) : null;
				row[15] = record[20].toString().trim().length() != 0 ? Integer.valueOf(record[20].toString()) : null;
				row[16] = record[21].toString().trim().length() != 0 ? Integer.valueOf(record[21].toString()) : null;
				// record[22] - PWDCHECKS not collected here because it will
				// be inserted in a separate table AIX_USER_PWDCHCK_V3
				row[17] = record[23].toString().trim().length() != 0 ? Integer.valueOf(record[23].toString()) : null;
				row[18] = (record[24] != null) ? record[24].toString() : null;

				if (record[25] != null)
				{
					if (record[25].toString().compareToIgnoreCase("true") == 0)
					{
						row[19] = new Short(TRUE);
					}
					else
					{
						row[19] = new Short(FALSE);
					}
				}

				if (record[26] != null)
				{
					if (record[26].toString().compareToIgnoreCase("true") == 0)
					{
						row[20] = new Short(TRUE);
					}
					else
					{
						row[20] = new Short(FALSE);
					}
				}

				// record[27] - SUGROUPS not collected here because it will
				// be inserted in a separate table AIX_USER_SUGRPS_V3
				row[21] = (record[28] != null) ? record[28].toString() : null;
				// record[29] - TTYS not collected here because it will
				// be inserted in a separate table AIX_USER_TTYS_V3
				row[22] = (record[30] != null) ? record[30].toString() : null;
				// add it here for each user that has a record in AIX_SEC_USER_V3
				// table
				Object unsuccessful = unsuccLogCnt.get(user);
				// when unsuccessful = null, the value will be null for
				// UNSUCCESS_LOGIN_CNT, when we insert a null in the table
				if (unsuccessful != null)
				{
					try
					{
						// A count that is not an integer leaves UNSUCCESS_LOGIN_CNT null and is
						// only logged at debug level. Users absent from lastlog also get null.
						row[23] = Integer.valueOf(unsuccessful.toString());
					}
					catch (Exception e)
					{
						// if for some reason the conversion of the unsuccessful login value
						// fails, add null into UNSUCCESS_LOGIN_CNT column
						log.debug("In file " + lastlogName
								+ ", for field unsuccessful login count: conversion error:" + e);
					}
				}
				// Column indicating whether this user is a local user
				// or not
				row[24] = IS_LOCAL_USER;

				stats[0].getDataVector().addElement(row);

				// tokenize string ie; ADMGROUPS=group1,group2,...
				StringTokenizer st_admgroups = new StringTokenizer(record[2].toString(), COMMA);

				// read each token and store in stats[1]
				while (st_admgroups.hasMoreElements())
				{
					row = new Object[columns[1].size()];
					row[0] = user;
					row[1] = st_admgroups.nextToken();
					row[2] = IS_LOCAL_USER;

					stats[1].getDataVector().addElement(row);
				}

				// StringTokenizer drops empty tokens, so "a,,b" yields two rows and an empty value
				// yields none; spaces around a token are kept. Each method gets one row, tagged
				// with the attribute it came from.
				StringTokenizer st_auth1 = new StringTokenizer(record[3].toString(), COMMA);
				StringTokenizer st_auth2 = new StringTokenizer(record[4].toString(), COMMA);
				StringTokenizer st_system = new StringTokenizer(record[5].toString(), COMMA);

				// Read each token and store in stats[2]
				// Set rec[2] to "AUTH1","AUTH2","SYSTEM" depending on field
				// info
				while (st_auth1.hasMoreTokens())
				{
					row = new Object[columns[2].size()];
					row[0] = user;
					row[1] = st_auth1.nextToken();
					row[2] = "AUTH1";
					row[3] = IS_LOCAL_USER;

					stats[2].getDataVector().addElement(row);
				}

				while (st_auth2.hasMoreTokens())
				{
					row = new Object[columns[2].size()];
					row[0] = user;
					row[1] = st_auth2.nextToken();
					row[2] = "AUTH2";
					row[3] = IS_LOCAL_USER;

					stats[2].getDataVector().addElement(row);
				}

				while (st_system.hasMoreTokens())
				{
					row = new Object[columns[2].size()];
					row[0] = user;
					row[1] = st_system.nextToken();
					row[2] = "SYSTEM";
					row[3] = IS_LOCAL_USER;

					stats[2].getDataVector().addElement(row);
				}

				StringTokenizer st_dictlist = new StringTokenizer(record[7].toString(), COMMA);

				while (st_dictlist.hasMoreTokens())
				{
					row = new Object[columns[3].size()];
					row[0] = user;
					row[1] = st_dictlist.nextToken();
					row[2] = IS_LOCAL_USER;

					stats[3].getDataVector().addElement(row);
				}

				// Store LOGINTIMES (own or default value) in stats[4] if it
				// is not blank
				row = new Object[columns[4].size()];
				row[0] = user;
				row[1] = record[12];
				row[2] = IS_LOCAL_USER;

				// LOGINTIMES is kept whole rather than split at commas, and a blank value produces
				// no row.
				if (row[1].toString().trim().length() != 0)
				{
					stats[4].getDataVector().addElement(row);
				}

				StringTokenizer st_sugroups = new StringTokenizer(record[27].toString(), COMMA);

				while (st_sugroups.hasMoreTokens())
				{
					row = new Object[columns[5].size()];
					row[0] = user;
					row[1] = st_sugroups.nextToken();
					row[2] = IS_LOCAL_USER;

					stats[5].getDataVector().addElement(row);
				}

				StringTokenizer st_pwdcheck = new StringTokenizer(record[22].toString(), COMMA);

				while (st_pwdcheck.hasMoreTokens())
				{
					row = new Object[columns[6].size()];
					row[0] = user;
					// row[1] is 256 characters
					row[1] = st_pwdcheck.nextToken();
					row[2] = IS_LOCAL_USER;

					stats[6].getDataVector().addElement(row);
				}

				// if TTYs have been set for this user, process them
				if ((record[29] != null) && (((String) record[29]).length() > 0))
				{
					StringTokenizer st_tty = new StringTokenizer(record[29].toString(), COMMA);

					while (st_tty.hasMoreTokens())
					{
						row = new Object[columns[7].size()];
						row[0] = user;
						// row[1] is 20 characters
						row[1] = st_tty.nextToken();
						row[2] = IS_LOCAL_USER;

						stats[7].getDataVector().addElement(row);
					}
				}
				// otherwise if no TTYs have been set for this user, consider
				// ALL
				else
				{
					row = new Object[columns[7].size()];
					row[0] = user;
					// row[1] is 20 characters
					row[1] = "ALL";
					row[2] = IS_LOCAL_USER;

					stats[7].getDataVector().addElement(row);
				}

			}
		}
		catch (IOException e)
		{
			// Record the stack trace in the error log.
			stackTrace(e, this, EXECUTE_METHOD_NAME);

			// throw CollectorException
			throw new CollectorException("HCVHC0002E", COMMON_MESSAGE_CATALOG,
					"An error occurred reading the file {0}", new Object[]
					{ filename });
		}
		catch (CollectorException e)
		{
			// An open error keeps its own message.
			throw e;
		}
		catch (Exception e)
		{
			// Record the stack trace in the error log.
			stackTrace(e, this, EXECUTE_METHOD_NAME);

			// throw CollectorException
			throw new CollectorException(
					"HCVHC0000E",
					COMMON_MESSAGE_CATALOG,
					"HCVHC0000E The {0} collector encountered an exception in the {1} method. The following exception "
							+ "was not handled: {2}.", new Object[]
					{ "aix.any.SecUserV3", "internalExecute()", e.getClass().getName() });
		}
		finally
		{
			// close BufferedReader object
			try
			{
				// Close errors are ignored so they cannot replace the result or an exception
				// already in flight.
				if (input != null)
				{
					input.close();
				}
			}
			catch (Exception e)
			{}
		}

		String osName = System.getProperty("os.name");
		// This check runs only after the local rows are built. On AIX a value of 1 discards those
		// rows and fails the run; only 0 and 2 pass.
		if ("AIX".equals(osName) && (processLDAPInfo.intValue() != 0) && (processLDAPInfo.intValue() != 2))
		{
			throw new CollectorException("HCVHC0030E", COMMON_MESSAGE_CATALOG,
					"An incorrect value {0} for parameter {1} was specified.", new Object[]
					{ processLDAPInfo, PARAM_PROCESS_LDAP_INFO });
		}
		List ldapUsersList = null;

		// Local users are fetched on every run, but they are used only to exclude LDAP users who
		// are also local.
		CredentialsProvider localCredentialsProvider = new LocalCredentialsProvider(this, false);
		List localUsersList = localCredentialsProvider.retrieveUsers(false, false);

		// Execute only if AIX and processLDAPInfo set to 2.
		if ((processLDAPInfo.intValue() == 2) && "AIX".equalsIgnoreCase(osName))
		{
			log.debug("Retrieving LDAP users for AIX");

			CredentialsProvider ldapCredentialsProvider = new LDAPCredentialsProvider(this);
			try
			{
				// A failure contacting LDAP is logged and the run goes on with ldapUsersList null,
				// so no LDAP rows are added or updated.
				ldapUsersList = ldapCredentialsProvider.retrieveUsers(false, true);
			}
			catch (Exception ex)
			{
				logMessage("HCVHC0004E", COMMON_MESSAGE_CATALOG, "An Error occured when contacting LDAP server.");
			}

			List onlyLDAPUsers = new ArrayList();

			// If either list is null, onlyLDAPUsers stays empty. Membership in the local list is
			// decided by User.equals.
			if ((ldapUsersList != null) && (localUsersList != null))
			{
				for (int i = 0; i < ldapUsersList.size(); i++)
				{
					User user = (User) ldapUsersList.get(i);
					if (!localUsersList.contains(user))
					{
						onlyLDAPUsers.add(user);
					}
				}
			}
			// getShadowExpire() is treated as a day count from the epoch, and a day is 86,400,000
			// ms. An expire value of 10 becomes 10 × 86,400,000 + 86,400,000 = 950,400,000 ms, one
			// day past the stored count. A value of -1 means unset and gives a null column.
			final long MS_PER_DAY = 86400000L;

			for (int i = 0; i < onlyLDAPUsers.size(); i++)
			{
				User user = (User) onlyLDAPUsers.get(i);
				Password pass = user.getPassword();

				Object[] row = new Object[columns[0].size()];
				row[0] = user.getUserName();

				// ACCOUNT_LOCKED is 1 when the password's isEmpty() is true, else 0. Columns not
				// set here stay null in LDAP-only rows.
				if (pass != null)
				{
					// ACCOUNT_LOCKED
					row[1] = pass.isEmpty() ? new Short(TRUE) : new Short(FALSE);
					// Timestamp EXPIRES
					row[4] = pass.getShadowExpire() == -1 ? null : new Timestamp((pass.getShadowExpire() * MS_PER_DAY)
							+ MS_PER_DAY);
					// Integer MAXEXPIRED
					row[10] = pass.getShadowMax() == -1 ? null : new Integer(pass.getShadowMax());
					// Integer MINAGE
					row[12] = pass.getShadowMin() == -1 ? null : new Integer(pass.getShadowMin());
					// Integer PWDWARNTIME
					row[17] = pass.getShadowWarning() == -1 ? null : new Integer(pass.getShadowWarning());
				}

				row[24] = IS_LDAP_USER;

				// Existing rows are matched by user name, ignoring case. The first matching row is
				// updated in place and becomes USER_TYPE 1.
				if (vectorContainsValue(user, stats[0].getDataVector()))
				{
					for (int j = 0; j < stats[0].getDataVector().size(); j++)
					{
						Object[] eUser = (Object[]) stats[0].getDataVector().get(j);

						if (((eUser[0].toString()).equalsIgnoreCase(user.getUserName())))
						{
							eUser[24] = IS_LDAP_USER;
							// Only ACCOUNT_LOCKED, EXPIRES, MAXEXPIRED, MINAGE and PWDWARNTIME are
							// overwritten. The other values taken from /etc/security/user stay.
							if (pass != null)
							{
								eUser[1] = pass.isEmpty() ? new Short(TRUE) : new Short(FALSE);
								eUser[4] = pass.getShadowExpire() == -1 ? null : new Timestamp((pass.getShadowExpire() * MS_PER_DAY)
										+ MS_PER_DAY);
								eUser[10] = pass.getShadowMax() == -1 ? null : new Integer(pass.getShadowMax());
								eUser[12] = pass.getShadowMin() == -1 ? null : new Integer(pass.getShadowMin());
								eUser[17] = pass.getShadowWarning() == -1 ? null : new Integer(pass.getShadowWarning());
							}

							stats[0].getDataVector().set(j, eUser);
							break;
						}
					}
				}
				else
				{
					// SYSTEM_ACCESS 0, the default, adds LDAP-only users as new rows; any other
					// value leaves them out. Rows already present are updated either way.
					if (filterLdapUsersThatHaveSystemAccess.intValue() == 0)
					{
						stats[0].getDataVector().addElement(row);
					}
				}
			}
		}
		return stats;
	}

	private boolean vectorContainsValue(User u, Vector vect)
	{
		for (int i = 0; i < vect.size(); i++)
		{
			Object[] eUser = (Object[]) vect.get(i);

			if (((eUser[0].toString()).equalsIgnoreCase(u.getUserName())))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * An absent value leaves each field at its previous value, which is 0 on a new instance. Parse
	 * errors are logged and rethrown.
	 */
	Map prepareParameters() throws CollectorException
	{
		CollectorParameter[] colParams =
		{ new CollectorParameter(PARAM_PROCESS_LDAP_INFO, this, 0, 1, 2, null),
				new CollectorParameter(PARAM_LDAP_USERS_HAVE_SYSTEM_ACCESS, this, 0, 1, 2, null) };
		ParameterParser paramParser = new ParameterParser(this);
		try
		{
			Map map = paramParser.parseParameters(colParams);

			Vector ldapParameter = (Vector) map.get(PARAM_PROCESS_LDAP_INFO);
			Vector ldapUsersHaveSystemAccess = (Vector) map.get(PARAM_LDAP_USERS_HAVE_SYSTEM_ACCESS);

			if (ldapParameter.size() > 0)
			{
				processLDAPInfo = (Integer) ldapParameter.get(0);
			}
			if (ldapUsersHaveSystemAccess.size() > 0)
			{
				filterLdapUsersThatHaveSystemAccess = (Integer) ldapUsersHaveSystemAccess.get(0);
			}
			return map;
		}
		catch (CollectorException e)
		{
			log.error("Error parsing collector parameters: " + e.getMessage());
			stackTrace(e, this, "Error parsing collector parameters.");
			throw e;
		}
	}

	/**
	 * Each table gets its header row plus one row of nulls. The size check is always 1 here
	 * because only the header was added.
	 */
	protected Message[] formEmptyRunContext()
	{
		CollectorTable[] tables = getTables();
		Vector[] columns = new Vector[TABLENAME.length];
		Message[] stats = new Message[TABLENAME.length];

		// Form the column names of the collector tables
		String[] headers;
		for (int i = 0; i < TABLENAME.length; i++)
		{
			stats[i] = new Message(TABLENAME[i]);
			columns[i] = tables[i].getColumns();
			headers = new String[columns[i].size()];
			for (int j = 0; j < columns[i].size(); j++)
				headers[j] = ((CollectorTable.Column) columns[i].elementAt(j)).getName();
			stats[i].getDataVector().addElement(headers);
		}
		for (int i = 0; i < stats.length; i++)
		{
			if (stats[i].getDataVector().size() == 1)
			{
				Object[] row = new Object[tables[i].getColumns().size()];
				stats[i].getDataVector().add(row);
			}
		}

		return stats;
	}

	/*
	 * Helper method to get AIX version.
	 */
	public String getAIXVersion()
	{
		String version = null;
		try
		{
			// Read the output from the oslevel command to determine the AIX version.
			String[] args =
			{ "/usr/bin/oslevel", "-s" };
			Process pid = Runtime.getRuntime().exec(args);
			BufferedReader pid_output = new BufferedReader(new InputStreamReader(pid.getInputStream()));
			String line;
			while ((line = pid_output.readLine()) != null)
			{
				line = line.trim();

				// Check whether the TL starts with 5300 for AIX version.
				if (line.startsWith("5300"))
				{
					// Extract the TL version for AIX from the return string.
					// example: 5300-08-02-0847
					String tl = line.substring(5, 7).trim();

					// Remove any leading zero.
					while ((tl.length() > 1) && (tl.charAt(0) == '0'))
					{
						// Stripping stops at one character, so "00" becomes "0" rather than empty
						// and parseInt still works.
						tl = tl.substring(1);
					}

					// For example, "5300-08-02-0847" gives "08", then "8", and since 8 > 6 the
					// result is "5.3.8". TL 6 or lower reports "5.3.0". Lines not starting with
					// 5300 leave version null.
					if (Integer.parseInt(tl) > 6)
						version = "5.3." + tl;
					else
						version = "5.3.0";

				}
			}
			pid_output.close();
			pid.waitFor();
		}
		catch (Exception ex)
		{
			stackTrace(ex, this, "getAIXVersion");
			version = getAIXVersionBeforeRel4();
		}

		// Null means no 5300 line was seen, and the plain oslevel output decides instead.
		if (version == null)
			version = getAIXVersionBeforeRel4();

		return version;
	}

	/*
	 * Helper method to get AIX version from the plain oslevel output.
	 */
	private String getAIXVersionBeforeRel4()
	{
		BufferedReader pid_output = null;
		String line;
		String version = "Unknown";
		String[] args =
		{ "/usr/bin/oslevel" };
		try
		{
			Process pid = Runtime.getRuntime().exec(args);
			pid_output = new BufferedReader(new InputStreamReader(pid.getInputStream()));
			while ((line = pid_output.readLine()) != null)
			{
				line = line.trim();
				int index = line.lastIndexOf('.');
				if (index > 0)
				{
					version = line.substring(0, index);
				}
			}
			pid_output.close();
			pid.waitFor();
		}
		catch (Exception e)
		{

		}
		return version;
	}

}
