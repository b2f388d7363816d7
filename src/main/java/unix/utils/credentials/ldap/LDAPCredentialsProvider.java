package unix.utils.credentials.ldap;

import any.common.CollectorException;

import com.ibm.jac.CollectorV2;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import unix.utils.credentials.CredentialsProvider;
import unix.utils.credentials.Password;
import unix.utils.credentials.User;

/**
 * The LDAP users: the posixAccount entries under the user base DN of the server that AIX's LDAP
 * client settings, /etc/security/ldap/ldap.cfg, name.
 */
public class LDAPCredentialsProvider implements CredentialsProvider {

	private static final String LDAP_CONFIG_FILE = "/etc/security/ldap/ldap.cfg";

	private static final String DEFAULT_PORT = "389";

	private static final String USER_FILTER = "(objectClass=posixAccount)";

	private CollectorV2 collector;

	/**
	 * Creates the provider for a collector.
	 */
	public LDAPCredentialsProvider(CollectorV2 collector) {
		this.collector = collector;
	}

	/**
	 * Returns a User for each posixAccount entry: uid is its name; userPassword, shadowExpire,
	 * shadowMax, shadowMin and shadowWarning give its Password when asked for.
	 * @throws CollectorException When ldap.cfg can't be read, or the server can't be reached or
	 * 							searched.
	 */
	public List retrieveUsers(boolean flag, boolean withPasswords) throws CollectorException {
		Hashtable config = readConfig();
		String server = ((String) config.get("ldapservers")).split(",")[0].trim();
		String port = config.containsKey("ldapport") ? (String) config.get("ldapport") : DEFAULT_PORT;

		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://" + server + ":" + port);
		if (config.containsKey("binddn")) {
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, config.get("binddn"));
			env.put(Context.SECURITY_CREDENTIALS, config.containsKey("bindpwd") ? config.get("bindpwd") : "");
		}

		List users = new ArrayList();
		DirContext context = null;
		try {
			context = new InitialDirContext(env);
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			NamingEnumeration results = context.search((String) config.get("userbasedn"), USER_FILTER, controls);
			while (results.hasMore()) {
				Attributes attributes = ((SearchResult) results.next()).getAttributes();
				String userName = getString(attributes, "uid");
				if (userName == null) {
					continue;
				}
				Password password = null;
				if (withPasswords) {
					password = new Password(getString(attributes, "userPassword"),
							getInt(attributes, "shadowExpire"), getInt(attributes, "shadowMax"),
							getInt(attributes, "shadowMin"), getInt(attributes, "shadowWarning"));
				}
				users.add(new User(userName, password));
			}
		} catch (NamingException e) {
			collector.stackTrace(e, this, "retrieveUsers");
			throw new CollectorException("LDAP search on " + env.get(Context.PROVIDER_URL) + " failed: "
					+ e.getMessage(), e);
		} finally {
			try {
				if (context != null) {
					context.close();
				}
			} catch (NamingException e) {
			}
		}
		return users;
	}

	/**
	 * Reads the name:value lines of ldap.cfg; # starts a comment.
	 */
	private Hashtable readConfig() throws CollectorException {
		Hashtable config = new Hashtable();
		BufferedReader input = null;
		try {
			input = new BufferedReader(new FileReader(LDAP_CONFIG_FILE));
			String line;
			while ((line = input.readLine()) != null) {
				line = line.trim();
				int colon = line.indexOf(':');
				if (!line.startsWith("#") && (colon > 0)) {
					config.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
				}
			}
		} catch (IOException e) {
			throw new CollectorException("Cannot read " + LDAP_CONFIG_FILE, e);
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
			}
		}
		return config;
	}

	/**
	 * Returns the first value of an attribute as text, or null when it has none.
	 */
	private static String getString(Attributes attributes, String name) throws NamingException {
		Attribute attribute = attributes.get(name);
		Object value = (attribute == null) ? null : attribute.get();
		if (value instanceof byte[]) {
			return new String((byte[]) value, StandardCharsets.UTF_8);
		}
		return (value == null) ? null : value.toString();
	}

	/**
	 * Returns the first value of an attribute as an int, or -1 when it has none.
	 */
	private static int getInt(Attributes attributes, String name) throws NamingException {
		String value = getString(attributes, name);
		return (value == null) ? -1 : Integer.parseInt(value.trim());
	}
}
