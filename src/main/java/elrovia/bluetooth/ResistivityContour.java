/*
 * Maps a resistivity value, or a band index, to one of 26 colors. Both lookups read the same
 * band-ordered red, green and blue tables.
 */
package elrovia.bluetooth;

import android.graphics.Color;

public class ResistivityContour

{
	double[] dBoundary;
	int[] iRedResistivity;
	int[] iGreenResistivity;
	int[] iBlueResistivity;
	
	public final int nContour = 26;
	public ResistivityContour()	
	{
		// Ascending upper bounds, one per band, so band i covers values from dBoundary[i-1] up to
		// but not including dBoundary[i].
		dBoundary = new double[] {10,20,30,40,50,60,80,100,120,150,200,250,300,400,500,600,800,1000,1500,2000,2500,3000,4000,5000,7000,100000};
		
		iRedResistivity= new int[] {180,160,140,120,100,100,100,100,120,140,160,200,230,255,255,255,255,255,255,255,255,255,255,255,255,255};
	    iGreenResistivity = new int[] {100,100,100,100,120,140,180,240,255,255,255,255,255,255,255,240,220,200,190,180,160,140,120,100,100,100}; 
        iBlueResistivity = new int[] {255,255,255,255,255,230,170,140,120,100,100,100,100,100,100,100,100,100,100,100,100,100,120,160,200,255};
	}													    
	
	
	int GetColor(float data)
	{
		// Returns the first band whose bound exceeds the value, e.g. 45 fails 10 to 40 and stops
		// at 50, index 4, giving rgb(100,120,255).
		for (int i = 0; i < nContour; i++)
		{
			if ( data < dBoundary[i])
				return Color.rgb(iRedResistivity[i], iGreenResistivity[i], iBlueResistivity[i]);
		}
		
		// Reached for values of 100000 or more, and for NaN because every comparison is false.
		return Color.rgb(iRedResistivity[nContour-1], iGreenResistivity[nContour-1], iBlueResistivity[nContour-1]);
		
	}
	
	int GetColorInt(int index)
	{
		// Clamps to 0..25, e.g. 30 becomes 25 and -3 becomes 0.
		int i = Math.min(index, nContour-1);
		i = Math.max(i, 0);
		return Color.rgb(iRedResistivity[i], iGreenResistivity[i], iBlueResistivity[i]);
	}	
	
}
