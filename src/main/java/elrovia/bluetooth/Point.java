/*
 * A pair of float coordinates with package access and no methods.
 */
package elrovia.bluetooth;

class Point
{
	float x,y;
}
