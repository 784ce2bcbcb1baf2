/*
 * Lets the user choose one of three display methods from a spinner. The choice is preloaded from
 * the "iDisplayMethod" key in the "pref" SharedPreferences and tracked in iDisplayMethod by the
 * spinner listener. OK writes it back and closes the screen; Cancel closes without saving, so the
 * stored value stays unchanged.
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

public class ProfileViewSettingsActivity extends Activity  {

	private Spinner spinner_display_method;
    private String[] strList;
    private Button buttonOk;
    private Button buttonCancel;

    /**
     * These values equal the positions of the matching labels in strList, so a spinner position
     * can be stored directly as the display method.
     */
    public static final int RESISTANCE_VIEW = 0;
    public static final int RESISTIVITY_VIEW = 1;
    public static final int MODEL_VIEW = 2;
    
    int iDisplayMethod;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Used when no value has been saved yet.
        iDisplayMethod = RESISTANCE_VIEW;

        setContentView(R.layout.profile_view_settings);
        
        // Same "pref" file that SectionViewReview reads.
        SharedPreferences pref = getSharedPreferences("pref",MODE_PRIVATE);
        iDisplayMethod = pref.getInt("iDisplayMethod", iDisplayMethod);
        
		strList = new String[3];
		strList[0] = getString(R.string.measured_resitance_time);
		strList[1] = getString(R.string.apparent_resistivity_time);
		strList[2] = getString(R.string.apparent_resistivity_model);

        ArrayAdapter<String> ad = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strList);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinner_display_method = (Spinner) this.findViewById(R.id.spinner_display_method);
        this.spinner_display_method.setAdapter(ad);
        spinner_display_method.setOnItemSelectedListener(new DisplayMethodItemSelectedListener());
        // Restores the saved choice; the listener then records the same position in
        // iDisplayMethod.
        spinner_display_method.setSelection(iDisplayMethod);
        
        buttonOk = (Button)findViewById(R.id.button_settings_ok);
        
        buttonCancel = (Button)findViewById(R.id.button_settings_cancel);
        
        buttonOk.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		try
        		{
	        		SharedPreferences pref = getSharedPreferences("pref",MODE_PRIVATE);
	    			SharedPreferences.Editor editor = pref.edit();
	    			// Saves whatever position the spinner last reported, not necessarily the one
	    			// loaded at start.
	    			editor.putInt("iDisplayMethod", iDisplayMethod);
	    			// commit writes synchronously, so the value is stored before finish closes the
	    			// screen.
	    			editor.commit();
        		}
        		catch(NumberFormatException e)
        		{
        			
        		}
        		
        		finish();
        	}
        });
        
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		finish();
        	}
        });
        
        
        
        
    }
    
    class DisplayMethodItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        public void onItemSelected(AdapterView<?> v,View iv,int pos,long id)
        {
        	// Reads the position from the spinner itself; it matches the pos argument.
        	iDisplayMethod = spinner_display_method.getSelectedItemPosition();
        }
        /**
         * Leaves iDisplayMethod at its previous value.
         */
        public void onNothingSelected(AdapterView<?> parent) 
        {
        	
        }
    }
    
}
