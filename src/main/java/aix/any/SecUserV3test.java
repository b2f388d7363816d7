package aix.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

/**
 * Sample collector - SecUserV3 test mechanism.
 * Modifies the names of the tables only for the SecUserV3 collector.
 *
 */
public class SecUserV3test extends SecUserV3
{

	private String[] tableNames;

	/**
	 * Modifies the table name according to the pattern:
	 * $XXXX_VYYY -> $XXXX_TYYY (the last "_V" is replaced with "_T")
	 * If the table name doesn't match the pattern, its first character is just
	 * substituted with $.
	 */
    private String modifyTableName(String tableName) {
    	// Only the last "_V" is replaced. For example, "$ABC_V2" gives idx 4, so the result is
    	// "$ABC_" + "T" + "2" = "$ABC_T2". A name without "_V" keeps everything after its first
    	// character, behind a new "$".
    	int idx = tableName.lastIndexOf("_V");
    	if (idx == -1) {
    		return "$" + tableName.substring(1); 
    	}
    	StringBuffer sb = new StringBuffer();
    	sb.append(tableName.substring(0, idx+1));
    	sb.append("T");
    	sb.append(tableName.substring(idx+2));
    	return sb.toString();
    }
    
    
    /**
     * Collector constructor.
     * Computes the modified names of the tables of the parent collector.
     */
    public SecUserV3test()
    {
    	super();
    	// The modified names are computed once here and stored in the parent's table order.
    	// getTables and executeV2 rely on that order when they look names up by index.
    	CollectorV2.CollectorTable[] stockTables = super.getTables();
    	tableNames = new String[stockTables.length];
    	for (int i = 0; i < stockTables.length; i++) {
    		tableNames[i] = modifyTableName(stockTables[i].getTableName());
    	}
    }
    
    
    /**
     * The method of interface ICollectorV2.
     */
    @Override
    public CollectorV2.CollectorTable[] getTables() {
        CollectorV2.CollectorTable[] stockTables = super.getTables();
        CollectorV2.CollectorTable[] newTables = new CollectorV2.CollectorTable[stockTables.length];
    	for (int i = 0; i < newTables.length; i++) {
    		// Each new table has only a new name. Its columns are added from the parent table in
    		// the same order.
    		newTables[i] = new CollectorV2.CollectorTable(tableNames[i]);
    		for (int j = 0; j <  stockTables[i].getColumns().size(); j++) {
    			newTables[i].addColumn((CollectorV2.CollectorTable.Column)
    					stockTables[i].getColumns().get(j));
    		}
    	}
        return newTables;
    }
    
    
    /**
     * Executes the collection and returns an array of messages.
     */
    @Override
    public Message[] executeV2() {
    	Message[] stockMessages = super.executeV2();
    	
        for (int i = 0; i < stockMessages.length; i++) {
        	// Messages for the ERROR_LOG table keep their name. Every other message is renamed by
        	// its position i in the message array.
        	if (!stockMessages[i].getTable().equals("ERROR_LOG")) {
        		stockMessages[i].setTable(tableNames[i]);
        	}
        }
        
        return stockMessages; 
    }
    
}
