/*
 * Lets the user pick one of three contour drawing modes and saves the chosen index as
 * "iContourMode" in the "pref" SharedPreferences. The stored index, defaulting to
 * DrawSection.CONTOUR_RECT, is used directly as the spinner position. The selection listener
 * updates iContourMode by matching the shown text against the mode strings. OK writes the index
 * and closes the activity, while Cancel closes it without writing.
 */
package elrovia.bluetooth;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

public class SettingsContourActivity extends Activity{
	private Spinner spinner_contourMode;
	private Button buttonOk;
	private Button buttonCancel;
	
	int iContourMode;
	private String[] strListContourMode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_contour);
		SharedPreferences pref=getSharedPreferences("pref", MODE_PRIVATE);
		// Used as a spinner position below, so the mode values must match the string order 0 to 2.
		iContourMode=pref.getInt("iContourMode", DrawSection.CONTOUR_RECT);

        strListContourMode=new String [3];
        strListContourMode[0] = getString(R.string.contour_rect);
        strListContourMode[1] = getString(R.string.contour_without_line);
        strListContourMode[2] = getString(R.string.contour_with_line);

        ArrayAdapter<String> adapterContourMode = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                strListContourMode);
        adapterContourMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_contourMode = (Spinner) findViewById(R.id.spinner_contour_mode);
        spinner_contourMode.setAdapter(adapterContourMode);
        spinner_contourMode.setOnItemSelectedListener(new ContourModeSelectedListener());
        spinner_contourMode.setSelection(iContourMode);
        
        buttonOk = (Button)findViewById(R.id.button_settings_ok);
        buttonCancel = (Button)findViewById(R.id.button_settings_cancel);

        buttonOk.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		// Any exception while saving is ignored and the activity finishes either way.
        		try{
                    SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("iContourMode", iContourMode);
                    editor.commit();
        		}catch(Exception e){
        		}
        		finish();
        	}
        });

         //Close the settings page. Any changes are not saved.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    class ContourModeSelectedListener implements AdapterView.OnItemSelectedListener{
        @Override
        public void onItemSelected(AdapterView<?> v, View iv, int pos, long id){
            TextView tmp = (TextView) iv;
            try{
                String s = tmp.getText().toString();
                // Maps the displayed text back to its index; the first equal string wins, and
                // unmatched text leaves iContourMode unchanged.
                for(int i=0; i<3; i++){
                	if (s.equals(strListContourMode[i])){
                		iContourMode=i;
                		break;
                	}
                }
            }catch(Exception e){
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0){
        }
    }
}
