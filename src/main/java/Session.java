/*
 * Serves one client on its own thread. Each line read becomes a TrackerData, which Serve parses
 * and turns into SQL on the Calls table through the given Connection, writing back at most one
 * reply line. A SET inserts a row and answers with the new key. An UPDATE, or any other parsed
 * type, rereads the row by ID and answers with what is stored. A failing line gets an ERROR reply
 * and the loop goes on until the client closes its stream.
 */
import java.awt.List;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Serves one client: reads its TrackerData packets, one a line, until it closes, keeps the call
 * records in the Calls table and answers each record with one line.
 */
class Session extends Thread {
    protected Socket m_Socket;
    protected Connection m_Connection;
    /**
     * Shared with the server window: every session appends its messages here and scrolls to the
     * newest item.
     */
    List m_Log;

    /**
     * The thread starts inside the constructor, so ServerThread goes back to accept() at once.
     */
    public Session(Socket socket,Connection connection,List Log) {
	m_Socket = socket;
	m_Connection = connection;
	m_Log = Log;
	// The fields are assigned before start(), so run() on the new thread is guaranteed to see
	// them.
	start();
    }

    public void run() {
	try {
	    BufferedReader in = new BufferedReader(new InputStreamReader(m_Socket.getInputStream()));
	    // Autoflush is on, so each println reaches the client at once; without it the client's
	    // readLine would wait on a buffered reply.
	    PrintWriter out = new PrintWriter(m_Socket.getOutputStream(), true);
	    String line;
	    while ((line = in.readLine()) != null) {
		TrackerData data = new TrackerData(line);
		try {
		    String reply = Serve(data);
		    if (reply != null)
			out.println(reply);
		} catch (Exception e) {
		    // A bad line or a refused statement is answered with ERROR; the session goes on.
		    String msg = (e.getMessage() != null ? e.getMessage() : e.toString()).replace('\n',' ').replace('\r',' ');
		    // Reply format is ERROR-length-message; for example, the 25-character "No call with ID
		    // 999999999" gives "4-25-No call with ID 999999999". Line breaks are blanked first so
		    // the reply stays a single line.
		    out.println(data.ERROR + "-" + msg.length() + "-" + msg);
		    m_Log.addItem("Request failed: " + msg);
		    m_Log.makeVisible(m_Log.countItems()-1);
		}
	    }
	    // Reached only after readLine returns null, that is, when the client has closed its side.
	    m_Socket.close();
	} catch (IOException e) {
	    m_Log.addItem("Session failed: " + e.getMessage());
	}
	m_Log.addItem("User has left");
	m_Log.makeVisible(m_Log.countItems()-1);
    }

    /**
     * Returns the reply to one packet, or null for a line with no record (a heartbeat).
     */
    protected String Serve(TrackerData data) throws SQLException {
	if (!data.parsePacket())
	    return null;
	if (data.getType() == data.SET) {
	    // RETURN_GENERATED_KEYS lets the ID the database assigns to the new row be read back.
	    try (PreparedStatement ps = m_Connection.prepareStatement("INSERT INTO Calls (FName, LName, Company, Phone, Problem, Resolution) VALUES (?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
		SetFields(ps, data);
		ps.executeUpdate();
		ResultSet keys = ps.getGeneratedKeys();
		keys.next();
		// The generated key becomes the packet's ID, which is how the client learns the ID of the
		// call it created.
		data.setID(keys.getInt(1));
	    }
	    return data.buildPacket(data.SET);
	}
	if (data.getType() == data.UPDATE) {
	    try (PreparedStatement ps = m_Connection.prepareStatement("UPDATE Calls SET FName = ?, LName = ?, Company = ?, Phone = ?, Problem = ?, Resolution = ? WHERE ID = ?")) {
		SetFields(ps, data);
		// The ID is the seventh parameter because SetFields fills places 1 to 6.
		ps.setInt(7, data.getID());
		ps.executeUpdate();
	    }
	}
	// UPDATE and QUERY both answer with the record as it is stored.
	try (PreparedStatement ps = m_Connection.prepareStatement("SELECT FName, LName, Company, Phone, Problem, Resolution FROM Calls WHERE ID = ?")) {
	    ps.setInt(1, data.getID());
	    ResultSet rs = ps.executeQuery();
	    // A missing row throws, so run() answers ERROR. This also covers an UPDATE of an unknown
	    // ID, since executeUpdate changing no rows does not fail.
	    if (!rs.next())
		throw new SQLException("No call with ID " + data.getID());
	    data.setFName(rs.getString(1));
	    data.setLName(rs.getString(2));
	    data.setCompany(rs.getString(3));
	    data.setPhone(rs.getString(4));
	    data.setProblem(rs.getString(5));
	    data.setResolution(rs.getString(6));
	}
	return data.buildPacket(data.UPDATE);
    }

    /**
     * Binds the six fields in the column order shared by the INSERT and the UPDATE; both
     * statements must keep that order.
     */
    protected void SetFields(PreparedStatement ps, TrackerData data) throws SQLException {
	ps.setString(1, data.getFName());
	ps.setString(2, data.getLName());
	ps.setString(3, data.getCompany());
	ps.setString(4, data.getPhone());
	ps.setString(5, data.getProblem());
	ps.setString(6, data.getResolution());
    }
}
