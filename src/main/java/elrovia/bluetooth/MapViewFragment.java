/*
 * Inflates map_review without attaching it to the container, which the fragment system does
 * itself. The fragment keeps no state of its own.
 */
package elrovia.bluetooth;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hosts the map review layout, whose MapViewReview draws the shared document.
 */
public class MapViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false: the returned view is attached by the fragment manager.
        return inflater.inflate(R.layout.map_review, container, false);
    }
}
