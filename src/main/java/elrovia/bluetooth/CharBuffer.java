package elrovia.bluetooth;

import java.util.ArrayList;

/**
 * Splits an incoming byte stream into lines, carrying an unfinished line over to the next call in
 * tempCharBuff.
 */
public class CharBuffer {
    private final int MAX_CHAR = 16384;
    private final int MAX_LINE_CHAR = 1024;
    private int nMaxLines;
    private byte[] tempCharBuff;
    private byte[] editCharBuff;
    private int nChar;
    public ArrayList inputText;
    public ArrayList inputTextPlus;

    public CharBuffer(int n){
        nMaxLines = n;
        tempCharBuff = new byte[MAX_CHAR];
        editCharBuff = new byte[MAX_LINE_CHAR];
        nChar = 0;
        inputText = new ArrayList();
        inputTextPlus = new ArrayList();

    }

    /**
     * Keeps at most nMaxLines entries, oldest first out. The returned count is taken before
     * trimming, so it can be nMaxLines + 1.
     */
    public int add(String s){
        inputText.add(s);
        int ns = inputText.size();
        if(ns > nMaxLines){
            inputText.remove(0);
        }
        return ns;
    }

    public int add(StringPlus s){
        inputTextPlus.add(s);
        int ns = inputTextPlus.size();
        if(ns > nMaxLines){
            inputTextPlus.remove(0);
        }
        return ns;
    }

    /**
     * Returns the number of complete lines appended. These appends to inputText are not capped at
     * nMaxLines.
     */
    public int SeparateLines(int n, byte[] cbuf){
        // set up charBuff starting point, including previous one if it exists
        int nEnd = 0;
        for(int i = 0; i < n; i++){
            // Bytes arriving once 16384 are buffered are discarded.
            if(nChar < MAX_CHAR){
                tempCharBuff[nChar] = cbuf[i];
                nChar++;
            }else{
                break;
            }
        }
        // separate lines
        int  nl = 0; // number of lines
        int  nc = 0; //current character position in a line
        for(int i = 0; i < nChar; i++){
            // skip blank and new lines
            if(nc == 0 && (tempCharBuff[i] == '\n' || tempCharBuff[i] == '\r')){
                continue;
            }
            editCharBuff[nc] = tempCharBuff[i];
            // A line reaching 1024 characters is emitted at that length, and a new line starts
            // after it.
            if(nc >= MAX_LINE_CHAR - 1){ // if number of character is larget than maximum number
                String s = new String (editCharBuff, 0, nc + 1);
                inputText.add(s);
                nl++;
                nc = 0;
                nEnd = i + 1;
            }else if(tempCharBuff[i] == '\n' || tempCharBuff[i] == '\r'){
                String s = new String (editCharBuff, 0, nc);
                inputText.add(s);
                nl++;
                nc = 0;
                nEnd = i;
            }else{
                nc++;//next character
            }
        }
        // shift the unfinished rest to the start of the temp char buffer
        int ii = 0;
        for(int i = nEnd; i < nChar && i < MAX_CHAR && ii < MAX_CHAR; i++){
            tempCharBuff[ii] = tempCharBuff[i];
            ii++;
        }
        nChar = ii;

        return nl;
    }

    /**
     * Same splitting, but each line records the recording and pause flags in effect when it
     * arrived.
     */
    public  int SeparateLinesPlus(int n, byte[] cbuf, boolean bRecording, boolean bPause){
        // set up charBuff starting point, including previous one if it exists
        int nEnd = 0;
        for(int i = 0; i < n; i++){
            if(nChar < MAX_CHAR){
                tempCharBuff[nChar] = cbuf[i];
                nChar++;
            }else{
                break;
            }
        }
        // separate lines
        int  nl = 0; // number of lines
        int  nc = 0; //current character position in a line
        for(int i = 0; i < nChar; i++){
            // skip blank and new lines
            if(nc == 0 && (tempCharBuff[i] == '\n' || tempCharBuff[i] == '\r')){
                continue;
            }
            editCharBuff[nc] = tempCharBuff[i];
            if(nc >= MAX_LINE_CHAR - 1){ // if number of character is larget than maximum number
                StringPlus sp = new StringPlus();
                String s = new String(editCharBuff, 0, nc + 1);
                sp.s = s;
                sp.bRecording = bRecording;
                sp.bPause = bPause;
                inputTextPlus.add(sp);
                nl++;
                nc = 0;
                nEnd = i + 1;
            }else if(tempCharBuff[i] == '\n' || tempCharBuff[i] == '\r'){
                StringPlus sp = new StringPlus();
                String s = new String(editCharBuff, 0, nc);
                sp.s = s;
                sp.bRecording = bRecording;
                sp.bPause = bPause;

                inputTextPlus.add(sp);
                nl++;
                nc = 0;
                nEnd = i;
            }else{
                nc++;//next character
            }
        }
        // shift the unfinished rest to the start of the temp char buffer
        int ii = 0;
        for(int i = nEnd; i < nChar && i < MAX_CHAR && ii < MAX_CHAR; i++){
            tempCharBuff[ii] = tempCharBuff[i];
            ii++;
        }
        nChar = ii;

        return nl;
    }
}
