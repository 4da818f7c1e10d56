/*
 * Runs the whole server in-process through CTRKRSVR.main on a free port with a database under
 * target, then finds the applet inside its frame. It tests the applet's parameter and lifecycle
 * methods, and it speaks the line protocol over real sockets. The server starts once and is shared
 * by every test, so tests that create rows read their IDs from the replies instead of assuming
 * fixed values. Log checks poll the applet's List because services and sessions write to it from
 * their own threads.
 */
import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import org.junit.BeforeClass;
import org.junit.Test;

/** Starts the program through main, as the README does, and talks to it as a client would. */
public class CTRKRSVRTest {
    static int port;
    static CTRKRSVR server;
    /**
     * A SET packet: type 2, then each field as length-value, so a dash inside a value survives,
     * e.g. "8-555-1234" is the phone and "0-" is an empty resolution.
     */
    static final String CALL = "2-2-Al-5-Smith-4-Acme-8-555-1234-6-No-net-0-";

    @BeforeClass
    public static void startProgram() throws Exception {
	// Binding port 0 makes the OS pick a free port; the socket is closed right away so the server
	// can bind that port.
	try (ServerSocket free = new ServerSocket(0)) {
	    port = free.getLocalPort();
	}
	CTRKRSVR.main(new String[] {"Port=" + port, "DBName=target/calltest"});
	// The applet is taken as the first component of the CTRKRSVRFrame that main shows.
	for (Frame f : Frame.getFrames())
	    if (f instanceof CTRKRSVRFrame)
		server = (CTRKRSVR) f.getComponent(0);
	assertTrue(logged(server, "Socket server is up at port: " + port, 1));
    }

    /** Waits up to 20 s for the applet's log to hold item the given number of times. */
    static boolean logged(CTRKRSVR applet, String item, int times) throws Exception {
	// 200 polls at 100 ms each give the 20-second limit.
	for (int i = 0; i < 200; i++) {
	    if (Collections.frequency(Arrays.asList(applet.m_Log.getItems()), item) >= times)
		return true;
	    Thread.sleep(100);
	}
	return false;
    }

    /** A plain socket client: one line out, one line back. */
    static class Client implements AutoCloseable {
	Socket m_Socket = new Socket("localhost", port);
	PrintWriter m_Out = new PrintWriter(m_Socket.getOutputStream(), true);
	BufferedReader m_In = new BufferedReader(new InputStreamReader(m_Socket.getInputStream()));

	Client() throws Exception {
	    // A 10-second read timeout makes a missing reply fail readLine with an exception instead
	    // of hanging the test.
	    m_Socket.setSoTimeout(10000);
	}

	String send(String line) throws Exception {
	    m_Out.println(line);
	    return m_In.readLine();
	}

	public void close() throws Exception {
	    m_Socket.close();
	}
    }

    /** The ID a SET or UPDATE reply carries: "5-<len>-<id>-...". */
    static int idOf(String reply) {
	assertTrue(reply, reply.startsWith("5-"));
	// For "5-3-123-..." the split gives "5", "3", "123", so index 2 is the ID.
	return Integer.parseInt(reply.split("-")[2]);
    }

    static String query(int id) {
	String ids = Integer.toString(id);
	// For example, query(42) gives "3-2-42".
	return "3-" + ids.length() + "-" + ids;
    }

    @Test
    public void mainListensOnThePortGiven() throws Exception {
	try (Client c = new Client()) {
	    assertTrue(c.m_Socket.isConnected());
	}
    }

    @Test
    public void getParameterRules() {
	// The asserts show the rules: names match without regard to case, a later argument wins,
	// surrounding quotes are dropped, and an absent name gives null.
	String[] args = {"Port=1030", "dbname=\"First\"", "DBNAME=Last", "X"};
	assertEquals("1030", server.GetParameter("Port", args));
	assertEquals("Last", server.GetParameter("DBName", args));
	assertEquals("First", server.GetParameter("DBName", new String[] {"dbname=\"First\""}));
	assertNull(server.GetParameter("Reserved1", args));
    }

    @Test
    public void startServicesConnectsToCalls() throws Exception {
	CTRKRSVR applet = new CTRKRSVR();
	// Marked stand-alone before init, as main would do.
	applet.m_fStandAlone = true;
	applet.GetParameters(new String[] {"DBName=target/calltest"});
	applet.init();
	assertTrue(applet.StartServices());
	ResultSet rs = applet.m_Connection.createStatement().executeQuery("SELECT COUNT(*) FROM Calls");
	assertTrue(rs.next());
    }

    @Test
    public void stopReleasesPortAndConnectionAndStartTakesThemAgain() throws Exception {
	int other;
	try (ServerSocket free = new ServerSocket(0)) {
	    other = free.getLocalPort();
	}
	CTRKRSVR applet = new CTRKRSVR();
	applet.m_fStandAlone = true;
	applet.GetParameters(new String[] {"Port=" + other, "DBName=target/calltest"});
	applet.init();
	applet.start();
	assertTrue(logged(applet, "Database driver and socket services are up", 1));
	Connection first = applet.m_Connection;
	applet.stop();
	// Checks that stop closed the connection that start had opened.
	assertTrue(first.isClosed());
	applet.start();
	// A count of 2 means the second start logged its own "up" line after the first one.
	assertTrue(logged(applet, "Socket server is up at port: " + other, 2));
	applet.stop();
    }

    @Test
    public void setReturnsNewIds() throws Exception {
	try (Client c = new Client()) {
	    int first = idOf(c.send(CALL));
	    String second = c.send("2-3-Bea-3-Lee-2-Co-3-911-2-Up-4-Done");
	    assertNotEquals(first, idOf(second));
	    // The reply carries the stored fields encoded the same way they were sent.
	    assertTrue(second, second.endsWith("-3-Bea-3-Lee-2-Co-3-911-2-Up-4-Done"));
	}
    }

    @Test
    public void queryReturnsTheStoredCall() throws Exception {
	try (Client c = new Client()) {
	    String set = c.send(CALL);
	    assertEquals(set, c.send(query(idOf(set))));
	}
    }

    @Test
    public void updateIsStored() throws Exception {
	try (Client c = new Client()) {
	    String ids = Integer.toString(idOf(c.send(CALL)));
	    String update = "5-" + ids.length() + "-" + ids + "-2-Al-5-Smith-4-Acme-8-555-1234-6-No-net-5-Fixed";
	    // The update is echoed unchanged, and a later query returns the same packet, so the change
	    // was stored.
	    assertEquals(update, c.send(update));
	    assertEquals(update, c.send(query(Integer.parseInt(ids))));
	}
    }

    @Test
    public void heartbeatGetsNoReply() throws Exception {
	try (Client c = new Client()) {
	    int id = idOf(c.send(CALL));
	    // Sent without waiting because a heartbeat gets no reply; if it did get one, the next
	    // readLine would pick up that reply instead of the query's.
	    c.m_Out.println(TrackerData.buildHeartBeat());
	    assertEquals(id, idOf(c.send(query(id))));
	}
    }

    @Test
    public void unknownIdAndBadLineGetErrorAndSessionGoesOn() throws Exception {
	try (Client c = new Client()) {
	    // 25 is the length of the message "No call with ID 999999999".
	    assertEquals("4-25-No call with ID 999999999", c.send(query(999999999)));
	    // The update changes no row, so the reread that follows fails and the reply is an ERROR.
	    String update = c.send("5-9-999999999-0--0--0--0--0--0-");
	    assertTrue(update, update.startsWith("4-"));
	    String bad = c.send("garbage");
	    assertTrue(bad, bad.startsWith("4-"));
	    // After three errors, the same session still serves a SET.
	    idOf(c.send(CALL));
	}
    }

    @Test
    public void twoClientsAtOnce() throws Exception {
	try (Client first = new Client(); Client second = new Client()) {
	    // The second client is served while the first is still connected, because each socket has
	    // its own Session thread.
	    idOf(second.send(CALL));
	    idOf(first.send(CALL));
	}
    }
}
