/*
 * An applet that can also run standalone through main. It takes its port and data source name from
 * applet parameters or from "Name=value" command-line arguments, and shows a log list and a clock
 * label. start() launches a worker thread that opens a JDBC-ODBC connection and, only if that
 * succeeds, hands the connection and the shared log List to a ServerThread listening on the port.
 * GetParameters must run before init, because init builds the URL from m_DBName; init must run
 * before start, because the worker writes to m_Log and m_TimeLabel.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;

public class CTRKRSVR extends Applet implements Runnable {
    Thread   m_CTRKRSVR;
    /**
     * Static, so every instance shares it, and stop() on any instance closes the same server.
     */
    static ServerThread m_ServerThread;
    Driver m_JDBCDriver;
    String m_JDBCUrl; 
    Connection m_Connection;
    Label m_LogLabel;
    Label m_TimeLabel;
    List  m_Log;
    /**
     * Set only by main. It tells init that the command-line values are already applied.
     */
    boolean m_fStandAlone;
//  Parameter Block
    private int m_Port = 1024;
    private String m_DBName = "TestDB";
    private String m_Reserved1 = "";
    private String m_Reserved2 = "";
    private String m_Reserved3 = "";
    private String m_Reserved4 = "";
    private final String PARAM_Port = "Port";
    private final String PARAM_DBName = "DBName";
    private final String PARAM_Reserved1 = "Reserved1";
    private final String PARAM_Reserved2 = "Reserved2";
    private final String PARAM_Reserved3 = "Reserved3";
    private final String PARAM_Reserved4 = "Reserved4";

    public void start() {
	// The null check stops repeated start() calls from spawning a second worker while one exists.
	if (m_CTRKRSVR == null) {
	    m_CTRKRSVR = new Thread(this);
	    m_CTRKRSVR.start();
	}
    }

    public String[][] getParameterInfo() {
        String[][] info = {
        	{PARAM_Port, "int", "Call Tracker TCP/IP port to listen to"},	
        	{PARAM_DBName, "String", "Call Tracker ODBC driver name"},
        	{PARAM_Reserved1, "String", "Parameter description"},
        	{PARAM_Reserved2, "String", "Parameter description"},
        	{PARAM_Reserved3, "String", "Parameter description"},	
        	{PARAM_Reserved4, "String", "Parameter description"},
	};
        return info;
    }

    /**
     * Clearing the field lets a later start() create a fresh worker thread, which opens the
     * connection and the server socket released here again.
     */
    public void stop() {
	// Teardown order is worker thread, then server thread and its socket, then the database
	// connection. A SQLException on close is swallowed so stop() always finishes.
	if (m_CTRKRSVR != null) {
	    m_CTRKRSVR.stop();
	    m_CTRKRSVR = null;
	}
	if (m_ServerThread != null) {
	    m_ServerThread.Stop();
	    m_ServerThread = null;
	}
	try {
	    if (m_Connection != null) m_Connection.close();
	} catch (SQLException e) {
	}
    }

    
    /**
     * Returns true only when the driver class loads, reports itself compliant, accepts the URL and
     * the connection opens. The other exits return false, each after logging a reason except the
     * one below.
     */
    public boolean StartServices() {
	//Try to connect to the Data Source
	//Attempt to instantiate a JDBC-ODBC Bridge Driver
	
	try {
	    // The driver is loaded by name at run time, so a missing class surfaces as
	    // ClassNotFoundException rather than failing at compile time.
	    m_JDBCDriver =(Driver)Class.forName("jdbc.odbc.JdbcOdbcDriver").newInstance();
	    if (!m_JDBCDriver.jdbcCompliant()) {
		   m_Log.addItem("Driver is not JDBC compliant");
		   return false;
    	    }
	   
	    // If the driver rejects the URL, the connection attempt is skipped and control reaches the
	    // final return false without a log entry.
	    if (m_JDBCDriver.acceptsURL(m_JDBCUrl)) {
		m_Log.addItem("Trying to establish a connection with " + m_JDBCUrl);
		m_Connection = DriverManager.getConnection(m_JDBCUrl);
		return true;
	    }
	} catch (ClassNotFoundException e) { 
		m_Log.addItem("Could not load JDBC-ODBC bridge, check your path env.");
		m_Log.addItem(e.getMessage());
		return false;
	} catch (SQLException db) {
		m_Log.addItem("Connection failed: " + db.getMessage());
	} catch (Exception e) {
		m_Log.addItem("Critical Fault in Starting DB services");
		m_Log.addItem(e.getMessage());
	}
	return false;
    }
    public String getAppletInfo() {
	return "Name: Call Tracker Server 1.0\r\n" + "Author: Sam Sample\r\n" + "Created with Microsoft Visual J++ Version 1.0";
    }

    /**
     * The ServerThread is created only when StartServices succeeded.
     */
    public void run()  {
 	// The server only ever receives the connection that StartServices has just opened.
 	if (StartServices()) {
	    m_ServerThread = new ServerThread(m_Port,m_Connection, m_Log);
	    m_Log.addItem("Database driver and socket services are up");
	}
  	// The loop never exits, so the worker thread lives until stop() halts it, rewriting the clock
  	// label with the current time on each pass.
  	while (true) {
		m_TimeLabel.setText(new Date().toString());
	}
    }
    
    /**
     * With null args this defers to the applet's own parameters. Otherwise each argument is
     * checked for a case-insensitive "Name=" prefix, and a later match overrides an earlier one.
     * For example, "port=2000" yields "2000", "DBName=\"Calls\"" yields Calls, and no match yields
     * null.
     */
    String GetParameter(String strName, String[] args) {
        if (args == null)
            return getParameter(strName);
        String strArg = strName + "=";
        String strValue = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].regionMatches(true, 0, strArg, 0, strArg.length())) {
                strValue = args[i].substring(strArg.length());

                // The trailing quote is stripped only when a leading quote was present.
                if (strValue.startsWith("\"")) {
                    strValue = strValue.substring(1);

                    if (strValue.endsWith("\""))
                        strValue = strValue.substring(0, strValue.length() - 1);
                }
            }
        }
        return strValue;
    }
    
     void GetParameters(String[] args) {
        String param = GetParameter(PARAM_Port,args);		
        // A non-numeric value makes parseInt throw NumberFormatException, which is not caught
        // here.
        if (param != null) m_Port = Integer.parseInt(param);

        param = GetParameter(PARAM_DBName,args);
        if (param != null) m_DBName = param;

        param = GetParameter(PARAM_Reserved1,args);
        if (param != null) m_Reserved1 = param;

        param = GetParameter(PARAM_Reserved2,args);
        if (param != null) m_Reserved2 = param;

        param = GetParameter(PARAM_Reserved3,args);
        if (param != null) m_Reserved3 = param;

        param = GetParameter(PARAM_Reserved4,args);
        if (param != null) m_Reserved4 = param;

   }

    public void destroy()
    {
    }

    public void init()
    {

	if (!m_fStandAlone) 
	GetParameters(null);
        resize(320, 240);
        // With the default name the URL is "jdbc:odbc:TestDB".
        m_JDBCUrl = "jdbc:odbc:"+ m_DBName;
	//Build up the Interface
        Panel North =  new Panel();
	North.setLayout(new FlowLayout());
	setLayout(new BorderLayout());	
	add("North",North);
	North.add(m_LogLabel = new Label("Server Log"));
	North.add(m_TimeLabel = new Label(new Date().toString()));
	// Three visible rows with single selection; ServerThread appends to this same List.
	add("Center",m_Log = new List(3,false));

	return;
   }

    /**
     * The flag is set before GetParameters and init, so init skips applet-parameter lookup, which
     * has no applet context here.
     */
    public static void main(String[] args) {
	CTRKRSVRFrame frame = new CTRKRSVRFrame("CTRKRSVR");
	CTRKRSVR applet = new CTRKRSVR();
	applet.m_fStandAlone = true;
	applet.GetParameters(args);
	applet.init();
	frame.add("Center", applet);
	applet.start();
	frame.resize(320, 240);
	frame.show();
    }
}
