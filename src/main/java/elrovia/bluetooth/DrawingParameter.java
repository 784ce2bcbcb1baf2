/*
 * Default layout values for the drawing classes: 20-pixel margins on every side and a view-size
 * multiplier of 1.
 */
package elrovia.bluetooth;

public class DrawingParameter
{
	String sLegend, sLegendUnit;
	private boolean bJapanese = false;
	
	float xMin = 0.0f, xMax = 10.0f, zMin = 0.0f, zMax = 10.0f;
	long xMarginLeft = 20, xMarginRight = 20, yMarginTop = 20, yMarginBottom = 20;
	float ScaleConstant = 1.0f;
}
