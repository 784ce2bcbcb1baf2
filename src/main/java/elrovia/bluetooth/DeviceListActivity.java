/*
 * Fills a list from the default adapter's bonded devices and keeps a second list of addresses in
 * the same order. A tapped row's position therefore indexes its address, which goes back to the
 * caller before the screen finishes.
 */
package elrovia.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the paired devices; a pick finishes with RESULT_OK and the device's address.
 */
public class DeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);

        // Final so the click listener can read it; index i matches row i of names.
        final ArrayList<String> addresses = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            // Each row ends with the address, which AppTest.pick matches by suffix.
            names.add(device.getName() + "\n" + device.getAddress());
            addresses.add(device.getAddress());
        }
        ListView lv = (ListView) findViewById(R.id.paired_devices);
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position comes from the adapter over names, so it is a valid index into
                // addresses.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position)));
                finish();
            }
        });
    }
}
