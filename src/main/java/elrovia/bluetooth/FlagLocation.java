/*
 * Location with an added flag distance, starting at zero.
 */
package elrovia.bluetooth;

class FlagLocation extends Location {
	public float FlagDistance; //flagged position

	public FlagLocation(){
		FlagDistance = 0.0f;
	}
}
