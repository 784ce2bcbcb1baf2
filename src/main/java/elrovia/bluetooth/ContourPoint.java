/*
 * Point with float x and y and a double value c; Copy overwrites all three from another point.
 */
package elrovia.bluetooth;

/**
 * middle of dipole
 */
class ContourPoint {
	float x;
	float y;
	double c;
	public void Copy(ContourPoint p){
		x = p.x;
		y = p.y;
		c = p.c;		
	}
}
