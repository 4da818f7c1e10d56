import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.ResultSet;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

/** Starts the program through main, as the README does, and talks to it as a client would. */
public class CTRKRSVRTest {
    static int port;
    static CTRKRSVR server;
    static final String CALL = "2-2-Al-5-Smith-4-Acme-8-555-1234-6-No-net-0-";

    @BeforeClass
    public static void startProgram() throws Exception {
	try (ServerSocket free = new ServerSocket(0)) {
	    port = free.getLocalPort();
	}
	CTRKRSVR.main(new String[] {"Port=" + port, "DBName=target/calltest"});
	for (Frame f : Frame.getFrames())
	    if (f instanceof CTRKRSVRFrame)
		server = (CTRKRSVR) f.getComponent(0);
	String up = "Socket server is up at port: " + port;
	for (int i = 0; i < 200 && !Arrays.asList(server.m_Log.getItems()).contains(up); i++)
	    Thread.sleep(100);
	assertTrue(Arrays.asList(server.m_Log.getItems()).contains(up));
    }

    static String send(PrintWriter out, BufferedReader in, String line) throws Exception {
	out.println(line);
	return in.readLine();
    }

    static Socket connect() throws Exception {
	Socket s = new Socket("localhost", port);
	s.setSoTimeout(10000);
	return s;
    }

    static PrintWriter writer(Socket s) throws Exception {
	return new PrintWriter(s.getOutputStream(), true);
    }

    static BufferedReader reader(Socket s) throws Exception {
	return new BufferedReader(new InputStreamReader(s.getInputStream()));
    }

    /** The ID a SET or UPDATE reply carries: "5-<len>-<id>-...". */
    static int idOf(String reply) {
	assertTrue(reply, reply.startsWith("5-"));
	return Integer.parseInt(reply.split("-")[2]);
    }

    static String query(int id) {
	String ids = Integer.toString(id);
	return "3-" + ids.length() + "-" + ids;
    }

    @Test
    public void mainListensOnThePortGiven() throws Exception {
	try (Socket s = connect()) {
	    assertTrue(s.isConnected());
	}
    }

    @Test
    public void getParameterRules() {
	String[] args = {"Port=1030", "dbname=\"First\"", "DBNAME=Last", "X"};
	assertEquals("1030", server.GetParameter("Port", args));
	assertEquals("Last", server.GetParameter("DBName", args));
	assertEquals("First", server.GetParameter("DBName", new String[] {"dbname=\"First\""}));
	assertNull(server.GetParameter("Reserved1", args));
    }

    @Test
    public void startServicesConnectsToCalls() throws Exception {
	CTRKRSVR applet = new CTRKRSVR();
	applet.m_fStandAlone = true;
	applet.GetParameters(new String[] {"DBName=target/calltest"});
	applet.init();
	assertTrue(applet.StartServices());
	ResultSet rs = applet.m_Connection.createStatement().executeQuery("SELECT COUNT(*) FROM Calls");
	assertTrue(rs.next());
    }

    @Test
    public void setReturnsNewIds() throws Exception {
	try (Socket s = connect()) {
	    PrintWriter out = writer(s);
	    BufferedReader in = reader(s);
	    int first = idOf(send(out, in, CALL));
	    String second = send(out, in, "2-3-Bea-3-Lee-2-Co-3-911-2-Up-4-Done");
	    assertNotEquals(first, idOf(second));
	    assertTrue(second, second.endsWith("-3-Bea-3-Lee-2-Co-3-911-2-Up-4-Done"));
	}
    }

    @Test
    public void queryReturnsTheStoredCall() throws Exception {
	try (Socket s = connect()) {
	    PrintWriter out = writer(s);
	    BufferedReader in = reader(s);
	    String set = send(out, in, CALL);
	    assertEquals(set, send(out, in, query(idOf(set))));
	}
    }

    @Test
    public void updateIsStored() throws Exception {
	try (Socket s = connect()) {
	    PrintWriter out = writer(s);
	    BufferedReader in = reader(s);
	    String ids = Integer.toString(idOf(send(out, in, CALL)));
	    String update = "5-" + ids.length() + "-" + ids + "-2-Al-5-Smith-4-Acme-8-555-1234-6-No-net-5-Fixed";
	    assertEquals(update, send(out, in, update));
	    assertEquals(update, send(out, in, query(Integer.parseInt(ids))));
	}
    }

    @Test
    public void heartbeatGetsNoReply() throws Exception {
	try (Socket s = connect()) {
	    PrintWriter out = writer(s);
	    BufferedReader in = reader(s);
	    int id = idOf(send(out, in, CALL));
	    out.println(TrackerData.buildHeartBeat());
	    assertEquals(id, idOf(send(out, in, query(id))));
	}
    }

    @Test
    public void unknownIdAndBadLineGetErrorAndSessionGoesOn() throws Exception {
	try (Socket s = connect()) {
	    PrintWriter out = writer(s);
	    BufferedReader in = reader(s);
	    assertEquals("4-25-No call with ID 999999999", send(out, in, query(999999999)));
	    String update = send(out, in, "5-9-999999999-0--0--0--0--0--0-");
	    assertTrue(update, update.startsWith("4-"));
	    String bad = send(out, in, "garbage");
	    assertTrue(bad, bad.startsWith("4-"));
	    idOf(send(out, in, CALL));
	}
    }

    @Test
    public void twoClientsAtOnce() throws Exception {
	try (Socket first = connect(); Socket second = connect()) {
	    idOf(send(writer(second), reader(second), CALL));
	    idOf(send(writer(first), reader(first), CALL));
	}
    }
}
