/*
 * Holds one chart axis's range, scale, tick interval and display flags, which the drawing code
 * fills in before drawing. A set...View method chooses the y range and log mode. SetUp then
 * derives tick intervals and tick counts from the ranges, so it must run after the ranges are set.
 */
package elrovia.bluetooth;

public class AxisParameter {
    float xMin = 0.f;
    float xMax = 1.f;
    float yMin = 0.f;
    float yMax = 1.f;
    long  xSize;
    long  ySize;
    int   nX;
    int   nY;
    float xScale;
    float yScale;

    float xInt;
    float yInt;
    float xStart;
    float yStart;

    boolean bxLog = false;
    boolean byLog = false;
    boolean bXAxisManual = false;
    boolean bYAxisManual = false;
    boolean bYAxisValueReverse;
    boolean bXAxisNumbers;
    boolean bYAxisNumbers;
    boolean bXAxisLabel;
    boolean bYAxisLabel;

    String  sxLabel;
    String  syLabel;
    boolean bManualStart = false;

    /**
     * Log axes tick once per decade. For example, the resistance view from -2 to 3 with yInt 1
     * gives nY = 6.
     */
    public void SetUp(boolean bManualStart){

        if(bxLog == true){
            xInt = 1.f;
        }else{
            xInt = calInt(xMin, xMax);
        }

        if(byLog == true){
            yInt = 1.f;
        }else{
            yInt = calInt(yMin, yMax);
        }

        if(xInt > 0.){
            nX = (int)((xMax - xMin) / xInt) + 1;
        }else{
            nX = 0;
        }

        if(yInt > 0.){
            nY = (int)((yMax - yMin) / yInt) + 1;
        }else{
            nY = 0;
        }

        // The parameter shadows the field of the same name, so only the argument decides whether
        // the starts are reset.
        if(bManualStart == false){
            xStart = xMin;
            yStart = yMin;
        }
    }

    /**
     * Returns a tenth of the range, for example 2 for 0 to 20.
     */
    private float calInt(float fMin, float fMax){
        int nInt = 10; // should be even number
        float fInt = (fMax - fMin) / 10f;
        for(int i = 0; i<nInt; i++){

        }

        return fInt;
    }

    public void setResistanceView(){
        // With byLog set, these bounds are log10 exponents.
        yMin = -2.f;
        yMax =  3.f;
        byLog = true;
    }

    public void setResistivityView(){
        yMin = 0.f;
        yMax = 4.f;
        byLog = true;
    }

    public void setModelView(){
        yMin = -10.f;
        yMax = 0.f;
        byLog = false;
    }
}
