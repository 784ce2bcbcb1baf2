/*
 * Turns the survey document's active receiver readings into a grid of averaged apparent
 * resistivity, binned by distance along the line and by each distinct dipole-size/separation pair,
 * then builds a layered starting model from it. ConvertToGridData fills the Globals grid and
 * DipoleData and records its size. InitialModel2D must run after it, as it reads nshot, shotdist,
 * nrec, obstime, Quality and recdist from that grid.
 */
package elrovia.bluetooth;

public class OhmMapper {
	  static final int nMaxSeparation = 100;
	  static final int nMaxDipole = 50;
	  static final float ApparentDepthConstant = 4.0f;
	  static final public int MAX_DATA_OHM = 100;
	  static final public int MAX_X_OHM = 200;
	  static final public int MAX_Y_OHM = 20;
	  /**
	   * Passes: collect every active reading; list distinct dipole sizes; list distinct
	   * separations per size and flatten the pairs into rows; bin readings into distance cells by
	   * row and average; pack each column's non-empty cells to the front.
	   */
	  public OhmMapperDataSize ConvertOhmMapperDataToDipoleDipole( OhmMapperDocument pOrgData,
																   PlotrefaData ohmData,
															       DipoleData ohmDipole,
															       float cellSize){
		int k1;
		// At most nMaxDipole distinct dipole sizes can be recorded.
		float DipoleIndex[] = new float[nMaxDipole];
		float dmin,dmax;

		Utility util = new Utility();

		dmin = dmax = 0.0f;
		float limit = 0.01f;

		int nDipoleIndex = 0;
		OhmMapperDataSize size = new OhmMapperDataSize();
		size.nData = pOrgData.GetNumberOfAllData();
		// iMethod is 3, so the iMethod == 2 branches are skipped and rows are keyed by dipole size
		// and separation together.
		int iMethod = 3;

    	// Sized to the total reading count, but only the first size.ny entries, the active ones,
    	// get filled.
    	float [] Distance = new float[size.nData];
    	float [] DipoleSize = new float[size.nData];
    	float [] nSeparation = new float[size.nData];
    	float [] ApparentResistivity = new float[size.nData];
    	float [] ApparentDepth = new float[size.nData];

    	size.ny = 0;

		nDipoleIndex = 0;

		for( int i = 0; i < pOrgData.nLine ; i++){
			OhmMapperLine line = (OhmMapperLine) pOrgData.ohmArrayLine.get(i);
			System.out.printf("i=%d nOhm=%d\n", i, line.nOhm);
			if(!line.bLineActive)
				continue;
			for(int j = 0; j < line.nOhm ; j++){
				OhmMapperData ohm = (OhmMapperData) line.ohmArrayData.get(j);
				for( int k = 0; k < ohm.nReceiver; k++){
					if(!line.bReceiverActive[k] || !ohm.bActive[k]){
						continue;
					}
					// Half the line's receiver dipole length is stored; the tolerance comparisons
					// below use these halved values.
					DipoleSize[size.ny] = line.ohmGeometry.receiverDipole/2.0f;
					nSeparation[size.ny] = ohm.separation[k];
					ApparentDepth[size.ny]  = ohm.apparentDepth[k];
					ApparentResistivity[size.ny]  = ohm.resistivity[k];
					Distance[size.ny] = ohm.GetDataDistance(line.ohmGeometry, line.bReverse,line.nMaxReceivers, k);
					// util.Sort's return value becomes the new count of distinct dipole sizes,
					// grouped within the 0.01 tolerance.
					nDipoleIndex = util.Sort(nDipoleIndex, DipoleIndex,
						DipoleSize[size.ny], limit);
					// The first stored reading seeds dmin and dmax; later ones widen the range.
					if ( size.ny == 0 ) {
						dmin = Distance[size.ny];
						dmax = Distance[size.ny];
					}
					else  {
						dmin = Math.min( dmin, Distance[size.ny]);
						dmax = Math.max( dmax, Distance[size.ny]);
					}
					size.ny++;
				}
			}
		}

		if(iMethod == 2){
			nDipoleIndex = 1;
		System.out.printf("pole-pole method\n");
		}else{
		System.out.printf("dipole-dipole method : nDipoleIndex=%d\n",nDipoleIndex);
		}

		int[] nSeparationIndex = new int[nDipoleIndex]; 
		float[][] SeparationIndex = new float[nDipoleIndex][nMaxSeparation];

		// size.ny is reset and reused as the total number of dipole/separation rows.
		size.ny = 0;
		for(int i = 0; i < nDipoleIndex; i++){
			nSeparationIndex[i] = 0;
			for(int j = 0; j < size.nData; j++){
				if(iMethod == 2){
					nSeparationIndex[i] = util.Sort(nSeparationIndex[i], SeparationIndex[i], DipoleSize[j], limit);					
				}else{
					if( Math.abs( DipoleSize[j] - DipoleIndex[i]) < limit ) {
						nSeparationIndex[i] = util.Sort(nSeparationIndex[i], SeparationIndex[i], nSeparation[j], limit);
					}
				}
			}
			System.out.printf("%d nSeparationIndex=%d\n",i,nSeparationIndex[i]);
			size.ny += nSeparationIndex[i];
		}
        ohmDipole.DipoleIndex = new float [size.ny];
        ohmDipole.SeparationIndex = new float [size.ny];
	    // Rows are ordered by dipole size, then separation; two sizes with 3 and 2 separations
	    // give 5 rows, k1 0 to 4.
	    k1 = 0;
		for(int i = 0; i < nDipoleIndex; i++){
			for(int j = 0; j < nSeparationIndex[i]; j++){
				if(iMethod == 2){
					ohmDipole.SeparationIndex[k1]= SeparationIndex[i][j];
				}else{
					ohmDipole.DipoleIndex[k1]= DipoleIndex[i];
					ohmDipole.SeparationIndex[k1]= SeparationIndex[i][j];
				}
				k1++;
			}
		}
				
		float sectionSize;
		float xSize = dmax - dmin;
		// A positive cellSize wins; otherwise the span picks it. For dmin 0 and dmax 150 with
		// cellSize 0, cells are 5 wide and nx = 31.
		if(cellSize > 0.0f){
			sectionSize = cellSize;
		}else if (xSize > 1000.0f){
			sectionSize = 10.0f;
		}else if (xSize > 100.0f){
			sectionSize = 5.0f;
		}else{
			sectionSize = 2.0f;
		}
		size.nx = (int)(xSize/sectionSize)+1;

		System.out.printf("dmin=%f dmax=%f xCellSize=%f nx=%d ny=%d\n", dmin, dmax, sectionSize, size.nx, size.ny);

		ohmData.shotdist = new float[size.nx];
	    ohmData.nrec = new int[size.nx];
		int[][] nCellData = new int[size.nx][size.ny];
		float[][] CellData = new float[size.nx][size.ny];

		for(int i = 0; i < size.nx ; i++ ){
			for(int j = 0; j < size.ny ; j++ ){
				CellData[i][j] = 0f;
				nCellData[i][j] = 0;
			}
		}

		// jj keeps its previous value when no matching index is found
		int jj = 0;
		// Finds the row matching this reading's dipole size and separation within the tolerance.
		for(int i = 0; i < size.nData ; i++ ){
			for(int j = 0; j < size.ny ; j++ ){
				if(iMethod == 2){
					if( Math.abs( DipoleSize[i] - ohmDipole.SeparationIndex[j]) < limit ) {
						jj = j;
						break;
					}
				}else if(	Math.abs( DipoleSize[i] - ohmDipole.DipoleIndex[j]) < limit &&
							Math.abs( nSeparation[i] - ohmDipole.SeparationIndex[j]) < limit ) {
					jj = j;
					break;
				}
			}

			// Distance cell index, clamped with jj into the grid.
			int ii = (int)(( Distance[i] - dmin)/sectionSize);
			ii = Math.max(Math.min(ii,size.nx-1),0);
			jj = Math.max(Math.min(jj,size.ny-1),0);

			// Readings with non-positive depth or resistivity are left out of the averages.
			if (ApparentDepth[i]>0.0 && ApparentResistivity[i]>0.0){
				if( ii >= 0 && ii < size.nx && jj >= 0 && jj < size.ny){
					CellData[ii][jj] = CellData[ii][jj] + ApparentResistivity[i];
					nCellData[ii][jj]++;
				}else{
					System.out.printf("Out of dimension. ii=%d jj=%d\n",ii,jj);
				}
			}
		}

		for(int i = 0; i < size.nx ; i++ ){
			// Each column is placed at its cell centre: dmin 0 and cells of 5 put column 0 at 2.5.
			ohmData.shotdist[i] = dmin + (i + 0.5f)*sectionSize;
			for(int j = 0; j < size.ny ; j++ ){
				if(nCellData[i][j]>0){
					CellData[i][j] = CellData[i][j]/(float)nCellData[i][j];
				}else{
					CellData[i][j] = 0f;
				}
			}
		}

		// jjMax is the largest count of non-empty cells in any column and sets the width of the
		// packed arrays.
		int jjMax = 0;
		for(int i = 0; i < size.nx ; i++ ){
			int jj1 = 0;
			for(int j = 0; j < size.ny ; j++ ){
				if(CellData[i][j] > 0.0 ){
					jj1++;
				}
			}
			jjMax = Math.max(jjMax,jj1);
		}
		ohmData.obstime = new float[size.nx][jjMax];
		ohmData.traveltime = new float[size.nx][jjMax];
		ohmData.information = new int[size.nx][jjMax];
		ohmData.recdist = new float[size.nx][jjMax];
		ohmData.Quality = new float[size.nx][jjMax];

		// Non-empty cells are packed from index 0, with nrec giving how many are valid; recdist
		// holds the dipole size and Quality the separation for each.
		for(int i = 0; i < size.nx ; i++ ){
			jj = 0;
			for(int j = 0; j < size.ny ; j++ ){
				if(CellData[i][j] > 0.0 ){
					ohmData.obstime[i][jj] = CellData[i][j]; 
					ohmData.information[i][jj] = nCellData[i][j];
					if (iMethod == 2)
						ohmData.recdist[i][jj] = ohmDipole.SeparationIndex[j]; 
					else{
						ohmData.recdist[i][jj] = ohmDipole.DipoleIndex[j];
						ohmData.Quality[i][jj] = ohmDipole.SeparationIndex[j];
					}
					jj++;
				}
			}
			ohmData.nrec[i] = jj;
		}

		size.spacing = sectionSize;

		return size;
	}	

	public boolean ConvertToGridData(final Globals gb){

		OhmMapperDataSize size;

		size= ConvertOhmMapperDataToDipoleDipole(gb.ohmDoc, gb.ohmData, gb.ohmDipole, 0.0f);
		System.out.printf("nx=%d ny=%d nData=%d\n", size.nx, size.ny, size.nData);
		// Succeeds only when the document had readings; nDipoleIndex is given the row count, not
		// the count of distinct sizes.
		if (size.nData > 0 ) {
			gb.ohmData.nshot = size.nx;		
			gb.ohmData.pitch = size.spacing;
			gb.ohmDipole.nDipoleIndex = size.ny;
			return true;
		}else{
			return false;
		}
	
	}
	
	public void InitialModel2D( final Globals gb){
		
		int nLayer = 10;
		float[] ad;
		float[] depth;
		float h0;
		float h;

		h0 = 0.6f;
		
		float dep_max = 10.0f;
		ResistivityAnalysis res = new ResistivityAnalysis();		
		
		gb.ohmData.ndt = gb.ohmData.nshot;
		gb.ohmData.nelev = gb.ohmData.nshot;
		gb.ohmData.nlay = nLayer;
		gb.ohmData.klay = nLayer;
	  
	    int ns,nl;

		// Arrays get one spare entry beyond nshot.
		ns = gb.ohmData.nshot + 1;
		nl = gb.ohmData.nshot + 1;

		gb.ohmData.edist = new float[ns] ;
		gb.ohmData.elev = new float[ns][nl] ;
		gb.ohmData.xloc = new float[ns][nl] ;
	    gb.ohmData.dtdist = new float[ns] ;
	    gb.ohmData.vel = new float[ns][nl] ;

		int i,j;
		float depthMax;

		ad = new float[nLayer];
		depth = new float[nLayer];

		// Layer thickness grows 1.2 times per layer: depths 0, -0.6, -1.32, -2.184 down to about
		// -12.48 for layer 9.
		h = h0;
		for(i = 0; i < nLayer; i++){
			if(i == 0){
				depth[0] = 0.0f;
			}else{
				depth[i] = depth[i-1]-h;
			}
			h *=1.2;
		}
		// scale so that the last depth becomes -dep_max
		depthMax = depth[nLayer-1];
		// The factor is positive, about 0.801 here, so the deepest layer becomes exactly -10 and
		// layer 1 about -0.48.
		depthMax = -dep_max/depthMax;
		for(i = 0; i < nLayer; i++){
			depth[i] *=depthMax;
		}
		
		for(i = 0; i < gb.ohmData.nshot  ; i++){
			gb.ohmData.dtdist[i] = gb.ohmData.shotdist[i];
			gb.ohmData.edist[i] = gb.ohmData.shotdist[i];
			// ad, filled in this call, is copied below as the value of each layer in the column.
			res.ApparentResistivityModel( nLayer,
					  gb.ohmData.nrec[i], depth,
					  ad,
					  gb.ohmData.obstime[i],gb.ohmData.Quality[i],
					  gb.ohmData.recdist[i], ApparentDepthConstant);
			for( j = 0; j < nLayer ; j++){
				gb.ohmData.elev[i][j] = depth[j];
				gb.ohmData.xloc[i][j] = gb.ohmData.edist[i];
				gb.ohmData.vel[i][j] = ad[j];
			}
		}

	    // The span runs from the first column to one pitch past the last; nshot must be at least 1
	    // or the index is -1.
	    gb.ohmData.maxmin.dmin = gb.ohmData.edist[0];
	    gb.ohmData.maxmin.dmax = gb.ohmData.edist[gb.ohmData.nshot-1]+gb.ohmData.pitch;
	}
 
}
