/*
 * Runs a batch pipeline for buoy measurements stored in a database reached through BDAccessor.
 * main calls loadURLParams first, because every later step reads the static directory and
 * start-day fields it fills. downloadData then sends one command per assigned buoy-project row
 * through TelnetConnection. readDataFromFilesToBD parses each file in the log directory with
 * ReadData into a Project, moves the file and inserts its measures with a computed salinity. The
 * three export methods then re-query the joined temperature, conductivity and salinity rows to
 * write a KML map, an XML property list and one NetCDF file per buoy; every step after
 * loadURLParams catches its own exceptions and opens and closes its own connections.
 */
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import de.micromata.opengis.kml.v_2_2_0.ColorMode;
import de.micromata.opengis.kml.v_2_2_0.Coordinate;
import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;
import de.micromata.opengis.kml.v_2_2_0.LineString;
import de.micromata.opengis.kml.v_2_2_0.Placemark;
import de.micromata.opengis.kml.v_2_2_0.Point;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

import org.postgresql.util.PSQLException;

import ucar.ma2.ArrayFloat;
import ucar.ma2.ArrayInt;
import ucar.ma2.DataType;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

public class Main {
	
 
	/**
	 * Start day embedded in every download command; downloadData sets it from calculaDiaInicio
	 * before its query loop.
	 */
	private static String day;
	/**
	 * Directory scanned by readDataFromFilesToBD, read from the log_directory property;
	 * surrounding whitespace is trimmed where it is used.
	 */
	private static String filesDirectory;
	/**
	 * Destination for files once they are read; the file name is appended directly, so the value
	 * must end with a path separator.
	 */
	private static String processedDirectory;
	/**
	 * Number of days back from today, kept as text and parsed by calculaDiaInicio.
	 */
	private static String downloadStart;
	/**
	 * Output directory for buoys.kml, buoys.plist and the per-buoy .nc files; names are appended
	 * without a separator, so it must end with one.
	 */
	private static String exportDirectory;
	/**
	 * These three names must equal sensor_type.name rows: every export query joins on them and
	 * every sensor insert picks its type by them.
	 */
	private static final String SENSOR_TEMP_NAME="temperatura";
	private static final String SENSOR_CONDUCT_NAME="conductividad";
	private static final String SENSOR_SALINITY_NAME="salinidad";
	/**
	 * Pressure passed to cond2sal78 and the single value stored in the NetCDF depth variable.
	 */
	private static final float PRESSURE_SEA_LEVEL=(float)0.0;
	private static final String KML_FILENAME="buoys.kml";
	
	/**
	 * Fills the four static settings from buoys.properties in the working directory. A key missing
	 * from the file leaves its field null, which surfaces later as an exception in the step that
	 * uses it, for example parseInt in calculaDiaInicio. An unreadable file is reported and
	 * rethrown, which ends main before any other step runs.
	 */
	private static void loadURLParams() throws IOException{
		
		Properties prop = null;
		try{
			
			prop=loadParams("buoys.properties");
			
			filesDirectory=prop.getProperty("log_directory");
			processedDirectory=prop.getProperty("processedDirectory");
			downloadStart=prop.getProperty("downloadStart");
			exportDirectory=prop.getProperty("exportDirectory");
			
		}catch (IOException e) {
			   System.err.println("No se ha encontrado el fichero bd.properties");
			   throw e;
		}
		
	}
	
	//Carga fichero properties
	private static Properties loadParams(String file) throws IOException {
		
		Properties prop = new Properties();
		// try-with-resources closes the stream even when load fails, while the IOException still
		// reaches the caller.
		try (FileInputStream in = new FileInputStream(file)) {
			prop.load(in);
		}
		
		return prop;
	}
	
	// Duplica las comillas simples para incluir el valor en un literal SQL
	private static String escapeSql(String value){
		// null passes through as null. Example: it's becomes it''s, which SQL reads back as it's.
		return value==null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns today's day of the year minus downloadStart as text; for day 40 with downloadStart 7
	 * the result is "33". Calendar.getInstance uses the default time zone, so the day number
	 * follows the local date.
	 */
	private static String  calculaDiaInicio(){
		
		Calendar cal = Calendar.getInstance();
	    
		int diaInteger = cal.get(Calendar.DAY_OF_YEAR) - Integer.parseInt(downloadStart);
		
		
		
		return Integer.toString(diaInteger);
	}
	
	/**
	 * Writes buoys.kml: a top folder named Buoys holding one subfolder per buoy, each with a
	 * trajectory placemark whose LineString collects every position, plus one point placemark per
	 * measure. Grouping relies on the query's order by buoy, which keeps each buoy's rows
	 * contiguous, so a buoy change is detected by comparing with the previous row only.
	 */
	private static void exportDataToKML(){
		
		
		try {
			
			//Inicializamos variables para BD
			BDAccessor bd = new BDAccessor();
			Connection bdconnection=bd.getConnection();
			Statement stmt = bdconnection.createStatement();
			
			// The three measure_sensor joins, each tied to one sensor_type name, yield one row per
			// measure that has all three sensor values; a measure missing any of them is left out.
			String query="select project.name as project,buoy.platform_id as buoy,measure.latitude as latitude,measure.longitude as longitude,measure.datetime as date,conduc.value as conductivity," + 
					"measure_sensor.value as temperature,sal.value as salinity " +
					"from project inner join measure on project.pk_project=measure.project " +
					"inner join buoy on buoy.pk_buoy=measure.buoy " +
					"inner join measure_sensor on measure.pk_measure=measure_sensor.measure " + 
					"inner join measure_sensor conduc on measure.pk_measure=conduc.measure " + 
					"inner join measure_sensor sal on measure.pk_measure=sal.measure " +
					"inner join sensor_type on measure_sensor.type=pk_sensor " +
					"and sensor_type.name='" + SENSOR_TEMP_NAME + "' " +
					"inner join sensor_type k on conduc.type=k.pk_sensor " +
					"and k.name='"+ SENSOR_CONDUCT_NAME +"' "+
					"inner join sensor_type kk on sal.type=kk.pk_sensor "+
					"and kk.name='"+SENSOR_SALINITY_NAME+"'"+
					"order by buoy,date;";
					
			
			
			ResultSet rs=stmt.executeQuery(query);
			
			Kml kmltest = new Kml();
			
		    File kmlFile = new File(exportDirectory+KML_FILENAME);

		    // Buoy of the previous row; compared with the current one to decide when to open a new
		    // folder.
		    String buoyAux=null;
		   
		    // Folder and feature
		    Folder folder =kmltest.createAndSetFolder();
		    
		    folder.setName("Buoys");
		    // This first subfolder, placemark and line serve the first buoy; with no rows at all
		    // the file still holds the Buoys folder with this one empty, unnamed subfolder.
		    Folder fol=folder.createAndAddFolder();
		    Placemark linePlacemark= new Placemark();
		    LineString lineString = linePlacemark.createAndSetLineString();
		    
			while(rs.next()){
				
				
				String project=rs.getString("project");
				String buoy=rs.getString("buoy");
			    String latitude=rs.getString("latitude");
			    String longitude=rs.getString("longitude");
			    String date=rs.getString("date");
			    String temperature=rs.getString("temperature");
				String conductivity=rs.getString("conductivity");
				String salinity=rs.getString("salinity");
			    
				String description;
				    // The description is HTML text wrapped in a CDATA marker, listing the row's
				    // values in the order of the query columns.
				    description=
				    	"<![CDATA[<b>"       +
						"<font color='blue'>ID:</font> "        +       buoy+ "<br>"           +
						"<font color='blue'>Latitude:</font> "    +     latitude + "<br>"      +
					    "<font color='blue'>Longitude:</font> "        +   longitude + "<br>"      +
				        "<font color='blue'>Date:</font> "            +  date + "<br>"       +
				        "<font color='blue'>Temperature:</font> "    +   temperature + "<br>"  +
				        "<font color='blue'>Conductivity:</font> "    +   conductivity + "<br>"  +
				        "<font color='blue'>Salinity:</font> "        +   salinity + "</b>]]>";
			            
				
				
				// On the first row the pre-built folder and trajectory take this buoy, and buoyAux
				// is set so the check below does not open a second folder for it.
				if(rs.isFirst()){
		    	
		    	buoyAux= buoy;
		    	fol.setName(buoy);
		    	linePlacemark.setName("Trajectory: "+ buoy);
		        linePlacemark.createAndAddStyle().createAndSetLineStyle()
		                .withColorMode(ColorMode.RANDOM).withWidth(4);
		        
		        fol.addToFeature(linePlacemark);
		        
				}
				
				
				// A buoy different from the previous row starts a new subfolder with its own
				// trajectory; from here fol and lineString point to the new buoy's objects, so
				// later points are added there.
				if(!buoy.equals(buoyAux)){
					
					
					fol=folder.createAndAddFolder();
					fol.setName(buoy);
					
					linePlacemark= new Placemark();
			    	linePlacemark.setName("Trajectory: "+ buoy);
					lineString = linePlacemark.createAndSetLineString();
			        linePlacemark.createAndAddStyle().createAndSetLineStyle()
			                .withColorMode(ColorMode.RANDOM).withWidth(4);
			        
			        fol.addToFeature(linePlacemark);
			        
				}
				
				
				Placemark placemark=new Placemark();
				
				placemark.setName(buoy);
				placemark.setDescription(description);
				placemark.setVisibility(true);
				placemark.setOpen(false);
				
				Point point = new Point();
				// KML coordinates take longitude before latitude. A null or non-numeric value
				// throws, and the catch below skips marshal, so no file is written.
				point.getCoordinates().add(new Coordinate(Double.parseDouble(longitude), Double.parseDouble(latitude)));
			
				placemark.setGeometry(point);
				
				// Each row appends one vertex, so the trajectory follows the date order of the
				// query.
				lineString.addToCoordinates(Double.parseDouble(longitude), Double.parseDouble(latitude));
			    
					
				fol.addToFeature(placemark);
				
			    
				buoyAux=buoy; 
					
			}
			
			
			
			
			
			
			
			rs.close();
			stmt.close();
			BDAccessor.closeConnection(bdconnection);
			
			
			
			// Marshalling runs only after the whole result set is read; an exception earlier
			// leaves any existing buoys.kml untouched.
			kmltest.marshal(kmlFile);
			
		}catch (Exception e){
			e.printStackTrace();
		}
		
		
	}
	
	
	
	
	
	/**
	 * Writes buoys.plist as an array with one dictionary per active buoy, holding its Buoy id and
	 * a Measures array of measure dictionaries. NSArray is created with a fixed size, so the
	 * method first makes a counting pass over a scrollable result set and then a second pass that
	 * fills the arrays by index.
	 */
	private static void exportToPlist(){
		
			try {
				
				//Inicializamos variables para BD
				BDAccessor bd = new BDAccessor();
				Connection bdconnection=bd.getConnection();
				// Scroll-insensitive is required because the method rewinds with beforeFirst and
				// jumps back with absolute.
				Statement stmt = bdconnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				
				String query="select project.name as project,buoy.platform_id as buoy,measure.latitude as latitude,measure.longitude as longitude,measure.datetime as date,conduc.value as conductivity," + 
						"measure_sensor.value as temperature,sal.value as salinity " +
						"from project inner join measure on project.pk_project=measure.project " +
						"inner join buoy on buoy.pk_buoy=measure.buoy " +
						"and buoy.active='true'"+
						"inner join measure_sensor on measure.pk_measure=measure_sensor.measure " + 
						"inner join measure_sensor conduc on measure.pk_measure=conduc.measure " + 
						"inner join measure_sensor sal on measure.pk_measure=sal.measure " +
						"inner join sensor_type on measure_sensor.type=pk_sensor " +
						"and sensor_type.name='" + SENSOR_TEMP_NAME + "' " +
						"inner join sensor_type k on conduc.type=k.pk_sensor " +
						"and k.name='"+ SENSOR_CONDUCT_NAME +"' "+
						"inner join sensor_type kk on sal.type=kk.pk_sensor "+
						"and kk.name='"+SENSOR_SALINITY_NAME+"'"+
						"order by buoy,date;";
						
				ResultSet rs=stmt.executeQuery(query);
				
				// endMeasureFirst ends as the row number of the first buoy's last row, which
				// equals its row count since rows start at 1; numBoyasContador counts buoy changes
				// plus one. For rows A,A,A,B,B,C both end as 3.
				int endMeasureFirst=0;
				int numBoyasContador=0;
				boolean primeraFila=true;
				boolean finPrimeraBoya=false;
				String buoyFirstAux="kk";
				
				// Codigo necesario para saber el numero de medidas de la primera boya
				
				rs.beforeFirst();
				while(rs.next()){
					
					if(primeraFila==true){
						
						buoyFirstAux=rs.getString("buoy");
						primeraFila=false;
						numBoyasContador=numBoyasContador+1;
						System.out.println("Primera boya resultset: "+buoyFirstAux);
						
					}
					
					// finPrimeraBoya stops this update once any later buoy is seen, so
					// endMeasureFirst is not overwritten by a later buoy.
					if((rs.getString("buoy").equals(buoyFirstAux))&&(finPrimeraBoya==false)){
					endMeasureFirst=rs.getRow();	
					}
				
					if(!rs.getString("buoy").equals(buoyFirstAux)){
						
						buoyFirstAux=rs.getString("buoy");
						numBoyasContador=numBoyasContador+1;
						finPrimeraBoya=true;
					}
				}
				
				System.out.println("Numero medidas primera boya "+endMeasureFirst);
				System.out.println("Numero de boyas "+numBoyasContador);
				
				rs.beforeFirst();
				
				//Inicalizamos variables para manejado de la información de las boyas
				String buoyAux="kk";
				NSArray buoysArray = new NSArray(numBoyasContador);
				NSDictionary buoyDictionary = new NSDictionary();
				// Sized for the first buoy only; each later buoy gets an array sized by the
				// look-ahead below.
				NSArray measuresArray= new NSArray(endMeasureFirst);
				int numMedidas=0;
				
				// i indexes measures inside the current buoy and restarts at each buoy; j indexes
				// buoys in buoysArray.
				int i=0;
				int j=0;
				// Aqui empieza la exportación de datos en si.
				while(rs.next()){
					
					
					String project=rs.getString("project");
					String buoy=rs.getString("buoy");
				    String latitude=rs.getString("latitude");
				    String longitude=rs.getString("longitude");
				    String date=rs.getString("date");
				    String temperature=rs.getString("temperature");
					String conductivity=rs.getString("conductivity");
					String salinity=rs.getString("salinity");
				    
				              
					
					if(buoyAux.equals("kk")){
				    	
				    	buoyAux=buoy;
				    	buoyDictionary.put("Buoy",new NSString(buoy));
				    	
				    }
					
					if(!buoyAux.equals(buoy)){
						
						buoyAux= buoy;
					   	i=0;
					   	
					   	// Avanzamos fila para obtener valor de la siguiente boya
					   	int indexbuoy=rs.getRow();
					   	
					   	int endIndexbuoy=indexbuoy;
					   	while(rs.next()&&rs.getString("buoy").equals(buoy)){
					   	
					   		endIndexbuoy=rs.getRow();
								
					   	}
					   	
					   	rs.absolute(indexbuoy);
					   	
						System.out.println("La boya "+buoy+" tiene "+ ( endIndexbuoy-indexbuoy+1)+ " medidas, "+"empieza en fila "+
						indexbuoy +" acaba en "+endIndexbuoy);
						
						numMedidas= endIndexbuoy-indexbuoy+1;
						
						
						//Llegados aqui en el fichero .plist todas las medidas de la boya anterior han sido escritas
						//El indice j hace referencia al numero de boyas que se han analizadoi hasta el momento
						buoyDictionary.put("Measures",measuresArray);
						// The previous buoy is stored only now, when the next buoy begins, at slot
						// j.
						buoysArray.setValue(j, buoyDictionary);
						System.out.println("Buoys Array indice: "+j);
						
						//Se inicializa buoyDictionary y measuresArray para el análisis de la nueva boya
						buoyDictionary= new NSDictionary();
				    	buoyDictionary.put("Buoy",new NSString(buoy));
				    	measuresArray= new NSArray(numMedidas);
						j=j+1;	
					}
					
				    	   	
					// Se calculan valores para esta medida y se introducen en su NSDictionary, el cual se transforma 
					// en una estructura xml y es insertado en el NSArray principal, el cual es el que se guarda al final en 
					// en el fichero .plist, la estructura es la siguiente: 
					// NSArray  --- (cada boya)--- NSDictionary
					//NSDictionary--- (datos medida= indice_boya){conductividad,fecha,lat,lon,salinidad,temperatura}			
					
					NSDictionary measureDictionary = new NSDictionary();
					
					measureDictionary.put("Conductivity",new NSString(conductivity)); 
					measureDictionary.put("Date",new NSString(date));
					measureDictionary.put("Temperature",new NSString(temperature));
					// Latitude and longitude are stored as numbers, the other values as strings
					// exactly as returned by the database.
					measureDictionary.put("Latitude",new NSNumber(Double.parseDouble(latitude)));
					measureDictionary.put("Longitude",new NSNumber(Double.parseDouble(longitude)));
					measureDictionary.put("Salinity",new NSString(salinity));
				
					measuresArray.setValue(i, measureDictionary);
					
					i=i+1;
				     
				}
				
				//Se introduce el ultimo dictionary de buoys en el buoysArray
				buoyDictionary.put("Measures",measuresArray);
				// The loop stores a buoy only when the next one starts, so the last buoy is stored
				// here.
				buoysArray.setValue(j, buoyDictionary);
				
				// saveAsXML writes the XML form of the property list.
				PropertyListParser.saveAsXML(buoysArray,new File(exportDirectory+"buoys.plist"));
				
				rs.close();
				stmt.close();
				BDAccessor.closeConnection(bdconnection);
				
			}catch (Exception e){
				e.printStackTrace();
			}
			
		}
	
	
/**
 * Opens its own connection and returns the single count row from the query below; it returns 0
 * when the buoy has no matching rows or when the query fails, since the catch leaves
 * numberMeasures untouched.
 */
private static int getNumberMeasuresByBuoy(String buoyID){
		
		int numberMeasures=0;
		
		try {
			
			//Inicializamos variables para BD
			BDAccessor bd = new BDAccessor();
			Connection bdconnection=bd.getConnection();
			Statement stmt = bdconnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			
			
			// Counts the rows that the export query gives for the buoy, across all projects: one
			// per measure and temperature, conductivity and salinity row. DISTINCT applies to the
			// single result row, not to datetime.
			String query="SELECT DISTINCT COUNT(datetime) AS numbermeasures "+
			"FROM measure "+
			"inner join measure_sensor on measure.pk_measure=measure_sensor.measure " +
			"inner join measure_sensor conduc on measure.pk_measure=conduc.measure " +
			"inner join measure_sensor sal on measure.pk_measure=sal.measure " +
			"inner join sensor_type on measure_sensor.type=pk_sensor and sensor_type.name='" + SENSOR_TEMP_NAME + "' " +
			"inner join sensor_type k on conduc.type=k.pk_sensor and k.name='"+ SENSOR_CONDUCT_NAME +"' " +
			"inner join sensor_type kk on sal.type=kk.pk_sensor and kk.name='"+ SENSOR_SALINITY_NAME +"' " +
			"WHERE buoy = (SELECT pk_buoy FROM buoy WHERE platform_id='"+escapeSql(buoyID)+"');";
					
			
			
			ResultSet rs=stmt.executeQuery(query);
			
			// An aggregate without GROUP BY returns exactly one row, so the loop body runs once.
			while(rs.next()){
				
				numberMeasures=rs.getInt("numbermeasures");				
				
			}
			
			
			rs.close();
			stmt.close();
			BDAccessor.closeConnection(bdconnection);
			
		}catch (Exception e){
			e.printStackTrace();
		}
		return numberMeasures;
	}
	

	/**
	 * Parses text of the form yyyy-MM-dd HH:mm:ss as a UTC time and returns whole seconds since
	 * 1970-01-01 UTC. Example: 1970-01-02 00:00:30 gives 86430. Text not in that shape, such as a
	 * missing time part or fractional seconds, throws inside the try, is printed, and 0 is
	 * returned.
	 */
	private static long returnUnixTimeFromStringDateUTC(String date){
			
			long unixTime=0;
			
			
			try{
				
					String[] dateAux=date.split(" ");
					String[] dateDate= dateAux[0].split("-");
			    	String[] dateHour= dateAux[1].split(":");
			    	
					Calendar meaDate = Calendar.getInstance(); 
				 	// Fields set below are interpreted in UTC rather than the default time zone.
				 	meaDate.setTimeZone(TimeZone.getTimeZone("UTC"));
			    	meaDate.set(Calendar.YEAR, Integer.parseInt(dateDate[0]));
			    	// Calendar months count from 0, so 1 is subtracted.
			    	meaDate.set(Calendar.MONTH, Integer.parseInt(dateDate[1])-1);
			    	meaDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateDate[2]));
			    	meaDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dateHour[0]));
			    	meaDate.set(Calendar.MINUTE, Integer.parseInt(dateHour[1]));
			    	meaDate.set(Calendar.SECOND, Integer.parseInt(dateHour[2]));
			    	
			    	// The millisecond field keeps whatever getInstance captured; dividing by 1000
			    	// drops it.
			    	unixTime=meaDate.getTimeInMillis()/1000;
			    	
	    	
	    	
	    	
	    	
			} catch (Exception e) {
				e.printStackTrace();
			}
		return unixTime;
	
	}
	
	
/**
 * Writes one NetCDF file per buoy, named after the buoy, with a depth dimension of length 1 and a
 * time dimension sized by getNumberMeasuresByBuoy. Rows arrive ordered by buoy and date; each row
 * fills the next time slot of in-memory arrays. When the buoy changes, the arrays are written, the
 * file is closed and a new file is defined for the new buoy; the last file is written after the
 * loop.
 */
private static void exportToNetCDF(){
		
			try {
				
				//Inicializamos variables para BD
				BDAccessor bd = new BDAccessor();
				Connection bdconnection=bd.getConnection();
				Statement stmt = bdconnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				
				String query="select project.name as project,buoy.platform_id as buoy,measure.latitude as latitude,measure.longitude as longitude,measure.datetime as date,conduc.value as conductivity," + 
						"measure_sensor.value as temperature,sal.value as salinity " +
						"from project inner join measure on project.pk_project=measure.project " +
						"inner join buoy on buoy.pk_buoy=measure.buoy " +
						"inner join measure_sensor on measure.pk_measure=measure_sensor.measure " + 
						"inner join measure_sensor conduc on measure.pk_measure=conduc.measure " + 
						"inner join measure_sensor sal on measure.pk_measure=sal.measure " +
						"inner join sensor_type on measure_sensor.type=pk_sensor " +
						"and sensor_type.name='" + SENSOR_TEMP_NAME + "' " +
						"inner join sensor_type k on conduc.type=k.pk_sensor " +
						"and k.name='"+ SENSOR_CONDUCT_NAME +"' "+
						"inner join sensor_type kk on sal.type=kk.pk_sensor "+
						"and kk.name='"+SENSOR_SALINITY_NAME+"'"+
						"order by buoy,date";
						
				ResultSet rs=stmt.executeQuery(query);
				
				int medidasPorBoya;
				
				rs.beforeFirst();
				// The first row must exist: its buoy names the first file and sizes its time
				// dimension. With an empty result getString throws and no file is created.
				rs.next();
				
				String buoy=rs.getString("buoy");
					
				// The time dimension is sized from this count of the buoy's export rows, and each
				// query row below takes one slot.
				medidasPorBoya=getNumberMeasuresByBuoy(buoy);
					
				Thread.sleep(100);
				// The second argument turns on fill mode, so slots that are never written hold the
				// variable's fill value.
				NetcdfFileWriteable nc = NetcdfFileWriteable.createNew(exportDirectory+buoy+".nc", true);
						
				
				Dimension depthDimension = nc.addDimension("depth", 1);
				Dimension timeDimension = nc.addDimension("time", medidasPorBoya);
				
					
				// temperature, conductivity and salinity use [depth][time], so their arrays are
				// indexed (0, measure).
				ArrayList dims = new ArrayList();
				dims.add(depthDimension);
				dims.add(timeDimension);
			    
				nc.addVariable("depth", DataType.FLOAT, new Dimension[]{depthDimension});
				nc.addVariableAttribute("depth", "units","meters");
				nc.addVariableAttribute("depth", "positive","down");
			    
				nc.addVariable("time", DataType.INT, new Dimension[]{timeDimension});
				nc.addVariableAttribute("time","units","seconds since 1970-1-1 00:00:00");
				
				nc.addVariable("latitude", DataType.FLOAT, new Dimension[]{timeDimension});
				nc.addVariableAttribute("latitude","units","degrees north");
				nc.addVariableAttribute("latitude","valid-min","-90.0f");
				nc.addVariableAttribute("latitude","valid-max","90.0f");
				
				nc.addVariable("longitude", DataType.FLOAT, new Dimension[]{timeDimension});
				nc.addVariableAttribute("longitude","units","degrees east");
				nc.addVariableAttribute("longitude","valid-min","-180.0f");
				nc.addVariableAttribute("longitude","valid-max","180.0f");
				
				
				
				nc.addVariable("temperature", DataType.FLOAT, dims);
				nc.addVariableAttribute("temperature", "units","degree Celsius");
				nc.addVariableAttribute("temperature", "valid-min","0");
				nc.addVariableAttribute("temperature", "valid-max","40");
				
				nc.addVariable("conductivity", DataType.FLOAT, dims);
				nc.addVariableAttribute("conductivity", "units","msiemens/cm^3");
				nc.addVariableAttribute("conductivity", "valid-min","0");
				nc.addVariableAttribute("conductivity", "valid-max",100);
				
				nc.addVariable("salinity", DataType.FLOAT, dims);
				nc.addVariableAttribute("salinity", "units","psu");
				nc.addVariableAttribute("salinity","algorithm","UNESCO Technical Papers in marine Science, 1983");
				nc.addVariableAttribute("salinity", "valid-min","30");
				nc.addVariableAttribute("salinity", "valid-max","40");
			    
				nc.addGlobalAttribute("buoyID", "Buoy ID "+buoy);
				nc.addGlobalAttribute("institution","Institute of Marine Sciencies - CSIC, Barcelona, Spain");
				nc.addGlobalAttribute("references","http://www.icm.csic.es");
				nc.addGlobalAttribute("Conventions","CF-1.4");
				
				// create ends the define phase; dimensions, variables and attributes are added
				// before it, and data writes come after it.
				nc.create();
					
				ArrayFloat.D1 depthArray = new ArrayFloat.D1(depthDimension.getLength());
			    // The single depth slot holds PRESSURE_SEA_LEVEL, which is 0.
			    depthArray.set(0, PRESSURE_SEA_LEVEL);
			    //Ojo revisar asignación de depth manual
			    
			    ArrayInt.D1 timeArray = new ArrayInt.D1(timeDimension.getLength());
			    ArrayFloat.D1 latitudeArray = new ArrayFloat.D1(timeDimension.getLength());
			    ArrayFloat.D1 longitudeArray = new ArrayFloat.D1(timeDimension.getLength());
				ArrayFloat.D2 temperatureArray = new ArrayFloat.D2(depthDimension.getLength(),timeDimension.getLength());
				ArrayFloat.D2 conductivityArray = new ArrayFloat.D2(depthDimension.getLength(),timeDimension.getLength());
				ArrayFloat.D2 salinityArray = new ArrayFloat.D2(depthDimension.getLength(),timeDimension.getLength());

			    
			    // buoyAux already holds the first buoy, so the first row does not trigger the
			    // change branch.
			    String buoyAux=buoy;
			    int numMedida=0;
			    // Rewinds so the loop reads the first row again.
			    rs.beforeFirst();
			    // Aqui empieza la exportación de datos en si.
				while(rs.next()){
					
					
					String project=rs.getString("project");
					 	buoy=rs.getString("buoy");
				    String latitude=rs.getString("latitude");
				    String longitude=rs.getString("longitude");
				    String date=rs.getString("date");
				    String temperature=rs.getString("temperature");
					String conductivity=rs.getString("conductivity");
					String salinity=rs.getString("salinity");
				    
					//Sólo entraremos en esta condición si hemos cambiado de boya
					if(!buoy.equals(buoyAux)){
						
						// Se cierra el fichero .nc de la boya anterior
						nc.write("depth", depthArray);
						// The previous buoy's arrays are written before close; the current row
						// belongs to the new buoy and is stored after the new file is created.
						nc.write("time",timeArray);
						nc.write("latitude",latitudeArray);
						nc.write("longitude",longitudeArray);
						nc.write("temperature", temperatureArray);
					    nc.write("conductivity",conductivityArray);
					    nc.write("salinity", salinityArray);
					    nc.close();
					    
					    buoyAux= buoy;
					    
					    					
						// From here the block repeats the definition above for the new buoy, with
						// a colon added in the buoyID text; any change to variables or attributes
						// must be made in both places.
						medidasPorBoya=getNumberMeasuresByBuoy(buoy);
				    		
					    
						Thread.sleep(100);
						nc = NetcdfFileWriteable.createNew(exportDirectory+buoy+".nc", true);
								
						
						depthDimension = nc.addDimension("depth", 1);
					    timeDimension = nc.addDimension("time", medidasPorBoya);
				    	
							
						dims = new ArrayList();
						dims.add(depthDimension);
						dims.add(timeDimension);
				        
					    nc.addVariable("depth", DataType.FLOAT, new Dimension[]{depthDimension});
						nc.addVariableAttribute("depth", "units","meters");
						nc.addVariableAttribute("depth", "positive","down");
				        
					    nc.addVariable("time", DataType.INT, new Dimension[]{timeDimension});
						nc.addVariableAttribute("time","units","seconds since 1970-1-1 00:00:00");
						
						nc.addVariable("latitude", DataType.FLOAT, new Dimension[]{timeDimension});
						nc.addVariableAttribute("latitude","units","degrees north");
						nc.addVariableAttribute("latitude","valid-min","-90.0f");
						nc.addVariableAttribute("latitude","valid-max","90.0f");
						
						nc.addVariable("longitude", DataType.FLOAT, new Dimension[]{timeDimension});
						nc.addVariableAttribute("longitude","units","degrees east");
						nc.addVariableAttribute("longitude","valid-min","-180.0f");
						nc.addVariableAttribute("longitude","valid-max","180.0f");
						
						
						
						nc.addVariable("temperature", DataType.FLOAT, dims);
						nc.addVariableAttribute("temperature", "units","degree Celsius");
						nc.addVariableAttribute("temperature", "valid-min","0");
						nc.addVariableAttribute("temperature", "valid-max","40");
						
						nc.addVariable("conductivity", DataType.FLOAT, dims);
						nc.addVariableAttribute("conductivity", "units","msiemens/cm^3");
						nc.addVariableAttribute("conductivity", "valid-min","0");
						nc.addVariableAttribute("conductivity", "valid-max",100);
						
						nc.addVariable("salinity", DataType.FLOAT, dims);
						nc.addVariableAttribute("salinity", "units","psu");
						nc.addVariableAttribute("salinity","algorithm","UNESCO Technical Papers in marine Science, 1983");
						nc.addVariableAttribute("salinity", "valid-min","30");
						nc.addVariableAttribute("salinity", "valid-max","40");
					    
						nc.addGlobalAttribute("buoyID", "Buoy ID: "+buoy);
						nc.addGlobalAttribute("institution","Institute of Marine Sciencies - CSIC, Barcelona, Spain");
						nc.addGlobalAttribute("references","http://www.icm.csic.es");
						nc.addGlobalAttribute("Conventions","CF-1.4");
						
						nc.create();
						
						System.out.println("Nueva boya encontrada: "+buoy+" con numero medidas "+medidasPorBoya);
						
						System.out.println("Fecha en string: "+ date + " latitud string "+ temperature + " convertido "+ Float.parseFloat(temperature));
						System.out.println("Fecha en date: "+ returnUnixTimeFromStringDateUTC(date)+ " latitude float "+ rs.getFloat("latitude"));
						
						depthArray = new ArrayFloat.D1(depthDimension.getLength());
					    depthArray.set(0, PRESSURE_SEA_LEVEL);
					    //Ojo revisar asignación de depth manual
					    
					    timeArray = new ArrayInt.D1(timeDimension.getLength());
					    latitudeArray = new ArrayFloat.D1(timeDimension.getLength());
					    longitudeArray = new ArrayFloat.D1(timeDimension.getLength());
						temperatureArray = new ArrayFloat.D2(depthDimension.getLength(),timeDimension.getLength());
						conductivityArray = new ArrayFloat.D2(depthDimension.getLength(),timeDimension.getLength());
						salinityArray = new ArrayFloat.D2(depthDimension.getLength(),timeDimension.getLength());
					    
						// numMedida restarts so the current row takes slot 0 of the new file.
						numMedida=0;
						
					}
					
					// The long seconds value is narrowed to int to match the INT time variable.
					timeArray.set(numMedida, (int) returnUnixTimeFromStringDateUTC(date));
					latitudeArray.set(numMedida,Float.parseFloat(latitude));
					longitudeArray.set(numMedida,Float.parseFloat(longitude));
					temperatureArray.set(0,numMedida, Float.parseFloat(temperature));
				    conductivityArray.set(0,numMedida,Float.parseFloat(conductivity));
				    salinityArray.set(0,numMedida,Float.parseFloat(salinity));
				    
				    numMedida++;
				     
				}
				
				// The loop writes a file only when the next buoy starts, so the last buoy's arrays
				// are written and closed here.
				nc.write("depth", depthArray);
				nc.write("time",timeArray);
				nc.write("latitude",latitudeArray);
				nc.write("longitude",longitudeArray);
				nc.write("temperature", temperatureArray);
			    nc.write("conductivity",conductivityArray);
			    nc.write("salinity", salinityArray);
			    nc.close();
			
				
				
				rs.close();
				stmt.close();
				BDAccessor.closeConnection(bdconnection);
				
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	
	
	
	/**
	 * Computes the start day, then for every assigned buoy-project row sends one command through a
	 * TelnetConnection built with that project's user and password, calls saveLog and disconnects.
	 * Rows come ordered by project. Example: project P1, day "33" and buoy 12345 give the command
	 * PRV/A,P1,TX,33,12345.
	 */
	private static void downloadData(){
		
		
		
		try{
			
			// day must be set before the loop because every command embeds it.
			day=calculaDiaInicio();
			//Inicializamos variables para BD
			BDAccessor bd = new BDAccessor();
			Connection bdconnection=bd.getConnection();
			Statement stmt = bdconnection.createStatement();
			
			String query="SELECT  project.user as user, project.password as password,project.name as project,buoy.platform_id as buoy,active from buoy_project,project,buoy "+
						 "where buoy.pk_buoy=buoy_project.buoy "+
						 "and project.pk_project=buoy_project.project "+
						 "and buoy_project.assigned=true order by project ;";
						 
			ResultSet rs=stmt.executeQuery(query);
			
			while(rs.next()){
				
				
				String user=rs.getString("user");
				String password=rs.getString("password");
				String project=rs.getString("project");
				System.out.println("Proyecto: "+project);
				System.out.println("User: "+user);
				boolean activated=rs.getBoolean("active");
				String buoy=rs.getString("buoy");
				System.out.println("Boya: "+buoy);
				activated=true;
				
				if(activated==true){
					TelnetConnection connection = new TelnetConnection(project, buoy, user, password);
					
					connection.sendCommand("PRV/A,"+project+
							",TX,"+day+","+buoy);
					
					connection.saveLog();
					connection.disconnect();
					
				}
				
			}
			
	        
	        rs.close();
	        stmt.close();
	        BDAccessor.closeConnection(bdconnection);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
		
	
	/**
	 * Stores one measure: the measure row first, then one measure_sensor row each for temperature,
	 * conductivity and salinity. The sensor inserts find the new measure by datetime and buoy, so
	 * they must run after the measure insert; if an earlier statement throws, the later ones are
	 * skipped. A PSQLException prints only its message, and finally closes the connection either
	 * way.
	 */
	private static void insertMeasureBD(String projectCode,String buoyID,String meaLat,String meaLon,String meaDate,String meaSPower,String meaCond,String meaTemp, float salinity){
		
		Connection bdconnectionIns=null;
		try{
			
			//Inicializamos variables para BD
			BDAccessor bdIns = new BDAccessor();
			bdconnectionIns=bdIns.getConnection();
			Statement stmtIns = bdconnectionIns.createStatement();
			
			
			
			String insertMeasure=null;
			String insertMeasureSensorTemp=null;
			String insertMeasureSensorCond=null;
			String insertSalinity=null;
			
			// Every text value goes through escapeSql before it is placed inside quotes.
			projectCode=escapeSql(projectCode);
			buoyID=escapeSql(buoyID);
			meaLat=escapeSql(meaLat);
			meaLon=escapeSql(meaLon);
			meaDate=escapeSql(meaDate);
			meaSPower=escapeSql(meaSPower);
			meaCond=escapeSql(meaCond);
			meaTemp=escapeSql(meaTemp);
			
			// INSERT with SELECT takes pk_buoy and pk_project from the lookup; when the platform
			// id or project name has no match, no row is inserted and no error is raised.
			insertMeasure="INSERT INTO measure (datetime,latitude,longitude,signal_power,buoy,project) (SELECT '"+
			meaDate+"','"+meaLat +"','"+meaLon+"','"+meaSPower+"',"+
			"pk_buoy,pk_project FROM buoy,project WHERE "+
			"platform_id='"+buoyID+"' AND name='"+projectCode+"');";
			 
			
			System.out.println("Insercion medida : "+"\n"+insertMeasure);
			
			// sensor_type is cross-joined with measure and filtered by name, so the type named
			// SENSOR_TEMP_NAME is paired with each matching measure row.
			insertMeasureSensorTemp="INSERT INTO measure_sensor (value,measure,type) (SELECT '"+
			meaTemp+"',pk_measure,pk_sensor "+
			"FROM measure,sensor_type WHERE "+
			"datetime='"+meaDate+"' AND name='"+SENSOR_TEMP_NAME+"' "+
			"AND buoy=(select pk_buoy "+
			"FROM buoy where platform_id='"+buoyID+"'));" ;
			
			
			System.out.println("Insercion temperatura : "+"\n"+insertMeasureSensorTemp);
			
			insertMeasureSensorCond="INSERT INTO measure_sensor (value,measure,type) (SELECT '"+
					meaCond+"',pk_measure,pk_sensor "+
					"FROM measure,sensor_type WHERE "+
					"datetime='"+meaDate+"' AND name='"+SENSOR_CONDUCT_NAME+"' "+
					"AND buoy=(select pk_buoy "+
					"FROM buoy where platform_id='"+buoyID+"'));" ;

			System.out.println("Insercion conductividad : "+"\n"+insertMeasureSensorCond);
			
			// The salinity float becomes text by concatenation; for example 34.5f gives '34.5'.
			insertSalinity="INSERT INTO measure_sensor (value,measure,type) (SELECT '"+
			salinity+"',pk_measure,pk_sensor "+
			"FROM measure,sensor_type WHERE "+
			"datetime='"+meaDate+"' AND name='"+SENSOR_SALINITY_NAME+"' "+
			"AND buoy=(select pk_buoy "+
			"FROM buoy where platform_id='"+buoyID+"'));" ;
			
			System.out.println("Insercion salinidad : "+"\n"+insertSalinity);
			
			stmtIns.executeUpdate(insertMeasure);
			stmtIns.executeUpdate(insertMeasureSensorTemp);
			stmtIns.executeUpdate(insertMeasureSensorCond);
			stmtIns.executeUpdate(insertSalinity);
			
			stmtIns.close();
			
			
		}catch (PSQLException e) {
			
			System.out.println(e.getMessage());
						
		} catch (Exception e) {
			
			e.printStackTrace();
			
		} finally {
			BDAccessor.closeConnection(bdconnectionIns);
		}
		
	}
	
	
	
	/**
	 * For each buoy of the parsed project, checks that both the platform id and the project code
	 * exist in the database, then inserts every measure with a salinity computed at
	 * PRESSURE_SEA_LEVEL. The looked-up keys are only tested for null; insertMeasureBD looks them
	 * up again. The try surrounds the whole loop, so a parse or database error ends the remaining
	 * buoys of this project.
	 */
	private static void insertDataBD(Project project){
		
		try{
						
			for(int in=0;in<project.getBuoyProject().size();in++){
				
				String projectCode=project.getCode();
				String buoyID=project.getBuoyProject().get(in).getId();
				String buoyPkBD=null;
				String projectPkBD=null;
				//Inicializamos variables para BD
				BDAccessor bd = new BDAccessor();
				Connection bdconnection=bd.getConnection();
				Statement stmt = bdconnection.createStatement();
				
				// Buscamos identificadores de boya y proyecto en base de datos relativos a id boya ,codigo proyecto que hay en el mensaje recibido
				String queryPkBuoy="SELECT pk_buoy,pk_project FROM buoy,project "+ 
                "WHERE platform_id='"+escapeSql(buoyID)+"' "+
                "AND name='"+escapeSql(project.getCode())+"';";
				
				System.out.println(queryPkBuoy);
				ResultSet rs=stmt.executeQuery(queryPkBuoy);
					
					while(rs.next()){
                
						// With several matching rows the last one wins; with none both stay null
						// and the buoy's measures are skipped.
						buoyPkBD=rs.getString("pk_buoy");
						projectPkBD=rs.getString("pk_project");
						System.out.println("Para boya "+buoyID+" pk boya "+buoyPkBD+" pk project "+projectPkBD);
						
					}	
				
				rs.close();
                stmt.close();
				BDAccessor.closeConnection(bdconnection);
				
				System.out.println("Para boya: "+project.getBuoyProject().get(in).getId()+" con el siguiente numero de medidas: "+ project.getBuoyProject().get(in).getMeasureBuoy().size());
					
				if(buoyPkBD!=null && projectPkBD!=null){
						
					for (int j=0;j<project.getBuoyProject().get(in).getMeasureBuoy().size();j++){
						
						String meaLat=project.getBuoyProject().get(in).getMeasureBuoy().get(j).getLatitude();
						String meaLon=project.getBuoyProject().get(in).getMeasureBuoy().get(j).getLongitude();
						String meaDate=project.getBuoyProject().get(in).getMeasureBuoy().get(j).getDate();
						String meaSPower=project.getBuoyProject().get(in).getMeasureBuoy().get(j).getSignalPower();
						String meaCond=project.getBuoyProject().get(in).getMeasureBuoy().get(j).getConductivity();
						String meaTemp=project.getBuoyProject().get(in).getMeasureBuoy().get(j).getTemperature();
						// Conductivity and temperature are parsed from the text read from file; a
						// null or non-numeric value throws here.
						float salinity=cond2sal78(Float.parseFloat(meaCond), Float.parseFloat(meaTemp), PRESSURE_SEA_LEVEL);
						System.out.println("Temperatura medida "+j+"  "+project.getBuoyProject().get(in).getMeasureBuoy().get(j).getTemperature()+
								" salinidad calculada "+salinity);
						insertMeasureBD(projectCode,buoyID,meaLat,meaLon,meaDate,meaSPower,meaCond,meaTemp,salinity);
						
						Thread.sleep(100);//Esperamos 100 milisegundos entre medidas
					}	
				}else{
					
					System.out.println("ATENCION: revisar identificadores projectos y boyas en BD, no existen o hay un problema con el valor de los identificadores");
					
				}
				
			}
			
		}catch (PSQLException e) {
			
		System.out.println(e.getMessage());
					
	    } catch (Exception e) {
						
		e.printStackTrace();
					
	   }
	}
	
	/**
	 * Processes every visible regular file in filesDirectory: the first five characters of its
	 * name give the buoy id, ReadData fills a new Project from the file, the file is moved to
	 * processedDirectory, and insertDataBD stores the measures. The move happens before insertion,
	 * so a file whose insert fails is not read again on the next run. A missing directory makes
	 * listFiles return null and the catch ends the method.
	 */
	private static void readDataFromFilesToBD(){
		
		try {
		
			File folder = new File(filesDirectory.trim());
			File[] listOfFiles = folder.listFiles();
			
			for (int i = 0; i < listOfFiles.length; i++) 
			{
				if (listOfFiles[i].isFile() && !listOfFiles[i].isHidden()) 
				{
					// Example: a file named 12345_data.txt gives buoy 12345. A name shorter than
					// five characters throws and stops the remaining files.
					String buoyRead=listOfFiles[i].getName().substring(0, 5);
					System.out.println("Fichero: "+listOfFiles[i].getAbsolutePath()+"boya "+ buoyRead);
					
					Project project = new Project();
					ReadData read = new ReadData(listOfFiles[i].getAbsolutePath(),project);
					read.read(listOfFiles[i].getAbsolutePath(),buoyRead);
					
					String destinationAbsolutePath = processedDirectory.trim()+listOfFiles[i].getName();
					System.out.println("Destino "+destinationAbsolutePath);
					// renameTo returns false instead of throwing, so a failed move is only logged
					// and the data is still inserted.
					boolean moved = listOfFiles[i].renameTo(new File(destinationAbsolutePath));
					
					if(!moved) {
					System.out.println("Error moviendo fichero "+listOfFiles[i].getAbsolutePath()+" a "+destinationAbsolutePath);
					}
					
					for (int in=0;in<project.getBuoyProject().size();in++){
						//Imprimimos datos leidos
						System.out.println("Para boya: "+project.getBuoyProject().get(in).getId()+" con el siguiente numero de medidas: "+ project.getBuoyProject().get(in).getMeasureBuoy().size());
					
						for (int j=0;j<project.getBuoyProject().get(in).getMeasureBuoy().size();j++){
							
							System.out.println("Temperatura medida "+j+"  "+project.getBuoyProject().get(in).getMeasureBuoy().get(j).getTemperature());
						}	
					}
					
					insertDataBD(project);
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		    
	}
	
	/**
	 * Computes salinity from conductivity, temperature and pressure. The conductivity is divided
	 * by RT35 into a ratio, corrected for pressure through C and B and for temperature through d,
	 * and its square root XR feeds a fifth-degree polynomial plus a temperature term scaled by dt.
	 */
	private static float cond2sal78(double aConductivity, double pTemperature, double pPressure){
		
		
		
		final double RT35 = 42.914;
	    double C =0.0;
	    double B =0.0;
	    double a =0.0;
	    double b =0.0;
	    double c =0.0;
	    double d =0.0;
	    double dt =0.0;
	    double rt =0.0;
	    double XR =0.0;
	    double aSalinity=0.0;
	    double Salinity=0.0;
	    
	    
	    
	    try{
	        dt =  pTemperature - 15.0;
	        
	        // aSalinity holds a conductivity ratio here, not a salinity.
	        aSalinity = aConductivity / RT35;

	        // -- First the reference conductivity ratio rt is computed, including the temperature correction.

	        c = ( ( ( ( ( 1.0031e-9 * pTemperature ) - 6.9698e-7 ) * pTemperature ) + 1.104259e-4 ) * pTemperature ) + 2.00564e-2;
	        d = ( c * pTemperature ) + 0.6766097;
	        // C is a cubic in pressure with no constant term, so at pressure 0 it is 0 and the
	        // factor (1 + C/B) is 1, leaving rt = ratio / d.
	        C = ( ( ( 3.989e-15 * pPressure ) - 6.37e-10 ) * pPressure + 2.07e-5 ) * pPressure;
	        b = ( ( 0.0004464 * pTemperature ) + 0.03426 ) * pTemperature + 1.0;
	        a = -0.003107 * pTemperature + 0.4215;
	        B = b + a * aSalinity;
	        rt = aSalinity / ( d * ( 1.0 + ( C / B ) ) );
	        // abs keeps the square root defined when the ratio is negative; the result is then
	        // computed as for the positive value.
	        rt = Math.sqrt(Math.abs(rt));
	        XR = rt;

	        // -- Now the salinity is computed whith the reference conductivity ratio.

	        Salinity = ( ( ( ( ( 2.7081 * XR - 7.0261 ) * XR + 14.0941 ) * XR + 25.3851 ) * XR - 0.1692 ) * XR + 0.0080 );
	        // dt is temperature minus 15, so at 15 degrees the correction term is zero and
	        // salinity is the first polynomial alone.
	        Salinity = Salinity + ( dt / ( 1.0 + 0.0162 * dt ) ) * ( ( ( ( ( ( ( ( -0.0144 * XR ) + 0.0636 ) * XR ) - 0.0375 ) * XR ) - 0.0066 ) * XR - 0.0056 ) * XR + 0.0005 );
	       

	    
	    }catch (Exception ex) {
			
	    	ex.printStackTrace();
			
		}	
		
	    // Narrowed to float; if the try fails, Salinity stays 0.0.
	    return (float) Salinity;
	}
	
	/**
	 * Runs the steps in dependency order: settings first, then download, reading files into the
	 * database, and the three exports reading back from it. Only loadURLParams lets an exception
	 * leave its step; the catch here prints it and the later steps are not run.
	 */
	public static void main(String[] args) throws IOException, SocketException, ConnectException  {
	
		try{
		loadURLParams();
		downloadData();
		readDataFromFilesToBD();
		
		exportDataToKML();
		exportToPlist();
		exportToNetCDF();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
