/*
 * Holds the counters and per-shot and per-receiver float and int arrays of one dataset. The array
 * fields stay null until MemoryAllocation sizes them from three limits, so it must run before any
 * array is indexed. maxmin is created with the object.
 */
package elrovia.bluetooth;

import java.lang.reflect.Array;

public class PlotrefaData
{
	public int nshot=0;
	float pitch=0.0f;
	public int nelev=0;
	float[] edist;
	float[] dtdist;
	public int klay=0;
	public int nlay=0;
	public int ndt=0;
	public int ntab=0;
	int mode=0;
	int i_version=0;
	int ktab;
	
	float[] shotdist;
	float[] shotdepth;
	float[][] recdist;
	float[][] traveltime;
	float[][] obstime;
	float[][] elev;
	float[][] vel;
	float[][] Quality;
	int[] nrec; //number of receivers for each shot
	int[][] information;
	float[][] xloc;
	
	public MaxMin maxmin = new MaxMin();
	
	int max_shot=0;
	int max_rec=0;
	int max_y=0;
	
	boolean bMemory=false;
	
	/*allocate memory for the arrays with parameters max_shot, max_rec, and max_y*/
	public void MemoryAllocation(int MAX_SHOT, int MAX_REC, int MAX_Y)
	{
		// The limits are kept so later code can know the array bounds; a negative limit makes the
		// allocations below throw NegativeArraySizeException.
		max_shot=MAX_SHOT;
		max_rec=MAX_REC;
		max_y=MAX_Y;
		/*free memory if already allocated memory*/
		if(bMemory)
		{
			recdist=null;
			traveltime=null;
			obstime=null;
			Quality=null;
			edist=null;
			elev=null;
			xloc=null;
			dtdist=null;
			vel=null;
			information=null;
			nrec=null;
			shotdist=null;
			shotdepth=null;
		}
		// Shot-indexed tables are max_shot by max_rec, e.g. MemoryAllocation(10, 48, 5) gives 10
		// by 48.
		recdist=new float[max_shot][max_rec];
		traveltime=new float[max_shot][max_rec];
		obstime=new float[max_shot][max_rec];
		Quality=new float[max_shot][max_rec];
		information=new int[max_shot][max_rec];
		
		edist=new float[max_rec];
		// These tables are indexed by receiver first and then by max_y, so the same call gives 48
		// by 5.
		elev=new float[max_rec][max_y];
		xloc=new float[max_rec][max_y];
		dtdist=new float[max_rec];
		vel=new float[max_rec][max_y];
		nrec=new int[max_shot];
		shotdist=new float[max_shot];
		shotdepth=new float[max_shot];
		
		// A later call replaces every array with new zero-filled ones, so earlier contents are not
		// kept.
		bMemory=true;
	}

	
}
