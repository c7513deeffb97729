/*
 * Runs the whole program in-process against a PostgreSQL database and checks what it leaves in the
 * database and in the logs, processed and export folders. setUp empties those folders and tables
 * and writes the properties file. loadSampleLogs puts three prepared logs in the log folder and
 * runs Main, and each export test then reads one output format. The download test instead starts
 * stubs/MessageServer.java as a separate process on a free port and lets Main fetch the logs over
 * telnet. The static sql helper reaches the database through the program's own BDAccessor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;
import de.micromata.opengis.kml.v_2_2_0.LineString;
import de.micromata.opengis.kml.v_2_2_0.Placemark;

import ucar.nc2.NetcdfFile;

/**
 * Runs Main.main as the program runs, in the tests' working directory with a buoys.properties of
 * its own, against the database that schema.sql creates. Each test starts from empty tables and
 * folders, with project 1234 and the buoys 12345, 54321 and the inactive 99999.
 */
public class MainTest {

	/**
	 * Port the message server listens on, picked again in each setUp and written into
	 * buoys.properties as telnet_port.
	 */
	private int telnetPort;

	@Before
	public void setUp() throws Exception {
		// Files left from an earlier run would change the counts the tests assert, so every test
		// starts with the three folders present and empty.
		for (String name : new String[] {"logs", "processed", "export"}) {
			File dir = new File(name);
			dir.mkdirs();
			for (File file : dir.listFiles())
				file.delete();
		}
		// Port 0 asks the system for a free port; the socket is closed at once so the server
		// process can bind the same number.
		try (ServerSocket socket = new ServerSocket(0)) {
			telnetPort = socket.getLocalPort();
		}
		// The working directory's buoys.properties is overwritten each time, so the program reads
		// this database, this telnet port and these relative folders.
		write("buoys.properties", "server=127.0.0.1\nport=5432\ndbname=buoys\nuser=postgres\npasswd=\n"
				+ "telnet_server=127.0.0.1\ntelnet_port=" + telnetPort + "\nlog_directory=logs\n"
				+ "processedDirectory=processed/\nexportDirectory=export/\ndownloadStart=366\n");
		// RESTART IDENTITY resets the key sequences, so the project and the buoys get the same
		// keys on every run.
		sql("TRUNCATE measure_sensor, measure, buoy_project, buoy, project RESTART IDENTITY");
		sql("INSERT INTO project (name, \"user\", password) VALUES (?, ?, ?)", "1234", "buoyuser", "buoypass");
		for (String buoy : new String[] {"12345", "54321", "99999"})
			sql("INSERT INTO buoy (platform_id, active) VALUES (?, ?)", buoy, !buoy.equals("99999"));
	}

	@Test
	public void downloadSavesALogPerAssignedBuoyAndStoresNothingTwice() throws Exception {
		// Only 99999 gets assigned false, so the download should skip it and produce exactly two
		// logs.
		for (String buoy : new String[] {"12345", "54321", "99999"})
			sql("INSERT INTO buoy_project (buoy, project, assigned) SELECT pk_buoy, pk_project, ? FROM buoy, project WHERE platform_id = ?",
					!buoy.equals("99999"), buoy);
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// The server starts in basedir so that it finds stubs/messages.txt; its stderr is merged
		// into the output read below.
		Process server = new ProcessBuilder(java, "stubs/MessageServer.java", Integer.toString(telnetPort))
				.directory(new File(System.getProperty("basedir"))).redirectErrorStream(true).start();
		try {
			// Blocks until the server prints its listening line, so Main does not connect before
			// the socket is bound.
			new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			Main.main(new String[0]);
			String[] logs = new File("processed").list();
			Arrays.sort(logs);
			// The logs are found in processed, not logs, because the same run loads and moves
			// them; sorting fixes their order by buoy id.
			assertEquals(2, logs.length);
			assertTrue(logs[0].matches("12345_1234_\\d{8}_\\d{4}\\.log"));
			assertTrue(logs[1].matches("54321_1234_\\d{8}_\\d{4}\\.log"));
			assertTrue(read("processed/" + logs[0]).contains("12345 41.3825N 2.1769E"));
			// neither the message with a wrong checksum nor the one without power
			assertEquals(2, count("12345"));
			assertEquals(2, count("54321"));
			// A second run fetches the same messages again; unchanged counts show that stored
			// measures are not inserted twice.
			Main.main(new String[0]);
			assertEquals(2, count("12345"));
			assertEquals(2, count("54321"));
			// Four measures with three sensor rows each.
			assertEquals(12L, sql("SELECT count(*) FROM measure_sensor")[0]);
			// the refused inserts leave no connection open
			assertEquals(1L, sql("SELECT count(*) FROM pg_stat_activity WHERE datname = 'buoys' AND application_name = 'PostgreSQL JDBC Driver'")[0]);
		} finally {
			// The server never ends on its own, so it is stopped here even when an assertion
			// fails.
			server.destroy();
		}
	}

	@Test
	public void loadMovesTheLogsAndStoresMeasuresWithSalinity() throws Exception {
		loadSampleLogs();
		assertEquals(0, new File("logs").list().length);
		// All three logs are moved, including the inactive buoy's.
		assertEquals(3, new File("processed").list().length);
		assertEquals(2, count("12345"));
		assertEquals(1, count("54321"));
		// Joining measure_sensor once per type, 1, 2 and 3, puts the temperature, conductivity and
		// salinity of one measure in a single row.
		Object[] row = sql("SELECT latitude, signal_power, t.value, c.value, s.value FROM measure "
				+ "JOIN measure_sensor t ON t.measure = pk_measure AND t.type = 1 "
				+ "JOIN measure_sensor c ON c.measure = pk_measure AND c.type = 2 "
				+ "JOIN measure_sensor s ON s.measure = pk_measure AND s.type = 3 "
				+ "WHERE datetime = ?", Timestamp.valueOf("2026-12-06 12:30:00"));
		assertEquals(41.3825, row[0]);
		assertEquals(-105, row[1]);
		assertEquals(15.0, row[2]);
		assertEquals(42.9104, row[3]);
		// Salinity is computed rather than read from the message, so it is compared within 0.01.
		assertEquals(35.0, (Double) row[4], 0.01);
	}

	@Test
	public void kmlHoldsAFolderPerBuoyWithItsTrajectoryAndMeasures() throws Exception {
		loadSampleLogs();
		Folder buoys = (Folder) Kml.unmarshal(new File("export/buoys.kml")).getFeature();
		assertEquals("Buoys", buoys.getName());
		// Three folders, so the inactive buoy 99999 still gets one here, unlike in the plist.
		assertEquals(3, buoys.getFeature().size());
		Folder first = (Folder) buoys.getFeature().get(0);
		assertEquals("12345", first.getName());
		// The trajectory placemark comes first, followed by two more features.
		assertEquals(3, first.getFeature().size());
		Placemark trajectory = (Placemark) first.getFeature().get(0);
		assertEquals("Trajectory: 12345", trajectory.getName());
		LineString line = (LineString) trajectory.getGeometry();
		assertEquals(2, line.getCoordinates().size());
		// KML coordinates hold longitude before latitude; the first point is the first message in
		// the sample log of 12345.
		assertEquals(2.1769, line.getCoordinates().get(0).getLongitude(), 1e-9);
		assertEquals(41.3825, line.getCoordinates().get(0).getLatitude(), 1e-9);
		assertEquals("54321", ((Folder) buoys.getFeature().get(1)).getName());
	}

	@Test
	public void plistHoldsEachActiveBuoyWithItsMeasures() throws Exception {
		loadSampleLogs();
		NSArray buoys = (NSArray) PropertyListParser.parse(new File("export/buoys.plist"));
		// Only the two active buoys appear; 99999 is left out.
		assertEquals(2, buoys.count());
		NSDictionary first = (NSDictionary) buoys.objectAtIndex(0);
		NSDictionary second = (NSDictionary) buoys.objectAtIndex(1);
		assertEquals("12345", first.get("Buoy").toString());
		assertEquals(2, ((NSArray) first.get("Measures")).count());
		assertEquals("54321", second.get("Buoy").toString());
		assertEquals(1, ((NSArray) second.get("Measures")).count());
		NSDictionary measure = (NSDictionary) ((NSArray) second.get("Measures")).objectAtIndex(0);
		assertEquals("2026-12-06 14:00:00", measure.get("Date").toString());
	}

	@Test
	public void netcdfFilePerBuoyHoldsItsMeasures() throws Exception {
		loadSampleLogs();
		// The inactive buoy still gets a NetCDF file.
		assertTrue(new File("export/99999.nc").exists());
		NetcdfFile nc = NetcdfFile.open("export/12345.nc");
		try {
			assertEquals(2, nc.findDimension("time").getLength());
			int[] time = (int[]) nc.findVariable("time").read().copyTo1DJavaArray();
			assertEquals(1796560200, time[0]);
			assertEquals(1796631300, time[1]);
			float[] latitude = (float[]) nc.findVariable("latitude").read().copyTo1DJavaArray();
			assertEquals(41.2f, latitude[1], 1e-4);
			float[] salinity = (float[]) nc.findVariable("salinity").read().copyTo1DJavaArray();
			assertEquals(35.0f, salinity[0], 0.01);
		} finally {
			nc.close();
		}
		// a measure without its salinity row is not exported, and takes no time slot
		sql("DELETE FROM measure_sensor WHERE type = 3 AND measure = (SELECT pk_measure FROM measure WHERE datetime = ?)",
				Timestamp.valueOf("2026-12-06 12:30:00"));
		// No new logs are waiting, so this run's export reflects the deleted row.
		Main.main(new String[0]);
		nc = NetcdfFile.open("export/12345.nc");
		try {
			assertEquals(1, nc.findDimension("time").getLength());
			assertEquals(1796631300, nc.findVariable("time").read().getInt(0));
		} finally {
			nc.close();
		}
	}

	/** Puts a log of each buoy, as TelnetConnection saves them, in the log folder and starts the program. */
	private void loadSampleLogs() throws Exception {
		// Each log follows the name pattern TelnetConnection uses, buoy id first, and ends with
		// the server's prompt as a saved answer does.
		write("logs/12345_1234_20261217_1200.log", "Prog 01234\n"
				+ "12345 41.3825N 2.1769E 2 340/1230 4 1 0F 00 00 2A 5B 04 98 K -105\n"
				+ "12345 41.2000N 2.3000E 2 341/0815 4 1 10 05 02 2B 10 03 55 K -110\nARGOS READY\n/");
		write("logs/54321_1234_20261217_1200.log", "Prog 01234\n"
				+ "54321 33.5000S 70.2500W 2 340/1400 4 1 0E 03 05 29 0A 01 4A K -112\nARGOS READY\n/");
		write("logs/99999_1234_20261217_1200.log", "Prog 01234\n"
				+ "99999 40.0000N 3.0000E 2 340/1000 4 1 0F 00 00 2A 5B 04 98 K -101\nARGOS READY\n/");
		Main.main(new String[0]);
	}

	private static void write(String file, String text) throws Exception {
		Files.write(Paths.get(file), text.getBytes());
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(Paths.get(file)));
	}

	private static int count(String buoy) throws Exception {
		// The count is read as a Number because count(*) comes back as a long, as the 12L
		// assertion above shows.
		return ((Number) sql("SELECT count(*) FROM measure JOIN buoy ON pk_buoy = buoy WHERE platform_id = ?", buoy)[0]).intValue();
	}

	/** Runs a statement with its values and returns the first row of its result, if it has one. */
	private static Object[] sql(String statement, Object... values) throws Exception {
		// Each call opens and closes its own connection, so the pg_stat_activity query in the
		// download test sees only the one running it.
		try (Connection con = new BDAccessor().getConnection(); PreparedStatement ps = con.prepareStatement(statement)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			// execute returns false for TRUNCATE, INSERT and DELETE, which then yield null.
			if (!ps.execute())
				return null;
			ResultSet rs = ps.getResultSet();
			// Only the first row is read; each query here returns one row.
			rs.next();
			Object[] row = new Object[rs.getMetaData().getColumnCount()];
			for (int i = 0; i < row.length; i++)
				row[i] = rs.getObject(i + 1);
			return row;
		}
	}
}
