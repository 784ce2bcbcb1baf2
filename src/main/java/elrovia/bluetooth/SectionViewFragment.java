/*
 * Inflates section_review without attaching it to the container, which the fragment system does
 * itself. The fragment keeps no state of its own.
 */
package elrovia.bluetooth;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hosts the section review layout, whose SectionViewReview draws the shared document.
 */
public class SectionViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.section_review, container, false);
    }
}
