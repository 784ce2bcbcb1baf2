/*
 * Groups a dipole index count with two float arrays of indices.
 */
package elrovia.bluetooth;

// dipole information
class DipoleData{
	public int nDipoleIndex;
	public float[] SeparationIndex;
	public float[] DipoleIndex;
}
