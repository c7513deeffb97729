/*
 * Checks how ReadData.read turns the messages of a log into Measure text: which lines it drops,
 * and how it signs coordinates and dates each message. Each test writes one log under the name
 * TelnetConnection would give buoy 12345 and reads back the measures of the project's first buoy.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of ReadData.read on a log named and written as TelnetConnection saves it.
 */
public class ReadDataTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ArrayList<Measure> read(String messages) throws Exception {
		File log = new File(folder.getRoot(), "12345_1234_20261217_1200.log");
		// The header and the trailing prompt frame the messages the way a saved server answer
		// does.
		Files.write(log.toPath(), ("Prog 01234\n" + messages + "ARGOS READY\n/").getBytes());
		Project project = new Project();
		new ReadData(log.getPath(), project).read(log.getPath(), "12345");
		assertEquals("1234", project.getCode());
		return project.getBuoyProject().get(0).getMeasureBuoy();
	}

	@Test
	public void dropsMessagesWithWrongChecksumOrWithoutPowerOrMalformed() throws Exception {
		ArrayList<Measure> measures = read(
				"12345 41.1000N 2.4000E 2 342/0900 4 1 10 05 02 2B 10 03 56 K -108\n"
				+ "12345 41.0000N 2.0000E 2 338/1000 4 1 0F ZZ 00 2A 5B 04 98 K -101\n"
				+ "12345 41.0000N 2.0000E 2 343/1000 4 1 0F 00 00 2A 5B 04 98\n"
				+ "012345 41.3825N 2.1769E 2 340/1230 4 1 0F 00 00 2A 5B 04 98 K 3 -105\n"
				+ "12345 41.0000N 2.0000E 2 344/1000 4 1 0F 00 00 2A 5B 04 98\n");
		// Only the fourth line survives: the first has a wrong checksum, the second a non-hex
		// byte, and the third and fifth end without K and the power. Its leading zero and extra
		// field do not stop it from being kept.
		assertEquals(1, measures.size());
		assertEquals("-105", measures.get(0).getSignalPower());
		assertEquals("15.0000", measures.get(0).getTemperature());
		assertEquals("42.9104", measures.get(0).getConductivity());
	}

	@Test
	public void southAndWestAreNegativeAndLaterDaysFallInTheYearBefore() throws Exception {
		ArrayList<Measure> measures = read(
				"12345 33.5000S 70.2500W 2 352/0815 4 1 0F 00 00 2A 5B 04 98 K -110\n"
				+ "12345 41.3825N 2.1769E 2 340/1230 4 1 0F 00 00 2A 5B 04 98 K -105\n");
		assertEquals("-33.5000", measures.get(0).getLatitude());
		assertEquals("-70.2500", measures.get(0).getLongitude());
		// Day 352 comes after the log's own day of year, so the message is placed in the year
		// before the file's.
		assertEquals("2025-12-18 08:15:00", measures.get(0).getDate());
		assertEquals("41.3825", measures.get(1).getLatitude());
		assertEquals("2.1769", measures.get(1).getLongitude());
		assertEquals("2026-12-06 12:30:00", measures.get(1).getDate());
	}
}
