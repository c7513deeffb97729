/*
 * Holds a buoy's identifier and its measures in order of addition. addMeasure appends to the list
 * built in the constructor, and getMeasureBuoy returns that same list, so callers' changes to it
 * appear here.
 */
import java.io.Serializable;
import java.util.ArrayList;

public class Buoy implements Serializable {
	
	private String id;			/** identificador de la boya */
	private ArrayList<Measure> measureBuoy;   /** lista de medidas para la boya */

	public Buoy(String idBuoy){
		measureBuoy = new ArrayList<Measure>();
		id = idBuoy;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<Measure> getMeasureBuoy() {
		return measureBuoy;
	}

	public void setMeasureBuoy(ArrayList<Measure> measureBuoy) {
		this.measureBuoy = measureBuoy;
	} 
	
	public void addMeasure(Measure me){
		measureBuoy.add(me);
	}
}
