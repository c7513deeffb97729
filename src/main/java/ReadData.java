import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.InputMismatchException;
import java.util.Scanner;
import java.util.TimeZone;

/**
Esta clase se usa para leer los datos de los ficheros obtenidos del buoy
y generar los objetos de datos
*/


public class ReadData {

	/**
	Identificador de la boya
	*/
 public static String boya;
 
 
 /**
 Año en el que se tomaron las medidas. Se  utilizara posteriormente para la fecha de la medida
 */
 private static String year;
 
 /**
  * Holds the eight characters yyyyMMdd from the file name. setFileYear must run before
  * returnGregorianDate reads it.
  */
 private static String dateFileString;

 /**
 Proyecto de la boya
 */
 private Project proj = null;
 
 /**
 Constructor
  @param pro proyecto al que pertenece la boya
  */
 public ReadData(String fileName, Project pro) {
  proj = pro;
 }

 private static void setFileYear(String FileName) {
  try {
   // The date is found by counting from the end of the name. With a 30-character name the offset
   // is 7, the year is characters 13 to 16 and the date is 13 to 20. On failure the old static
   // values remain.
   int fileNameOffSet = FileName.length()-23;
   year = FileName.substring(6 + fileNameOffSet , 10 + fileNameOffSet);
   dateFileString = FileName.substring(6 + fileNameOffSet , 14 + fileNameOffSet );
  } catch (Exception e) {
   e.printStackTrace();
  }
 }

 /**
 Devuelve la fecha en el formato de GregorianCalendar para almacenarla en la base de datos
 */
 private static String returnGregorianDate(String yearp, String yearDay, String hour, String minute) {
  String gregorianDate = null;
  try {
   String monthGString = null;
   String dayGString = null;
   int yearpAux = Integer.parseInt(yearp); 
   
   Calendar fileDate = Calendar.getInstance(); //inicializado con la fecha actual
   fileDate.setTimeZone(TimeZone.getTimeZone("UTC")); //ajusta el calendario a UTC
   // el mes de Calendar empieza en 0
   fileDate.set(Integer.parseInt(dateFileString.substring(0, 4)), Integer.parseInt(dateFileString.substring(4, 6)) - 1 , Integer.parseInt(dateFileString.substring(6, 8)));
 	
   int dayOfYearFile = fileDate.get(Calendar.DAY_OF_YEAR); //día del año de la fecha del fichero
	// si el día de la medida es posterior al del fichero, la medida es del año anterior
	if(dayOfYearFile < Integer.parseInt(yearDay)) 
		yearpAux --; 

	Calendar measureDate = Calendar.getInstance();
	measureDate.setTimeZone(TimeZone.getTimeZone("UTC"));
	// YEAR is set after DAY_OF_YEAR with the adjusted year, so the day maps to a month and day in
	// that year. This matters in leap years.
	measureDate.set(Calendar.DAY_OF_YEAR, Integer.parseInt(yearDay));
	measureDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
	measureDate.set(Calendar.MINUTE, Integer.parseInt(minute));
	measureDate.set(Calendar.YEAR, yearpAux); 	
	
   int monthGInt = measureDate.get(Calendar.MONTH)+1;
   int dayGInt = measureDate.get(Calendar.DAY_OF_MONTH);

   if (dayGInt< 10) dayGString = "0" + Integer.toString(dayGInt); else dayGString = Integer.toString(dayGInt);
   if (monthGInt< 10) monthGString = "0" + Integer.toString(monthGInt); else monthGString = Integer.toString(monthGInt);

   // Produces the form YYYY-MM-DD HH:MM:00. Hour and minute are used as read.
   gregorianDate = yearpAux+"-" + monthGString + "-" + dayGString
		+ " " + hour + ":" + minute + ":00";
   
   
   
  } catch (Exception e) {
   e.printStackTrace();
  }
  return gregorianDate;
 }
 
 
 
 /**
 Metodo que lee el fichero con las medidas
 @param fileName nombre del fichero
 @param buoy identificador de la boya
 */
 public void read(String fileName, String buoy) throws IOException {
  // Static, so it is shared by all instances.
  boya = buoy;
  File file = new File(fileName);
  setFileYear(fileName); //obtiene el año y la fecha del nombre del fichero
 
  Scanner scanner = new Scanner(new FileReader(file)); 
  String word = null;
  try {
   Buoy boyaOb = new Buoy(boya);
   while (scanner.hasNextLine()) {  
    word=scanner.next();  
    // The next token is the project code. parseInt drops leading zeros, so "0042" becomes "42".
    // The same Buoy object is added, so measures added later still reach the project.
    if (word.matches("Prog"))
    {
		String projName = scanner.next(); //obtenemos el código de proyecto
		projName=Integer.toString(Integer.parseInt(projName)); //eliminamos ceros a la izquierda
		proj.setCode(projName);
		proj.addBuoy(boyaOb); //agregamos la boya al proyecto
	}
    
	// Matches the buoy id with any number of leading zeros, so "00123" matches "123". The id is
	// used as a regex.
	if ( word.matches("[0]*"+boya) ) 
    {	
	 // A malformed message, such as one with a non-hex byte or a short date token, is dropped
	 // and reading goes on with the tokens after it.
	 try {
		 System.out.println("Boya: " + word);
		 String latitude = scanner.next();
		 System.out.println("Latitud original " + latitude);
		 // N and E suffixes are dropped, and S and W become a leading minus: "43.5S" becomes
		 // "-43.5".
		 if (latitude.endsWith("N"))
				latitude = latitude.substring(0,latitude.length()-1);
			if (latitude.endsWith("S"))
				latitude = "-"+latitude.substring(0,latitude.length()-1);
			System.out.println("Latitud "+latitude);	
		 String longitude = scanner.next();
		 System.out.println("Longitud original " + longitude);
		 if (longitude.endsWith("E"))
				longitude = longitude.substring(0,longitude.length()-1);
			if (longitude.endsWith("W"))
				longitude = "-"+longitude.substring(0,longitude.length()-1);
			System.out.println("Longitud "+longitude);			 	
		 // The token order is one skipped token, then the date token. Its characters 0-2 are the
		 // day of year, 4-5 the hour and 6-7 the minute. Two skipped tokens follow, then three
		 // temperature bytes, three conductivity bytes and the checksum, all in hex.
		 scanner.next();
		 String fecha = scanner.next();
		 String dia=fecha.substring(0,3);		 		 
		 String hora=fecha.substring(4,6);
		 String minuto=fecha.substring(6,8);
		 System.out.println("Dia: " + dia);
		 System.out.println("Hora: " + hora);
		 System.out.println("Minuto: " + minuto);		 
		 scanner.next();
		 scanner.next();
		 String fechaBD = returnGregorianDate(year,dia,hora,minuto);
		 System.out.println("Fecha en formato BD: "+fechaBD);
		 System.out.println("Fecha fichero: "+dateFileString+"   "+dateFileString.substring(0, 4)+dateFileString.substring(4, 6)+dateFileString.substring(6, 8));
		 String temp1 = scanner.next();
		 String temp2 = scanner.next();
		 String temp3 = scanner.next();
		 String conduc1 = scanner.next();
		 String conduc2 = scanner.next();
		 String conduc3 = scanner.next();
		 System.out.println("Temperatura "+temp1+" "+temp2+" "+temp3+" ");
		 System.out.println("Conductividad "+conduc1+" "+conduc2+" "+conduc3+" ");
		 String checksum = scanner.next();
		 System.out.println("Checksum " + checksum); 
		 // The six hex values are summed and the last two hex digits are compared:
		 // 1A+0F+05+02+10+03 = 0x43, so the checksum must be "43".
		 String test_checksum=String.format("%02x", Integer.parseInt(temp1,16)+Integer.parseInt(temp2,16)+Integer.parseInt(temp3,16)+Integer.parseInt(conduc1,16)+Integer.parseInt(conduc2,16)+Integer.parseInt(conduc3,16));  //suma en hexadecimal
		 System.out.println("Suma temperatura y conductividad: "+test_checksum);
		 boolean checksumCorrect = true;
		 //Comprobar checksum
		 if ((test_checksum.substring(test_checksum.length()-2)).equalsIgnoreCase(checksum))
			System.out.println ("Checksum coincide, medida correcta");
		 else
		 {	
			System.out.println("Checksum no coincide, medida incorrecta");
			checksumCorrect = false;
		 }	
		 
		 //Convierte a decimal y elimina ceros a la izquierda de la parte entera para la temperatura; cada byte decimal da dos cifras
		 String temp_decimal = Integer.toString(Integer.parseInt(temp1,16))+"."+String.format("%02d", Integer.parseInt(temp2,16))+String.format("%02d", Integer.parseInt(temp3,16));
		 
		 //Convierte a decimal y elimina ceros a la izquierda de la parte entera para la conductividad; cada byte decimal da dos cifras
		 String conduc_decimal = Integer.toString(Integer.parseInt(conduc1,16))+"."+String.format("%02d", Integer.parseInt(conduc2,16))+String.format("%02d", Integer.parseInt(conduc3,16));
		 
		 System.out.println("Temperatura decimal "+temp_decimal);
		 System.out.println("Conductividad decimal "+conduc_decimal);
		 
		 boolean potenciaExiste = false;
		 String potencia = null;
		 //Si lo siguiente es otra boya o ARGOS no hay potencia; si no, busca el valor de potencia
		 if ((scanner.hasNext("[0]*"+boya)) | (scanner.hasNext("ARGOS")))
			 {
				System.out.println("Potencia nula, medida mala");
			 }
		else {
				potencia = scanner.next();
				// Tokens are skipped up to the first minus sign followed by three digits, such as
				// "-105".
				while (!potencia.matches("-[0-9]{3}") && scanner.hasNextLine())
				{	potencia= scanner.next();	}
				if (potencia.matches("-[0-9]{3}"))
				{	System.out.println("Potencia "+potencia); 		
					potenciaExiste=true;
				}
			}		 

		 // Only measures with a matching checksum and a power value are kept.
		 if (checksumCorrect && potenciaExiste) {
			Measure meaOb = new Measure();
		    meaOb.setLatitude(latitude);
		    meaOb.setLongitude(longitude); 
		    meaOb.setDate(fechaBD);
		    meaOb.setTemperature(temp_decimal);
		    meaOb.setConductivity(conduc_decimal);
		    meaOb.setSignalPower(potencia);
			
			boyaOb.addMeasure(meaOb);
			System.out.println("Potencia antes de crear objeto medida"+potencia);
		 }
	 } catch (Exception e) {
		e.printStackTrace();
	 }
    }
   }// end while(notEOF)
   
  }
  
  catch(InputMismatchException ex) {
   System.out.println(" ");
  }
  catch (Exception e) {
   e.printStackTrace();
  }
  finally {
   scanner.close();
  }
 }
}
