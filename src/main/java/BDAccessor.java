import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

public class BDAccessor{

	/** attributes */
	
	private String dbname; 
	private String port;
	private String server;
	private String user;
	private String passwd;
	
	public BDAccessor(){
		dbname = null;
		port = null;
		server = null;
		user = null;
		passwd = null;
	}
	
	/**
	 * The host and params arguments are not kept, and every field set here is overwritten when
	 * getConnection calls loadDBParams.
	 */
	public BDAccessor(String host, String port, String dbname, String server, String params, String user, String passwd){

		this.port = port;
		this.dbname = dbname;
		this.server = server;
		this.user = user;
		this.passwd = passwd;
	}

	/**
	 * A relative path is resolved against the process working directory. Try-with-resources closes
	 * the stream even when load throws.
	 */
	private static Properties loadParams(String file) throws IOException{
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			prop.load(in);
		}
		return prop;
	}
	 
	/**
	 * The file is reread on every call, so edits to it apply to the next connection. The returned
	 * connection is in auto-commit mode, and the caller should release it with closeConnection.
	 */
	public Connection getConnection() throws SQLException, IOException, ClassNotFoundException{
		Connection con = null;

		try{

			/** Carga las propiedades de la BD */
			loadDBParams();

			/** Carga el driver */
			Class.forName("org.postgresql.Driver");
					
			/** Prepara la URL de acceso */
			String url = new StringBuilder("jdbc:postgresql://").append(server)
							.append(":").append(port).append("/").append(dbname).toString();
			 				
			/** Conecta con la base de datos */
			con = DriverManager.getConnection(url, user, passwd);

		}catch(IOException e){
			System.err.println("ERROR: No se ha podido leer el fichero de par\u221a\u00b0metros");
			throw e;	
		}catch(ClassNotFoundException e1){
			System.err.println("ERROR: No se ha podido cargar driver JDBC");
			throw e1;
		}catch(SQLException e2){					
			System.err.println("ERROR: No se ha podido conectar con la Base de Datos");
			throw e2;
		}
		/** Establecemos el commit automático para cada sentencia */
		con.setAutoCommit(true);		

		return con;

	}
	
	/**
	 * A failed close ends the whole JVM with status -1.
	 */
	public static void closeConnection(Connection con){
		if(con != null){
			try{
				con.close();
			}catch(SQLException e){
				System.err.println("Error cerrando la conexi\u221a\u2265n a la BD");
				System.err.println(e.getMessage());
				System.exit(-1);
			}
		}
	}
	
	/**
	 * Unlike closeConnection, a failed close is only logged and execution continues.
	 */
	public static void closePreparedStatement(PreparedStatement pstmt){
		if(pstmt != null){
			try{
				pstmt.close();
			}catch(SQLException e){
				System.err.println("Error cerrando el PreparedStatement");
				System.err.println(e.getMessage());
			}
		}
	}


	private void loadDBParams() throws IOException{
		Properties prop = null;

		try{

			prop = loadParams("buoys.properties");

			port = prop.getProperty("port");
			dbname = prop.getProperty("dbname");
			server = prop.getProperty("server");
			user = prop.getProperty("user");
			passwd = prop.getProperty("passwd");

		}catch(IOException e){
			System.err.println("No se ha encontrado el fichero bd.properties");
			throw e;
		}

	}

}
