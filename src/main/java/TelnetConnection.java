import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * Telnet session with the message server for one buoy of a project. The server is read from
 * buoys.properties (telnet_server, telnet_port) and the log is saved in its log_directory.
 */
public class TelnetConnection{

	/** attributes */

	/** El prompt del servidor acaba en una línea con sólo la barra */
	private static final String PROMPT = "\n/";

	private String project;
	private String buoy;
	private String server;
	private String port;
	private String logDirectory;
	private TelnetClient telnet;
	private StringBuilder log;	/** respuestas del servidor que se guardan en el log */

	/**
	 * Connects and logs in. A refused login closes the connection, and the constructor throws.
	 */
	public TelnetConnection(String project, String buoy, String user, String password) throws IOException{
		this.project = project;
		this.buoy = buoy;
		log = new StringBuilder();

		loadTelnetParams();

		telnet = new TelnetClient();
		telnet.connect(server, Integer.parseInt(port));

		readUntil("Username: ");
		write(user);
		readUntil("Password: ");
		write(password);
		readUntil(PROMPT);
	}

	/**
	 * Sends the command and keeps the answer up to and including the server's prompt.
	 */
	public void sendCommand(String command) throws IOException{
		write(command);
		log.append(readUntil(PROMPT));
	}

	/**
	 * Writes what was kept to <buoy>_<project>_<yyyyMMdd>_<HHmm>.log: the buoy id comes first and
	 * the date is followed by nine characters, as readDataFromFilesToBD and ReadData read them.
	 */
	public void saveLog() throws IOException{
		String date = new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date());
		File logFile = new File(logDirectory.trim(), buoy + "_" + project + "_" + date + ".log");
		FileWriter writer = new FileWriter(logFile);
		writer.write(log.toString());
		writer.close();
		System.out.println("Log guardado: " + logFile.getPath());
	}

	public void disconnect() throws IOException{
		write("LOGO");
		telnet.disconnect();
	}

	private void write(String line) throws IOException{
		OutputStream out = telnet.getOutputStream();
		out.write((line + "\n").getBytes());
		out.flush();
	}

	/**
	 * Reads until the text ends with the given end; the server closing first is an error.
	 */
	private String readUntil(String end) throws IOException{
		InputStream in = telnet.getInputStream();
		StringBuilder text = new StringBuilder();
		while(!text.toString().endsWith(end)){
			int c = in.read();
			if(c == -1){
				System.err.println("ERROR: El servidor ha cerrado la conexi\u00f3n: " + text);
				throw new IOException("Connection closed by the message server");
			}
			text.append((char) c);
		}
		return text.toString();
	}

	/**
	 * Reads the keys telnet_server, telnet_port and log_directory from the working directory.
	 */
	private void loadTelnetParams() throws IOException{
		Properties prop = new Properties();

		try (FileInputStream in = new FileInputStream("buoys.properties")) {

			prop.load(in);

			server = prop.getProperty("telnet_server");
			port = prop.getProperty("telnet_port");
			logDirectory = prop.getProperty("log_directory");

		}catch(IOException e){
			System.err.println("No se ha encontrado el fichero buoys.properties");
			throw e;
		}
	}

}
