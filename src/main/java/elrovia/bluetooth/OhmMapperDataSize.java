/*
 * Plain holder of nData, nx, ny and spacing, all starting at zero.
 */
package elrovia.bluetooth;

class OhmMapperDataSize {

	public int nData ;
	public int nx;
	public int ny;
	public float spacing;

	public OhmMapperDataSize(){
		nData=0;
		nx=0;
		ny=0;
		spacing=0.0f;
	}

}
