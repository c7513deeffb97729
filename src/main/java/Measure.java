import java.io.Serializable;

/**
 * A measure of a buoy as read from a log file. Every value is kept as the text ReadData built.
 */
public class Measure implements Serializable {

	private String latitude;		/** latitud, negativa al sur */
	private String longitude;		/** longitud, negativa al oeste */
	private String date;			/** fecha en formato BD, YYYY-MM-DD HH:MM:00 */
	private String temperature;
	private String conductivity;
	private String signalPower;		/** potencia de la señal, como -105 */

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getConductivity() {
		return conductivity;
	}

	public void setConductivity(String conductivity) {
		this.conductivity = conductivity;
	}

	public String getSignalPower() {
		return signalPower;
	}

	public void setSignalPower(String signalPower) {
		this.signalPower = signalPower;
	}
}
