/*
 * Checks that buildPacket and parsePacket round-trip values containing dashes, as well as empty
 * strings, which the length prefix on each field makes possible.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TrackerDataTest {
    @Test
    public void valuesWithDashesAndEmptyFieldsSurviveARoundTrip() {
	TrackerData call = new TrackerData();
	call.setID(-1);
	call.setFName("Jo-Ann");
	call.setLName("");
	call.setCompany("A-B-C");
	call.setPhone("555-12-34");
	call.setProblem("");
	call.setResolution("Re-set");
	// The packet goes back through the line constructor, as Session does with each line it reads.
	TrackerData back = new TrackerData(call.buildPacket(call.SET));
	assertTrue(back.parsePacket());
	assertEquals(call.SET, back.getType());
	assertEquals("Jo-Ann", back.getFName());
	assertEquals("", back.getLName());
	assertEquals("A-B-C", back.getCompany());
	assertEquals("555-12-34", back.getPhone());
	assertEquals("", back.getProblem());
	assertEquals("Re-set", back.getResolution());
    }
}
