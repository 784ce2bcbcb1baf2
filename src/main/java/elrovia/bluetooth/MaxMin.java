/*
 * Holds bounds for distance, time, elevation, value and the exp_time and exp_dep ranges.
 * initialize seeds each minimum high and each maximum low, so the first real sample replaces both.
 */
package elrovia.bluetooth;

class MaxMin {
	public float dmax,dmin;
	float tmax,tmin,emax,emin,vmax,vmin,dtmax;
	float dmax_org,dmin_org;
	float vmax_def,vmin_def;
	float exp_time_min, exp_time_max; 
	float exp_dep_min, exp_dep_max; 
	public MaxMin(){
		initialize();
		// Overrides the zeros that initialize gives exp_time, so only a new object starts with
		// inverted time sentinels; a later initialize call sets both back to 0.
		this.exp_time_min = 10000.0f;
		this.exp_time_max = -10000.0f;
		this.exp_dep_min = 7000.0f;
		this.exp_dep_max = -1000.0f;
	}
	
	void initialize(){
		// Distance sentinels of plus and minus 1e7 let any realistic first distance become both
		// min and max.
		dmax = -1.0e7f;
		dmin = 1.0e7f;
		tmax = 0.0f;
		tmin = 10000.0f;
		emax = -10000.0f;
		emin = 10000.0f;
		vmax = 0.0f;
		vmin = 10000.0f;
		dtmax = 0.0f;
		
		this.exp_time_max = 0.0f;  // exp_time
		this.exp_time_min = 0.0f;  // exp_time
		
		this.exp_dep_max  = -1000.0f; // depth
		this.exp_dep_min  = 7000.0f;  // depth
	}
	
}
