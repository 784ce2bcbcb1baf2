/*
 * Holds a planar coordinate pair, dX and dY, both starting at zero.
 */
package elrovia.bluetooth;

class Location {
    public Location() {
    }

    public double dX=0;
    public double dY=0;
}
