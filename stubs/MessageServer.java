// Stand-in for the satellite message server that Main.downloadData reaches through
// TelnetConnection; the real service lies outside the project. A plain text server on loopback
// that speaks no telnet options. Start it from the project root with the port to listen on:
//   java stubs/MessageServer.java 2323
// It asks for a user and a password that stubs/messages.txt lists, answers
// PRV/A,<program>,TX,<day>,<platform> with that file's messages of the program and platform whose
// day of year is at least <day>, ends each answer with its prompt and closes on LOGO.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class MessageServer {

	private static final String PROMPT = "ARGOS READY\n/";

	public static void main(String[] args) throws IOException {
		List<String> data = Files.readAllLines(Paths.get("stubs/messages.txt"));
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("Message server stand-in listening on port " + args[0]);
		while (true) {
			try (Socket socket = server.accept()) {
				serve(socket, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void serve(Socket socket, List<String> data) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		Writer out = new OutputStreamWriter(socket.getOutputStream());
		out.write("Username: ");
		out.flush();
		String user = in.readLine();
		out.write("Password: ");
		out.flush();
		if (!data.contains("login " + user + " " + in.readLine())) {
			out.write("Login incorrect\n");
			out.flush();
			return;
		}
		out.write(PROMPT);
		out.flush();
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("LOGO")) {
			// PRV/A,<program>,TX,<day>,<platform>
			String[] command = line.trim().split(",");
			if (command.length == 5 && command[0].equals("PRV/A")) {
				int program = Integer.parseInt(command[1]);
				out.write(String.format("Prog %05d\n", program));
				// a message line: <program> <platform> <latitude> <longitude> <class> <ddd/HHMM> ...
				for (String message : data) {
					String[] tokens = message.trim().split("\\s+");
					if (tokens.length > 5 && tokens[0].matches("[0-9]+")
							&& Integer.parseInt(tokens[0]) == program
							&& Integer.parseInt(tokens[1]) == Integer.parseInt(command[4])
							&& Integer.parseInt(tokens[5].substring(0, 3)) >= Integer.parseInt(command[3])) {
						out.write(message.trim().substring(tokens[0].length()).trim() + "\n");
					}
				}
			} else {
				out.write("UNKNOWN COMMAND\n");
			}
			out.write(PROMPT);
			out.flush();
		}
	}
}
