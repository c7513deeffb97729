import java.io.Serializable;
import java.util.ArrayList;

/**
Esta clase representa un proyecto.
La clase almacena el código del proyecto y la lista de boyas
*/

public class Project implements Serializable{
	
	private String code;
	private ArrayList<Buoy> buoyProject;  /** lista de boyas para el proyecto*/
		
	/**
	 * The list starts empty so addBuoy works without setBuoyProject. The code stays null until it
	 * is set.
	 */
	public Project () {
		buoyProject = new ArrayList<Buoy>();	
	}
	public Project(String codep) {
		buoyProject = new ArrayList<Buoy>();
		code = codep;
	}
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * Returns the list itself, not a copy.
	 */
	public ArrayList<Buoy> getBuoyProject() {
		return buoyProject;
	}
	public void setBuoyProject(ArrayList<Buoy> buoyProject) {
		this.buoyProject = buoyProject;
	}		
	
	public void addBuoy (Buoy bu){
		buoyProject.add(bu);
	}
	
}
