/*
 * Holds a distance, a difference value and a segment index.
 */
package elrovia.bluetooth;

/**
 * distance point
 */

class DistanceData{
	float distance;
	float difference;
	int iSegment;
}
