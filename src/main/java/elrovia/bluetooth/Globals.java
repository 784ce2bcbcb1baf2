/*
 * An Android Application subclass holding process-wide state: onCreate zeroes the mode flags and
 * creates the document, data and dipole objects once per process.
 */
package elrovia.bluetooth;

import android.app.Application;

public class Globals extends Application {
    int iMode;
    int iSearchMode;
    String sTitle;
    PlotrefaData ohmData;
    DipoleData ohmDipole;
    OhmMapperDocument ohmDoc;
    @Override
    public void onCreate() {
        super.onCreate();

        iMode=0;
        iSearchMode=0;
        sTitle=String.format("Hello from globals");
        ohmDoc=new OhmMapperDocument();
        ohmData=new PlotrefaData();
        ohmDipole=new DipoleData();
    }

}
