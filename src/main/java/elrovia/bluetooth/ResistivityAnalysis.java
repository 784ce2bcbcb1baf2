package elrovia.bluetooth;

// Class to analyze apparent resistivity 1D
public class ResistivityAnalysis
{
	public void ApparentResistivityModel(int nLayer, // Layer of data 
			int nData, //Number of data points
			float[] depth,  // Input depth
			float[] res,    // Output layer resistivity
			float[] data,  // Input data, apparent resistivity
			float[] nSep, // -1 wenner, 0, 1,2,3,4 dipole dipole, 
			float[] spacing, // Data spacing
			float ApparentDepthConstant
			)
	{
		// first calculate layer resistivity
	
		int i;
		// A value of -1 marks "no data yet", since a real resistivity is always positive.
		float ResTail=-1.0f,ResHead=-1.0f;
		
		boolean bTail=false;
		int count[]=new int[nLayer];
	
		for(i=0; i<nLayer; i++)
		{
			float i_min = -depth[i];
			float i_max = 10000000.0f;
			if ( i < nLayer - 1)
				i_max = -depth[i+1];
	
			res[i]=0;
			count[i]=0;
			for(int j=0; j<nData; j++)
			{
				float u;
				if(nSep[j]==0)
					u=spacing[j];
				else
					if(nSep[j]==-1)
						u=spacing[j];
					else
						u=spacing[j]*(nSep[j]+1)/ApparentDepthConstant;
				// Half-open band from -depth[i] to -depth[i+1]. The last layer reaches up to 1e7.
				if(u>=i_min && u<i_max)
				{
					// log10 needs positive data; zero or negative values give infinity or NaN.
					res[i]+=Math.log10(data[j]);
					count[i]++;
				}
			}	
			if(count[i]>0)
			{
				// geometric mean of the data in this layer
				res[i]=res[i]/count[i];
				res[i]=(float) Math.pow(10,res[i]);
				if(!bTail)
				{
					ResTail=res[i];
					bTail=true;
				}
			}
			else
			{
				res[i]=-1.0f;
			}
		}
	
		for(i=0;i<nLayer;i++)
		{
			// An empty layer copies the nearest earlier layer that has data, or else the first
			// layer with data. If no layer has data, all stay -1.
			if(res[i]<0) 
			{
				// no enough data found
				if(ResHead>0)
					res[i]=ResHead;
				else
					res[i]=ResTail;
			}
			else
				ResHead=res[i];
		}
	}
	
}
