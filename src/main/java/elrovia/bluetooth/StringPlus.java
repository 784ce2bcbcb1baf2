package elrovia.bluetooth;

//This structure saves the raw data
class StringPlus {
    public String s;		//raw data
    /**
     * Both flags default to false, so a new instance means not recording and not paused.
     */
    public boolean bRecording=false; // true : Recording started 
    public boolean bPause=false; // true : Logging paused 
    
    public int iDevice=0;
    public StringPlus(){
    }
}
